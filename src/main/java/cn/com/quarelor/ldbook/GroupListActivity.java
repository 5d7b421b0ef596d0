/*
 * Shows the current account's chat groups from the local ActiveAndroid database in two sections,
 * each under a header row. Rows whose uid matches the account come first, then all other groups.
 * Loading starts in onCreate when the network is up, runs on a background task that fills the
 * shared channelist, and ends by installing a fresh GroupListAdapter. A 15-second Handler timeout
 * offers a retry if that load has not finished. Typing in the search field filters channelist into
 * the adapter, and emptying it reloads. EventBus events trigger a reload or a server request that
 * builds a group head image.
 */
package cn.com.quarelor.ldbook;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.Toast;

import cn.com.quarelor.fragment.ChooseTreeFragment;
import cn.com.quarelor.ldbook.adapter.GroupListAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.GroupHeadImageEvent;
import cn.com.quarelor.ldbook.event.GroupListEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.NetworkUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONObject;

public class GroupListActivity extends BaseActivity implements AdapterView.OnItemClickListener, ConfigureTitleBar {
    /**
     * Holds the combined rows: a name-only header, the own groups, a second header, then the
     * joined groups; the background load rewrites it, and search filtering reads it.
     */
    private List<ChannelPojo> channelist = new ArrayList<>();
    private List<ChannelPojo> myGroups = new ArrayList<>();
    private List<ChannelPojo> joinedGroups = new ArrayList<>();
    private ListView group_list;
    private SharedPreferences loginshare;
    private GroupListAdapter adapter;
    private EditText searchEditText;
    private ImageView searchImageView;
    private String searchString;
    /**
     * Comes from the "model" intent extra; "messagesearch" hides the create-group button and makes
     * a click return the channel id. It stays empty when onCreate finds no network.
     */
    String model = "";
    /**
     * Each load posts this 15 seconds ahead; if onPostExecute has not removed it by then, the
     * retry/cancel dialog appears.
     */
    private Runnable timeOut = new Runnable() {

        @Override
        public void run() {
            showloadfaileddialog();
        }
    };
    /**
     * Created in onCreate before any load, and onDestroy and backClick assume it is not null.
     */
    private Handler mHandler1;

    @Override
    protected void onDestroy() { super.onDestroy();
        // Removing the pending timeout stops the dialog from being built for a destroyed activity;
        // unregistering stops EventBus deliveries to it.
        mHandler1.removeCallbacks(timeOut);
        EventBus.getDefault().unregister(this);
    }

    private void showHasnoNetwork() {

        // Shown when onCreate finds no connection; nothing was loaded, so OK just closes the
        // screen.
        Dialog dialog = new TwDialogBuilder(GroupListActivity.this).setTitle(R.string.notice)
                .setMessage(getResources().getString(R.string.nonet))
                .setPositiveButton(R.string.ok, (dialog1, which) -> { GroupListActivity.this.finish(); }).create();

        dialog.show();
    }

    private void showloadfaileddialog() {
        // Retry calls rxLoadchannelList again, which posts a new timeout; cancel closes the
        // screen.
        Dialog dialog = new TwDialogBuilder(GroupListActivity.this).setTitle(R.string.notice)
                .setMessage(getResources().getString(R.string.load_fail_retry))
                .setPositiveButton(R.string.ok, (dialog1, which) -> {
                    rxLoadchannelList();
                }).setNegativeButton(R.string.cancel, (dialog12, which) -> GroupListActivity.this.finish()).create();
        dialog.show();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The pending timeout is removed first so the retry dialog cannot pop up after the
        // activity has closed.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            backClick();
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Sets result code 1 for the caller before finishing, unlike the title-bar back button, which
     * finishes without a result.
     */
    private void backClick() {

        mHandler1.removeCallbacks(timeOut);
        setResult(1);
        this.finish();

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.group_layout);
        EventBus.getDefault().register(this);
        // The handler must exist before rxLoadchannelList posts the timeout.
        mHandler1 = new Handler();
        initView();
        // Read before loading because rxLoadchannelList checks the "isonline" and "uid" entries
        // here.
        loginshare = getSharedPreferences("LOGIN_PREFERENCE", MODE_PRIVATE);

        // When offline, the search view and model are never set up, so searchEditText stays null;
        // onResume and getLeft check for that.
        if (!NetworkUtil.isNetworkConnected(this)) {
            showHasnoNetwork();
        } else {
            myGroups = new ArrayList<ChannelPojo>();
            joinedGroups = new ArrayList<ChannelPojo>();
            channelist.clear();

            rxLoadchannelList();
            initSearchview();
            clearIMCache();
            model = getIntent().getStringExtra("model");

        }

    }

    public void initView() {
        group_list = (ListView) findViewById(R.id.group_list);
        group_list.setOnItemClickListener(this);
    }

    public void initSearchview() {
        searchImageView = (ImageView) findViewById(R.id.cit_search_delete);
        searchEditText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);

        setSearchPart();
    }

    /**
     * Does nothing unless the preferences say online and hold a non-empty uid; in that case no
     * timeout is posted and the current list stays. The queries themselves filter by the account
     * id from MyApp, not by the stored uid.
     */
    private void rxLoadchannelList() {
        if (loginshare.getBoolean("isonline", false)) {
            if (!TextUtils.isEmpty(loginshare.getString("uid", ""))) {
                mHandler1.postDelayed(timeOut, 1000 * 15);
                ExpandAsyncTask<Object, Void, Void> queryTask = new ExpandAsyncTask<Object, Void, Void>() {
                    @Override
                    @SuppressLint("DefaultLocale")
                    protected Void doInBackground(Object... params) {
                        ChannelPojo myGroupsHeader = new ChannelPojo();
                        myGroupsHeader.setChannelName(getString(R.string.mygroups));

                        ChannelPojo joinedGroupsHeader = new ChannelPojo();
                        joinedGroupsHeader.setChannelName(getString(R.string.joingroups));

                        // Both queries sort by cname; equal uid puts a row in myGroups and a
                        // different uid puts it in joinedGroups.
                        myGroups = new Select().from(ChannelPojo.class)
                                .where("uid=?", MyApp.getInstance().getAccount().getUserid()).orderBy("cname")
                                .execute();
                        joinedGroups = new Select().from(ChannelPojo.class)
                                .where("uid !=?", MyApp.getInstance().getAccount().getUserid()).orderBy("cname")
                                .execute();
                        // Rebuilt in display order: for example, two own groups and one joined
                        // group give five rows, with headers at positions 0 and 3.
                        channelist.clear();
                        channelist.add(myGroupsHeader);
                        channelist.addAll(myGroups);
                        channelist.add(joinedGroupsHeader);
                        channelist.addAll(joinedGroups);

                        IMCache.getInstance().clearChannels();

                        return null;
                    }

                    @Override
                    protected void onPostExecute(Void result) {
                        super.onPostExecute(result);
                        // The load finished, so the retry dialog is cancelled before showing the
                        // rows.
                        mHandler1.removeCallbacks(timeOut);
                        // The adapter gets a new list, so a later clear() on channelist does not
                        // empty the list passed here.
                        List<ChannelPojo> list = new ArrayList<ChannelPojo>();
                        list.addAll(channelist);
                        adapter = new GroupListAdapter(GroupListActivity.this, list);
                        group_list.setAdapter(adapter);

                    }
                };
                queryTask.executeExpand();

            }
        }
    }

    /**
     * Orders meetings by status from high to low, then by start time from early to late; statuses
     * 2 and 1 put the status-2 meeting first, and equal statuses put the earlier start first.
     */
    public void sort(List<MeetingPojo> items) {
        // 排序
        Comparator<MeetingPojo> personComparator = (lhs, rhs) -> {
            // 按状态排序，状态相同时按开始时间排序
            int flag = rhs.getStatus() - lhs.getStatus();
            if (flag == 0) {
                flag = Long.compare(lhs.getStartTime(), rhs.getStartTime());
            }
            return flag;
        };

        Collections.sort(items, personComparator);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = v -> {
            // Hides the soft keyboard first when the search field exists, then finishes.
            InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
            if (searchEditText != null) {
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
            }
            finish();
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(R.string.groups_list);
    }

    @Override
    public BarItem getRight() {
        BarItem item = null;
        // In messagesearch mode no add button is built, and null is returned.
        if (!"messagesearch".equals(model)) {
            item = new BarItem();
            item.drawable = R.drawable.ic_add_local_contact70x70;
            item.listener = v -> {
                // A PERSON_CHOOSE value of 1 opens the tree picker fragment. Any other value
                // starts ForwardActivity for result with request code 3028. Both pass createGroup
                // mode with checked set to true, and onActivityResult here only calls super.
                if (Constant.getValue("PERSON_CHOOSE", 0) == 1) {
                    Bundle bundle = new Bundle();
                    bundle.putString("model", "createGroup");
                    bundle.putBoolean("checked", true);
                    FragmentUtil.navigateToInNewFragment(GroupListActivity.this, ChooseTreeFragment.class, bundle);
                } else {
                    Intent intent = new Intent(GroupListActivity.this, ForwardActivity.class);
                    intent.putExtra("checked", true);
                    intent.putExtra("model", "createGroup");
                    startActivityForResult(intent, 3028);
                }
            };
        }

        return item;
    }


    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // Header rows are built with only a name, so their id is empty and clicks on them are
        // ignored.
        String channelId = ((ChannelPojo) adapter.getItem(position)).getChannelId();
        if (!TextUtils.isEmpty(channelId)) {


            // Re-reads the channel from the database; a stored closed value of 0 blocks the click
            // with a toast that shows the name in brackets. A channel missing from the database is
            // not blocked.
            ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", channelId).executeSingle();
            if (thisChannel != null && thisChannel.getClosed() == 0) {
                Toast.makeText(GroupListActivity.this,
                        "【" + thisChannel.getChannelName() + "】" + getResources().getString(R.string.closed), Toast.LENGTH_SHORT)
                        .show();
            } else {
                ChannelPojo channelPojo = (ChannelPojo) adapter.getItem(position);
                // In messagesearch mode the channel id goes back as "targets" with RESULT_OK.
                // Otherwise a TalkerRow of row type 1 is posted as ActionUserEvent for other
                // subscribers to handle.
                if("messagesearch".equals(model)){
                    Intent intent = new Intent();
                    intent.putExtra("targets",channelPojo.getChannelId());
                    setResult(RESULT_OK,intent);
                    finish();
                }else if(channelPojo.getChannelId()!=null) {
                    TalkerRow row = new TalkerRow();
                    row.setName(channelPojo.getChannelName());
                    row.setIcon(channelPojo.getIcon());
                    row.setPid(channelPojo.getChannelId());
                    row.setRowType(1);
                    EventBus.getDefault().post(new ActionUserEvent(row, ""));
                }
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GroupListEvent event) {
        channelist.clear();
        rxLoadchannelList();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Setting empty text fires the watcher's empty branch, which reloads the list from the
        // database on each resume.
        if (searchEditText != null) {
            searchEditText.setText("");
        }
    }

    private void setSearchPart() {
        searchEditText.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
                searchString = searchEditText.getText().toString();

                if (searchString.length() > 0) {
                    searchImageView.setVisibility(View.VISIBLE);
                    // The listener is set again on every change; tapping the icon empties the
                    // field, which triggers the reload branch, and then hides the keyboard.
                    searchImageView.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {

                            searchEditText.setText("");
                            // 强制隐藏键盘
                            try{
                                // Wrapped in try because getCurrentFocus can return null, and any
                                // exception is dropped.
                                InputMethodManager imm = (InputMethodManager) getSystemService(
                                        INPUT_METHOD_SERVICE);
                                imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),
                                        0);
                            }catch (Exception e){

                            }

                        }
                    });

                    setSearchLocalContactList(searchString);
                } else if (searchString.length() == 0) {
                    searchImageView.setVisibility(View.GONE);
                    // An empty field clears channelist and reloads both sections from scratch.
                    channelist.clear();
                    rxLoadchannelList();
                }
            }

        });

    }

    /**
     * Runs only when the preferences say online, and filters channelist as last loaded. The
     * matches are passed to adapter.addAll and the view is refreshed; header rows can match too.
     */
    private void setSearchLocalContactList(final String name) {

        if (loginshare.getBoolean("isonline", false)) {


            new ExpandAsyncTask<Object, Void, List>() {


                @Override
                @SuppressLint("DefaultLocale")
                protected List<ChannelPojo> doInBackground(Object... params) {
                    List<ChannelPojo> persons = new ArrayList<ChannelPojo>();

                    for (ChannelPojo pojo : channelist) {
                        // The match is a case-sensitive substring test, so "ab" matches "Lab" but
                        // not "AB".
                        if (pojo.getChannelName().contains(name)) {
                            persons.add(pojo);
                        }
                    }

                    return persons;
                }

                @Override
                protected void onPostExecute(List result) {
                    adapter.addAll(result);
                    adapter.notifyDataSetChanged();
                }

            }.executeExpand();
        }

    }

    /**
     * Resets four pieces of IMCache state when the screen is created with a network.
     */
    public void clearIMCache() {
        IMCache.getInstance().clearCheckRequest();
        IMCache.getInstance().clearSecondRequest();
        IMCache.getInstance().clearAddmenberModel();
        IMCache.getInstance().ClearchoosedeptMap();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GroupHeadImageEvent event) {
        Method.StrList persons = event.getList();
        CreateHeadImg(persons,event.getArgetFile());
    }
    /**
     * Collects the last character of each member name that is at least two characters long,
     * comma-joined, and posts it with the group id to api/groupIcon; names "Zhang San", "Li" and
     * "Wang Wu" give "n,i,u". Success refreshes the adapter, and failures are only logged.
     */
    public void CreateHeadImg_LYG(Method.StrList persons,String targetFile) {
        String textall = "";
        int size = persons.size();
        for (int i = 0; i < persons.size(); i++) {
            PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid = ?", persons.get(i)).executeSingle();
            if (!TextUtils.isEmpty(personPojo.getName())) {
                if (personPojo.getName().length() >= 2) {
                    String text = personPojo.getName().substring(personPojo.getName().length() - 1);
                    textall += text + ",";
                }
            }
            // Jumping i to the size ends the loop after index 3, so at most four members are used.
            if (i == 3) {
                i = persons.size();
            }
        }
        if (persons.size() > 9) {
            size = 9;
        }
        if (!TextUtils.isEmpty(textall)) {
            // Drops the trailing comma left by the loop.
            textall = textall.substring(0, textall.length() - 1);
        }
        String url = Constant.WEB_URL() + "api/groupIcon";
        RequestParams params = new RequestParams();
        params.put("name",textall);
        params.put("gid",targetFile);
        MyApp.getInstance().getHttpClient().post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                super.onSuccess(statusCode, headers, response);
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }
        });
    }

    /**
     * For each member found in the database with an icon cached in IMCache, takes the part of its
     * stored icon after "picpath/", so "x/picpath/a.png" gives "a.png". The parts are comma-joined
     * and sent to mergeImg with the target file and a size.
     */
    public void CreateHeadImg(Method.StrList persons,String targetFile) {
        String imagepath = "";
        int size = persons.size();
        for (int i = 0; i < persons.size(); i++) {
            PersonPojo personPojo = new Select().from(PersonPojo.class).where("pid = ?", persons.get(i)).executeSingle();
            if (personPojo != null && !TextUtils.isEmpty(IMCache.getInstance().getIcon(personPojo.getPid()))) {
                String[] path = personPojo.getIcon().split("picpath/");
                // Icons without "picpath/" split into one piece and are skipped.
                if (path.length > 1) {
                    imagepath += path[1] + ",";
                }
            }
        }
        // Caps imgSize at 9; twelve members send 9, and three members send 3.
        if (persons.size() > 9) {
            size = 9;
        }

        if (!TextUtils.isEmpty(imagepath)) {
            imagepath = imagepath.substring(0, imagepath.length() - 1);
        }
        // All three values go into the query string as-is, and the post body is empty.
        String url = String.format(C.NEW_BASE_URL+"trueMoments/moments/mergeImg?imgPath=%s&targetFile=%s&imgSize=%s", imagepath,targetFile,String.valueOf(size));
        RequestParams params = new RequestParams();
        MyApp.getInstance().getHttpClient().post(this, url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int i, Header[] headers, byte[] bytes) {
                // Success only refreshes the adapter; failures are logged and the list is left as
                // it was.
                adapter.notifyDataSet();
            }
            @Override
            public void onFailure(int i, Header[] headers, byte[] bytes, Throwable throwable) {
                Logger.e("== PersonRequest == " + throwable.getMessage());
            }
        });
    }
}
