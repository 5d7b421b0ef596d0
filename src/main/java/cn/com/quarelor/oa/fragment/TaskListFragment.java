/*
 * Shows one category of workflow tasks as a paged, pull-to-refresh list and runs the per-task
 * server actions offered from its rows. requestTaskData posts the category, page index, page size
 * 10, user id and optional search title, and parseTaskData feeds the returned rows into
 * TaskCenterAdapter while advancing pageNum and toggling load-more. Row buttons reach favourite,
 * take-back, receive and forward calls through the adapter's listeners, and every action except
 * favouriting resets pageNum to 0 and reloads the first page on success. The fields pageNum, type
 * and searchTitle are shared by all requests, so they must be set before the next requestTaskData
 * call. A receiver registered in onCreate and unregistered in onDestroy lets a broadcast force the
 * same reload.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.builder.PostFormBuilder;

import java.lang.reflect.Field;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener itself so row taps reach onItemClick, while the adapter's per-row
 * button listeners are wired separately in onCreate.
 */
public class TaskListFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    /**
     * Pull-to-refresh list whose refresh callback calls requestTaskData with refresh true and
     * whose load-more callback calls it with false.
     */
    private XListView lv;
    private String title;
    private TaskCenterAdapter adapter;
    /**
     * Task category sent as the type parameter and passed to the adapter's parser; a click on a
     * reading tab overwrites it, and onItemClick shadows it with the row's own type.
     */
    private int type;
    /**
     * Index of the next page to request, sent as column; starts at 0, rises by one for each
     * non-empty page, and every reload sets it back to 0 before calling requestTaskData.
     */
    private int pageNum;
    /**
     * Made visible only when the adapter holds no rows after a response has been merged.
     */
    private View emptyView;
    /**
     * False until the first onCreateView; guards the initial load so a view recreated on the same
     * instance does not request again.
     */
    private boolean isFirst;
    /**
     * Optional filter taken from the arguments and added to the list request only when non-null.
     */
    private String itemIds;

    private EditText searchET;
    /**
     * Trimmed text captured when a search starts; a null or empty value is sent as an empty title.
     */
    private String searchTitle;// 搜索标题
    /**
     * Label for the current recvTaskGC operation, set before its request and read back by that
     * request's toast messages.
     */
    private String msg;
    /**
     * Any broadcast with the refresh-list action reloads page 0 with the loading image; the
     * intent's extras are not read.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            pageNum = 0;
            requestTaskData(true, true);
        }
    };
    /**
     * Number of reading tabs parsed from READ_TAB; stays 0 unless type is 11 or 12, and the
     * type-12 startup path in onCreateView tests it.
     */
    private int tabSize = 0;
    /**
     * Arrays parallel to the tabs: types holds each tab's category string, parsed to an int when
     * that tab is clicked, and documentTitles holds its label.
     */
    private String[] types = null, documentTitles = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Without arguments, title stays null, type stays 0 and itemIds stays null.
        if (getArguments() != null) {
            this.title = getArguments().getString("title");
            this.type = getArguments().getInt("type");
            this.itemIds = getArguments().getString("itemIds", null);
        }

        // The adapter and its three button listeners are built once per instance here, so they
        // survive view recreation; each listener reads the row's TaskModel from the clicked view's
        // tag.
        adapter = new TaskCenterAdapter(getActivity());
        adapter.setHideIcon(true);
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
                // Take-back acts only when isInvalid is not "0". Type 0 rows first ask for a
                // reason and use the reason-based endpoint; other types use the forced endpoint
                // when isForceBack is "1", otherwise the plain one.
                if (!"0".equals(todoObj.getIsInvalid())) {
                    if (todoObj.getType() == 0) {
                        showGetBackDialog(todoObj);
                    } else {
                        if ("1".equals(todoObj.getIsForceBack())) {
                            toForceBack(todoObj);
                        } else {
                            toGetBack(todoObj);
                        }
                    }
                }
            }
        });
        adapter.setStatusListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                TaskModel model = (TaskModel) view.getTag();
                if (model != null) {
                    // Types 8 and 2 go to recvTask, 9 and 10 to the item chooser, and 13 to the
                    // three-way operation menu when status is "0" or the chooser otherwise; any
                    // other type ignores the click.
                    if (8 == model.getType() || 2 == model.getType()) {
                        recvTask(model);
                    } else if (9 == model.getType() || 10 == model.getType()) {
                        showMore(model);
                    } else if (model.getType() == 13) {
                        if ("0".equals(model.getStatus())) {
                            showOperate(model);
                        } else {
                            showMore(model);
                        }
                    }
                }
            }
        });
        // Paired with unregisterReceiver in onDestroy; both calls go through getActivity, so the
        // receiver is tied to the hosting activity.
        IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, filter);
    }

    /**
     * Posts one page request. showLoadFlag only decides whether the loading image appears; refersh
     * chooses between addAll and addmore in parseTaskData and which list indicator loadFinish
     * stops. Example: pageNum 0 and a 10-row reply sends column=0, moves pageNum to 1 and turns
     * load-more on; the next load-more sends column=1, and a 4-row reply moves pageNum to 2 and
     * turns load-more off.
     */
    private void requestTaskData(boolean showLoadFlag, final boolean refersh) {
        String url = ApiUtil.getInstance().getMainTodoList();
        if (showLoadFlag) {
            showLoadImg();
        }

        try {
            Map<String, String> param = new HashMap<String, String>();
            param.put("column", String.valueOf(pageNum));
            param.put("type", String.valueOf(type));
            // The title goes out only when IS_SHOW_SERCH is 0, the same setting that keeps the
            // search bar visible in onCreateView; with 1 the bar is hidden and no title is sent.
            if (Constant.getValue("IS_SHOW_SERCH", 0) == 0) {
                param.put("title", TextUtils.isEmpty(searchTitle) ? "" : searchTitle);
            }
            // Page size 10 must match the length test in onSuccess, which treats a full page as a
            // sign that more rows may follow.
            param.put("pagesize", String.valueOf(10));
            param.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            if (itemIds != null) {
                param.put("itemIds", itemIds);
            }
            // For an app whose name contains the given text, isAll=1 is added to every list
            // request.
            if (Constant.APP().contains("高港")) {
                param.put("isAll", "1");
            }
            getHttpClient();
            OkHttpUtils.post().url(url).params(param).build()
                    .execute(new MyJsonHttpResponseHandler() {

                        @Override
                        public void onSuccess(JSONArray jsonArray) {
                            super.onSuccess(jsonArray);
                            // The loader is hidden before parsing, so a parse error still leaves
                            // it hidden.
                            dismissLoadImg();
                            try {
                                parseTaskData(jsonArray, refersh);
                                // A page shorter than 10, including an empty one, turns load-more
                                // off; exactly 10 turns it on, and if nothing follows, the next
                                // load returns empty and turns it off again.
                                if (jsonArray.length() == 10) {
                                    lv.setPullLoadEnable(true);
                                } else {
                                    lv.setPullLoadEnable(false);
                                }
                            } catch (Exception e) {
                                // A parse failure still stops the refresh or load-more indicator,
                                // while the load-more setting stays as it was.
                                loadFinish(refersh);
                                showToast(R.string.oa_server_err);
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                            loadFinish(refersh);
                            dismissLoadImg();
                            showToast(R.string.oa_server_err);
                        }
                    });
        } catch (Exception e1) {
            // An exception while building the parameters or starting the call hides the loader and
            // shows the server error toast.
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }
    }

    /**
     * Parses rows with the current type, then updates pageNum: on refresh an empty page resets it
     * to 0 and a non-empty one increments it; on load-more only a non-empty page increments it, so
     * an empty load-more asks for the same index next time. Exceptions from the adapter's parser
     * propagate to the onSuccess handler in requestTaskData.
     */
    private void parseTaskData(JSONArray result, boolean refershFlag) throws Exception {
        List<TaskModel> datalist = adapter.parseTaskData(result, type);
        if (refershFlag) {
            lv.removeAnimation();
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
        // Whether the empty view shows is decided from the adapter's total count after the merge,
        // not from this page alone.
        adapter.notifyDataSetChanged();
        loadFinish(refershFlag);
        if (adapter.getCount() == 0) {
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The home action hides the soft keyboard from the search field before finishing the
        // activity; searchET is assigned later in this method, before any click can arrive.
        setHomeAction(new ActionBar.Action() {

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
                getActivity().finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                // Removes literal backslash-n two-character sequences carried in the title
                // argument.
                return title.replace("\\n","");
            }
        });

        // Only category 15 gets a search icon, which opens TaskSearchFragment in a new activity
        // with the category and the same list URL.
        if (type == 15) {
            addRightAction(new ActionBar.Action() {

                @Override
                public int getDrawable() {
                    return R.drawable.oa_icon_search;
                }

                @Override
                public void performAction(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", type);
                    String url = ApiUtil.getInstance().getMainTodoList();
                    bundle.putString("loadUrl", url);
                    FragmentUtil.navigateToInNewActivity(getActivity(), TaskSearchFragment.class, bundle);
                }

                @Override
                public String getTitle() {
                    return null;
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }

        View baseView = inflater.inflate(R.layout.oa_task_listview, container, false);
        emptyView = baseView.findViewById(R.id.text);
        CustomSegment segment = (CustomSegment) baseView.findViewById(R.id.main);
        try {
            // Types 11 and 12 show a tab segment built from the READ_TAB setting; any failure
            // while reading it is printed and the rest of the view is still built.
            if (type == 11 || type == 12) {
                segment.setVisibility(View.VISIBLE);
                try {
                    // getValue without a default returns the raw READ_TAB text, parsed as a JSON
                    // array whose length sizes all three tab arrays. Example: two entries give
                    // tabSize 2, and clicking the second tab sets type from types[1].
                    JSONArray array = new JSONArray(Constant.getValue("READ_TAB"));
                    tabSize = array.length();
                    documentTitles = new String[tabSize];
                    types = new String[tabSize];
                    int[] documentIconUrl = new int[tabSize];
                    for (int i = 0; i < tabSize; i++) {
                        JSONObject obj = array.getJSONObject(i);
                        // READ_TAB is a JSON array of objects with "title", "icon" and "type".
                        // title and icon are field names in cn.com.quarelor.spbook.R$string and
                        // R$drawable, looked up by reflection. The argument to getInt is ignored
                        // because these are static fields.
                        Field field = Class.forName("cn.com.quarelor.spbook.R$string").getField(obj.getString("title"));
                        documentTitles[i] = getString(field.getInt(field));

                        field = Class.forName("cn.com.quarelor.spbook.R$drawable").getField(obj.getString("icon"));
                        documentIconUrl[i] = field.getInt(field);

                        types[i] = obj.getString("type");
                    }

                    // Tab count must be set on the segment before its titles and icons are passed
                    // in.
                    segment.initTabItems(tabSize);
                    segment.initData(documentTitles, documentIconUrl);
                    segment.setDelegateListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The clicked tab's tag is its index into types; the new category
                            // replaces type for all later requests, including refresh and
                            // load-more, and the list restarts at page 0.
                            int index = (Integer) v.getTag();
                            pageNum = 0;
                            type = Integer.parseInt(types[index]);
                            requestTaskData(true, true);
                        }
                    });
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A setting of 1 hides the whole search row and, in requestTaskData, stops the title
        // parameter being sent.
        if (Constant.getValue("IS_SHOW_SERCH", 0) == 1) {
            baseView.findViewById(R.id.search).setVisibility(View.GONE);
        }
        searchET = (EditText) baseView.findViewById(R.id.search_bar);
        // Handles the keyboard's search action and the Enter key; both searching branches below
        // repeat the steps of the go button.
        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // Enter raises both a down and an up event, and only the up event searches, so
                    // one press runs one search. The down event is still reported as handled.
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        pageNum = 0;
                        showLoadImg();
                        searchTitle = searchET.getText().toString().trim();
                        lv.setPullLoadEnable(false);
                        requestTaskData(true, true);
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                        pageNum = 0;
                        showLoadImg();
                        searchTitle = searchET.getText().toString().trim();
                        lv.setPullLoadEnable(false);
                        requestTaskData(true, true);
                    }

                    handled = true;
                }
                // 如果return true,事件被消耗
                return handled;
            }
        });

        // Every search start resets to page 0, stores the trimmed text, turns load-more off until
        // the response shows a full page, and refreshes with the loading image.
        baseView.findViewById(R.id.search_go_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                pageNum = 0;
                showLoadImg();
                searchTitle = searchET.getText().toString().trim();
                lv.setPullLoadEnable(false);
                requestTaskData(true, true);
            }
        });

        initLoadImg((TextView) baseView.findViewById(R.id.load));

        lv = (XListView) baseView.findViewById(android.R.id.list);

        lv.setTransitionEffect(0);
        // Load-more stays off until a response returns a full page of 10 rows.
        lv.setPullLoadEnable(false);
        // Pull-down refresh restarts at page 0 without the loading image; load-more keeps pageNum
        // so the next page is appended.
        lv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                pageNum = 0;
                requestTaskData(false, true);
            }

            @Override
            public void onLoadMore() {
                requestTaskData(false, false);
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);

        // On first creation, type 12 with parsed tabs selects tab index 1 through the segment
        // instead of calling requestTaskData here, and every other case loads page 0 directly. A
        // recreated view only hides the loading image, leaving the adapter's rows in place.
        if (!isFirst) {
            isFirst = true;
            if (tabSize > 0 && type == 12) {
                segment.chooseTabIndex(1);
            } else {
                requestTaskData(true, true);
            }
        } else {
            dismissLoadImg();
        }

        return baseView;
    }

    /**
     * Stops whichever indicator started the request: the header on refresh, also stamping the
     * refresh time, or the footer on load-more.
     */
    private void loadFinish(boolean upFlag) {
        if (upFlag) {
            lv.stopRefresh();
            lv.setRefreshTime(Utils.getTime());
        } else {
            lv.stopLoadMore();
        }

    }

    /**
     * Routes a tapped row by its own type: -1 opens BqFragment with the row's comment JSON, 16
     * opens a web page at its pdf path, and types 0, 1, 3 or 4 whose isInvalid is "0" ask to
     * confirm deletion. All other rows open the mail detail when messageId is set, or are handed
     * to WordTool.callHand.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        final TaskModel model = (TaskModel) parent.getItemAtPosition(position);
        if (model != null) {
            int type = model.getType();
            if (-1 == model.getType()) {
                Bundle bundle = new Bundle();
                bundle.putString("sub", model.getCommentJson());
                FragmentUtil.navigateToInNewActivity(getActivity(), BqFragment.class, bundle);
            } else if (16 == type) {
                Intent intent = new Intent(getContext(), WebActivity.class);
                intent.putExtra("title", "详情");
                intent.putExtra("urladdress", model.getPdfPath());
                getActivity().startActivity(intent);
            } else if ((0 == type || 1 == type || 3 == type || 4 == type) && "0".equals(model.getIsInvalid())) {
                // The negative button has no listener, so cancelling only closes the dialog;
                // confirming calls delPost.
                new TwDialogBuilder(getActivity()).setTitle(R.string.oa_attention).setMessage("该文件已作废，是否确定删除?")
                        .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                delPost(model);
                            }
                        }).setNegativeButton(R.string.oa_cancel, null).create().show();
            } else {
                if (!TextUtils.isEmpty(model.getMessageId())) {
                    int drawable = R.drawable.oa_mail_icon_rec;
                    // Mail rows use the sent icon when message_type is "1" and the received icon
                    // otherwise.
                    if (model.getMessage_type().equals("1")) {
                        drawable = R.drawable.oa_mail_icon_sent;
                    }

                    Bundle bundle = new Bundle();
                    bundle.putInt("drawable", drawable);
                    MailItem mailItem = new MailItem();
                    mailItem.title = model.getTitle();
                    // The mail date falls back to the row's time when sendTime is empty.
                    if (!TextUtils.isEmpty(model.getSendTime())) {
                        mailItem.date = model.getSendTime();
                    } else {
                        mailItem.date = model.getTime();
                    }
                    mailItem.messageId = model.getMessageId();
                    mailItem.otherName = model.getPostName();
                    bundle.putInt("drawable", drawable);
                    bundle.putSerializable("model", mailItem);
                    bundle.putBoolean("refersh", true);
                    FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, bundle);
                } else if ("2".equals(model.getMessage_type())) {
                    WordTool.callHand(getActivity(), "", model, true);
                } else {
                    WordTool.callHand(getActivity(), "", model, model.getType() == 0 ? false : true);
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches registerReceiver in onCreate, so the receiver lives as long as the fragment
        // rather than its view.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * 回退（收回）
     */
    private void toGetBack(TaskModel model) {
        // An empty step index means no request is sent. The URL template gets instance id, step
        // index, user id and status, plus the process id for an app whose name contains the given
        // text, filled by String.format in that order.
        if (TextUtils.isEmpty(model.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
        } else {
            showLoadImg();
            String url = null;
            if (Constant.APP().contains("市府办oa")) {
                url = String.format(ApiUtil.getInstance().ZFB_RECYCLE_TASK_URL(), model.getInstanceId(),
                        model.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), model.getStatus(),model.getProcessId());
            } else {
                url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(),
                        model.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), model.getStatus());
            }

            getHttpClient();
            OkHttpUtils.get().url(url).build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            try {
                                dismissLoadImg();
                                // The body is tested for "yes" before "no", so a body containing
                                // both counts as success, and one with neither only hides the
                                // loader. Success clears the rows, redraws, then reloads page 0
                                // without the loading image.
                                if (s.contains("yes")) {
                                    Utils.showToast("收回成功", getActivity());
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                    pageNum = 0;
                                    requestTaskData(false, true);
                                } else if (s.contains("no")) {
                                    Utils.showToast("无法收回", getActivity());
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            // Failure prints the error, shows a toast and hides the loader;
                            // exceptions from the toast, such as a detached fragment, are only
                            // printed.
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
     * Collects a reason in a SignEditWindow without its drag button; cancel does nothing, and the
     * confirmed text goes to toGetBackGC while the callback's int argument is not used.
     */
    private void showGetBackDialog(final TaskModel model) {
        SignEditWindow ew = new SignEditWindow(getActivity(), "", null, false, false);
        ew.hideDragBtn();
        ew.create(new SignEditWindow.SignCallBack() {

            @Override
            public void cancel() {

            }

            @Override
            public void callBack(String text, int type) {
                toGetBackGC(model, text);
            }
        }).show();
    }

    /**
     * 回退（收回）
     */
    private void toGetBackGC(TaskModel model, String backReason) {
        // Sends processId and the trimmed reason as a JSON body; a JSONException is only printed
        // and the request still goes out with the fields set so far. Success is a body containing
        // "success", tested before "fail"; a body with neither only hides the loader.
        showLoadImg();

        JSONObject requestData = new JSONObject();
        try {
            requestData.put("processId", model.getProcessId());
            requestData.put("sendbackReason", backReason.trim());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().RECYCLE_TASK_URL_GC()).content(requestData.toString()).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            dismissLoadImg();
                            if (s.contains("success")) {
                                Utils.showToast("退回成功", getActivity());
                                // Rows are cleared before the reload, so the list stays empty
                                // until the new first page arrives.
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                pageNum = 0;
                                requestTaskData(false, true);
                            } else if (s.contains("fail")) {
                                Utils.showToast("无法退回", getActivity());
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
     * 强制收回
     *
     * @param model
     */
    private void toForceBack(TaskModel model) {
        // Uses the row's now-process id, not its process id, together with the user id; the yes/no
        // handling and reload match toGetBack.
        showLoadImg();
        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(), MyOAApp
                .getInstance().getAccount().getUserId());

        getHttpClient();
        OkHttpUtils.get().url(url).build()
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
                                requestTaskData(false, true);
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
     * Chooses the endpoint by the model's current favourite state and sends instanceId, workFlowId
     * and userId as JSON. Cancelling succeeds only on a body of exactly "1" and adding only on
     * exactly "2". Success flips the model's flag and redraws without reloading; no loader is
     * shown, and network failures or exceptions produce no message.
     */
    private void favAction(final TaskModel model) {
        try {
            JSONObject requestData = new JSONObject();
            requestData.put("instanceId", model.getInstanceId());
            requestData.put("workFlowId", model.getWorkFlowId());
            requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            if (model.isFav()) {
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav()).content(requestData.toString()).build()
                        .execute(new MyAsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    if ("1".equals(s)) {
                                        Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
                                        model.setIsFav(false);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                            }
                        });

            } else {
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().toFav()).content(requestData.toString()).build()
                        .execute(new MyAsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String s) {
                                try {
                                    if ("2".equals(s)) {
                                        Utils.showToast(getString(R.string.oa_faved), getActivity());
                                        model.setIsFav(true);
                                        adapter.notifyDataSetChanged();
                                    } else {
                                        Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
                                    }
                                } catch (Exception e) {
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                            }
                        });

            }
        } catch (Exception e1) {
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
    }

    /**
     * Builds a chooser from the model's item list using each item's vc_sxmc as its label; a null
     * or empty list, or any item missing the expected keys, ends the method with nothing shown.
     * The dialog index equals the item list index, so which picks the JSON item whose id is sent.
     */
    private void showMore(final TaskModel model) {
        try {
            if (model.getItemList() == null || model.getItemList().length() == 0) {
                return;
            }
            String[] names = new String[model.getItemList().length()];
            int[] types = new int[model.getItemList().length()];
            for (int i = 0; i < names.length; i++) {
                JSONObject item = model.getItemList().getJSONObject(i);
                names[i] = item.getString("vc_sxmc");
                types[i] = item.getInt("vc_xxlx");
            }
            // With FORWARD_MODE 1 a single item goes straight to recvAndToDo and several items get
            // a chooser; otherwise the chooser always appears and leads to recvToDo.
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
        } catch (Exception e1) {
        }
    }

    /**
     * Posts the row id, chosen item id and user id as JSON. Any body other than exactly "noNode"
     * counts as success: it reloads page 0 and then parses the body as a JSON object for
     * WordTool.callHand, so a non-JSON success body still reloads but opens nothing.
     */
    private void recvAndToDo(TaskModel model, String itemId) {
        showLoadImg();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("itemId", itemId);
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            OkHttpUtils.getInstance();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_URL_GC()).content(obj.toString()).build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            // Callbacks that arrive after the fragment has left its activity skip
                            // all UI work.
                            if (getActivity() != null) {
                                try {
                                    dismissLoadImg();
                                    if (!"noNode".equals(s)) {
                                        Utils.showToast("收取办理成功!", getActivity());
                                        pageNum = 0;
                                        requestTaskData(true, true);
                                        WordTool.callHand(getActivity(), new JSONObject(s));
                                    } else {
                                        Utils.showToast("收取办理失败!", getActivity());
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
        } catch (JSONException e1) {
            dismissLoadImg();
            Utils.showToast("转待办失败，请重试!", getActivity());
        }
    }

    /**
     * Type 13 goes to the JSON endpoint in recvToDoGC. Other types post a form with docguid set to
     * the row's uid, or its process id when uid is null; success is any body not containing
     * "fail", followed by a reload and callHand with the body parsed as JSON.
     */
    private void recvToDo(TaskModel model, String itemId) {
        if (13 == model.getType()) {
            recvToDoGC(model, itemId);
        } else {
            showLoadImg();
            Map<String, String> params = new HashMap<String, String>();
            params.put("docguid", model.getUid() == null ? model.getProcessId() : model.getUid());
            params.put("itemId", itemId);
            params.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            getHttpClient();
            OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL()).params(params).build()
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
                                        requestTaskData(true, true);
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
     * Sends the row's own itemId together with the chosen item as itemId2, plus id, userId and
     * processId; the exact "noNode" rule, reload and callHand follow recvAndToDo.
     */
    private void recvToDoGC(TaskModel model, String itemId) {
        showLoadImg();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            obj.put("processId", model.getProcessId());
            obj.put("itemId", model.getItemId());
            obj.put("itemId2", itemId);

            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_HANDLE_URL()).content(obj.toString()).build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                try {
                                    dismissLoadImg();
                                    if (!"noNode".equals(s)) {
                                        Utils.showToast("收取办理成功!", getActivity());
                                        pageNum = 0;
                                        requestTaskData(true, true);
                                        WordTool.callHand(getActivity(), new JSONObject(s));
                                    } else {
                                        Utils.showToast("收取办理失败!", getActivity());
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dismissLoadImg();
                            Utils.showToast("收取办理失败，请重试!", getActivity());
                        }
                    });
        } catch (JSONException e1) {
            dismissLoadImg();
            Utils.showToast("收取办理失败，请重试!", getActivity());
        }
    }

    /**
     * 收取任务
     *
     * @param model
     */
    private void recvTask(final TaskModel model) {
        // Type 2 opens the operation menu (status "0") or the chooser when RECV_MORE is 1, and
        // otherwise receives directly through recvTaskGC with an empty status. Other types, type 8
        // from the status button, post recId as the process id and succeed on a body containing
        // "success".
        if (2 == model.getType()) {
            if (Constant.getValue("RECV_MORE", 0) == 1) {
                if ("0".equals(model.getStatus())) {
                    showOperate(model);
                } else {
                    showMore(model);
                }
            } else {
                recvTaskGC(model, "");
            }
        } else {
            showLoadImg();
            Map<String, String> params = new HashMap<String, String>();
            params.put("recId", model.getProcessId());
            params.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            getHttpClient();

            OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL()).params(params).build()
                    .execute(new MyAsyncHttpResponseHandler() {

                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                if (s.contains("success")) {
                                    Utils.showToast("收取成功!", getActivity());
                                    pageNum = 0;
                                    requestTaskData(true, true);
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
     * 收取任务
     *
     * @param model
     * @param status
     */
    private void recvTaskGC(final TaskModel model, String status) {
        // Wraps one object in a JSON array. The status picks msg: "4" and "1" each have their own
        // label, and any other value, including the empty string from recvTask, keeps the default.
        // Success needs the parsed body's success field to equal "yes"; a non-JSON body or missing
        // field counts as failure.
        showLoadImg();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("processId", model.getProcessId());
            obj.put("itemId", model.getItemId());
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            obj.put("status", status);

            JSONArray array = new JSONArray();
            array.put(obj);

            msg = "收取";
            if ("4".equals(status)) {
                msg = "拒收";
            } else if ("1".equals(status)) {
                msg = "仅收取";
            }

            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC()).content(array.toString()).build().execute(new MyAsyncHttpResponseHandler() {

                @Override
                public void onSuccess(String s) {
                    if (getActivity() != null) {
                        dismissLoadImg();
                        try {
                            if ("yes".equals(new JSONObject(s).getString("success"))) {
                                Utils.showToast(msg + "成功!", getActivity());
                                pageNum = 0;
                                requestTaskData(true, true);
                            } else {
                                Utils.showToast(msg + "失败!", getActivity());
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Utils.showToast(msg + "失败!", getActivity());
                        }
                    }
                }

                @Override
                public void onFailure(Throwable throwable) {
                    if (getActivity() != null) {
                        dismissLoadImg();
                        Utils.showToast(msg + "失败，请重试!", getActivity());
                    }
                }
            });
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Menu positions 0, 1 and 2 map to the item chooser, recvTaskGC with status "1", and
     * recvTaskGC with status "4"; dismissing the menu sends nothing.
     */
    private void showOperate(final TaskModel model) {
        String[] names = new String[]{"收取办理", "仅收取", "拒收"};
        new TwDialogBuilder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        showMore(model);
                        break;
                    case 1:
                        recvTaskGC(model, "1");
                        break;
                    case 2:
                        recvTaskGC(model, "4");
                        break;
                }
            }
        }).create().show();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Deletes a voided row by posting its instance id as ids and the user id as userid, in a JSON
     * object built from the map; a body containing "success" reloads page 0 with the loading image
     * before showing the toast.
     */
    private void delPost(final TaskModel model) {
        showLoadImg();
        Map<String, String> param = new HashMap<String, String>();
        param.put("ids", model.getInstanceId());
        param.put("userid", MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.postString().url(Constant.WORKFLOW_URL() + "table_delectChecked.do").content(new JSONObject(param).toString()).build().execute(new MyAsyncHttpResponseHandler() {

            @Override
            public void onSuccess(String s) {
                if (getActivity() != null) {
                    dismissLoadImg();
                    if (s.contains("success")) {
                        pageNum = 0;
                        requestTaskData(true, true);
                        Utils.showToast("提交成功!", getActivity());
                    } else {
                        Utils.showToast("提交失败!", getActivity());
                    }
                }
            }

            @Override
            public void onFailure(Throwable throwable) {
                if (getActivity() != null) {
                    dismissLoadImg();
                    Utils.showToast("提交失败，请重试!", getActivity());
                }
            }
        });
    }

}
