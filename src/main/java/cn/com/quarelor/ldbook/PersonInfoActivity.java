/*
 * Shows the signed-in account's profile. Header text views and the avatar are filled from the
 * app's account object, the avatar URL coming from IMCache. A ListView of label/value rows, whose
 * set depends on the account's ridtype, sits below. The modify button and a list footer button
 * both open EditInfoFragment. Avatar changes run through ButtonOnClickListener's popup: gallery
 * (3021) or camera (3023) results are turned into a file path, which starts ImageCropActivity for
 * 3026. On 3026 the avatar is redrawn from the "icon" preference and a DataRefreshEvent may be
 * posted on EventBus; tempImgPath carries the camera file path from the click to the result.
 */
package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.fragment.EditInfoFragment;
import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.event.DataRefreshEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

public class PersonInfoActivity extends BaseActivity implements ConfigureTitleBar {
    /**
     * Created fresh in the R.id.main branch of ButtonOnClickListener; the button1, button2 and
     * button3 branches call popupWindow.dismiss(), so they expect that branch to have run first.
     */
    private View popupWindowView;
    private PopupWindow popupWindow;
    /** 从相机的Intent中返回的照片路径 **/
    private String tempImgPath;
    /**
     * Reset to null on every non-cancelled result and then filled from the returned URI or
     * tempImgPath; when non-null it is passed to the crop screen.
     */
    private String imagePath;
    /**
     * Set in onCreate and read again in the 3026 result branch for the stored "icon" URL.
     */
    private SharedPreferences loginshare;
    private SimpleDraweeView avatarView;
    private TextView tv_name, tv_phone, addressTV, emailTV, mzTV, dangpTV, jiebTV, zhuanwhTV, zhiwTV, wyzhTV;
    private LinearLayout main;
    private Button btn_modify;
    /**
     * Created with mode 1 in onCreate and given the items list once, in setinitView.
     */
    private SettingAdapter adapter;
    private List<SettingItem> items;
    private ListView listView;


    @Override
    public BarItem getLeft() {
        // Left bar item: the back drawable, whose click finishes this activity.
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.back;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackClick();
            }
        };
        return barItem;
    }

    @Override
    public String getBarTitle() {
        return "详细资料";
    }

    @Override
    public BarItem getRight() {
        // No right-hand bar item.
        return null;
    }

    private void onBackClick() {
        finish();
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_person_info);
        // The preferences, adapter, items and listView must be set before initView, because
        // initView ends by calling setinitView, which uses all of them.
        loginshare = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
        adapter = new SettingAdapter(this, 1);
        items = new ArrayList<SettingItem>();
        listView = (ListView) this.findViewById(android.R.id.list);
        initView();


    }

    private void initView() {
        main = (LinearLayout) this.findViewById(R.id.main);
        avatarView = (SimpleDraweeView) this.findViewById(cn.com.quarelor.word.R.id.image);
        tv_name = (TextView) this.findViewById(R.id.tv_name);
        dangpTV = (TextView) this.findViewById(R.id.dangp);
        mzTV = (TextView) this.findViewById(R.id.mz);
        // Header fields are copied straight from the account object; setinitView later overwrites
        // wyzhTV with the post name for "zxgb" accounts.
        mzTV.setText(MyApp.getInstance().getAccount().getMz());
        dangpTV.setText(MyApp.getInstance().getAccount().getSsdp());

        jiebTV = (TextView) this.findViewById(R.id.jieb);
        jiebTV.setText(MyApp.getInstance().getAccount().getJb());
        zhuanwhTV = (TextView) this.findViewById(R.id.zhuanwh);
        zhuanwhTV.setText(MyApp.getInstance().getAccount().getSswyh());
        zhiwTV = (TextView) this.findViewById(R.id.zhiw);
        zhiwTV.setText(MyApp.getInstance().getAccount().getWyhzw());
        wyzhTV = (TextView) this.findViewById(R.id.wyzh);
        wyzhTV.setText(MyApp.getInstance().getAccount().getWyzh());
        addressTV = (TextView) this.findViewById(R.id.address);
        addressTV.setText(MyApp.getInstance().getAccount().getAddress());
        emailTV = (TextView) this.findViewById(R.id.email);
        emailTV.setText(MyApp.getInstance().getAccount().getEmail());
        tv_phone = (TextView) this.findViewById(R.id.tv_phone);
        // The phone number comes from the static EmployeePojo.PhoneNum() instead of the account
        // object, here and in setinitView.
        tv_phone.setText(EmployeePojo.PhoneNum());
        btn_modify = (Button) this.findViewById(R.id.btn_modify);
        // Cached icon URL keyed by the account's user id; final so the click listener below can
        // capture it.
        final String iconUrl = IMCache.getInstance().getIcon(MyApp.getInstance().getAccount().getUserid());
        if (!TextUtils.isEmpty(iconUrl)) {
            // Failure and placeholder images are the same name-text bitmap at size 500, so the
            // name is drawn while the URL loads and if it fails; tapping main then opens
            // ImageViewActivity with the URL under "avatar".
            avatarView.getHierarchy().setFailureImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(this, R.color.title_bg, MyApp.getInstance().getAccount().getName(), 500)));
            avatarView.getHierarchy().setPlaceholderImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(this, R.color.title_bg, MyApp.getInstance().getAccount().getName(), 500)));
            Uri uri = Uri.parse(IMCache.getInstance().getIcon(MyApp.getInstance().getAccount().getUserid()));
            avatarView.setImageURI(uri);
            main.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonInfoActivity.this, ImageViewActivity.class);
                    intent.putExtra("avatar", iconUrl);
                    startActivity(intent);
                }
            });

        } else {
            // With no cached icon, the name bitmap is drawn at size 250 via textAsBitmap, and main
            // gets no click listener here.
            avatarView.setImageBitmap(BitmapUtils.textAsBitmap(this, R.color.title_bg, MyApp.getInstance().getAccount().getName(), 250));
        }
        tv_name.setText(MyApp.getInstance().getAccount().getName());

        btn_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewFragment(PersonInfoActivity.this, EditInfoFragment.class, null);
            }
        });

        // Runs after the views above are found, because it writes to wyzhTV and listView.
        setinitView();
    }

    /**
     * 显示图像设置对话框中的监听事件。
     */
    private class ButtonOnClickListener implements View.OnClickListener {

        /**
         * One handler class for the popup's buttons and for R.id.main, picked by the clicked
         * view's id.
         */
        @Override
        public void onClick(View v) {
            int rid = v.getId();
            switch (rid) {
                case R.id.button1:
                    Intent picIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                    // take photo’s
                    picIntent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 1);

                    // The camera is given an empty file at this path as EXTRA_OUTPUT, so the photo
                    // is written there and the result may carry no data; onActivityResult then
                    // reads tempImgPath. If createNewFile throws, the error is only logged and the
                    // camera is still started.
                    tempImgPath = FileUtil.tempPicPath();

                /* 指定存放摄取的照片存放路径，用以高清图片 **/
                    File photo = new File(tempImgPath);
                    try {
                        photo.createNewFile();
                    } catch (IOException e) {
                        e.printStackTrace();
                        Logger.e(e.getMessage());
                    }
                    picIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photo));
                /* 启动相机**/
                    startActivityForResult(picIntent, 3023);
                    popupWindow.dismiss();
                    break;
                case R.id.button2:
                    // Gallery pick; the chosen item's URI comes back in data under request code
                    // 3021.
                    Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(intent, 3021);
                /* 消除popupwindow*/
                    popupWindow.dismiss();
                    break;
                case R.id.main:
                /* 判断是否登陆 **/
                    boolean isOnLine = getSharedPreferences("LOGIN_PREFERENCE",
                            MODE_PRIVATE).getBoolean("isonline", false);
                    // The popup is only built when the "isonline" preference is true; otherwise a
                    // login-needed toast is shown.
                    if (isOnLine) {
                /* 打开设置窗口 **/
                        LayoutInflater inflater = LayoutInflater.from(PersonInfoActivity.this);
                        popupWindowView = inflater.inflate(R.layout.pick_window, null);

                    /*  创建PopupWindow实例 **/
                        popupWindow = new PopupWindow(popupWindowView, LinearLayout.LayoutParams.FILL_PARENT,
                                LinearLayout.LayoutParams.FILL_PARENT, true);

                        popupWindow.setBackgroundDrawable(new BitmapDrawable());
                        popupWindow.setAnimationStyle(R.style.popupAnimation);
                    /* 监听事件 **/
                        popupWindowView.findViewById(R.id.button1).setOnClickListener(new ButtonOnClickListener());
                        popupWindowView.findViewById(R.id.button2).setOnClickListener(new ButtonOnClickListener());
                        popupWindowView.findViewById(R.id.button3).setOnClickListener(new ButtonOnClickListener());
                        popupWindowView.findViewById(R.id.button7).setOnClickListener(new ButtonOnClickListener());

                        final SharedPreferences loginshare = PersonInfoActivity.this.getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);
                        final String iconUrl = loginshare.getString("icon", "");
                        // button7 is shown only when the DELETEIMAGE_GONE constant is 1 and a
                        // non-empty "icon" is stored; for example, with the constant at 0 it stays
                        // hidden even with an icon.
                        if (Constant.getValue("DELETEIMAGE_GONE", 0) == 1 && !TextUtils.isEmpty(iconUrl)) {
                            popupWindowView.findViewById(R.id.button7).setVisibility(View.VISIBLE);
                        } else {
                            popupWindowView.findViewById(R.id.button7).setVisibility(View.GONE);
                        }

                        // button4 is visible only when the CAN_CHANGE preference is true, and its
                        // text is always set to chg_username.
                        if (loginshare.getBoolean("CAN_CHANGE", false)) {
                            popupWindowView.findViewById(R.id.button4).setVisibility(View.VISIBLE);
                        } else {
                            popupWindowView.findViewById(R.id.button4).setVisibility(View.GONE);
                        }
                        ((Button) popupWindowView.findViewById(R.id.button4)).setText(R.string.chg_username);
                        popupWindowView.findViewById(R.id.button4).setOnClickListener(new ButtonOnClickListener());
                    /* 显示PopupWindow **/
                        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1), Gravity.CENTER, 0, 0);
                    } else {
                        ToastUtil.showMessage(PersonInfoActivity.this, R.string.need_login_tip);
                    }
                    break;
                // button3 only closes the popup.
                case R.id.button3:
                    popupWindow.dismiss();
                    break;

            }
        }
    }


    /**
     * Resolves a content URI to a file path by querying the MediaStore DATA column. A null cursor
     * raises RuntimeException with the URI in the message; an empty cursor gives null; the cursor
     * is closed before returning.
     */
    public String getPath(Uri uri) {
        String[] projection = { MediaStore.Images.Media.DATA };
        Cursor cursor = getContentResolver().query(uri, projection, null, null, null);
        if (cursor == null) {
            throw new RuntimeException(String.format("Could not resolve file name for url: %s", uri.toString()));
        }
        String ret = null;
        if (cursor.moveToFirst()) {
            ret = cursor.getString(0);
        }
        cursor.close();
        return ret;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result returns before imagePath is reset, so the crop flow is not started.
        if (resultCode == Activity.RESULT_CANCELED) return;
        imagePath = null;
        switch (requestCode) {
            // Gallery (3021) and camera (3023) share one path: with data the path comes from the
            // returned URI; with null data the camera is taken to have written to tempImgPath.
            case 3021:
            case 3023: {
                if (data != null) {
                    Uri uri = data.getData();
                    // With the "drawFlag" extra true, the URI string is used as the path
                    // unchanged.
                    if (data.getBooleanExtra("drawFlag", false)) {
                        imagePath = uri.toString();
                    } else {
                        String FILE_HEAD = "file:///";
                        // A null URI breaks out with imagePath still null, so no crop screen
                        // starts.
                        if (uri == null) {
                            break;
                        }
                        if (uri.toString().startsWith(FILE_HEAD)) {
                            imagePath = uri.toString().substring(FILE_HEAD.length());
                        } else {
                            imagePath = getPath(uri);
                        }
                    }
                } else {
                    // The camera file is decoded and written back over itself as JPEG at quality
                    // 100. Any exception is swallowed, and imagePath has already been set, so the
                    // crop still starts.
                    try {
                        imagePath = tempImgPath;
                        Bitmap bitmap = DisplayUtil.decodeFile(imagePath);
                        OutputStream os = new FileOutputStream(imagePath);
                        try {
                            bitmap.compress(
                                    Bitmap.CompressFormat.JPEG, 100, os);
                            os.flush();
                        } finally {
                            os.close();
                        }
                    } catch (Exception e) {
                    }
                }

                // Hands the path to the crop screen under "file"; its result returns here as 3026.
                if (imagePath != null) {
                    Intent intent = new Intent(this, ImageCropActivity.class);
                    intent.putExtra("file", imagePath);
                    startActivityForResult(intent, 3026);
                }
            }
            break;
            case 3026:
                // Whatever URL is stored under "icon" is used; an empty value leaves the avatar as
                // it is.
                String iconUrl = loginshare.getString("icon", "");
                if (!TextUtils.isEmpty(iconUrl)) {
                    AvatarUtil.displayNetIcon(iconUrl,
                            avatarView);
                }
                // With AVATAR_MODE at 1 the event is posted even when the URL is empty.
                if (Constant.getValue("AVATAR_MODE", 0) == 1) {
                    DataRefreshEvent event = new DataRefreshEvent();
                    event.urlAvatar = iconUrl;
                    EventBus.getDefault().post(event);
                }
                break;
        }
    }


    /**
     * Builds the list rows from the account's ridtype. Empty, null or "wy" gives five data rows, a
     * 0 entry, three more data rows and a 0 entry. "zxgb" gives phone and office phone, each
     * followed by a 0 entry, and shows the post name in wyzhTV. "qgwy" gives three rows, a 0
     * entry, three rows and a 0 entry. Any other value adds no rows.
     */
    public void setinitView() {

        String ridtype = MyApp.getInstance().getAccount().getRidtype();
        String mz = MyApp.getInstance().getAccount().getMz();
        String ssdp = MyApp.getInstance().getAccount().getSsdp();
        String jb = MyApp.getInstance().getAccount().getJb();
        String sswyh = MyApp.getInstance().getAccount().getSswyh();
        String postName = MyApp.getInstance().getAccount().getPostname();
        String phone = EmployeePojo.PhoneNum();
        String address = MyApp.getInstance().getAccount().getAddress();
        String email = MyApp.getInstance().getAccount().getEmail();
        String officephone = MyApp.getInstance().getAccount().getOfficephone();

        if (!TextUtils.isEmpty(ridtype) && !ridtype.equals("wy")) {
            if (ridtype.equals("zxgb")) {
                wyzhTV.setText(postName);
                items.add(new SettingItem(-1, "手机号码：", "", phone));
                items.add(new SettingItem(0, "1", ""));
                items.add(new SettingItem(-1, "单位电话：", "", officephone));
                items.add(new SettingItem(0, "1", ""));
            } else if (ridtype.equals("qgwy")) {
                items.add(new SettingItem(-1, "民族：", "", mz));
                items.add(new SettingItem(-1, "党派：", "", ssdp));
                items.add(new SettingItem(-1, "职务：", "", postName));
                items.add(new SettingItem(0, "1", ""));
                items.add(new SettingItem(-1, "手机号码：", "", phone));
                items.add(new SettingItem(-1, "联系地址：", "", address));
                items.add(new SettingItem(-1, "电子邮箱：", "", email));
                items.add(new SettingItem(0, "1", ""));
            }
        } else {
            items.add(new SettingItem(-1, "民族：", "", mz));
            items.add(new SettingItem(-1, "党派：", "", ssdp));
            items.add(new SettingItem(-1, "界别：", "", jb));
            items.add(new SettingItem(-1, "专委会：", "", sswyh));
            items.add(new SettingItem(-1, "职务：", "", postName));
            items.add(new SettingItem(0, "1", ""));
            items.add(new SettingItem(-1, "手机号码：", "", phone));
            items.add(new SettingItem(-1, "联系地址：", "", address));
            items.add(new SettingItem(-1, "电子邮箱：", "", email));
            items.add(new SettingItem(0, "1", ""));
        }


        // The footer is a 70dp-tall row holding a button with 10dp margins; its click opens
        // EditInfoFragment, the same as btn_modify.
        adapter.addItems(items);
        AbsListView.LayoutParams params = new AbsListView.LayoutParams(
                AbsListView.LayoutParams.MATCH_PARENT, DisplayUtil.convertDIP2PX(70));
        LinearLayout parentView = new LinearLayout(this);
        parentView.setLayoutParams(params);
        Button logoutButton = new Button(this);
        LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        int margin = DisplayUtil.convertDIP2PX(10);
        lp.setMargins(margin, margin, margin, margin);
        logoutButton.setLayoutParams(lp);
        logoutButton.setTextColor(Color.WHITE);
        logoutButton.setText("申请修改");
        logoutButton.setGravity(Gravity.CENTER);
        logoutButton
                .setBackgroundResource(R.drawable.btn_blue_login);
        logoutButton.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        parentView.addView(logoutButton);
        logoutButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FragmentUtil.navigateToInNewFragment(PersonInfoActivity.this, EditInfoFragment.class, null);
            }
        });
        // No footer for "zxgb" accounts. When it is added, addFooterView runs before setAdapter,
        // which older ListView versions require.
        if (!"zxgb".equals(ridtype)) {
            listView.addFooterView(parentView);
        }
        listView.setAdapter(adapter);


    }
}
