/*
 * Runs the contacts screen, which holds three lists: a department tree, an alphabetical list of
 * all users and a list of online users. One search box filters whichever list is visible.
 * Background tasks fill the lists from the local ActiveAndroid database and from the IMCache and
 * OnlineCache singletons, and each adapter is updated on the main thread. On resume the fragment
 * asks the server for the user list version and the department version. When there is no local
 * version record, or the server's update count is higher, it downloads departments and employees
 * into the database, and the EmpsPraseCompleteEvent handler refreshes the views. onCreate
 * registers broadcasts and EventBus subscriptions that trigger more reloads, and onDestroy
 * releases them; syncFlag stops a resume from starting a second department check while one is
 * running.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.fragment.GroupTreeFragment;
import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.GroupListActivity;
import cn.com.quarelor.ldbook.LoginActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.SecondDepartActivity;
import cn.com.quarelor.ldbook.adapter.ContactLikeListAdapter;
import cn.com.quarelor.ldbook.adapter.EmpsAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.CountUserCompleteEvent;
import cn.com.quarelor.ldbook.event.EmpsPraseCompleteEvent;
import cn.com.quarelor.ldbook.event.FontSizeEvent;
import cn.com.quarelor.ldbook.event.GetLastNoticeEvent;
import cn.com.quarelor.ldbook.event.IMDepartEvent;
import cn.com.quarelor.ldbook.event.MyEmpsEvent;
import cn.com.quarelor.ldbook.event.UserOnlineEvent;
import cn.com.quarelor.ldbook.event.UsersPraseCompleteEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.BaseListModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.ConnectWebDialogTool;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.tools.InternetTool;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.ContactsTabBar;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.SegmentBar;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.listener.ActionBarListener;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.StringCallback;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import net.sourceforge.pinyin4j.PinyinHelper;

import okhttp3.Call;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Which of list_company, list_online or companyListView is visible decides what the search box,
 * the side index and item clicks act on: all users, online users or departments.
 */
@SuppressWarnings("unused")
public class ContactsFragment extends Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, SegmentBar.OnSegmentBarChangedListener {

    /**
     * Key in the LOGIN_PREFERENCE file for the user list version that getIMVersion sends as its
     * version parameter. It reads as 0 when absent. It is replaced by the server's version after a
     * successful update and removed on logout, so the next login starts from 0.
     */
    public static final String CONTACTS_VERSION_KEY = "version_id";
    private EditText searchText;
    private ListView list_company;
    private ListView list_online;
    private ImageView iv_clear;
    private TextView fastPosition;
    private ListSideBar listSideBar;
    /**
     * Persons currently shown in list_company. onItemClick reads from it by click position, so it
     * must be replaced together with the adapter contents: loadUsers sets it to the full list and
     * loadPerson to the filtered one.
     */
    private List<PersonPojo> sourcePersons = new ArrayList<>();
    /**
     * Full user list from the last loadUsers run, including the three group entries. loadPerson
     * always filters this list, so each search starts from all users and not from the previous
     * result.
     */
    private List<PersonPojo> mainUserPersons = new ArrayList<>();
    /**
     * Sorted online persons from the last getOnlineSource call. loadOnlinePerson(name) filters
     * this snapshot and not the caches, so a search sees the online set as it was when the
     * snapshot was taken.
     */
    private List<PersonPojo> sourceOnlinePersons = new ArrayList<>();
    private List<ContactModel> department_contact_list = new ArrayList<ContactModel>();
    /**
     * Both adapters are created in onCreate only when the isonline preference is true; otherwise
     * they stay null, so several callers check adapter for null before using it.
     */
    private ContactLikeListAdapter adapter;
    private ContactLikeListAdapter onlineAdapter;
    private View searchBar;
    private SharedPreferences loginshare;
    private ListView companyListView;
    private EmpsAdapter departAdapter;
    private ListView companySearchListView;
    private View departView;
    private TextView stateView;
    private TextView noDataView;
    /**
     * True while a department version check or download runs. onResume skips getDepartmentVersion
     * while it is set. The failure, no-update and download-finished paths of the sync set it back
     * to false.
     */
    private boolean syncFlag = false;
    /**
     * Header text of the department list, in the form "(online/total)", or "(count)" after a
     * department is picked in MyEmpsList.
     */
    private TextView showonline;
    private TextView showtitle;
    /**
     * Assigned only when HIDE_ALL is 1. Shows the last department download time, kept under
     * last_contact_time in the oa_preference file.
     */
    private TextView timeView;
    private View view_showonline_header;
    TextView titleView;
    /**
     * Reloads after every edit and picks the source by which list is visible. Non-empty text
     * filters all users, online users or the department search. Empty text restores the full data
     * for that tab. The clear button is shown only while there is text.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.w("===contactsfragment===onTextChanged==" + searchText.getText().toString());
        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            Logger.w("===contactsfragment===beforeTextChanged==" + searchText.getText().toString());
        }

        @SuppressLint("DefaultLocale")
        @Override
        public void afterTextChanged(Editable s) {
            if (!TextUtils.isEmpty(searchText.getText())) {
                if (list_company.getVisibility() == View.VISIBLE) {
                    loadPerson(searchText.getText().toString());
                } else if (list_online.getVisibility() == View.VISIBLE) {
                    loadOnlinePerson(searchText.getText().toString());
                } else {
                    Logger.w("===contactsfragment===loadEmps==" + searchText.getText().toString());
                    loadEmps(searchText.getText().toString());
                }
                iv_clear.setVisibility(View.VISIBLE);
            } else {
                // Empty text reloads the unfiltered data, which also resets sourcePersons, so
                // click positions match the full list again.
                if (list_company.getVisibility() == View.VISIBLE) {
                    loadUsers();
                    Logger.w("===contactsfragment===loadEmps=loadUsers=");
                } else if (list_online.getVisibility() == View.VISIBLE) {
                    loadOnlinePerson();
                } else {
                    Logger.w("===contactsfragment===loadEmps");
                    loadEmps();
                }
                iv_clear.setVisibility(View.GONE);
            }
        }

    };
    /**
     * Handles department list clicks by row type: 0 opens the contact detail screen, 1 opens the
     * sub-department screen with the row as the "obj" extra, and 2 opens the group list. Other
     * types do nothing. The row comes from parent.getItemAtPosition, so positions pass through the
     * list's header handling, and a null row is ignored.
     */
    private AdapterView.OnItemClickListener empClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);
            if (null != rowItem) {
                if (0 == rowItem.getType()) {
                    // The row is passed to the constructor, and its name, post, phones, short
                    // numbers, department, mail and level are then copied again through setters.
                    // The model travels as the "obj" extra with showChatBotton set to true.
                    ContactModel contactModel = new ContactModel(rowItem);
                    contactModel.setPname(rowItem.getName());
                    contactModel.setPpost(rowItem.getSubtitle());
                    contactModel.setEmployeehomephone(rowItem.getHomephone());
                    contactModel.setUname(rowItem.getUname());
                    contactModel.setPofficenumber(rowItem.getOfficephone());
                    contactModel.setPphonenumber_1(rowItem.getMobile1());
                    contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                    contactModel.setLiantong(rowItem.getMobile2());
                    contactModel.setLiantongshort(rowItem.getMobileshort2());
                    contactModel.setEmployeetelecomphone(rowItem.getMobile3());
                    contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                    contactModel.setPsecgroupname(rowItem.getDepartId());
                    contactModel.setEmail(rowItem.getMail());
                    contactModel.setLevel(rowItem.getLevel());
                    contactModel.setRid(rowItem.getRid());
                    contactModel.setR(rowItem.getR());

                    Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                    intent.putExtra("obj", contactModel);
                    intent.putExtra("showChatBotton", true);
                    startActivity(intent);
                } else if (1 == rowItem.getType()) {
                    Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
                    intent.putExtra("obj", rowItem);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                } else if (2 == rowItem.getType()) {
                    Intent intent = new Intent(getActivity(), GroupListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in,
                            R.anim.push_left_out);
                }

            }
        }
    };

    /**
     * Handles the four actions registered in onCreate. A department refresh reloads the tree.
     * Group name and icon updates reload both user lists. The remaining action, im_refersh_msg,
     * refreshes the online list and the header count.
     */
    BroadcastReceiver sendMsgBroacast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            if ("zwtx_action_refersh_department".equals(intent.getAction())) {
                loadEmps();
            } else if ("zwtx_action_refersh_group_name".equals(intent.getAction())) {
                loadUsers();
                loadOnlinePerson();
            } else if ("zwtx_action_update_icon".equals(intent.getAction())) {
                loadUsers();
                loadOnlinePerson();
            } else {
                // With no stored uid the user list is emptied and the search layout hidden,
                // because loadUsers loads nothing without a uid.
                if (adapter != null) {
                    if (TextUtils.isEmpty(loginshare.getString("uid", ""))) {
                        adapter.clear();
                        searchBar.findViewById(R.id.search_layout).setVisibility(View.GONE);
                    }
                    adapter.notifyDataSetChanged();
                    // A running search is repeated against a fresh online snapshot.
                    // getOnlineSource is called here on the main thread to refresh
                    // sourceOnlinePersons before the filter task reads it.
                    if (searchText != null && !TextUtils.isEmpty(searchText.getText())) {
                        getOnlineSource();
                        loadOnlinePerson(searchText.getText().toString());
                    } else {
                        loadOnlinePerson();
                        if (null != showonline) {
                            // Both counts are read on the app executor and the text is set on the
                            // UI thread. The getActivity check covers a fragment that was detached
                            // before the task ran.
                            MyApp.getInstance().getExcutorService().execute(new Runnable() {
                                @Override
                                public void run() {
                                    final int total = IMCache.getInstance().getTotalcount();
                                    final int onlinetotal = OnlineCache.getInstance().getCount();
                                    if (getActivity() != null) {
                                        getActivity().runOnUiThread(new Runnable() {
                                            @Override
                                            public void run() {
                                                showonline.setText("(" + onlinetotal + "/" + total + ")");
                                            }
                                        });
                                    }
                                }
                            });
                        }
                    }
                }
            }
        }
    };

    /**
     * Registration here is undone in onDestroy, so events and broadcasts arrive for the fragment's
     * whole lifetime and not only while its view exists.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("im_refersh_msg");
        intentFilter.addAction("zwtx_action_refersh_department");
        intentFilter.addAction("zwtx_action_refersh_group_name");
        intentFilter.addAction("zwtx_action_update_icon");
        getActivity().registerReceiver(sendMsgBroacast, intentFilter);
        loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        // onCreateView hands these adapters, null when the preference is false, to list_company
        // and list_online. loadUsers, loadPerson and both online loaders check the same
        // preference, so they run only when the adapters exist.
        if (loginshare.getBoolean("isonline", false)) {
            adapter = new ContactLikeListAdapter(getActivity(), new ArrayList<BaseListModel>());
            onlineAdapter = new ContactLikeListAdapter(getActivity(), new ArrayList<BaseListModel>());
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(sendMsgBroacast);
    }


    /**
     * Logs out of push and removes the session keys and the stored list version. With flag true it
     * also removes the saved username, password and remember flag. The activity is finished and
     * LoginActivity started before the person and contact caches are cleared.
     */
    private void logout(boolean flag) {
        PushSDK.getInstance().logout(getActivity());
        final SharedPreferences preferences = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove("uid");
        editor.remove("urealname");
        editor.remove("csid");
        editor.remove(CONTACTS_VERSION_KEY);
        if (flag) {
            editor.remove("username");
            editor.remove("pass");
            editor.remove("rememberFlag");
        }
        // commit writes synchronously, so the removed keys are gone before LoginActivity is
        // started below.
        editor.commit();

        MyApp.getInstance().setLoginOut(true);
        getActivity().finish();
        getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));

        IMCache.getInstance().clearPersons();
        IMCache.getInstance().clearContactsCache();
        IMCache.getInstance().clearAll();
    }

    /**
     * Asks the server for user list changes since the stored version, and only when an account is
     * loaded. For IDS logins the password comes from the app and not from preferences. Example:
     * with a stored version of 12 the query carries version=12, and a reply holding version 15
     * stores 15 for the next call.
     */
    private void getIMVersion() {
        if (null != MyApp.getInstance().getAccount()) {
            SharedPreferences preferences = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
            final int version = preferences.getInt(CONTACTS_VERSION_KEY, 0);
            PersonModel person = MyApp.getInstance().getAccount();
            String mUsername = preferences.getString("username", null);
            String mPassword = preferences.getString("pass", null);

            if (MyApp.getInstance().LoginIsIDS()) {
                mPassword = MyApp.getInstance().LoginIDSPassWord();
            }

            // Uri.encode is applied to the username and password so that reserved characters such
            // as & or = stay inside their query parameters.
            final String url = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlist?vid=%s&cid=%s&version=%s&username=%s&password=%s",
                    person.getVid(), person.getCid(), version, Uri.encode(mUsername), Uri.encode(mPassword));
            // 日志中不输出密码
            Logger.w("== getIMUsers refersh url == " + String.format(MyApp.getInstance().getHttpBaseUrl() + "api/userlist?vid=%s&cid=%s&version=%s&username=%s&password=%s",
                    person.getVid(), person.getCid(), version, mUsername, "***"));

            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(final JSONObject jsonPersons) {
                            try {
                                boolean flag = jsonPersons.getBoolean("success");
                                if (flag) {
                                    if (jsonPersons.has("data")) {
                                        // Parsing and the batch update run on a separate thread.
                                        // The new version is stored only after personUpdateBatch
                                        // returns, so when reading the data array throws, the old
                                        // version stays and the next call asks for the same
                                        // changes again.
                                        new Thread(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    QueryTools.personUpdateBatch(jsonPersons.getJSONArray("data"));
                                                    if (jsonPersons.has("version")) {
                                                        int version = jsonPersons.getInt("version");
                                                        // If the fragment has been detached by the time the
                                                        // batch finishes, the new version is not saved and
                                                        // the same range is requested again later.
                                                        if (null != getActivity()) {
                                                            SharedPreferences preferences = ContactsFragment.this.getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
                                                            preferences.edit().putInt(CONTACTS_VERSION_KEY, version).commit();
                                                        }
                                                    }
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }).start();
                                    }
                                } else {
                                    // A failed reply carries a code. Codes 1 and 2 show a message
                                    // and log out with the saved login kept. Code 3 logs out with
                                    // flag true, which also deletes the saved username and
                                    // password. Other codes show nothing.
                                    Object o = jsonPersons.get("code");
                                    String errcode = o.toString();
                                    if ("1".equals(errcode)) {
                                        Dialog dialog = new AlertDialog.Builder(ContactsFragment.this.getActivity())
                                                .setTitle(R.string.attention)
                                                .setMessage(R.string.account_exist)
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        logout(false);
                                                    }
                                                }).create();
                                        dialog.show();
                                    } else if ("2".equals(errcode)) {
                                        Dialog dialog = new AlertDialog.Builder(ContactsFragment.this.getActivity())
                                                .setTitle(R.string.attention)
                                                .setMessage(getString(R.string.im_closed_tip))
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        logout(false);
                                                    }
                                                }).create();
                                        dialog.show();
                                    } else if ("3".equals(errcode)) {
                                        Dialog dialog = new AlertDialog.Builder(ContactsFragment.this.getActivity())
                                                .setTitle(R.string.attention)
                                                .setMessage(R.string.pwd_chg_relogin)
                                                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        logout(true);
                                                    }
                                                }).create();
                                        dialog.show();
                                    }
                                }

                            } catch (Exception e) {
                                // Any parse error, such as a missing success or code field, is
                                // logged and reported with a toast.
                                Logger.e("== getIMUsers refersh Exception == " + e.toString());
                                ToastUtil.showMessage(getActivity(), R.string.get_contactlist_failed);
                            }


                        }

                        // Network failures are only logged; the stored version is not touched, so
                        // the next resume tries again.
                        @Override
                        public void onFailure(Throwable throwable) {
                            try {
                                Logger.w("== getIMUsers refersh onFailure == " + throwable.toString());
                            } catch (Exception e) {

                            }
                        }
                    });
        }
    }

    /**
     * 将数据进行排序
     *
     * @param items
     */
    public void sort(List<PersonPojo> items) {
        // Orders by index letter first and then by name, using the Chinese-locale collator cmp.
        // Example: "#" sorts before "A" because '#' has the lower character value, and two names
        // under "Z" are ordered by the collator.
        Comparator<PersonPojo> comprator = new Comparator<PersonPojo>() {

            @Override
            public int compare(PersonPojo lhs, PersonPojo rhs) {
                int flag = lhs.getFirstLatter().compareTo(rhs.getFirstLatter());
                if (flag == 0) {
                    flag = cmp.compare(lhs.getName(), rhs.getName());
                }
                return flag;
            }
        };
        Collections.sort(items, comprator);
    }

    /**
     * 获取字符串的拼音
     *
     * @param str
     * @return
     */
    private String ToPinYinString(String str) {
        // 此处通过jar包进行了汉字转拼音
        StringBuilder sb = new StringBuilder();
        // Joins every reading of every character. Characters with no reading, such as Latin
        // letters or digits, give null or an empty array from pinyin4j and are dropped. Example: a
        // character with two readings contributes both, in array order.
        for (int i = 0; i < str.length(); i++) {
            // 将每个字的汉字转化为拼音存到数组
            String[] arr = PinyinHelper.toHanyuPinyinStringArray(str.charAt(i));
            if (arr != null && arr.length > 0) {
                for (String string : arr) {
                    // 因为每个字可能有多种读音，将每种读音都存下来
                    sb.append(string);
                }
            }
        }
        return sb.toString();
    }

    /**
     * Each entry is inserted at index 0, so the last one added ends up first: the groups_str,
     * groups_bq and groups_zz entries lead the list in that order, ahead of the sorted persons.
     * They carry the current user id as pid and an empty index letter, and onItemClick uses the
     * pid and name to recognise them. They are added after sort so they stay on top.
     */
    private List<PersonPojo> addNotPerson(List<PersonPojo> persons) {
        try {
            PersonPojo ZzchannelPojo = new PersonPojo();
            ZzchannelPojo.setFirstLatter("");
            ZzchannelPojo.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.groups_zz)));
            ZzchannelPojo.setName(getResources().getString(R.string.groups_zz));
            ZzchannelPojo.setChannel(false);
            ZzchannelPojo.setOnlineFlag(true);
            ZzchannelPojo.setPid(MyApp.getInstance().getAccount().getUserid());
            persons.add(0, ZzchannelPojo);

            PersonPojo BqchannelPojo = new PersonPojo();
            BqchannelPojo.setFirstLatter("");
            BqchannelPojo.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.groups_bq)));
            BqchannelPojo.setName(getResources().getString(R.string.groups_bq));
            BqchannelPojo.setChannel(false);
            BqchannelPojo.setOnlineFlag(true);
            BqchannelPojo.setPid(MyApp.getInstance().getAccount().getUserid());
            persons.add(0, BqchannelPojo);

            PersonPojo MychannelPojo = new PersonPojo();
            MychannelPojo.setFirstLatter("");
            MychannelPojo.setAllLatter(UtilsHelper.getFullSpell(getResources().getString(R.string.groups_str)));
            MychannelPojo.setName(getResources().getString(R.string.groups_str));
            MychannelPojo.setChannel(false);
            MychannelPojo.setOnlineFlag(true);
            MychannelPojo.setPid(MyApp.getInstance().getAccount().getUserid());
            persons.add(0, MychannelPojo);
        } catch (Exception e) {
            // If there is no account or a resource lookup fails, the entries added so far stay in
            // the list and the list is still returned.
            Logger.w("====addNotPerson====" + e);
        }
        return persons;
    }

    /**
     * 加载通讯录页面在线用户数据
     */
    private void loadOnlinePerson() {
        // Runs only when HIDE_ALL is not 1, the version type is not 5, the online preference is
        // true and a uid is stored; otherwise the online list keeps what it has.
        if (Constant.getValue("HIDE_ALL", 0) != 1 && MyApp.getInstance().getVersionType() != 5) {
            if (loginshare.getBoolean("isonline", false)) {
                if (!TextUtils.isEmpty(loginshare.getString("uid", ""))) {
                    ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>() {

                        @SuppressLint("DefaultLocale")
                        @Override
                        protected List<PersonPojo> doInBackground(Object... params) {
                            return getOnlineSource();
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        protected void onPostExecute(List result) {
                            // Runs on the main thread, where adapter changes belong.
                            // getOnlineSource has already stored the same list in
                            // sourceOnlinePersons.
                            onlineAdapter.addAll(result);
                            onlineAdapter.notifyDataSetChanged();
                        }
                    };
                    queryTask.executeExpand();
                    Logger.w("online===num====" + OnlineCache.getInstance().getCount());
                }
            }
        }
    }

    /**
     * 根据用户id从缓存中取得用户的源数据
     */
    private List<PersonPojo> getOnlineSource() {
        // Intersects the set of online ids with the person cache. Online ids missing from the
        // cache are skipped, and a key mapped to null is logged. Each person found then gets an
        // index letter and a full spelling before the list is sorted.
        List<PersonPojo> onlinepPersons = new ArrayList<PersonPojo>();
        Map<String, PersonPojo> personMap = IMCache.getInstance().getPersonsCache();
        Set<String> onLineMap = OnlineCache.getInstance().getKeys();

        for (String key : onLineMap) {
            if (personMap.containsKey(key)) {
                PersonPojo personPojo = personMap.get(key);
                if (null != personPojo) {
                    onlinepPersons.add(personMap.get(key));
                } else {
                    Logger.e("PersonPojo is null ：" + key);
                }
            }
        }

        for (PersonPojo pojo : onlinepPersons) {
            if (null != pojo) {
                // Example: a full spelling of "zhangsan" gives the index letter "Z", and one
                // starting with "3" gives "#".
                String firstPy = UtilsHelper.getFullSpell(pojo.getName());
                String firstLatter = firstPy.substring(0, 1);
                if (Character.isDigit(firstLatter.charAt(0))) {
                    pojo.setFirstLatter("#");
                } else {
                    pojo.setFirstLatter(firstLatter.toUpperCase());
                }
                pojo.setAllLatter(firstPy);
            }

        }
        ContactsFragment.this.sort(onlinepPersons);
        // Stored for loadOnlinePerson(name). This method runs inside the background task on one
        // path and on the main thread from the broadcast receiver on another.
        sourceOnlinePersons = onlinepPersons;
        return onlinepPersons;
    }

    /**
     * 加载在线用户数据
     *
     * @param name
     */
    private void loadOnlinePerson(final String name) {
        // Filters the last online snapshot. A person matches when the name contains the query, or
        // else when the full spelling starts with it, ignoring case. Example: the query "wa"
        // matches a spelling "wangwu". Unlike the unfiltered loader, this checks only the online
        // preference.
        if (loginshare.getBoolean("isonline", false)) {
            ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>() {

                @SuppressLint("DefaultLocale")
                @Override
                protected List<PersonPojo> doInBackground(Object... params) {
                    List<PersonPojo> persons = new ArrayList<PersonPojo>();

                    for (PersonPojo pojo : sourceOnlinePersons) {
                        if (pojo.getName().contains(name)) {
                            persons.add(pojo);
                        } else {
                            if (pojo.getAllLatter().toLowerCase().startsWith(name.toLowerCase())) {
                                persons.add(pojo);
                            }
                        }
                    }
                    return persons;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void onPostExecute(List result) {
                    onlineAdapter.addAll(result);
                    onlineAdapter.notifyDataSetChanged();
                }
            };
            queryTask.executeExpand();
        }
    }

    /**
     * Builds the view, wires listeners and adapters, sets the header count, then starts the loads.
     * The fixed title is the company string, and the switch button only shows a toast.
     */
    @SuppressLint("InflateParams")
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.actvitity_person_company, null);
        stateView = (TextView) view.findViewById(R.id.status);
        // With SHOW_CONTACTS_CONVERSATION set to 1 the host activity's action bar gets a back
        // action, but only when that activity implements ActionBarListener.
        if (Constant.getValue("SHOW_CONTACTS_CONVERSATION", 0) == 1) {
            if (getActivity() != null && getActivity() instanceof ActionBarListener) {
                ((ActionBarListener) getActivity()).setHomeAction(new ActionBar.Action() {
                    @Override
                    public int getDrawable() {
                        return R.drawable.back;
                    }

                    @Override
                    public void performAction(View view) {
                        getActivity().onBackPressed();
                    }

                    @Override
                    public String getTitle() {
                        return null;
                    }

                    @Override
                    public String getTitleMsg() {
                        return "通讯录";
                    }
                });
            }
        }
        // The tab bar gets department, all and online tabs and is then hidden, so the screen
        // starts with list_company visible, as set below.
        ContactsTabBar contactsTabBar = (ContactsTabBar) view.findViewById(R.id.ll_segment_bar);
        contactsTabBar.setValue(getActivity(), new String[]{getResources().getString(R.string.department_str), getResources().getString(R.string.all_str), getResources().getString(R.string.online_str)});
        contactsTabBar.setDefaultBarItem(0);
        contactsTabBar.setOnSegmentBarChangedListener(this);
        contactsTabBar.setVisibility(View.GONE);

        titleView = (TextView) view.findViewById(R.id.tv);
        titleView.setVisibility(View.VISIBLE);
        ImageView btn_switch = (ImageView) view.findViewById(cn.com.quarelor.oa.R.id.btn_switch);
        btn_switch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ToastUtil.showMessage(getActivity(), "开发中");
            }
        });
        titleView.setText(getResources().getString(R.string.company_str));

        departView = view.findViewById(R.id.depart_layout);
        departView.setVisibility(View.GONE);

        view_showonline_header = inflater.inflate(R.layout.list_showonline_header, null);
        // With HIDE_ALL at 1 the header shows a title that opens the group list and a time view
        // filled from the stored last download time. Otherwise timeView stays null and
        // getDepartmentMember skips the time update.
        if (Constant.getValue("HIDE_ALL", 0) == 1) {
            view_showonline_header.findViewById(com.facebook.stetho.R.id.title).setVisibility(View.VISIBLE);
            view_showonline_header.findViewById(com.facebook.stetho.R.id.title).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), GroupListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            });
            timeView = (TextView) view_showonline_header.findViewById(cn.com.quarelor.word.R.id.time);
            SharedPreferences loginshare = getActivity().getApplicationContext().getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
            timeView.setText(loginshare.getString("last_contact_time", ""));
        }
        showonline = (TextView) view_showonline_header.findViewById(R.id.showonline);
        showtitle = (TextView) view_showonline_header.findViewById(R.id.showtitle);
        companyListView = (ListView) view.findViewById(R.id.company);
        // The header is added before any adapter is set on companyListView, because older platform
        // versions reject addHeaderView after setAdapter.
        companyListView.addHeaderView(view_showonline_header);
        companySearchListView = (ListView) view.findViewById(R.id.company_serach_listview);
        noDataView = (TextView) view.findViewById(R.id.noDataView);

        companyListView.setVisibility(View.GONE);

        list_online = (ListView) view.findViewById(R.id.list_online);
        list_online.setOnItemClickListener(this);
        list_online.setVisibility(View.GONE);

        list_company = (ListView) view.findViewById(R.id.list_company);
        list_company.setOnItemClickListener(this);
        list_company.setVisibility(View.VISIBLE);

        searchText = (EditText) view.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        iv_clear = (ImageView) view.findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        searchBar = view.findViewById(R.id.search_layout);

        fastPosition = (TextView) view.findViewById(R.id.fast_position);
        listSideBar = (ListSideBar) view.findViewById(R.id.fast_scroller);
        listSideBar.setVisibility(View.VISIBLE);
        listSideBar
                .setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());

        // These adapters are null when the online preference is false, and both lists then stay
        // empty.
        list_company.setAdapter(adapter);
        list_online.setAdapter(onlineAdapter);
        searchText.addTextChangedListener(textWatcher);
        companyListView.setOnItemClickListener(empClickListener);

        // For the tztx build two extra views are resolved by name with getIdentifier: my_group
        // opens the group list, and my_computer posts an ActionUserEvent for a row that carries
        // the user's own id, row type 0 and an empty icon.
        if ("tztx".equals(MyApp.getInstance().getCustomizedID())) {
            int view_id = getResources().getIdentifier("my_group", "id",
                    getActivity().getPackageName());
            View views = view.findViewById(view_id);
            views.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getActivity(), GroupListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(
                            R.anim.push_left_in, R.anim.push_left_out);
                }
            });

            int view_id_computer = getResources().getIdentifier("my_computer", "id",
                    getActivity().getPackageName());
            View view_computer = view.findViewById(view_id_computer);
            view_computer.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    TalkerRow row = new TalkerRow();
                    row.setName("我的电脑");
                    row.setIcon("");
                    row.setPid(MyApp.getInstance().getAccount().getUserid());
                    row.setRowType(0);
                    EventBus.getDefault().post(new ActionUserEvent(row, ""));
                }
            });
        }
        // The online/total text is built off the main thread and set on it. The getActivity check
        // covers a fragment detached before the task runs.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                final String total = OnlineCache.getInstance().getCount() + "/" + IMCache.getInstance().getTotalcount();
                if (getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showonline.setText("(" + total + ")");
                        }
                    });
                }
            }
        });

        // Department rows load first, then users and online users. initFontScale comes last
        // because it needs searchText and titleView, which are found above.
        loadEmps();
        loadUsers();
        loadOnlinePerson();
        initFontScale();

        return view;
    }

    /**
     * Each resume checks both versions: the user list unless the version type is 5, and the
     * department tree unless syncFlag shows a sync still running.
     */
    @Override
    public void onResume() {
        super.onResume();
        if (MyApp.getInstance().getVersionType() != 5) {
            getIMVersion();
        }
        if (!syncFlag) {
            getDepartmentVersion();
        }
    }

    /**
     * 加载部门结构数据
     */
    private void loadEmps() {
        ExpandAsyncTask<Object, Void, List<EmpRow>> queryTask = new ExpandAsyncTask<Object, Void, List<EmpRow>>() {

            @Override
            protected List<EmpRow> doInBackground(Object... params) {
                return DepartPojo.firstEmp4().getRows();
            }

            @Override
            protected void onPostExecute(List<EmpRow> result) {
                try {
                    Logger.w("===contactsfragment===loadEmps==onPostExecute==" + result.size());
                    if (getActivity() != null) {
                        if (null != result && result.size() != 0) {
                            departAdapter = new EmpsAdapter(getActivity(), false, false, false);
                            departAdapter.addAll(result);
                            companyListView.setAdapter(departAdapter);
                            companyListView.setVisibility(View.VISIBLE);
                        } else {
                            setNoDepartmentTip();
                        }
                    }

                } catch (Exception e) {
                }
            }
        };
        try {
            // The top-level department rows are read on the calling thread and shown at once. A
            // null or empty result shows the no-department tip instead. Exceptions are swallowed
            // and the current adapter stays in place.
            List<EmpRow> rows = DepartPojo.firstEmp4().getRows();
            try {
                Logger.w("===contactsfragment===loadEmps==onPostExecute==" + (null != rows ? rows.size() : 0));
                if (getActivity() != null) {
                    if (null != rows && rows.size() != 0) {
                        departAdapter = new EmpsAdapter(getActivity(), false, false, false);
                        departAdapter.addAll(rows);
                        companyListView.setAdapter(departAdapter);
                        companyListView.setVisibility(View.VISIBLE);
                    } else {
                        setNoDepartmentTip();
                    }
                }

            } catch (Exception e) {
            }
        } catch (Exception e) {

        }
    }

    /**
     * State from the last MyEmpsEvent. eventdpid limits later department searches to that
     * department, and eventempResult keeps the rows it delivered.
     */
    String eventName = "";
    EmpResult eventempResult = null;
    String eventdpid = "";

    /**
     * 显示所选部门的联系人列表
     */
    private void MyEmpsList(final String name, final EmpResult empResult, final String dpid) {
        // Replaces the department list with the picked department's rows, using an adapter whose
        // last flag is true. It installs a click listener with the same type rules as
        // empClickListener, except that the contact model starts empty and not from the row. The
        // header shows the department name and a member count.
        List<EmpRow> rows = null;
        if (empResult != null) {
            rows = empResult.getRows();
        }
        if (null != rows && rows.size() != 0) {

            EmpsAdapter departAdapter = new EmpsAdapter(getActivity(), false, false, true);
            departAdapter.addAll(rows);
            companyListView.setAdapter(departAdapter);
            companyListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);

                    if (null != rowItem) {
                        if (0 == rowItem.getType()) {
                            ContactModel contactModel = new ContactModel();
                            contactModel.setPname(rowItem.getName());
                            contactModel.setPpost(rowItem.getSubtitle());
                            contactModel.setEmployeehomephone(rowItem.getHomephone());
                            contactModel.setUname(rowItem.getUname());
                            contactModel.setPofficenumber(rowItem.getOfficephone());
                            contactModel.setPphonenumber_1(rowItem.getMobile1());
                            contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                            contactModel.setLiantong(rowItem.getMobile2());
                            contactModel.setLiantongshort(rowItem.getMobileshort2());
                            contactModel.setEmployeetelecomphone(rowItem.getMobile3());
                            contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                            contactModel.setPsecgroupname(rowItem.getDepartId());
                            contactModel.setEmail(rowItem.getMail());
                            contactModel.setLevel(rowItem.getLevel());
                            contactModel.setR(rowItem.getR());
                            contactModel.setRid(rowItem.getRid());

                            Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                            intent.putExtra("obj", contactModel);
                            intent.putExtra("showChatBotton", true);
                            startActivity(intent);
                        } else if (1 == rowItem.getType()) {
                            Intent intent = new Intent(getActivity(), SecondDepartActivity.class);
                            intent.putExtra("obj", rowItem);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        } else if (2 == rowItem.getType()) {
                            Intent intent = new Intent(getActivity(), GroupListActivity.class);
                            startActivity(intent);
                            getActivity().overridePendingTransition(R.anim.push_left_in,
                                    R.anim.push_left_out);
                        }

                    }

                }
            });

            if (showtitle != null) {
                showtitle.setText(name);
                Logger.w("showtitle========" + name);
            }
            // The count comes from the data_dept preferences under the department id and is 0 when
            // absent. Example: with 42 stored under dpid "105" the header reads "(42)".
            SharedPreferences deptCountShare = getActivity().getSharedPreferences("data_dept", Context.MODE_PRIVATE);
            if (showonline != null) {
                showonline.setText("(" + deptCountShare.getInt(dpid, 0) + ")");
                Logger.w("online===num====all2==" + deptCountShare.getInt(dpid, 0));
            }

        } else {
            // An empty result shows the tip only while the department list is visible.
            if (View.GONE != companyListView.getVisibility()) {
                setNoDepartmentTip();
            }
        }
    }

    /**
     * 查询员工列表
     *
     * @param searchString
     */
    private void loadEmps(final String searchString) {
        // Searches employees and departments, limited to eventdpid when a department was picked.
        // In the tztx build the results start with the DepartSound rows for "1", and the gztx and
        // lyg builds append PostEmployeeAndDep rows. Any exception gives an empty list.
        final String VALUE = MyApp.getInstance().getCustomizedID();
        ExpandAsyncTask<Object, Void, List<EmpRow>> queryTask = new ExpandAsyncTask<Object, Void, List<EmpRow>>() {

            @Override
            protected List<EmpRow> doInBackground(Object... params) {
                department_contact_list.clear();
                List<EmpRow> rows;
                String departId = null;
                if (!TextUtils.isEmpty(eventdpid)) {
                    departId = eventdpid;
                }
                try {
                    if ("tztx".equals(MyApp.getInstance().getCustomizedID())) {

                        rows = DepartPojo.DepartSound("1", searchString);
                        rows.addAll(DepartPojo.findEmployeeAndDep(departId, searchString));
                    } else {
                        rows = DepartPojo.findEmployeeAndDep(departId, searchString);
                    }

                    if ("gztx".equals(MyApp.getInstance().getCustomizedID())
                            || "lyg".equals(MyApp.getInstance().getCustomizedID())) {
                        rows.addAll(DepartPojo.PostEmployeeAndDep(departId, searchString));
                    }
                } catch (Exception e) {
                    rows = new ArrayList<>();
                }
                return rows;
            }

            @SuppressWarnings("unchecked")
            @Override
            protected void onPostExecute(List<EmpRow> result) {
                // A result for text that is no longer in the search box is dropped.
                if (getActivity() == null || !searchString.equals(searchText.getText().toString())) {
                    return;
                }
                // Example: typing "ab" quickly can start searches for "a" and "ab". If the "a"
                // task finishes last, its rows are dropped because the box now holds "ab". Each
                // result that is kept gets a fresh adapter.
                departAdapter = new EmpsAdapter(getActivity(), false, false, true);
                departAdapter.addAll(result);
                companyListView.setAdapter(departAdapter);
            }
        };
        queryTask.executeExpand();
    }

    /**
     * 加载用户列表
     */
    private void loadUsers() {
        // Loads every person of the account's cid and vid, leaving out nick names that match the
        // query pattern. It then fills index letters, sorts, puts the group entries in front and
        // publishes the list as both mainUserPersons and sourcePersons. It runs only when HIDE_ALL
        // is not 1, the online preference is true and a uid is stored.
        if (Constant.getValue("HIDE_ALL", 0) != 1) {
            if (loginshare.getBoolean("isonline", false)) {
                if (!TextUtils.isEmpty(loginshare.getString("uid", ""))) {
                    ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>() {

                        @SuppressLint("DefaultLocale")
                        @Override
                        protected List doInBackground(Object... params) {
                            String cid = MyApp.getInstance().getAccount().getCid();
                            String vid = MyApp.getInstance().getAccount().getVid();
                            SharedPreferences zwtinfo = MyApp.getContext()
                                    .getSharedPreferences("zwtinfo", Context.MODE_PRIVATE);
                            zwtinfo.getBoolean("specialPerson", true);
                            List<PersonPojo> persons;
                            try {
                                // specialPerson defaults to true, which means no specialg filter.
                                // When it is false, zwt and zfb keep only rows whose specialg is
                                // empty, and the other builds drop rows whose specialg is "0". The
                                // EmpsPraseCompleteEvent handler writes this flag.
                                if (zwtinfo.getBoolean("specialPerson", true) == false) {
                                    if ("zwt".equals(MyApp.getInstance().getCustomizedID())
                                            || "zfb".equals(MyApp.getInstance().getCustomizedID())) {
                                        persons = new Select().from(PersonPojo.class).where
                                                ("cid=? and vid=? and" +
                                                        " specialg =? and nick_name not like '%管理员%'", cid, vid, "").execute();
                                    } else {
                                        persons = new Select().from(PersonPojo.class).where("cid=? and vid=? and" +
                                                " specialg !=? and nick_name not like '%管理员%'", cid, vid, "0").execute();
                                    }
                                } else {
                                    persons = new Select().from(PersonPojo.class).where("cid=? and " +
                                            "vid=? and nick_name not like '%管理员%'", cid, vid).execute();
                                }
                            } catch (Exception e) {
                                persons = new ArrayList<PersonPojo>();
                            }
                            // Names that contain the same substring the query excludes are skipped
                            // here and keep whatever index letter they already had.
                            for (PersonPojo entry : persons) {
                                if (!entry.getName().contains("管理员")) {
                                    String firstPy = UtilsHelper.getFullSpell(entry.getName());
                                    String firstLatter = firstPy.substring(0, 1);
                                    if (Character.isDigit(firstLatter.charAt(0))) {
                                        entry.setFirstLatter("#");
                                    } else {
                                        entry.setFirstLatter(firstLatter.toUpperCase());
                                    }
                                    entry.setAllLatter(firstPy);
                                }
                            }
                            ContactsFragment.this.sort(persons);
                            ContactsFragment.this.addNotPerson(persons);
                            // Both fields point to the same list, so the full list is also the
                            // displayed one until a search replaces sourcePersons.
                            sourcePersons = persons;
                            mainUserPersons = persons;
                            return persons;
                        }

                        @SuppressWarnings("unchecked")
                        @Override
                        protected void onPostExecute(List result) {
                            // The zwtx_action_load broadcast goes out first. The side index is
                            // then shown and the adapter told to use its letter indexer for the
                            // full list.
                            if (getActivity() != null)
                                getActivity().sendBroadcast(new Intent("zwtx_action_load"));
                            listSideBar.setVisibility(View.VISIBLE);
                            adapter.setHadindexer(true);
                            adapter.addAll(result);
                            adapter.notifyDataSetChanged();
                        }
                    };
                    queryTask.executeExpand();
                }
            }
        }
    }

    /**
     * 加载用户的数据
     *
     * @param name
     */
    private void loadPerson(final String name) {
        // Makes two passes over the full list. The first puts names that start with the query in
        // front. The second adds names that contain it after the start, or else those whose full
        // spelling starts with it, ignoring case. Example: the query "wang" adds a person spelled
        // "wangli" in the second pass.
        if (loginshare.getBoolean("isonline", false)) {
            ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>() {

                @SuppressLint("DefaultLocale")
                @Override
                protected List<PersonPojo> doInBackground(Object... params) {
                    List<PersonPojo> persons = new ArrayList<PersonPojo>();

                    for (PersonPojo pojo : mainUserPersons) {
                        if (pojo.getName().startsWith(name)) {
                            persons.add(pojo);
                        }
                    }

                    for (PersonPojo pojo : mainUserPersons) {
                        if (pojo.getName().contains(name) && !pojo.getName().startsWith(name)) {
                            persons.add(pojo);
                        } else {
                            if (pojo.getAllLatter().toLowerCase().startsWith(name.toLowerCase())) {
                                persons.add(pojo);
                            }
                        }
                    }
                    // sourcePersons becomes the filtered list so that onItemClick positions match
                    // the rows shown. It is assigned on the background thread before onPostExecute
                    // updates the adapter.
                    sourcePersons = persons;
                    return persons;
                }

                @SuppressWarnings("unchecked")
                @Override
                protected void onPostExecute(List result) {
                    // Search results are not grouped by letter, so the side index is hidden and
                    // indexing turned off until loadUsers restores them.
                    listSideBar.setVisibility(View.GONE);
                    adapter.setHadindexer(false);
                    adapter.addAll(result);
                    adapter.notifyDataSetChanged();
                }
            };
            queryTask.executeExpand();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Clearing the text fires the text watcher, which reloads the unfiltered list. Hiding
            // the keyboard throws when no view has focus, and that exception is ignored.
            case R.id.cit_search_delete:
                searchText.setText("");
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(),
                            0); // 隐藏键盘
                } catch (Exception e) {
                }

                break;
            default:
                break;
        }
    }

    /**
     * Used by both list_company and list_online, and does nothing when the version type is 5. In
     * list_company the three group entries, recognised by the user's own pid plus their name, open
     * the group list, the label fragment or the group tree. Other persons look up their employee
     * row and open the detail screen when the row is an employee, type 0.
     */
    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        if (MyApp.getInstance().getVersionType() != 5) {
            if (list_company.getVisibility() == View.VISIBLE) {
                // sourcePersons is read at the raw click position, which matches the adapter only
                // while sourcePersons holds the displayed list.
                if (sourcePersons.get(position).getPid()
                        .equals(MyApp.getInstance().getAccount().getUserid())
                        && getResources().getString(R.string.groups_str).equals(sourcePersons.get(position).getName())) {
                    Intent intent = new Intent(getActivity(), GroupListActivity.class);
                    startActivity(intent);
                    getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
                }
                if (sourcePersons.get(position).getPid()
                        .equals(MyApp.getInstance().getAccount().getUserid())
                        && getResources().getString(R.string.groups_bq).equals(sourcePersons.get(position).getName())) {
                    FragmentUtil.navigateToInNewFragment(getActivity(), LabelFragment.class, null);
                }
                if (sourcePersons.get(position).getPid()
                        .equals(MyApp.getInstance().getAccount().getUserid())
                        && getResources().getString(R.string.groups_zz).equals(sourcePersons.get(position).getName())) {
                    FragmentUtil.navigateToInNewFragment(getActivity(), GroupTreeFragment.class, null);
                }
            }
            if (adapterView.getItemAtPosition(position) instanceof PersonPojo) {
                PersonPojo item = (PersonPojo) adapterView.getItemAtPosition(position);
                // Rows with the user's own pid, which include the group entries, are skipped,
                // except for the row named by the mycomputer string.
                if (!item.getPid()
                        .equals("" + MyApp.getInstance().getAccount().getUserid())
                        || getResources().getString(R.string.mycomputer).equals(item.getName())) {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                            Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchText.getWindowToken(), 0);
                    // 验证聊天是否关闭
                    if (item.isChannel()) {
                        // A channel whose record has getClosed() equal to 0 shows its name with
                        // the closed message and opens nothing. When there is no record, the click
                        // goes on.
                        ChannelPojo thisChannel = new Select().from(ChannelPojo.class).where("cid=?", item.getPid()).executeSingle();
                        if (thisChannel != null && thisChannel.getClosed() == 0) {
                            Toast.makeText(getActivity(), "【"+thisChannel.getChannelName()+"】"+getResources().getString(R.string.closed), Toast.LENGTH_SHORT).show();
                            return;
                        }
                    }

                    // Only type 0 rows open the detail screen. The pid is passed as an extra next
                    // to the model.
                    EmpRow rowItem = DepartPojo.EmployeeDeatil(item.getPid());
                    if (null != rowItem && 0 == rowItem.getType()) {
                        ContactModel contactModel = new ContactModel(rowItem);
                        contactModel.setPname(rowItem.getName());
                        contactModel.setPpost(rowItem.getSubtitle());
                        contactModel.setEmployeehomephone(rowItem.getHomephone());
                        contactModel.setUname(rowItem.getUname());
                        contactModel.setPofficenumber(rowItem.getOfficephone());
                        contactModel.setPphonenumber_1(rowItem.getMobile1());
                        contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                        contactModel.setLiantong(rowItem.getMobile2());
                        contactModel.setLiantongshort(rowItem.getMobileshort2());
                        contactModel.setEmployeetelecomphone(rowItem.getMobile3());
                        contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                        contactModel.setPsecgroupname(rowItem.getDepartId());
                        contactModel.setEmail(rowItem.getMail());
                        contactModel.setLevel(rowItem.getLevel());
                        contactModel.setRid(rowItem.getRid());
                        contactModel.setR(rowItem.getR());

                        Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
                        intent.putExtra("obj", contactModel);
                        intent.putExtra("pid", item.getPid());
                        intent.putExtra("showChatBotton", true);
                        startActivity(intent);
                    }
                }
            }
        }
    }

    @Override
    public void onBarItemChanged(int segmentItemIndex) {
        // Tab 0 shows the department view and tree list. Tab 1 shows all users with the side
        // index, and tab 2 online users with the side index. Other indexes change no visibility.
        switch (segmentItemIndex) {
            case 0:
                departView.setVisibility(View.VISIBLE);
                list_company.setVisibility(View.GONE);
                list_online.setVisibility(View.GONE);
                listSideBar.setVisibility(View.GONE);
                companyListView.setVisibility(View.VISIBLE);
                companySearchListView.setVisibility(View.GONE);
                break;
            case 1:
                departView.setVisibility(View.GONE);
                list_company.setVisibility(View.VISIBLE);
                list_online.setVisibility(View.GONE);
                listSideBar.setVisibility(View.VISIBLE);
                break;
            case 2:
                departView.setVisibility(View.GONE);
                list_company.setVisibility(View.GONE);
                list_online.setVisibility(View.VISIBLE);
                listSideBar.setVisibility(View.VISIBLE);
                break;
        }
        // Visibility is set before the search box is cleared, because the text watcher picks what
        // to reload from whichever list is visible.
        searchText.setText("");
        if (View.GONE != companySearchListView.getVisibility()) {
            companySearchListView.setVisibility(View.GONE);
        }
    }

    /**
     * 通过网络请求获取部门结构同步
     */
    private void getDepartmentVersion() {
        // Fetches the department version for the user id. It stores the title and the sort, mark,
        // keyword and level settings from the first data element, then compares that element with
        // the local ContactVersionModel rows for the account's cid and vid. A download starts when
        // no local row exists or a row with the same vid has a smaller vutimes. Without a network
        // only a toast is shown and syncFlag is left unchanged.
        if (InternetTool.haveInternet(getActivity())) {
            String urlStr = "";
            try {
                urlStr = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/versionslist?uid=%s",
                        URLEncoder.encode(MyApp.getInstance().getAccount().getUserid(), "utf-8"));
            } catch (UnsupportedEncodingException e1) {
                e1.printStackTrace();
            }
            Logger.w("== getDepartmentVersion  urlStr ==" + urlStr);

            // Set before the request so that onResume does not start a second check while this one
            // runs.
            syncFlag = true;
            OkHttpUtils.get()
                    .url(urlStr)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject result) {

                            try {
                                if (result.getBoolean("success")) {
                                    // Database reads and JSON handling run on the app executor; UI
                                    // updates are posted back with runOnUiThread.
                                    MyApp.getInstance().getExcutorService().execute(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                String cid = MyApp.getInstance().getAccount().getCid();
                                                final String vid = MyApp.getInstance().getAccount().getVid();

                                                List<ContactVersionModel> versionlist = new Select().from(ContactVersionModel.class)
                                                        .where("vcid = ? and vid = ?", cid, vid).execute();

                                                JSONArray serviceJSONArray = null;
                                                serviceJSONArray = result.getJSONArray("data");
                                                // Only the first element of data is used.
                                                final JSONObject jObject = serviceJSONArray.getJSONObject(0);
                                                //保存 版本标题
                                                if ((jObject.getString("vname")) != null) {
                                                    // The title is saved under contactsversion and shown
                                                    // in the header when both the header and the
                                                    // activity still exist.
                                                    SharedPreferences loginshare = ContactsFragment.this.getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);

                                                    SharedPreferences.Editor editor = loginshare.edit();
                                                    editor.putString("contactsversion", jObject.getString("vname"));
                                                    editor.commit();
                                                    if (null != showtitle && null != getActivity()) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                try {
                                                                    showtitle.setText(jObject.getString("vname").toString().trim());

                                                                } catch (JSONException e) {
                                                                    e.printStackTrace();
                                                                }
                                                            }
                                                        });
                                                    }
                                                }
                                                //排序关键字、mark、keyword
                                                if (!jObject.isNull("sortkey")) {
                                                    // The sort key, mark, keyword, level and level list
                                                    // are copied into app state only when present and
                                                    // not null.
                                                    String sortKey = jObject.getString("sortkey");
                                                    MyApp.getInstance().setSortKey(sortKey);
                                                }

                                                if (!jObject.isNull("mark")) {
                                                    int sortKey = jObject.getInt("mark");
                                                    MyApp.getInstance().setMarkType(sortKey);
                                                }

                                                if (!jObject.isNull("keyword")) {
                                                    int sortKey = jObject.getInt("keyword");
                                                    MyApp.getInstance().setKeywordType(sortKey);
                                                }
                                                //设置当前权限等级
                                                if (!jObject.isNull("level")) {
                                                    String level = jObject.getString("level");
                                                    MyApp.getInstance().getAccount().setLevel(level);
                                                }
                                                //设置权限等级列表
                                                if (!jObject.isNull("levels")) {
                                                    String levels = jObject.getString("levels");
                                                    MyApp.getInstance().getAccount().setLevels(levels);
                                                }

                                                if (!versionlist.isEmpty()) {
                                                    for (final ContactVersionModel model : versionlist) {
                                                        // Example: a local row with vid 3 and vutimes 5,
                                                        // against a reply with vid 3 and vutimes 7, is
                                                        // updated to 7. It takes the reply's vtype, or 0
                                                        // when that is null, and triggers
                                                        // getDepartmentMember. A reply with vutimes 5 leaves
                                                        // the row alone.
                                                        if (jObject.getInt("vid") == model.getVid()) {
                                                            if (jObject.getInt("vutimes") > model.getVutimes()) {
                                                                model.setVutimes(jObject.getInt("vutimes"));
                                                                if (jObject.isNull("vtype")) {
                                                                    model.setVtype(0);
                                                                } else {
                                                                    model.setVtype(jObject.getInt("vtype"));
                                                                }
                                                                MyApp.getInstance().setVersionType(model.getVtype());
                                                                if (getActivity() != null) {
                                                                    getActivity().runOnUiThread(new Runnable() {
                                                                        public void run() {
                                                                            getDepartmentMember(vid, model);
                                                                        }
                                                                    });
                                                                }

                                                                // Returning here leaves syncFlag true;
                                                                // getDepartmentMember clears it when the download
                                                                // ends or is skipped.
                                                                return;
                                                            }
                                                        }
                                                    }
                                                    // No newer version was found, so the sync ends and
                                                    // both adapters are marked as loaded.
                                                    syncFlag = false;
                                                    if (getActivity() != null && adapter != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                adapter.setHadLoad();
                                                                adapter.notifyDataSetChanged();
                                                                onlineAdapter.setHadLoad();
                                                                onlineAdapter.notifyDataSetChanged();
                                                            }
                                                        });
                                                    }

                                                } else {
                                                    // First sync for this account: a new version record
                                                    // is built from the reply's vname, vid, vutimes and
                                                    // cid, and it is saved only after a successful
                                                    // download.
                                                    final ContactVersionModel version = new ContactVersionModel(jObject
                                                            .getString("vname"), jObject.getInt("vid"), 1, 1, jObject
                                                            .getInt("vutimes"), jObject.getInt("cid"));
                                                    if (jObject.isNull("vtype")) {
                                                        version.setVtype(0);
                                                    } else {
                                                        version.setVtype(jObject.getInt("vtype"));
                                                    }
                                                    MyApp.getInstance().setVersionType(version.getVtype());
                                                    if (getActivity() != null) {
                                                        getActivity().runOnUiThread(new Runnable() {
                                                            public void run() {
                                                                getDepartmentMember(MyApp.getInstance().getAccount().getVid(),
                                                                        version);
                                                            }
                                                        });
                                                    }

                                                }
                                            } catch (Exception e) {
                                                syncFlag = false;
                                            }
                                        }
                                    });

                                } else {
                                    syncFlag = false;
                                }
                            } catch (Exception e) {
                                // A reply whose success field is missing or malformed shows the
                                // tztx no-department tip and ends the sync.
                                setNoDepartmentTip();
                                syncFlag = false;
                            }


                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // On a request failure the sync ends and any connection dialog is
                            // dismissed.
                            syncFlag = false;
                            ConnectWebDialogTool.disMissDialog();
                        }
                    });
        } else {
            ToastUtil.showMessage(getActivity(), R.string.network_not_available);
        }
    }

    /**
     * 下载新的人员列表
     *
     * @param vNumber
     * @param model
     */
    private void getDepartmentMember(String vNumber, final ContactVersionModel model) {
        // Downloads departments and employees in one request. Only version types 4 and 5 have an
        // endpoint; for other types the status line is hidden and the sync ends. This method does
        // not hide the status line it shows; the EmpsPraseCompleteEvent and CountUserCompleteEvent
        // handlers hide it.
        showEmpsUpdateDialog();
        // 根据版本选择获取数据接口
        String urlString = "";
        if (MyApp.getInstance().getVersionType() == 4 || MyApp.getInstance().getVersionType() == 5) {
            urlString = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/emps?vid=%s", vNumber);
        }
        if (TextUtils.isEmpty(urlString)) {
            stateView.setVisibility(View.GONE);
            syncFlag = false;
            return;
        }
        System.out.print("sync---urlString===" + urlString);
        System.out.println("sync---获取组织架构开始" + DateUtil.formatTimes(System.currentTimeMillis()));
        OkHttpUtils.get()
                .url(urlString)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {
                        syncFlag = false;
                    }

                    @Override
                    public void onResponse(final String msg, int i) {
                        try {
                            // Parsing and the batch inserts run on the executor, departments
                            // before employees. model.save() comes last, so when parsing or
                            // inserting throws, the stored vutimes stays unchanged and the next
                            // check downloads again.
                            MyApp.getInstance().getExcutorService().execute(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        System.out.println("sync---获取组织架结构结束" + DateUtil.formatTimes(System.currentTimeMillis()));
                                        JSONObject dataObj = new JSONObject(msg);
                                        DepartPojo.batchJson(dataObj.getJSONArray("depts"));
                                        EmployeePojo.batchJson(dataObj.getJSONArray("emps"));
                                        model.save();
                                        // The download time is recorded only when timeView exists,
                                        // which needs HIDE_ALL to be 1.
                                        if (getActivity() != null && timeView != null) {
                                            SharedPreferences loginshare = getActivity().getApplicationContext().getSharedPreferences(
                                                    "oa_preference", Context.MODE_PRIVATE);
                                            loginshare.edit().putString("last_contact_time", Utils.currentTimes()).commit();
                                            final String lastTime = loginshare.getString("last_contact_time", "");
                                            getActivity().runOnUiThread(new Runnable() {
                                                @Override
                                                public void run() {
                                                    timeView.setText(lastTime);
                                                }
                                            });
                                        }
                                        syncFlag = false;
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                        syncFlag = false;
                                        Logger.e(e.getMessage());
                                    }
                                }
                            });

                        } catch (Exception e) {
                            syncFlag = false;
                        }
                    }
                });

    }

    /**
     * 请求部门数据
     *
     * @param vNumber
     * @param model
     */
    private void getDepart(String vNumber, final ContactVersionModel model) {
        // Fetches the departments alone and stores them. It then passes the reply's employee count
        // to getDepartmentMemberByPage, starting at page 1 with a running total of 0. Request and
        // parse errors are ignored.
        showEmpsUpdateDialog();
        System.out.println("sync---获取组织架构开始" + DateUtil.formatTimes(System.currentTimeMillis()));
        String urlString = String.format(
                MyApp.getInstance().getHttpBaseUrl() + "api/depart?vid=%s", vNumber);

        OkHttpUtils.get()
                .url(urlString)
                .build()
                .execute(new StringCallback() {
                    @Override
                    public void onError(Call call, Exception e, int i) {

                    }

                    @Override
                    public void onResponse(String msg, final int i) {
                        try {
                            JSONObject dataObj = new JSONObject(msg);
                            DepartPojo.batchJson(dataObj.getJSONArray("depts"));
                            int count = dataObj.getInt("count");
                            getDepartmentMemberByPage(vNumber, model, count, 1, 0);
                        } catch (Exception e) {
                        }
                    }
                });
    }

    /**
     * With count at or below 0 the paging ends: EmpsPraseCompleteEvent is posted with the running
     * total and the version record is saved. Otherwise the given page is requested with a page
     * size of 5000.
     */
    private void getDepartmentMemberByPage(String vNumber, final ContactVersionModel model,
                                           int count, int page, final int total) {
        if (count <= 0) {
            EventBus.getDefault().post(new EmpsPraseCompleteEvent(total));
            model.save();
        } else {
            String urlString = String.format(MyApp.getInstance().getHttpBaseUrl() + "api/emps?vid=%s&page=%s&size=%s", vNumber,
                    page, 5000);

            OkHttpUtils.get()
                    .url(urlString)
                    .build()
                    .execute(new StringCallback() {
                        @Override
                        public void onError(Call call, Exception e, int i) {

                        }

                        @Override
                        public void onResponse(String msg, int i) {

                        }
                    });
        }
    }

    /**
     * Only the tztx build shows the updating message in place of the department lists; other
     * builds leave the views as they are.
     */
    private void setNoDepartmentTip() {
        if ("tztx".equals(MyApp.getInstance().getCustomizedID())) {
            if (null != companyListView) {
                companyListView.setVisibility(View.GONE);
                companySearchListView.setVisibility(View.GONE);
                noDataView.setVisibility(View.VISIBLE);
                noDataView.setText("部门联系人更新中。。。");
            }

        }
    }

    /**
     * Shows the update status line and hides the no-data text while a download is pending.
     */
    private void showEmpsUpdateDialog() {
        noDataView.setVisibility(View.GONE);
        stateView.setVisibility(View.VISIBLE);
        stateView.setText(getString(R.string.update_zwtx));
    }

    /**
     * 联系人列表事件接受方法
     *
     * @param userEvent
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetLastNoticeEvent userEvent) {
        // Reloads the user list on the main thread.
        loadUsers();
    }

    /**
     * Total user count from the last EmpsPraseCompleteEvent. It is 0 until one arrives, and the
     * UserOnlineEvent handler then falls back to the IMCache total.
     */
    private int alltotle = 0;

    /**
     * 联系人列表事件接受方法
     *
     * @param userEvent
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(EmpsPraseCompleteEvent userEvent) {
        // Copies the current user's mobile number, department name and office phone from the new
        // employee data into the OA account, then stores the account again.
        EmployeePojo pojo = new Select().from(EmployeePojo.class).where("uuid=? and cid=? and " +
                "vid=?", MyApp.getInstance().getAccount().getUserid(), MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid()).executeSingle();
        if (pojo != null) {
            String departName = DepartPojo.getIMCacheDept6(pojo.getDepartId(), "");
            MyOAApp.getInstance().getAccount().setPhone(pojo.getMobile1());
            MyOAApp.getInstance().getAccount().setDepartName(departName);
            MyOAApp.getInstance().getAccount().setOffice(pojo.getOffficePhone());
            MyOAApp.getInstance().setAccount(MyOAApp.getInstance().getAccount());
        }
        // For zwt and zfb, specialPerson records whether the user's own employee row has a
        // non-empty specialg; loadUsers reads it to pick its filter.
        if ("zwt".equals(MyApp.getInstance().getCustomizedID())||"zfb".equals(MyApp.getInstance().getCustomizedID())) {
            SharedPreferences zwtinfo = MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE);
            SharedPreferences.Editor edit = zwtinfo.edit();

            String cid = MyApp.getInstance().getAccount().getCid();
            String vid = MyApp.getInstance().getAccount().getVid();
            EmployeePojo empPojo = new Select().from(EmployeePojo.class)
                    .where("uuid=? and cid=? and vid=?", MyApp.getInstance().getAccount().getUserid(),
                            cid, vid).executeSingle();
            if (empPojo != null && !TextUtils.isEmpty(empPojo.getSpecialG())) {
                edit.putBoolean("specialPerson", true);
            } else {
                edit.putBoolean("specialPerson", false);
            }
            edit.commit();
        }
        alltotle = userEvent.getTotle();
        Logger.w("online===num====all" + alltotle);
        if (null != showonline) {
            showonline.setText("("+ OnlineCache.getInstance().getCount()+"/"+userEvent.getTotle()+")");
        }
        // After the count is shown, the department tree is reloaded, the status texts hidden, the
        // adapters marked as loaded and user counting started in IMCache.
        loadEmps();

        stateView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        if (adapter != null) {
            adapter.setHadLoad();
            adapter.notifyDataSetChanged();
            onlineAdapter.setHadLoad();
            onlineAdapter.notifyDataSetChanged();
        }
        IMCache.getInstance().countUsers();
    }

    /**
     * 联系人列表事件接受方法
     *
     * @param userEvent
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UserOnlineEvent userEvent) {
        // Example: with alltotle still 0, a cache total of 120 and 8 users online, the header
        // reads "(8/120)".
        int num = alltotle;
        if (num == 0) {
            num = IMCache.getInstance().getTotalcount();
        }
        if (null != showonline) {
            showonline.setText("(" + OnlineCache.getInstance().getCount() + "/" + num + ")");
        }
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 联系人列表事件接受方法
     *
     * @param userEvent
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UsersPraseCompleteEvent userEvent) {
        // New user data reloads both the full list and the online list.
        loadUsers();
        loadOnlinePerson();
    }

    /**
     * 联系人列表事件接受方法
     *
     * @param userEvent
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CountUserCompleteEvent userEvent) {
        // Hides the status texts and redraws the department rows.
        stateView.setVisibility(View.GONE);
        noDataView.setVisibility(View.GONE);
        departAdapter.notifyDataSetChanged();
    }

    /**
     * 联系人列表事件接受方法
     *
     * @param userEvent
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(IMDepartEvent userEvent) {
        // Runs both version checks; unlike onResume, it starts the department check even while
        // syncFlag is set.
        if (MyApp.getInstance().getVersionType() != 5) {
            getIMVersion();
        }
        getDepartmentVersion();
    }

    /**
     * Stores the picked department id in eventdpid and as mydpid in LOGIN_PREFERENCE, keeps the
     * result and shows its rows. The handler already runs on the main thread, so runOnUiThread
     * runs MyEmpsList at once.
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final MyEmpsEvent empsEvent) {
        SharedPreferences loginshare = getActivity().getSharedPreferences("LOGIN_PREFERENCE", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = loginshare.edit();
        final String dpid = eventdpid = empsEvent.getDpid();
        editor.putString("mydpid", eventdpid).commit();
        final EmpResult empResult = eventempResult = empsEvent.getEmpResult();
        final String name = empsEvent.getName();
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                MyEmpsList(name, empResult, dpid);
            }
        });
    }

    /**
     * 字体变大事件接受方法
     *
     * @param event
     */
    @SuppressWarnings("unused")
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(FontSizeEvent event) {
        // Applies the new scale to the search box and title, then redraws the user list.
        initFontScale();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Scales the base sizes by the stored zt factor, which is 1 when absent. Example: zt 1.5 gives
     * 24 for the search text and 27 for the title.
     */
    public void initFontScale() {
        SharedPreferences share = getActivity().getSharedPreferences("sharedziti", Context.MODE_PRIVATE);
        float zt = share.getFloat("zt", 1);
        searchText.setTextSize(16 * zt);
        titleView.setTextSize(18 * zt);
    }


    /**
     * Collator for the Chinese locale. sort uses it to order names under the same letter, and it
     * is created with the fragment, before any sort runs.
     */
    private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);

    /**
     * Scrolls the visible user list to the first row of the touched letter and shows that letter
     * in the fastPosition bubble. A negative index from scrollToString leaves the list where it
     * is, and nothing happens while adapter is null.
     */
    @SuppressWarnings("unused")
    public class OnTouchingLetterChangedListenerImpl implements
            ListSideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(String s) {
            if (adapter != null) {
                fastPosition.setText(s);
                fastPosition.setVisibility(View.VISIBLE);
                int index;
                if (list_company.getVisibility() == View.VISIBLE) {
                    index = adapter.scrollToString(s);
                    if (index >= 0) {
                        list_company.setSelectionFromTop(index, 0);
                    }
                } else if (list_online.getVisibility() == View.VISIBLE) {
                    index = onlineAdapter.scrollToString(s);
                    if (index >= 0) {
                        list_online.setSelectionFromTop(index, 0);
                    }
                }

            }
        }

        /**
         * Releasing the bar clears and hides the bubble; INVISIBLE keeps its layout space.
         */
        @Override
        public void onTouchOver() {
            fastPosition.setText("");
            fastPosition.setVisibility(View.INVISIBLE);
        }

    }

}
