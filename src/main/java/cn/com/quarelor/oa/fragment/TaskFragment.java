/*
 * Shows a tabbed, paged task list and the actions on its rows. onCreateView reads a JSON tab
 * configuration into the types array, with one server type code per tab. It then wires the tab bar
 * (segment) and the pull-to-refresh list (lv) to one shared adapter. requestMenuData selects the
 * first sub-task column, asks for badge counts per type through requestNUM, and loads the first
 * page through requestTaskData. Both calls and every later action share pageNum, thisURL and
 * tabIndex. types is null before onCreateView and again after onDestroyView, and during that time
 * requestTaskData returns without sending anything. Row buttons send receive, forward, recall,
 * favorite and read requests, and a successful one resets pageNum and reloads the list.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.TaskCenterActivity;
import cn.com.quarelor.oa.activity.TaskOtherActivity;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.listener.MenuChangeListener;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the callback for menu column changes and menu open or close, and as the list's item
 * click listener, so all three kinds of events land on the same tab and page state.
 */
public class TaskFragment extends BaseFragment implements MenuChangeListener,
        AdapterView.OnItemClickListener {
    /**
     * Created only in onCreateView. loadFinish and parseTaskData use it directly, so any list
     * response must arrive while a view exists.
     */
    private XListView lv;
    private TaskCenterAdapter adapter;
    /**
     * Page index sent as the "column" parameter. Callers set it to 0 before a full refresh.
     * parseTaskData sets it to 1 after a non-empty refresh and adds 1 after each non-empty
     * load-more. Example: a refresh returns 10 rows (pageNum 1), load-more returns 10 (pageNum 2),
     * then load-more returns 0 (pageNum stays 2).
     */
    private int pageNum;
    /**
     * List endpoint of the current column. It is stored by every requestTaskData call that passes
     * the types guard, and refresh, load-more, tab clicks and row actions all reuse it.
     */
    private String thisURL;
    private MenuItem menuItem;
    private CustomSegment segment;
    /**
     * Index into types for the selected tab. It starts from the "tabIndex" argument and changes on
     * each tab click.
     */
    private int tabIndex;
    /**
     * When true, the tab bar gets one extra tab beyond the configured entries.
     */
    private boolean isCB;
    /**
     * Makes requestMenuData run only on the first onCreateView of this instance. When the view is
     * recreated later, only the loading indicator is hidden and the adapter keeps its rows.
     */
    private boolean isFirst;
    /**
     * Receives the list refresh broadcast. It waits 2000 ms on the tab bar's handler, then resets
     * to the first page and reloads both counts and list. It depends on segment, which is set only
     * in onCreateView.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            segment.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    pageNum = 0;
                    requestMenuData();
                }
            }, 2000);
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The fragment must be created with arguments. A missing "model" is replaced by an
        // empty-titled MenuItem, so changeTitle and the title comparison in menuChangeListener
        // never see a null item.
        menuItem = (MenuItem) getArguments().getSerializable("model");
        isCB = getArguments().getBoolean("isCB");
        if (menuItem == null) {
            menuItem = new MenuItem();
            menuItem.setTitle("");
        }
        tabIndex = getArguments().getInt("tabIndex");
        // Created once per fragment rather than per view, so the loaded rows survive onDestroyView
        // and onCreateView.
        adapter = new TaskCenterAdapter(getActivity());
        // Each row button carries its TaskModel as the view tag, and all three listeners read the
        // model from there.
        adapter.setFavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel model = (TaskModel) v.getTag();
                favAction(model);
            }
        });
        adapter.setGetBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel todoObj = (TaskModel) v.getTag();
                // A row flagged IsForceBack "1" uses the force-back endpoint, which is keyed by
                // nowProcessId. Every other row uses the ordinary recall, which needs a stepIndex.
                if ("1".equals(todoObj.getIsForceBack())) {
                    toForceBack(todoObj);
                } else {
                    toGetBack(todoObj);
                }
            }
        });
        adapter.setStatusListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskModel model = (TaskModel) view.getTag();
                if (model != null) {
                    // Status button dispatch. Types 8, 2 and 20 are received directly, or, when
                    // FORWARD_MODE is 1, an item is picked and converted. Types 9, 10 and 21
                    // always go through item picking. Type 11 is marked read, and any other type
                    // does nothing.
                    if (8 == model.getType() || 2 == model.getType() || 20 == model.getType()) {
                        if (Constant.getValue("FORWARD_MODE", 0) == 1) {
                            showMore(model);
                        } else {
                            recvTask(model);
                        }
                    } else if (9 == model.getType() || 10 == model.getType() || 21 == model.getType()) {
                        showMore(model);
                    } else if (model.getType() == 11) {
                        operateRead(model);
                    }
                }
            }
        });
        // Registered on the activity in onCreate and unregistered in onDestroy, so the receiver
        // lives as long as the fragment, not the view.
        IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Badge count lists from requestNUM, each entry a [key, count] pair. Type 0 fills doList, 4
     * fills finishList, 1 fills doneList, and 8 and 2 both fill recvList. Each list stays null
     * until its response arrives.
     */
    private List<String[]> doList;
    private List<String[]> finishList;
    private List<String[]> doneList;
    private List<String[]> recvList;

    /**
     * With no sub-task columns configured, this only shows a toast. Otherwise it resets menuItem
     * to the first column and sends the count requests. It then requests the list without waiting
     * for the counts, since every request is asynchronous.
     */
    private void requestMenuData() {
        if (ApiUtil.getInstance().getSubTaskColumn().size() > 0) {
            menuItem = ApiUtil.getInstance().getSubTaskColumn().get(0);
            // APP_NAME substrings choose which type counts are fetched. The first matching branch
            // wins, and any other name fetches types 4 and 0.
            if (Constant.getValue("APP_NAME").contains("市委")) {
                requestNUM(0);
                requestNUM(8);
            } else if (Constant.getValue("APP_NAME").contains("高淳")) {
                requestNUM(2);
                requestNUM(0);
            } else if (Constant.getValue("APP_NAME").contains("高港")) {
                requestNUM(0);
                requestNUM(2);
            }else if (Constant.getValue("APP_NAME").contains("港闸")) {
                requestNUM(0);
                requestNUM(2);
                requestNUM(8);
            }else {
                requestNUM(4);
                requestNUM(0);
            }
            changeTitle(menuItem.getTitle());
            // On tab 0, or when no URL is known yet, the first column's link is used. On other
            // tabs a URL chosen earlier through the menu is kept.
            if (tabIndex == 0 || TextUtils.isEmpty(thisURL)) {
                thisURL = ApiUtil.getInstance().getSubTaskColumn().get(0).getLinkUrl();
            }
            // Passes refresh=true without the loading image. pageNum is whatever the caller set:
            // the receiver and recall paths set 0, and the first call relies on the field's
            // default of 0.
            requestTaskData(thisURL, false, true);
        } else {
            Utils.showToast("暂未配置列表", getContext());
        }
    }

    /**
     * Fills the count URL template with the type and the user id. The user id is URL-encoded so it
     * can sit inside the query string.
     */
    private void requestNUM(final int type) {
        String url = String.format(ApiUtil.getInstance().TASK_CENTER_COLUMN_NUM(),
                type, URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
        try {
            getHttpClient();
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            super.onSuccess(jsonArray);
                            try {
                                // The first object's "key":count pairs are split into [key, count] entries
                                String msg = jsonArray.getJSONObject(0).toString();
                                // Strips the braces and splits the pairs. Example: {"a":3,"b":5}
                                // becomes "a":3,"b":5, then the items "a":3 and "b":5, then after
                                // quote removal [a,3] and [b,5]. For {} the single empty item is
                                // skipped, giving an empty list. Only the first array element is
                                // read, and an empty array throws into the silent catch, leaving
                                // the lists unchanged.
                                msg = msg.substring(1, msg.length() - 1);
                                List<String[]> nums = new ArrayList<String[]>();
                                String[] items = msg.split(",");
                                for (int i = 0; i < items.length; i++) {
                                    if (!TextUtils.isEmpty(items[i])) {
                                        nums.add(items[i].replaceAll("\"", "").split(":"));
                                    }
                                }

                                // Types 8 and 2 share recvList, so the later of the two responses
                                // replaces the earlier. Each response recomputes the badges
                                // through changeData with the current menuItem.
                                if (type == 0) {
                                    doList = nums;
                                } else if (type == 4) {
                                    finishList = nums;
                                } else if (type == 8 || type == 2) {
                                    recvList = nums;
                                } else if (type == 1) {
                                    doneList = nums;
                                }
                                changeData(menuItem, type);
                            } catch (Exception e) {

                            }
                        }

                        // On failure the previous count lists and badges stay as they were.
                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                        }

                    });
        } catch (Exception e) {

        }

    }

    private void parseBQData(JSONArray result, int type) throws Exception {
        List<TaskModel> datalist = new ArrayList<TaskModel>();
        int len = result.length();
        for (int i = 0; i < len; i++) {
            JSONObject item = result.getJSONObject(i);
            TaskModel model = new TaskModel();
            model.setType(type);
            model.setTitle(item.getString("title"));
            model.setPostName(item.has("content") ? item.getString("content") : "");
            model.setTime("");
            model.setCommentJson(item.getJSONArray("detailArr").toString());
            datalist.add(model);
        }
        lv.removeAnimation();
        adapter.addAll(datalist);
        adapter.notifyDataSetChanged();
        loadFinish(true);
    }

    private int[] taskNum;
    private int tabSize = 0;
    private int[] types = null;

    /**
     * Returns at once while types is null or when the tab's type is -1. Otherwise it reports the
     * type and URL to the hosting activity and posts one page request. refersh=true replaces the
     * adapter contents, and false appends the rows as a load-more.
     */
    private void requestTaskData(String url, boolean showLoadFlag, final boolean refersh) {
        if (types == null) {
            return;
        }
        int type = types[tabIndex];
        if (type == -1) {
            return;
        }
        // Stored before the query trimming below, so thisURL keeps its "?itemIds" part for later
        // requests.
        thisURL = url;
        // getActivity is null once the fragment is detached. Only the two known host activities
        // are told the type, and any other host is skipped.
        if (getActivity() != null) {
            if (getActivity() instanceof TaskCenterActivity) {
                TaskCenterActivity activity = (TaskCenterActivity) getActivity();
                activity.setType(type, thisURL);
            } else if (getActivity() instanceof TaskOtherActivity) {
                TaskOtherActivity activity = (TaskOtherActivity) getActivity();
                activity.setType(type, thisURL);
            }
        }
        if (showLoadFlag) {
            showLoadImg();
        }
        final int mtype = type;
        try {
            Map<String, String> param = new HashMap<String, String>();
            // "column" carries the page index. The page size is fixed at 10, which is the number
            // the response length is compared against.
            param.put("column", String.valueOf(pageNum));
            param.put("type", String.valueOf(type));
            param.put("pagesize", String.valueOf(10));
            param.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            // In the matching app variant, for types other than 0, 1 and 3, only the outgoing URL
            // loses everything from "?itemIds" onward. Example: ".../list?itemIds=5" is sent as
            // ".../list".
            if (mtype != 0 && mtype != 1 && mtype != 3
                    && Constant.APP().contains("开发区") && url.contains("?itemIds")) {
                url = url.substring(0, url.indexOf("?itemIds"));
            }
            if (Constant.APP().contains("市委")) {
                param.put("deptInfoDic", "phDepSty");
            }
            getHttpClient();
            OkHttpUtils.post()
                    .url(url)
                    .params(param)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            super.onSuccess(jsonArray);
                            dismissLoadImg();
                            try {
                                parseTaskData(jsonArray, refersh, type);
                                // Exactly 10 rows means a full page, so a further page may exist
                                // and load-more is enabled. Fewer rows end paging. A last page of
                                // exactly 10 leaves load-more on, and the next load returns an
                                // empty list.
                                if (jsonArray.length() == 10) {
                                    lv.setPullLoadEnable(true);
                                } else {
                                    lv.setPullLoadEnable(false);
                                }
                                if (pageNum == 0) {
                                }
                            } catch (Exception e) {
                                // A parse failure stops the matching indicator and shows a server
                                // error toast, while the adapter keeps its previous rows.
                                loadFinish(refersh);

                                showToast(R.string.oa_server_err);

                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                            dismissLoadImg();
                            loadFinish(refersh);
                            showToast(R.string.oa_server_err);
                        }

                    });
        } catch (Exception e) {
            // Reached when building the request throws. It hides the loading image and shows the
            // server error toast.
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }
    }

    private void parseLevelData(JSONArray result, boolean refershFlag, int type) throws Exception {
        List<TaskModel> datalist = new ArrayList<TaskModel>();
        int len = result.length();
        for (int i = 0; i < len; i++) {
            JSONObject item = result.getJSONObject(i);
            TaskModel model = new TaskModel();
            if (type == 6 || type == 5) {
                model.setTitle(item.getString("wh") + " " + item.getString("title"));
                model.setTime(item.getString("sendername"));
            } else if (type == 4 || type == 2) {
                model.setTitle(item.getString("title"));
                model.setTime(item.getString("itemName"));
            }
            model.setType(type);
            datalist.add(model);
        }

        if (refershFlag) {
            adapter.addAll(datalist);
            if (datalist.isEmpty()) {
                pageNum = 0;
            } else {
                pageNum++;
            }
        } else {
            adapter.addmore(datalist);
            if (!datalist.isEmpty()) {
                pageNum++;
            }
        }
        adapter.notifyDataSetChanged();
        loadFinish(refershFlag);
    }

    /**
     * The adapter turns the JSON rows into models for this type. On refresh the rows replace the
     * list and pageNum becomes 1, or 0 if nothing came. On load-more the rows are appended and
     * pageNum grows only when rows arrived, so an empty page asks for the same index again.
     */
    private void parseTaskData(JSONArray result, boolean refershFlag, int type) throws Exception {
        List<TaskModel> datalist = adapter.parseTaskData(result, type);
        if (refershFlag) {
            lv.removeAnimation();
            adapter.addAll(datalist);
            if (datalist.isEmpty()) {
                pageNum = 0;
            } else {
                pageNum = 1;
            }
        } else {
            adapter.addmore(datalist);
            if (!datalist.isEmpty()) {
                pageNum++;
            }
        }
        adapter.notifyDataSetChanged();
        loadFinish(refershFlag);
    }

    /**
     * The icon of this button is swapped by menuOpen and menuClose to show the menu state.
     */
    private ImageView menuBtn;
    private ImageView leftView;
    private ImageView rightView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Runs on every view creation, so the title follows menuItem even after menuChangeListener
        // has replaced it.
        changeTitle(menuItem.getTitle());
        View view = inflater.inflate(R.layout.oa_sub_task_center, container, false);
        leftView = (ImageView) view.findViewById(R.id.btn_left);
        rightView = (ImageView) view.findViewById(R.id.btn_right);
        menuBtn = (ImageView) view.findViewById(R.id.button1);
        menuBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMenu();
            }
        });
        // One app variant hides the menu button, leaving no way to open the column menu from this
        // view.
        if (Constant.APP().contains("连云港")) {
            menuBtn.setVisibility(View.GONE);
        }
        initLoadImg((TextView) view.findViewById(R.id.load));
        segment = (CustomSegment) view.findViewById(R.id.main);
        try {
            // With TASK_MODEL 1, getDocument() is itself the JSON array. Otherwise it is a key
            // whose Constant value holds the JSON.
            String arrayString;
            if (Constant.getValue("TASK_MODEL", 0) == 1) {
                arrayString = MyOAApp.getInstance().getDocument();
            } else {
                arrayString = Constant.getValue(MyOAApp.getInstance().getDocument());
            }

            JSONArray array = new JSONArray(arrayString);
            // Example: 4 entries with isCB set give 5 tabs. Slot 4 is filled only in the
            // resource-name branch, with type 7.
            tabSize = array.length();
            if (isCB) {
                tabSize = tabSize + 1;
            }
            String[] documentTitles = new String[tabSize];
            int[] documentIcons = new int[tabSize];
            types = new int[tabSize];
            taskNum = new int[tabSize];
            // In this branch each entry supplies its title as "columnname", an icon URL as
            // "icon_yuan", and its type code as "pid".
            if (Constant.getValue("TASK_MODEL", 0) == 1) {
                String[] documentIconUrl = new String[tabSize];
                JSONObject obj;
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    documentTitles[i] = obj.getString("columnname");
                    documentIconUrl[i] = obj.getString("icon_yuan");
                    types[i] = obj.getInt("pid");
                }
                segment.initTabItems(tabSize);
                segment.initData(documentTitles, documentIconUrl);
            } else {
                Field field;
                JSONObject obj;
                // Tab titles and icons are resolved by resource name through reflection
                for (int i = 0; i < array.length(); i++) {
                    obj = array.getJSONObject(i);
                    // The entry's name must match a declared string resource. An unknown name
                    // throws into the catch below, which logs it and skips the rest of the tab
                    // setup, including the tab click listener. The Field argument to getInt is
                    // ignored because the field is static.
                    field = Class.forName("cn.com.quarelor.oa.R$string").getField(obj.getString("title"));
                    documentTitles[i] = getString(field.getInt(field));
                    field = Class.forName("cn.com.quarelor.oa.R$drawable").getField(obj.getString("icon"));
                    documentIcons[i] = field.getInt(field);
                    // "type" arrives as a string and is parsed to an int, so a non-numeric value
                    // also ends the setup through the catch.
                    types[i] = Integer.parseInt(obj.getString("type"));
                }
                // The extra tab is always last, with a fixed title, a fixed icon and type 7.
                if (isCB) {
                    documentTitles[tabSize - 1] = getString(R.string.oa_cb);
                    documentIcons[tabSize - 1] = R.drawable.oa_icon_db;
                    types[tabSize - 1] = 7;
                }
                segment.initTabItems(tabSize);
                segment.initData(documentTitles, documentIcons);
            }
            // With more than 5 tabs, the host, which is cast to TaskCenterActivity, receives the
            // tab bar and the left and right scroll arrows are shown.
            if (tabSize > 5) {
                TaskCenterActivity activity = (TaskCenterActivity) getActivity();
                activity.setView(segment);
                leftView.setVisibility(View.VISIBLE);
                rightView.setVisibility(View.VISIBLE);
            }
            // The tab view's tag holds its index. Clicks are ignored when no columns exist.
            // Otherwise the click resets to the first page, reloads with the loading image, and
            // then, only for a TaskCenterActivity host, passes that tab's count list to the
            // activity. Type 0 maps to doList, 4 to finishList, 8 and 2 to recvList, and anything
            // else to null.
            segment.setDelegateListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (ApiUtil.getInstance().getSubTaskColumn().size() == 0) {
                        return;
                    }
                    int index = (Integer) v.getTag();
                    tabIndex = index;
                    if (TextUtils.isEmpty(thisURL)) {
                        thisURL = ApiUtil.getInstance().getSubTaskColumn().get(0).getLinkUrl();
                    }
                    pageNum = 0;
                    requestTaskData(thisURL, true, true);
                    int type = types[index];
                    if (!(getActivity() instanceof TaskCenterActivity)) {
                        return;
                    }
                    TaskCenterActivity activity = (TaskCenterActivity) getActivity();
                    if (type == 0) {
                        activity.setMenuData(doList);
                    } else if (type == 4) {
                        activity.setMenuData(finishList);
                    } else if (type == 8 || type == 2) {
                        activity.setMenuData(recvList);
                    } else {
                        activity.setMenuData(null);
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Tab 0 is the bar's default. Any other index from the arguments or an earlier click is
        // selected again here.
        if (tabIndex != 0) {
            segment.chooseTabIndex(tabIndex);
        }
        // Set up after the tab try-block, so the list works even when the tab configuration
        // failed.
        lv = (XListView) view.findViewById(android.R.id.list);
        lv.setTransitionEffect(2);
        if (Constant.getValue("APP_NAME").contains("高淳")) {
            lv.setAutoLoadEnable(true);
        }
        // Load-more stays off until a response returns a full page of 10.
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Pull-to-refresh always starts over from page 0 of the current URL.
                pageNum = 0;
                requestTaskData(thisURL, false, true);

            }

            @Override
            public void onLoadMore() {
                // Load-more keeps pageNum, which parseTaskData advanced after the last page.
                requestTaskData(thisURL, false, false);
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // The first view creation triggers the initial counts and list. Later recreations keep the
        // adapter's rows and only hide the loading indicator.
        if (!isFirst) {
            isFirst = true;
            requestMenuData();
        } else {
            dismissLoadImg();
        }
        return view;
    }

    @Override
    public void menuChangeListener(MenuItem item) {
        // Runs only when the link or the title differs from the current item. Badges are
        // recomputed for the new item from the count lists already fetched, and no new count
        // request is sent. menuItem is replaced last, after the reload has started. types must be
        // non-null, that is, a view must exist.
        if (!item.getLinkUrl().equals(menuItem.getLinkUrl()) || !item.getTitle().equals(menuItem.getTitle())) {
            int type = types[tabIndex];
            changeData(item, type);
            pageNum = 0;
            requestTaskData(item.getLinkUrl(), true, true);
            changeTitle(item.getTitle());
            showLoadImg();
            menuItem = item;
        }
    }

    /**
     * For each list, sums the counts whose key occurs anywhere in the item's link URL. Example:
     * doList [a,3] and [b,5] with a link ".../list?itemIds=a" gives doCount 3, and a URL
     * containing both keys gives 8. A non-numeric count throws NumberFormatException to the
     * caller.
     */
    private void changeData(MenuItem item, int type) {
        int doCount = 0, finishCount = 0, doneCount = 0, recvCount = 0;
        if (doList != null) {
            for (String[] str : doList) {
                if (item.getLinkUrl().contains(str[0])) {
                    doCount = doCount + Integer.parseInt(str[1]);
                }
            }
        }
        if (finishList != null) {
            for (String[] str : finishList) {
                if (item.getLinkUrl().contains(str[0])) {
                    finishCount = finishCount + Integer.parseInt(str[1]);
                }
            }
        }
        if (doneList != null) {
            for (String[] str : doneList) {
                if (item.getLinkUrl().contains(str[0])) {
                    doneCount = doneCount + Integer.parseInt(str[1]);
                }
            }
        }
        if (recvList != null) {
            for (String[] str : recvList) {
                if (item.getLinkUrl().contains(str[0])) {
                    recvCount = recvCount + Integer.parseInt(str[1]);
                }
            }
        }
        // Writes a badge only for tabs of type 0, 4, 1, 8 or 2. Other tabs keep their earlier
        // value, which starts at 0 when taskNum is created.
        for (int i = 0; i < types.length; i++) {
            if (types[i] == 0) {
                taskNum[i] = doCount;
            } else if (types[i] == 4) {
                taskNum[i] = finishCount;
            } else if (types[i] == 1) {
                taskNum[i] = doneCount;
            } else if (types[i] == 8 || types[i] == 2) {
                taskNum[i] = recvCount;
            }
        }
        segment.setNums(taskNum);
        // The host is cast to TaskCenterActivity, and the count list for the current tab's type
        // goes to its menu. Type 1 maps to doneList here.
        TaskCenterActivity activity = (TaskCenterActivity) getActivity();
        int mtype = types[tabIndex];
        if (mtype == 0) {
            activity.setMenuData(doList);
        } else if (mtype == 4) {
            activity.setMenuData(finishList);
        } else if (mtype == 1) {
            activity.setMenuData(doneList);
        } else if (mtype == 8 || mtype == 2) {
            activity.setMenuData(recvList);
        } else {
            activity.setMenuData(null);
        }
    }

    /**
     * Must receive the same flag as the request. true stops the pull-to-refresh header and stamps
     * the refresh time, and false stops the load-more footer.
     */
    private void loadFinish(boolean upFlag) {
        if (upFlag) {
            lv.stopRefresh();
            lv.setRefreshTime(Utils.getTime());
        } else {
            lv.stopLoadMore();
        }
    }

    @Override
    public void menuClose() {
        menuBtn.setImageResource(R.drawable.oa_menu_open);

    }

    @Override
    public void menuOpen() {
        menuBtn.setImageResource(R.drawable.oa_menu_close);
    }

    /**
     * Routes a tapped row. Type -1 rows open BqFragment with their stored detail JSON. Rows with a
     * message id open the mail detail. All other rows open through WordTool.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Fetched through the parent rather than the adapter so the list's own header rows are
        // accounted for. The null check skips positions without a model.
        TaskModel model = (TaskModel) parent.getItemAtPosition(position);
        if (model != null) {
            model.getType();
            if (-1 == model.getType()) {
                Bundle bundle = new Bundle();
                bundle.putString("sub", model.getCommentJson());
                FragmentUtil.navigateToInNewActivity(getActivity(), BqFragment.class, bundle);
            } else {
                if (!TextUtils.isEmpty(model.getMessageId())) {
                    int currentItem = R.drawable.oa_mail_icon_rec;
                    // Message type "1" shows the sent-mail icon, and anything else the received
                    // one.
                    if ("1".equals(model.getMessage_type())) {
                        currentItem = R.drawable.oa_mail_icon_sent;
                    }
                    Bundle bundle = new Bundle();
                    bundle.putInt("drawable", currentItem);
                    MailItem mailItem = new MailItem();
                    mailItem.title = model.getTitle();
                    // Prefers the send time and falls back to the row's general time when it is
                    // empty.
                    if (!TextUtils.isEmpty(model.getSendTime())) {
                        mailItem.date = model.getSendTime();
                    } else {
                        mailItem.date = model.getTime();
                    }
                    mailItem.messageId = model.getMessageId();
                    mailItem.otherName = model.getPostName();
                    bundle.putInt("drawable", currentItem);
                    bundle.putSerializable("model", mailItem);
                    bundle.putBoolean("refersh", true);
                    FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, bundle);
                } else {
                    // The last WordTool argument is true for message type "2". Otherwise it is
                    // false only for type 0 rows whose CirStatues is not "1".
                    if ("2".equals(model.getMessage_type())) {
                        WordTool.callHand(getActivity(), "", model, true);
                    } else {
                        WordTool.callHand(getActivity(), "", model, (model.getType() == 0 && !"1".equals(model.getCirStatues())) ? false : true);
                    }
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver is never left registered after
        // the fragment is destroyed.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * Needs a step index and only shows a toast without one. Otherwise it sends instanceId,
     * stepIndex, user id and status by GET. A body containing "yes" counts as success, and any
     * body with neither "yes" nor "no" shows nothing.
     */
    private void toGetBack(TaskModel model) {
        if (TextUtils.isEmpty(model.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
        } else {
            showLoadImg();
            String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(), model.getStepIndex(),
                    MyOAApp.getInstance().getAccount().getUserId(), model.getStatus());
            getHttpClient();
            OkHttpUtils.get()
                    .url(url)
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            try {
                                dismissLoadImg();
                                if (s.contains("yes")) {
                                    Utils.showToast("收回成功", getActivity());
                                    // After a recall the old rows are cleared at once, and both
                                    // the list and the badge counts are reloaded from page 0.
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                    pageNum = 0;
                                    requestTaskData(thisURL, false, true);
                                    requestMenuData();
                                } else if (s.contains("no")) {
                                    Utils.showToast("无法收回", getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            try {
                                throwable.printStackTrace();
                                Utils.showToast("请求服务器失败", getActivity());
                                dismissLoadImg();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                    });
        }
    }

    /**
     * Needs no step index, because the force-back request is keyed by nowProcessId and the user
     * id. Its response is handled the same way as the ordinary recall.
     */
    private void toForceBack(TaskModel model) {
        showLoadImg();
        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(),
                MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.get()
                .url(url)
                .build()
                .execute(new MyAsyncHttpResponseHandler() {

                    @Override
                    public void onSuccess(String s) {
                        try {
                            dismissLoadImg();
                            if (s.contains("yes")) {
                                Utils.showToast("拿回成功", getActivity());
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                pageNum = 0;
                                requestTaskData(thisURL, false, true);
                                requestMenuData();
                            } else if (s.contains("no")) {
                                Utils.showToast("无法拿回", getActivity());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        try {
                            throwable.printStackTrace();
                            Utils.showToast("请求服务器失败", getActivity());
                            dismissLoadImg();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                });
    }

    /**
     * Sends instanceId, workFlowId and user id as a JSON body. A row already marked favorite goes
     * to the cancel endpoint, which succeeds only on the exact body "1". Any other row goes to the
     * add endpoint, which succeeds only on "2". Only on success is the local flag flipped and the
     * list redrawn.
     */
    private void favAction(final TaskModel model) {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("instanceId", model.getInstanceId());
            requestData.put("workFlowId", model.getWorkFlowId());
            requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            if (model.isFav()) {
                getHttpClient();
                OkHttpUtils.postString()
                        .url(ApiUtil.getInstance().cancelFav())
                        .content(requestData.toString())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String s) {
                                // getString needs an attached fragment, so responses that arrive
                                // after detaching are dropped.
                                if (getActivity() == null) return;
                                if ("1".equals(s)) {
                                    Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
                                    model.setIsFav(false);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
                                }
                            }

                            // A network failure leaves the favorite flag unchanged and shows no
                            // toast.
                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                            }

                        });
            } else {
                getHttpClient();
                OkHttpUtils.postString()
                        .url(ApiUtil.getInstance().toFav())
                        .content(requestData.toString())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String s) {
                                if (getActivity() == null) return;
                                if ("2".equals(s)) {
                                    Utils.showToast(getString(R.string.oa_faved), getActivity());
                                    model.setIsFav(true);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                            }

                        });
            }
        } catch (Exception e) {

        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing types makes requestTaskData a no-op until the next onCreateView rebuilds the
        // tabs.
        types = null;
    }

    /**
     * Builds the chooser labels from the row's item list ("vc_sxmc"), and does nothing when the
     * list is null or empty. With FORWARD_MODE 1, a single item is converted at once without a
     * dialog and several items open a chooser for recvAndToDo. Otherwise a chooser for recvToDo
     * always opens, even for one item.
     */
    private void showMore(final TaskModel model) {
        if (model.getItemList() == null || model.getItemList().length() == 0) {
        } else {
            try {
                String[] names = new String[model.getItemList().length()];
                int[] types = new int[model.getItemList().length()];
                for (int i = 0; i < names.length; i++) {
                    JSONObject item = model.getItemList().getJSONObject(i);
                    names[i] = item.getString("vc_sxmc");
                    types[i] = item.getInt("vc_xxlx");
                }
                if (Constant.getValue("FORWARD_MODE", 0) == 1) {
                    if (names.length == 1) {
                        try {
                            recvAndToDo(model, model.getItemList().getJSONObject(0).getString("id"));
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    } else {
                        new TwDialogBuilder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                try {
                                    // which is the chosen label's position, which matches the item
                                    // list order because the labels were built from it in
                                    // sequence.
                                    recvAndToDo(model, model.getItemList().getJSONObject(which).getString("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        }).create().show();
                    }
                } else {
                    new TwDialogBuilder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                recvToDo(model, model.getItemList().getJSONObject(which).getString("id"));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }).create().show();
                }
            } catch (Exception e) {

            }
        }
    }

    /**
     * Types 10 and 21 use the JSON endpoint. Others post form fields, including receiveType "1"
     * and the row's status. A body without "fail" counts as success: the list reloads from page 0,
     * and the body is then parsed as JSON and opened. A non-JSON body only fails that last step,
     * which is logged.
     */
    private void recvAndToDo(TaskModel model, String itemId) {
        if (10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
        } else {
            showLoadImg();
            OkHttpUtils.getInstance();
            OkHttpUtils
                    .post()
                    .url(ApiUtil.getInstance().RECV_AND_TO_DO_URL())
                    .addParams("id", model.getId())
                    .addParams("processId", model.getProcessId())
                    .addParams("receiveType", "1")
                    .addParams("itemId", itemId)
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .addParams("status", model.getStatus()).build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            try {
                                dismissLoadImg();
                                if (s.contains("fail")) {
                                    LogUtil.showToast("转待办失败!");
                                } else {
                                    LogUtil.showToast("转待办成功!");
                                    pageNum = 0;
                                    requestTaskData(thisURL, true, true);
                                    WordTool.callHand(getActivity(), new JSONObject(s));
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dismissLoadImg();
                            if (getActivity() != null) {
                                LogUtil.showToast("转待办失败，请重试!");
                            }
                        }

                    });
        }
    }

    /**
     * Types 10 and 21 use the JSON endpoint. Others post docguid, itemId and user id. Success
     * means the body lacks "fail", and such a body is then parsed as JSON and opened. A response
     * that arrives after detaching is ignored.
     */
    private void recvToDo(TaskModel model, String itemId) {
        if (10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
        } else {
            showLoadImg();
            Map<String, String> params = new HashMap<String, String>();
            params.put("docguid", model.getUid());
            params.put("itemId", itemId);
            params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            getHttpClient();
            OkHttpUtils.post()
                    .url(ApiUtil.getInstance().RECV_TO_DO_URL())
                    .params(params)
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                try {
                                    dismissLoadImg();
                                    if (s.contains("fail")) {
                                        Utils.showToast("转待办失败!", getActivity());
                                    } else {
                                        Utils.showToast("转待办成功!", getActivity());
                                        pageNum = 0;
                                        requestTaskData(thisURL, true, true);
                                        WordTool.callHand(getActivity(), new JSONObject(s));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dismissLoadImg();
                            Utils.showToast("转待办失败，请重试!", getActivity());
                        }

                    });
        }
    }

    /**
     * Posts a JSON body. Unlike the form variants, success here requires the body to contain
     * "success", and the same body is then parsed and opened after the list reload.
     */
    private void recvToDoGC(TaskModel model, String itemId) {
        showLoadImg();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("itemId", itemId);
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            getHttpClient();
            OkHttpUtils.postString()
                    .url(ApiUtil.getInstance().RECV_TO_DO_URL_GC())
                    .content(obj.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                try {
                                    dismissLoadImg();
                                    if (s.contains("success")) {
                                        Utils.showToast("转待办成功!", getActivity());
                                        pageNum = 0;
                                        requestTaskData(thisURL, true, true);
                                        WordTool.callHand(getActivity(), new JSONObject(s));
                                    } else {
                                        Utils.showToast("转待办失败!", getActivity());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dismissLoadImg();
                            Utils.showToast("转待办失败，请重试!", getActivity());
                        }

                    });
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }
    }

    /**
     * Types 2 and 20 use the JSON variant. Others post the process id as recId, and success
     * requires "success" somewhere in the body. Responses are ignored once the fragment is
     * detached.
     */
    private void recvTask(final TaskModel model) {
        if (2 == model.getType() || 20 == model.getType()) {
            recvTaskGC(model);
        } else {
            showLoadImg();
            Map<String, String> params = new HashMap<String, String>();
            params.put("recId", model.getProcessId());
            params.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            getHttpClient();
            OkHttpUtils.post()
                    .url(ApiUtil.getInstance().TASK_RECV_URL())
                    .params(params)
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                if (s.contains("success")) {
                                    Utils.showToast("收取成功!", getActivity());
                                    pageNum = 0;
                                    requestTaskData(thisURL, true, true);
                                } else {
                                    Utils.showToast("收取失败!", getActivity());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                Utils.showToast("收取失败，请重试!", getActivity());
                            }
                        }

                    });
        }
    }

    /**
     * Sends a JSON array with one object, and reads the reply as a JSON object whose "success"
     * field must equal "yes". A reply that is not JSON shows the failure toast.
     */
    private void recvTaskGC(final TaskModel model) {
        showLoadImg();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("processId", model.getProcessId());
            obj.put("itemId", model.getItemId());
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            JSONArray array = new JSONArray();
            array.put(obj);
            getHttpClient();
            OkHttpUtils.postString()
                    .url(ApiUtil.getInstance().TASK_RECV_URL_GC())
                    .content(array.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                try {
                                    JSONObject obj = new JSONObject(s);
                                    if ("yes".equals(obj.getString("success"))) {
                                        Utils.showToast("收取成功!", getActivity());
                                        pageNum = 0;
                                        requestTaskData(thisURL, true, true);
                                    } else {
                                        Utils.showToast("收取失败!", getActivity());
                                    }
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                    Utils.showToast("收取失败!", getActivity());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                Utils.showToast("收取失败，请重试!", getActivity());
                            }
                        }

                    });
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Marks the row's instance as read for the user. optString gives an empty string when "result"
     * is missing, so such a reply shows the failure toast. Success reloads the list from page 0.
     */
    private void operateRead(TaskModel model) {
        showLoadImg();
        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("instanceId", model.getInstanceId());
            param.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            OkHttpUtils.getInstance();
            OkHttpUtils.post()
                    .url(ApiUtil.getInstance().OPERATE_READ())
                    .params(param)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONObject object) {
                            super.onSuccess(object);
                            dismissLoadImg();
                            String result = object.optString("result");
                            if ("success".equals(result)) {
                                Utils.showToast("办理成功!", getActivity());
                                pageNum = 0;
                                requestTaskData(thisURL, true, true);
                            } else {
                                Utils.showToast("办理失败，请重试!", getActivity());
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dismissLoadImg();
                            super.onFailure(throwable);
                            Utils.showToast("办理失败，请重试!", getActivity());
                        }
                    });
        } catch (Exception e) {

        }
    }
}
