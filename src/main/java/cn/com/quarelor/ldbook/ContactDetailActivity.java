/*
 * Shows one contact's detail page. onCreate reads a ContactModel, a pid and flags from the intent
 * extras, and looks up the matching local PersonPojo to fill in the name, avatar and chat button.
 * setinitView then builds SettingItem rows from the model's JSON, in a layout chosen by rid.
 * getLevel() decides whether phone, address and email rows and some buttons appear. Labels and
 * album thumbnails load in the background and refresh the list afterwards. The status switch sends
 * a push payload and guards it with a 15-second timeout, which a SendStatusSuccessEvent cancels;
 * EventBus registration spans onCreate to onDestroy.
 */
package cn.com.quarelor.ldbook;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.ClipboardManager;
import android.content.ContentUris;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.ContactsContract;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.fragment.LabelTagFragment;
import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.MineWorkGroupFragment;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.LYGContactDepartEvent;
import cn.com.quarelor.ldbook.event.LabelEditEvent;
import cn.com.quarelor.ldbook.event.SendStatusSuccessEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;
import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.File;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnClickListener so the back, map, add-local and avatar views share the one onClick
 * dispatcher below.
 */
public class ContactDetailActivity extends BaseActivity implements OnClickListener {


  private TextView nameTextView, person_id;
  private TextView postTextView,postTextView2;
  private TextView other_job,other_depart;
  private LinearLayout linear_other;
  private LinearLayout message_layout;
  private TextView secondgpnameTextView;
  private ListView detailListView;
  private ContactModel contactPersonModel;
  /**
   * Stays null when the model has no uname or no row matches; most of the avatar and chat-button
   * setup in onCreate depends on it.
   */
  PersonPojo personPojo = null;
  /**
   * Held as a field so both label loaders can change its sub-name in place and then call
   * notifyDataSetChanged, without rebuilding the rows.
   */
  private SettingItem labelItem;
  /**
   * Comma-joined label names built up on a background thread; the LabelEditEvent handler resets it
   * to empty before reloading.
   */
  private String labelName = "";
  private SettingAdapter adapter;
  private ListView listView;
  private List<SettingItem> items;
  /**
   * Starts from the "pid" extra and is replaced by personPojo's pid when a local person is found.
   * It keys the icon cache, the label query, the status preferences, chat deletion and the map
   * screen.
   */
  private String pid;
  /**
   * When true, the chat button only closes this screen instead of opening a conversation.
   */
  private boolean backFlag;
  SimpleDraweeView myphoto_1;
  SimpleDraweeView myphoto_2;
  /**
   * Created on the main thread in onCreate, so the status timeout runs there and can be cancelled
   * from the event handler and onDestroy.
   */
  private Handler mHandler;
  /**
   * Filled from the "level" extra; the visibility checks in this class call getLevel() instead.
   */
  private int level = 0;
  private LinearLayout rootView;
  private Button btn_switch;
  private LinearLayout leader_button;

  /**
   * Parses the id as a long, opens the device contact's photo stream and decodes it. It returns
   * null when the id is not numeric, the contact has no photo or decoding fails. Every Throwable
   * is caught, so an OutOfMemoryError also yields null rather than crashing.
   */
  private Bitmap getBitmap(String aContactID) {
    try {
      long contactID = Long.parseLong(aContactID);
      Uri uri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactID);
      InputStream input = ContactsContract.Contacts.openContactPhotoInputStream(getContentResolver(),
          uri);
      Bitmap pic = BitmapFactory.decodeStream(input);
      if (pic == null) {
        return null;
      } else {
        return pic;
      }
    } catch (Throwable ex) {
      ex.printStackTrace();
      if (ex instanceof OutOfMemoryError) {
        return null;
      }
      return null;
    }
  }


  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    // The theme must be set before setContentView so the inflated views use it. A bg_mode of 0
    // picks the light theme and any other value picks the dark one.
    if (Constant.getValue("THEME", 0) == 1) {
      SharedPreferences sp = this.getSharedPreferences("oa_preference", MODE_PRIVATE);
      int flag = sp.getInt("bg_mode", 0);
      if (flag == 0) {
        setTheme(R.style.oa_AppLignBaseTheme);
      } else {
        setTheme(R.style.oa_AppDarkBaseTheme);
      }
    }

    setContentView(R.layout.contact_detail_activity);
    // Paired with the unregister call in onDestroy; a second register without an unregister would
    // throw in EventBus.
    EventBus.getDefault().register(this);
    adapter = new SettingAdapter(this, 1);
    items = new ArrayList<SettingItem>();
    listView = (ListView) findViewById(android.R.id.list);
    mHandler = new Handler();
    // Requires the intent to carry extras, and "obj" must hold a ContactModel. Otherwise
    // getExtras() returns null, or the cast fails, and onCreate throws.
    contactPersonModel = (ContactModel) this.getIntent().getExtras().getSerializable("obj");
    pid = this.getIntent().getExtras().getString("pid");
    level = this.getIntent().getExtras().getInt("level");
    rootView = (LinearLayout) findViewById(R.id.root);
    nameTextView = (TextView) findViewById(R.id.bca_text_name);
    person_id = (TextView) findViewById(R.id.person_id);
    message_layout = (LinearLayout) findViewById(R.id.message_layout);
    backFlag = this.getIntent().getExtras().getBoolean("back");
    // Defaults to false, so the chat button and message layout keep their layout visibility unless
    // the caller asks for them.
    boolean showChatBotton = this.getIntent().getBooleanExtra("showChatBotton", false);

    String uname = contactPersonModel.getUname();
    if (uname != null) {
      // Scoped to the signed-in account's cid and vid; executeSingle returns the first matching
      // row or null.
      personPojo = new Select().from(PersonPojo.class)
          .where("uname=? and cid=? and vid=?",
              uname,
              MyApp.getInstance().getAccount().getCid(),
              MyApp.getInstance().getAccount().getVid())
          .executeSingle();
    }

    SimpleDraweeView iconView = (SimpleDraweeView) findViewById(R.id.icon);
    if (personPojo != null) {
      nameTextView.setText(personPojo.getName());
    }

    if (personPojo != null) {
      // From here on pid is the local record's id, not the intent extra.
      pid = personPojo.getPid();
      // With no cached icon URL the name is drawn as a 250 px bitmap. Otherwise a 500 px text
      // bitmap serves as both placeholder and failure image while the URL loads. Only in that case
      // does the avatar become clickable.
      if (TextUtils.isEmpty(IMCache.getInstance().getIcon(this.pid))) {
        iconView.setImageBitmap(
            BitmapUtils.textAsBitmap(ContactDetailActivity.this, R.color.title_bg,
                personPojo.getName(), 250));
      } else {

        iconView.getHierarchy().setFailureImage(new BitmapDrawable(
            BitmapUtils.textAsBitmap2(ContactDetailActivity.this, R.color.title_bg,
                personPojo.getName(), 500)));
        iconView.getHierarchy().setPlaceholderImage(new BitmapDrawable(
            BitmapUtils.textAsBitmap2(ContactDetailActivity.this, R.color.title_bg,
                personPojo.getName(), 500)));
        Uri uri = Uri.parse(IMCache.getInstance().getIcon(this.pid));
        iconView.setImageURI(uri);
        iconView.setOnClickListener(this);
      }

      Button button = (Button) findViewById(R.id.button1);

      // Visibility changes only when showChatBotton is true; the customized ID "elyg" keeps the
      // button hidden even then.
      if (showChatBotton) {
        if ("elyg".equals(MyApp.getInstance().getCustomizedID())) {
          button.setVisibility(View.GONE);
        } else {
          button.setVisibility(View.VISIBLE);
        }
      }

      button.setOnClickListener(new OnClickListener() {
        @Override
        public void onClick(View v) {
          // Comparing the person's pid with the account's user id turned into a string makes a tap
          // on one's own record do nothing.
          if (!personPojo.getPid()
              .equals(MyApp.getInstance().getAccount().getUserid() + "")) {
            if (backFlag) {
              finish();
            } else {
              TalkerRow row = new TalkerRow();
              row.setName(personPojo.getName());
              row.setUname(personPojo.getUname());
              row.setIcon(personPojo.getIcon());
              row.setPid(personPojo.getPid());
              row.setRowType(0);
              // Posts the TalkerRow, with rowType 0, as an ActionUserEvent. It then broadcasts
              // "im_receive_msg" with finish=true before closing this screen.
              EventBus.getDefault().post(new ActionUserEvent(row, ""));
              Intent finish = new Intent("im_receive_msg");
              finish.putExtra("finish", true);
              ContactDetailActivity.this.sendBroadcast(finish);

              finish();
            }
          }
        }
      });
    } else {
      // With no local person, falls back to the device contact photo keyed by the "local_id"
      // extra; a missing photo leaves the default image.
      if (!TextUtils.isEmpty(this.getIntent().getStringExtra("local_id"))) {
        String pid = this.getIntent().getStringExtra("local_id");
        Bitmap bitmap = getBitmap(pid);
        if (bitmap != null) {
          iconView.setImageBitmap(bitmap);
        }
      }
    }

    leader_button = (LinearLayout)findViewById(R.id.leader_button);
    btn_switch = (Button)findViewById(R.id.btn_switch);

    // Only for the customized ID "gctx": the leader buttons show when getLevel() is 0 and the
    // account's own level differs from the contact's level.
    if ("gctx".equals(MyApp.getInstance().getCustomizedID())) {
      if (getLevel()==0) {
        if (MyApp.getInstance().getAccount().getLevel().equals(String.valueOf(contactPersonModel.getLevel()))) {
          leader_button.setVisibility(View.GONE);
        } else {
          leader_button.setVisibility(View.VISIBLE);
        }
      } else {
        leader_button.setVisibility(View.GONE);
      }
    }
    // The switch starts selected when pid is a key in the XIASHU_USERID preferences.
    if(IstatusOk()){
      btn_switch.setSelected(true);
    }else {
      btn_switch.setSelected(false);
    }
    btn_switch.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {

        // The view flips its selected state at once and passes the new state to setStatusState. A
        // timeout shows a toast but does not flip it back.
        if (v.isSelected()) {
          v.setSelected(false);
          setStatusState(pid, false);
        } else {
          v.setSelected(true);
          setStatusState(pid, true);
        }
      }
    });
    // getView must run before setinitView, because setinitView writes into postTextView2, which
    // getView looks up.
    setTitleBar();
    setLeftButton();
    setMapButton();
    setAddLocalButton();
    getView();
    setinitView();


    // Runs after all views are bound, since changeBgColor looks them up by id.
    if (Constant.getValue("THEME", 0) == 1) {
      changeBgColor();
    }



    listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
      @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {



        final SettingItem item = (SettingItem) parent.getItemAtPosition(position);

        // Rows are matched by substring of their name. The label row ("设置备注和标签") opens
        // LabelTagFragment with pid. Office phone ("单位电话") and mobile ("手机号码") rows ask for
        // confirmation and then call the number.
        if (item != null){
          if (item.getName().contains("设置备注和标签")){
            Bundle bundle = new Bundle();

            bundle.putString("pid", pid);
            FragmentUtil.navigateToInNewFragment(ContactDetailActivity.this, LabelTagFragment.class, bundle);
          }else if (item.getName().contains("单位电话")||item.getName().contains("手机号码")){
            new TwDialogBuilder(ContactDetailActivity.this).setTitle(R.string.attention)
                    .setMessage(item.getContent())
                    .setPositiveButton(R.string.hj,
                            new DialogInterface.OnClickListener() {
                              @Override
                              public void onClick(DialogInterface dialogInterface, int i) {
                                comm(item.getContent());
                              }
                            }).setNegativeButton(R.string.cancel, null).create().show();
          }
        }
      }
    });
    listView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
      @Override public boolean onItemLongClick(AdapterView<?> adapterView, View view, int position, long l) {
          // A long press on a phone row copies its number to the clipboard. Returning true
          // consumes the press so the click handler does not also fire.
          SettingItem item = (SettingItem) adapterView.getItemAtPosition(position);
          if (item.getName().contains("单位电话")||item.getName().contains("手机号码")){
            ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
            cm.setText(item.getContent());
            Toast.makeText(ContactDetailActivity.this, "复制成功", Toast.LENGTH_SHORT).show();
          }
          return true;
      }
    });
  }

  /**
   * Builds the detail rows from the JSON string in getR(). Entries of type 0 named "1" are
   * inserted between groups of rows. The method also sets up the album header, attaches the
   * adapter, starts the label load and fetches album thumbnails.
   */
  public void setinitView() {


    labelItem = new SettingItem(-1, "设置备注和标签", "");
    String Detail = contactPersonModel.getR();
    // getR() must not be null. An empty string skips every row, but the header and adapter are
    // still attached below.
    if (Detail.length() > 0) {

      try {
        JSONObject json_test = new JSONObject(Detail);

        String jb = "";
        // Each optional key defaults to an empty string, so a missing field shows as a blank row
        // rather than failing.
        if (json_test.has("jb")) {
          jb = json_test.getString("jb");
        }

        String ssdp = "";
        if (json_test.has("ssdp")) {
          ssdp = json_test.getString("ssdp");
        }

        String wyzh = "";
        if (json_test.has("wyzh")) {
          wyzh = json_test.getString("wyzh");
        }
        String mz = "";
        if (json_test.has("mz")) {
          mz = json_test.getString("mz");
        }
        String address = "";
        if (json_test.has("address")) {
          address = json_test.getString("address");
        }
        if (json_test.has("wyhzw")) {
          postTextView2.setText(json_test.getString("wyhzw"));
        } else {
          postTextView2.setText("");
        }
        String email = "";
        if (json_test.has("email")) {
          email = json_test.getString("email");
        }

        // The person_id text shows wyzh after the "委员证号:" prefix; the "zxgb" branch below
        // overwrites it with the post.
        person_id.setText("委员证号:" + wyzh);
        String sswyh = "";
        if (json_test.has("sswyh")) {
          sswyh = json_test.getString("sswyh");
        }

        // Chooses one of three layouts: "zxgb", "qgwy", or the default for "wy" or an empty rid.
        // Any other rid adds no rows. getRid() must not be null.
        if (!contactPersonModel.getRid().equals("wy") && !contactPersonModel.getRid().equals("")) {

          if (contactPersonModel.getRid().equals("zxgb")) {
            person_id.setText(contactPersonModel.getPpost());
            if(getLevel()==0) {
              // Mobile, address and email rows appear only when getLevel() is 0. The "zxgb" office
              // phone row is always added.
              items.add(new SettingItem(-1, "手机号码：", "", contactPersonModel.getPphonenumber_1()));
              items.add(new SettingItem(0, "1", ""));
            }
            items.add(new SettingItem(-1, "单位电话：", "", contactPersonModel.getPofficenumber()));
            items.add(new SettingItem(0, "1", ""));

            items.add(labelItem);
            items.add(new SettingItem(0, "1", ""));
          } else if (contactPersonModel.getRid().equals("qgwy")) {
            items.add(new SettingItem(-1, "民族：", "", mz));
            items.add(new SettingItem(-1, "党派：", "", ssdp));
            items.add(new SettingItem(-1, "职务：", "", contactPersonModel.getPpost()));
            items.add(new SettingItem(0, "1", ""));
            items.add(labelItem);
            items.add(new SettingItem(0, "1", ""));
            if(getLevel()==0) {
              items.add(new SettingItem(-1, "手机号码：", "", contactPersonModel.getPphonenumber_1()));
              items.add(new SettingItem(-1, "联系地址：", "", address));

              items.add(new SettingItem(-1, "电子邮箱：", "", email));
              items.add(new SettingItem(0, "1", ""));
            }
          }
        } else {
          items.add(new SettingItem(-1, "民族：", "", mz));
          items.add(new SettingItem(-1, "党派：", "", ssdp));
          items.add(new SettingItem(-1, "界别：", "", jb));
          items.add(new SettingItem(-1, "专委会：", "", sswyh));
          items.add(new SettingItem(-1, "职务：", "", contactPersonModel.getPpost()));
          items.add(new SettingItem(0, "1", ""));
          items.add(labelItem);
          items.add(new SettingItem(0, "1", ""));
          if(getLevel()==0) {
            items.add(new SettingItem(-1, "手机号码：", "", contactPersonModel.getPphonenumber_1()));
            items.add(new SettingItem(-1, "联系地址：", "", address));

            items.add(new SettingItem(-1, "电子邮箱：", "", email));
            items.add(new SettingItem(0, "1", ""));
          }
        }
        // Rows reach the adapter only after the whole JSON has parsed. A JSONException is logged
        // and leaves the list without rows, even if some items were already collected.
        adapter.addItems(items);
      } catch (JSONException e) {
        e.printStackTrace();
      }
    }

    // The header holds two album thumbnails that getDetailPhoto fills in. Tapping it opens the
    // moments page for pid, built from the base URL, the account's user id and "#/myself/" plus
    // pid.
    View headerView = LayoutInflater.from(this).inflate(R.layout.contact_photo, null);
    myphoto_1 = (SimpleDraweeView)headerView.findViewById(R.id.myphoto_1);
    myphoto_2 = (SimpleDraweeView)headerView.findViewById(R.id.myphoto_2);
    LinearLayout root = (LinearLayout)headerView.findViewById(R.id.root);
    root.setOnClickListener(new OnClickListener() {
      @Override
      public void onClick(View v) {
        Bundle b = new Bundle();
        b.putString("url", C.NEW_BASE_URL + "trueMoments/moments/toShowMoments/" + MyApp.getInstance().getAccount().getUserid() + "#/myself/"+pid);
        FragmentUtil.navigateToInNewActivity(ContactDetailActivity.this, MineWorkGroupFragment.class,"", b);
      }
    });

    AbsListView.LayoutParams params = new AbsListView.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        DisplayUtil.convertDIP2PX(70));
    LinearLayout parentView = new LinearLayout(this);
    parentView.setLayoutParams(params);
    Button logoutButton = new Button(this);
    LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
        LinearLayout.LayoutParams.MATCH_PARENT);
    int margin = DisplayUtil.convertDIP2PX(10);
    lp.setMargins(margin, margin, margin, margin);
    logoutButton.setLayoutParams(lp);
    logoutButton.setTextColor(Color.WHITE);
    logoutButton.setText("发消息");
    logoutButton.setGravity(Gravity.CENTER);
    logoutButton.setBackgroundResource(R.drawable.btn_blue_login);
    logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
    parentView.addView(logoutButton);
    // The message bar follows the same showChatBotton extra that onCreate reads.
    if(getIntent().getBooleanExtra("showChatBotton", false)){
      message_layout.setVisibility(View.VISIBLE);
    }
    // The header is added before setAdapter, which older ListView versions require. Passing null
    // data and false makes the header unselectable, so getItemAtPosition returns null for it.
    listView.addHeaderView(headerView, null, false);
    listView.setAdapter(adapter);
    // The label query runs on the shared executor to keep database work off the main thread.
    // Wrapping pids in commas makes LIKE match whole ids only. For example, pids "12,345" becomes
    // ",12,345,", which matches pid 345 but not 34.
    MyApp.getInstance().getExcutorService().execute(new Runnable() {
      @Override
      public void run() {
        List<WorkGroupBiaoQianPojo> datas = new Select().from(WorkGroupBiaoQianPojo.class)
            .where("',' || pids || ',' like ?", "%," + pid + ",%").execute();
        if (datas.size()>0){
          for (WorkGroupBiaoQianPojo pojo : datas) {
            labelName += pojo.getName()+",";
          }
        }
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            // Drops the trailing comma, so "A,B," becomes "A,B". Text longer than 11 characters is
            // cut to its first 10 plus "...", so a 12-character string ends up 13 characters long.
            if (labelName.length() > 1){
              labelName = labelName.substring(0, labelName.length() - 1);
            }
            if (labelName.length()>11){
              labelName = labelName.substring(0,10)+"...";
            }
            labelItem.setSubName(labelName);
            adapter.notifyDataSetChanged();
          }
        });
      }
    });

    // Called last because its callback writes into myphoto_1 and myphoto_2, which the header
    // inflation above assigns.
    getDetailPhoto();
  }

  public void setLeftButton() {

    ImageView left_btn = (ImageView) findViewById(R.id.btn_left);
    left_btn.setImageResource(R.drawable.back);
    left_btn.setOnClickListener(this);
  }

  /**
   * Acts only when getLevel() is 0; otherwise the button keeps its layout visibility. The
   * LOCATION_MAP setting at 0 hides it, and otherwise it shows only when CanOpen() allows this
   * contact.
   */
  public void setMapButton() {

    if (getLevel() == 0){
      Button map_btn = (Button) findViewById(R.id.btn_more);
      if (Constant.getValue("LOCATION_MAP", 0) == 0){
        map_btn.setVisibility(View.INVISIBLE);
      }else {
        if(CanOpen()) {
          map_btn.setBackgroundResource(R.drawable.mappoline);
          map_btn.setOnClickListener(this);
        }else{
          map_btn.setVisibility(View.INVISIBLE);
        }
      }
    }

  }

  /**
   * Returns true when any employee from DepartPojo.getLookOther, for the account's levels, has a
   * uuid equal to pid. The loop keeps scanning after a match, which does not change the result.
   */
  private boolean CanOpen() {
    boolean cc = false;

    List<EmployeePojo> employeePojos = DepartPojo.getLookOther(MyApp.getInstance().getAccount().getLevels());
    for(EmployeePojo employeePojo:employeePojos){
      if(employeePojo.getUuid().equals(pid)){
        cc=true;
      }
    }

    return cc;
  }

  /**
   * The button stays invisible, but its click listener is still attached to the shared dispatcher.
   */
  public void setAddLocalButton() {
    Button right_btn = (Button) findViewById(R.id.btn_right);
    right_btn.setBackgroundResource(R.drawable.ic_add_local_contact70x70);
    right_btn.setVisibility(View.INVISIBLE);
    right_btn.setOnClickListener(this);
  }

  /**
   * A non-empty "msg" extra switches the title to "请选择一个号码" (pick a number); otherwise it reads
   * "详细资料".
   */
  public void setTitleBar() {
    TextView subTitle = (TextView) findViewById(R.id.title);
    if (!TextUtils.isEmpty(this.getIntent().getStringExtra("msg"))) {
      subTitle.setText("请选择一个号码");
    } else {
      subTitle.setText("详细资料");
    }
  }


  /**
   * 插入到本地联系人
   */
  private void insertContact() {

    // daoru_data is the same object as contactPersonModel, so clearing psecgroupname also changes
    // the model this screen shows.
    List<ContactModel> list = new ArrayList<ContactModel>();
    ContactModel daoru_data = contactPersonModel;
    daoru_data.setPsecgroupname("");
    list.add(daoru_data);

    ContactModel.saveToContact(list, this);
    Toast.makeText(this, getString(R.string.tolocal_finish), Toast.LENGTH_SHORT).show();
  }

  /**
   * Selects image and sound messages first so their files can be removed by path. Only then are
   * all rows between the account and pid deleted, because the file paths come from those rows. On
   * completion it shows a toast and broadcasts "im_receive_msg" with isClear=true.
   */
  private void deleteChat() {
    ExpandAsyncTask<Object, Void, Object> deleteTask = new ExpandAsyncTask<Object, Void, Object>() {
      @Override
      protected Object doInBackground(Object... params) {
        List<MessagePojo> message = new Select("content","file_path","msg_type")
            .from(MessagePojo.class)
            .where("sender =? and talker = ? and msg_type in (?,?) ", MyApp.getInstance()
                        .getAccount()
                        .getUserid(), pid,
                MessagePojo.TYPE_IMAGE, MessagePojo.TYPE_SOUND)
            .execute();
        DateUtil.deleteChatContent(message, FileUtil.getBasePath() + File.separator + pid);
        new Delete().from(MessagePojo.class)
            .where("sender =? and talker = ? ", MyApp.getInstance().getAccount().getUserid(),
                        pid)
            .execute();
        return null;
      }

      @Override
      protected void onPostExecute(Object result) {
        super.onPostExecute(result);
        Toast.makeText(ContactDetailActivity.this, getString(R.string.cleareds), Toast.LENGTH_SHORT).show();
        Intent intent = new Intent("im_receive_msg");
        intent.putExtra("isClear", true);
        sendBroadcast(intent);
      }
    };
    deleteTask.executeExpand();

  }

  /**
   * Binds the text and list views that setinitView and the event handlers write to.
   */
  private void getView() {
    secondgpnameTextView = (TextView) findViewById(R.id.bca_text_secondgroupname);
    postTextView = (TextView) findViewById(R.id.bca_text_post);
    postTextView2 = (TextView) findViewById(R.id.bca_text_post2);
    detailListView = (ListView) findViewById(R.id.detail_listview);
    if (!TextUtils.isEmpty(pid)) {
    }
  }



  /**
   * Dispatches by view id for the views wired to this listener: back, map, add-local and avatar.
   */
  @Override
  public void onClick(View v) {
    switch (v.getId()) {


      case R.id.btn_left:
        finish();

        break;
      case R.id.btn_more:
        // 地图
        Intent intent_map = new Intent(ContactDetailActivity.this, MyRouteActivity.class);
        // The name falls back to "No one" when pname is null, empty or the literal string "null".
        if (contactPersonModel.getPname() != null && !"".equals(contactPersonModel.getPname())
            && !"null".equals(contactPersonModel.getPname())) {
          intent_map.putExtra("name", contactPersonModel.getPname());
        } else {
          intent_map.putExtra("name", "No one");
        }
        intent_map.putExtra("mmid", pid);
        ContactDetailActivity.this.startActivity(intent_map);
        overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
        break;

      case R.id.btn_right:
        if (contactPersonModel != null) {
          // The confirmation dialog appears only for contacts not flagged with "isPrivateContact".
          boolean isPrivateContact =
              getIntent().getBooleanExtra("isPrivateContact", false);
          if (!isPrivateContact) {
            new TwDialogBuilder(ContactDetailActivity.this).setTitle(R.string.attention)
                .setMessage(getString(R.string.contact_save_tolocal))
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                  @Override
                  public void onClick(DialogInterface dialog, int which) {

                  }
                })
                .create()
                .show();
          }
        }
        break;
      case R.id.icon:
        // Without a cached icon URL it shows a toast and returns; otherwise it opens
        // ImageViewActivity with that URL as "avatar".
        if (TextUtils.isEmpty(IMCache.getInstance().getIcon(pid))) {
          ToastUtil.showMessage(this, "无真实头像！");
          return;
        }
        Intent intent = new Intent(ContactDetailActivity.this, ImageViewActivity.class);
        intent.putExtra("avatar", IMCache.getInstance().getIcon(pid));
        startActivity(intent);

        break;
      default:
        break;
    }
  }



  /**
   * Only on API 19 and above, because FLAG_TRANSLUCENT_STATUS was added in KitKat.
   */
  public static void iniySystemBar(Activity activity) {
    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
      setTranslucentStatus(activity, true);
    }

  }

  /**
   * Sets or clears only the translucent-status bit and keeps the other window flags. The
   * attributes must be written back with setAttributes to take effect.
   */
  @TargetApi(19) private static void setTranslucentStatus(Activity activity, boolean on) {
    Window win = activity.getWindow();
    WindowManager.LayoutParams winParams = win.getAttributes();
    final int bits = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
    if (on) {
      winParams.flags |= bits;
    } else {
      winParams.flags &= ~bits;
    }
    win.setAttributes(winParams);
  }


  /**
   * Returns 0 for private contacts or when the account has no levels. Otherwise the first level
   * equal to the contact's level decides: 1 if that level is 5 or 1 and equals the account's own
   * level, else 0. If no level matches, the result is 1. For example, levels "2,3" with contact
   * level 3 give 0, and with contact level 4 give 1.
   */
  public int getLevel(){
    boolean isPrivateContact =
            getIntent().getBooleanExtra("isPrivateContact", false);
    if (!isPrivateContact) {

      if(!TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())){
        String[] levels;
        // This local variable hides the level field; the field is never written here.
        int level = 0;
        if(MyApp.getInstance().getAccount().getLevels().indexOf(",") != -1){
          levels = MyApp.getInstance().getAccount().getLevels().split(",");
          for(int i = 0; i < levels.length; i++){
            String lee = String.valueOf(contactPersonModel.getLevel());
            if(levels[i].equals(lee)){

              if((contactPersonModel.getLevel()==5 || contactPersonModel.getLevel()==1) && MyApp.getInstance().getAccount().getLevel().equals(String.valueOf(contactPersonModel.getLevel()))){
                level = 1;
                break;
              }else{
                level = 0;
                break;
              }

            } else{
              level = 1;
              continue;
            }
          }
        }
        else {
          if (MyApp.getInstance().getAccount().getLevels().equals(String.valueOf(contactPersonModel.getLevel()))) {

            if((contactPersonModel.getLevel()==5 || contactPersonModel.getLevel()==1) && MyApp.getInstance().getAccount().getLevel().equals(String.valueOf(contactPersonModel.getLevel()))){
              level = 1;
            }else{
              level = 0;
            }

          }else{
            level = 1;
          }
        }
        return level;
      }
      else{
        return 0;
      }
    }
    return 0;
  }

  /**
   * Shows the progress dialog and schedules the 15 × 1000 ms timeout. It then builds the payload
   * and sends it through PushSDK on the executor. A SendStatusSuccessEvent that arrives before the
   * timeout dismisses the dialog and cancels the timeout.
   */
  public void setStatusState(final String otherId, final boolean open) {

    runOnUiThread(new Runnable() {
      @Override
      public void run() {
        showProgressDialog(R.string.geting_request_tip);
      }
    });

    mHandler.postDelayed(setadmingrouptimeOut, 15 * 1000);

    MyApp.getInstance().getExcutorService().submit(new Runnable() {
      @Override public void run() {
        byte[] bytes = SendRequest.NotifyUserSendStatus(MyApp.getInstance().getAccount().getUserid(), otherId,open);
        PushSDK.getInstance().sendData(ContactDetailActivity.this, bytes);
      }
    });

  }

  /**
   * Fires if no success event arrives within 15 seconds; it closes the dialog and shows a retry
   * toast.
   */
  private Runnable setadmingrouptimeOut = new Runnable() {
    @Override public void run() {
      dismissProgressDialog();
      Toast.makeText(ContactDetailActivity.this,
              getString(R.string.request_fail_retrys), Toast.LENGTH_SHORT).show();
    }
  };

  /**
   * Confirms the status change: closes the dialog and removes the pending timeout so no failure
   * toast follows.
   */
  @Subscribe(threadMode = ThreadMode.MainThread)
  public void onUserEvent(SendStatusSuccessEvent event) {
    dismissProgressDialog();
    mHandler.removeCallbacks(setadmingrouptimeOut);
  }

  /**
   * The null check covers events that arrive before getView has bound the field.
   */
  @Subscribe (threadMode = ThreadMode.MainThread)
  public void onUserEvent(LYGContactDepartEvent event) {
    if (secondgpnameTextView != null){
      secondgpnameTextView.setText(event.getName());
    }
  }

  /**
   * Clears the accumulated names first, then repeats the label query from setinitView, so an edit
   * replaces the old list instead of adding to it.
   */
  @Subscribe (threadMode = ThreadMode.MainThread)
  public void onUserEvent(LabelEditEvent event) {
    labelName = "";
    MyApp.getInstance().getExcutorService().execute(new Runnable() {
      @Override
      public void run() {
        List<WorkGroupBiaoQianPojo> datas = new Select().from(WorkGroupBiaoQianPojo.class)
                .where("',' || pids || ',' like ?", "%," + pid + ",%").execute();
        if (datas.size()>0){
          for (WorkGroupBiaoQianPojo pojo : datas) {
            labelName += pojo.getName()+",";
          }
        }
        runOnUiThread(new Runnable() {
          @Override
          public void run() {
            if (labelName.length() > 1){
              labelName = labelName.substring(0, labelName.length() - 1);
            }
            if (labelName.length()>11){
              labelName = labelName.substring(0,10)+"...";
            }
            labelItem.setSubName(labelName);
            adapter.notifyDataSetChanged();
          }
        });
      }
    });
  }

  /**
   * Removes any pending timeout so it cannot touch this activity after it is destroyed, and ends
   * the EventBus registration begun in onCreate.
   */
  @Override
  protected void onDestroy() {
    super.onDestroy();
    mHandler.removeCallbacks(setadmingrouptimeOut);
    EventBus.getDefault().unregister(this);
  }

  /**
   * Only key presence counts; whatever value is stored under pid is ignored.
   */
  public boolean IstatusOk(){

    SharedPreferences Undershare = MyApp.getContext().getSharedPreferences("XIASHU_USERID",Context.MODE_PRIVATE);

    return Undershare.contains(pid);
  }

  /**
   * Same check as IstatusOk, against the LINDAO_USERID preferences.
   */
  public boolean IstatusOk_LiDao(){

    SharedPreferences Undershare = MyApp.getContext().getSharedPreferences("LINDAO_USERID",Context.MODE_PRIVATE);

    return Undershare.contains(pid);
  }

  /**
   * Reads the same bg_mode as the theme choice in onCreate and recolours views to match, 0 for
   * light and anything else for dark. It is called only when THEME is 1.
   */
  private void changeBgColor(){
    SharedPreferences sp = this.getSharedPreferences("oa_preference", MODE_PRIVATE);
    int flag = sp.getInt("bg_mode", 0);
    if (flag == 0) {
      rootView.setBackgroundResource(R.drawable.home_bg);
      findViewById(R.id.action_bar).setBackgroundColor(Color.parseColor("#1770ce"));
      findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
      findViewById(R.id.icon_bg).setBackgroundResource(R.drawable.personbg);
      ((TextView)findViewById(R.id.depart)).setTextColor(ContextCompat.getColor(this, R.color.word_blue));
      findViewById(R.id.depart_bg).setBackgroundResource(R.drawable.button_bg);
      ((TextView)findViewById(R.id.traffic)).setTextColor(ContextCompat.getColor(this,  R.color.word_blue_text));
      findViewById(R.id.application_traffic).setBackgroundResource(R.drawable.button_bg);
      ((TextView)findViewById(R.id.contact_bg)).setTextColor(ContextCompat.getColor(this,  R.color.person_name));
      findViewById(R.id.contact_bg).setBackgroundResource(R.color.white);
      findViewById(R.id.detail_listview).setBackgroundResource(R.color.white);
      findViewById(R.id.button1).setBackgroundResource(R.drawable.btn_blue);

    } else {
      rootView.setBackgroundResource(R.drawable.home_bg_1);
      findViewById(R.id.action_bar).setBackgroundColor(Color.parseColor("#001830"));
      findViewById(R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
      findViewById(R.id.icon_bg).setBackgroundResource(R.color.transparent);
      ((TextView)findViewById(R.id.depart)).setTextColor(ContextCompat.getColor(this, R.color.white));
      findViewById(R.id.depart_bg).setBackgroundResource(R.color.transparent);
      ((TextView)findViewById(R.id.traffic)).setTextColor(ContextCompat.getColor(this,  R.color.white));
      findViewById(R.id.application_traffic).setBackgroundResource(R.color.transparent);
      ((TextView)findViewById(R.id.contact_bg)).setTextColor(ContextCompat.getColor(this,  R.color.white));
      findViewById(R.id.contact_bg).setBackgroundResource(R.color.transparent);
      findViewById(R.id.detail_listview).setBackgroundResource(R.color.transparent);
      findViewById(R.id.button1).setBackgroundResource(R.drawable.actionbar_btn_dark);

    }


  }

  public void getDetailPhoto(){
    // The DETAIL_PHOTO_MYSELF template receives pid for both of its placeholders.
    String url = String.format(Constant.getValue("DETAIL_PHOTO_MYSELF"), pid,pid);
    OkHttpUtils.get().url(url).build().execute(new MyJsonHttpResponseHandler(){
      @Override
      public void onSuccess(JSONObject jsonObject) {
        super.onSuccess(jsonObject);
        Logger.w("个人相册"+jsonObject.toString());
        // Uses only the first moment of the first group. Up to two photo thumbnails are shown, and
        // each view becomes visible only when its photo exists. A missing nested key throws a
        // JSONException, which is logged and leaves both views unchanged.
        if (jsonObject.has("momentGroup")){
          try {
            JSONArray jsonArray = jsonObject.getJSONArray("momentGroup");
            if (jsonArray.length() > 0){
              JSONArray simpleMoments = jsonArray.getJSONObject(0).getJSONArray("simpleMoments");
              if (simpleMoments.length() > 0){
                JSONArray photos = simpleMoments.getJSONObject(0).getJSONArray("photos");
                if (photos.length()>0){
                  String img1 = photos.getJSONObject(0).getString("thumbnail");
                  Uri uri = Uri.parse(img1);
                  myphoto_1.setImageURI(uri);
                  myphoto_1.setVisibility(View.VISIBLE);
                }
                if (photos.length()>1){
                  String img2 = photos.getJSONObject(1).getString("thumbnail");
                  Uri uri = Uri.parse(img2);
                  myphoto_2.setImageURI(uri);
                  myphoto_2.setVisibility(View.VISIBLE);
                }
              }
            }
          } catch (JSONException e) {
            e.printStackTrace();
          }
        }
      }

      @Override
      public void onFailure(Throwable throwable) {
        super.onFailure(throwable);
        Logger.w("个人相册"+throwable);
      }
    });

  }

  /**
   * ACTION_CALL dials at once without the dialer screen and needs the CALL_PHONE permission. The
   * row text is appended to "tel:" as it is.
   */
  private void comm(String text) {
    Intent dialIntent = new Intent(Intent.ACTION_CALL,Uri.parse("tel:"+text));
    startActivity(dialIntent);
  }
}
