/*
 * Searches tasks by title and shows the results page by page in a pull-to-refresh list, with
 * per-row buttons that act on a task on the server. onCreate reads the search scope from the
 * fragment arguments and builds the adapter and its row-button listeners; onCreateView then places
 * the search field in the action bar, attaches the adapter and wires the keyboard search, refresh
 * and load-more. searchAction posts the query with the page index held in pageNum, and
 * parseTaskData adds the rows and advances pageNum. Each row action (favourite, recall, force
 * back, receive, receive and handle, reject, mark read) sends its own request and, on success,
 * usually sets pageNum back to 0 and reruns the search with the current text. The shared fields
 * pageNum, msg, adapter, lv and searchET link the callbacks together, so onCreate must run before
 * onCreateView and the view must exist before any search starts.
 */
package cn.com.quarelor.oa.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.word.util.LogUtil;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 任务搜索
 */
public class TaskSearchFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Search box obtained from the action bar in onCreateView; its current text is the query for
     * every search, including the reloads started after a row action succeeds.
     */
    private EditText searchET;
    /**
     * Clear button looked up in the hosting activity's layout, not in this fragment's view; it is
     * visible only while the search box holds text.
     */
    private ImageView deleteImg;
    /**
     * Result list; its pull-down refresh and load-more callbacks both end in searchAction.
     */
    private XListView lv;
    private TaskCenterAdapter adapter;
    /**
     * Zero-based page index, sent as the "column" parameter. A new search sets it to 0, and each
     * non-empty page adds 1: a first search that returns 10 rows leaves it at 1, and a load-more
     * that returns 4 rows leaves it at 2.
     */
    private int pageNum;

    private Dialog loadDialog;

    /**
     * Endpoint that every search posts to, read from the arguments.
     */
    private String loadUrl;
    /**
     * Sent as "itemIds" whenever it is not null, so an empty string is still sent, unlike the
     * other optional filters, which are checked with TextUtils.isEmpty.
     */
    private String mItemId = null;
    /**
     * Search category from the arguments; it is sent as the "type" parameter and also decides how
     * the adapter parses and draws rows.
     */
    private int type;

    /**
     * Optional filter sent as "leaderId" when it is non-empty.
     */
    private String chooseId;
    private String zbxxItemId;
    /**
     * When non-empty, replaces the signed-in account's user id in the search request; the row
     * actions always use the account's id.
     */
    private String userId;

    /**
     * Requires an arguments bundle, since getArguments() is dereferenced without a null check;
     * missing string keys fall back to null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        type = getArguments().getInt("type");
        loadUrl = getArguments().getString("loadUrl");
        mItemId = getArguments().getString("itemId", null);
        chooseId = getArguments().getString("chooseId", null);
        zbxxItemId = getArguments().getString("zbxxItemId", null);
        userId = getArguments().getString("userId", null);


        // The adapter is built here, before any view exists, so that onCreateView can attach it
        // and the row listeners can already refer to this fragment's methods.
        adapter = new TaskCenterAdapter(getActivity());
        // Any exception from setting the type is swallowed, and the adapter keeps whatever type it
        // already had.
        try {
            adapter.setCurrentType(type);
        } catch (Exception e) {
        }
        // Each favourite button carries its TaskModel as the view tag; favAction switches the flag
        // in the direction the model's current state calls for.
        adapter.setFavListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskModel model = (TaskModel) v.getTag();
                favAction(model);
            }
        });

        // Recall button: a model whose isForceBack flag is "1" goes to the force-back request
        // keyed by its current process id, and every other model goes to the ordinary recall,
        // which needs a step index.
        adapter.setGetBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //收回
                TaskModel todoObj = (TaskModel) v.getTag();
                if (("1").equals(todoObj.getIsForceBack())) {
                    toForceBack(todoObj);
                } else {
                    toGetBack(todoObj);
                }

            }
        });
        // Status button dispatch by task type. Types 8, 2 and 20 either open the item chooser
        // (FORWARD_MODE 1) or are received directly. Types 9, 10 and 21 always open the chooser.
        // Type 13 opens the three-option menu while its status is "0" and the chooser otherwise.
        // Type 11 is marked as read. Any other type, or a missing tag, does nothing.
        adapter.setStatusListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                TaskModel model = (TaskModel) view.getTag();
                if (model != null) {
                    if (8 == model.getType() || 2 == model.getType() || 20 == model.getType()) {
                        if (Constant.getValue("FORWARD_MODE", 0) == 1) {
                            showMore(model);
                        } else {
                            recvTask(model);
                        }
                    } else if (9 == model.getType() || 10 == model.getType() || 21 == model.getType()) {
                        showMore(model);
                    } else if (model.getType() == 13) {
                        if ("0".equals(model.getStatus())) {
                            showOperate(model);
                        } else {
                            showMore(model);
                        }
                    } else if (model.getType() == 11) {
                        operateRead(model);
                    }
                }
            }
        });
    }

    /**
     * Action label set by the status-based recvTaskGC and read later by that request's callbacks.
     * Because it is a single field, those callbacks show whatever label the most recent call set.
     */
    private String msg;

    /**
     * 收回
     *
     * @param model
     */
    private void toGetBack(TaskModel model) {

        // A model with no step index is not sent; only a toast is shown.
        if (TextUtils.isEmpty(model.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
        } else {
            showLoadImg();
            //提交
            String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(), model.getInstanceId(), model.getStepIndex(), MyOAApp.getInstance().getAccount().getUserId(), model.getStatus());
            getHttpClient();
            OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    try {
                        dismissLoadImg();
                        // The reply is checked by substring, and "yes" is tested first, so a body
                        // containing both words counts as success. A body containing neither shows
                        // no toast and only hides the loader.
                        if (s.contains("yes")) {
                            Utils.showToast("收回成功", getActivity());
                            // The list is emptied and the page index reset, so the search that
                            // follows reloads page 0 with the current search text.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            pageNum = 0;
                            searchAction(searchET.getText().toString(), true);
                        } else if (s.contains("no")) {
                            Utils.showToast("无法收回", getActivity());
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    try {
                        error.printStackTrace();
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
     * 拿回
     *
     * @param model
     */
    private void toForceBack(TaskModel model) {
        // Same flow as toGetBack, but the request is built from the model's current process id and
        // the account user id, and no step index is required.
        showLoadImg();
        //提交
        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(), model.getNowProcessId(), MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String s) {
                try {
                    dismissLoadImg();
                    // Same substring test as the ordinary recall: "yes" means success and triggers
                    // a reload from page 0; "no" only shows a toast.
                    if (s.contains("yes")) {
                        Utils.showToast("拿回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        searchAction(searchET.getText().toString(), true);
                    } else if (s.contains("no")) {
                        Utils.showToast("无法拿回", getActivity());
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error) {
                try {
                    error.printStackTrace();
                    Utils.showToast("请求服务器失败", getActivity());
                    dismissLoadImg();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * Sends instanceId, workFlowId and the account user id as a JSON string body. The model's
     * current favourite flag picks the endpoint: cancel when it is already a favourite, add
     * otherwise.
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
                        .build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        // Returns early once the fragment is detached, so no toast or adapter
                        // update happens without an activity.
                        if (getActivity() == null) return;
                        // Cancelling succeeds only when the body is exactly "1". The model flag is
                        // then cleared in place, and notifyDataSetChanged redraws the row.
                        if ("1".equals(result)) {
                            Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
                            model.setIsFav(false);
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
                        }
                    }
                    // Failure only goes to the base handler; no toast is shown and the favourite
                    // flag stays as it was.
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
            } else {
                getHttpClient();
                OkHttpUtils.postString()
                        .url(ApiUtil.getInstance().toFav())
                        .content(requestData.toString())
                        .build().execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String result) {
                        if (getActivity() == null) return;
                        // Adding succeeds only when the body is exactly "2". Any other reply,
                        // including "1", counts as a failure.
                        if ("2".equals(result)) {
                            Utils.showToast(getString(R.string.oa_faved), getActivity());
                            model.setIsFav(true);
                            adapter.notifyDataSetChanged();
                        } else {
                            Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
                        }
                    }
                    @Override
                    public void onFailure(Throwable error) {
                        super.onFailure(error);
                    }
                });
            }
        } catch (Exception e) {
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Places the search field and a back action in the action bar; the back action closes this
        // screen through finish().
        searchET = setSearchAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitle() {
                return getString(R.string.oa_search_hint);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });

        // Looked up through the activity, so the hosting layout must contain this view. Clearing
        // empties the text and the list but leaves pageNum as it is; the next keyboard search
        // resets it.
        deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
        deleteImg.setVisibility(View.GONE);
        deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                searchET.setText("");
                adapter.clear();
                adapter.notifyDataSetChanged();
            }
        });

        View view = inflater.inflate(R.layout.oa_search_listview, container,
                false);

        // The layout's own search bar is hidden because the search field lives in the action bar.
        View searchbar=view.findViewById(R.id.search_bar);
        searchbar.setVisibility(View.GONE);

        lv = (XListView) view.findViewById(android.R.id.list);
        lv.setOnItemClickListener(this);
        // Pull-down sets the page index to 0 and reloads. Load-more sends the current pageNum with
        // refresh false, so the rows returned are appended.
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                pageNum = 0;
                searchAction(searchET.getText().toString(), true);
            }

            @Override
            public void onLoadMore() {
                searchAction(searchET.getText().toString(), false);
            }
        });
        // Load-more stays off until a search returns a full page of 10 rows.
        lv.setPullLoadEnable(false);
        lv.setAdapter(adapter);

        // The list's transition effect is set to 0 when the configured app name contains a
        // particular text. The configured value must not be null here.
        if (Constant.getValue("APP_NAME").contains("高淳")) {
            lv.setTransitionEffect(0);
        }

        // The "load" text view serves as the loading indicator; it is hidden until a request
        // starts.
        initLoadImg((TextView) view.findViewById(R.id.load));
        dismissLoadImg();

        searchET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear button whenever the box has text and hides it when empty, after
                // every edit.
                if (!TextUtils.isEmpty(searchET.getText())) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    deleteImg.setVisibility(View.GONE);
                }
            }
        });

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                // Fires on the keyboard's search action or on a hardware Enter key.
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // A hardware Enter sends both a key-down and a key-up event; searching only on
                    // ACTION_UP makes one key press start exactly one search.
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {

                        pageNum = 0;
                        lv.setPullLoadEnable(false);
                        showLoadImg();
                        searchAction(searchET.getText().toString(), true);
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH
                            && event == null) {

                        pageNum = 0;
                        lv.setPullLoadEnable(false);
                        showLoadImg();
                        searchAction(searchET.getText().toString(), true);
                    }

                    // The event is consumed even for the Enter key-down that starts no search, so
                    // the field does not run its default Enter handling.
                    handled = true;
                }

                return handled;
            }
        });

        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position,
                            long id) {

        // A null item is ignored.
        TaskModel model = (TaskModel) parent.getItemAtPosition(position);
        if (model != null) {
            int type = model.getType();


            // Under this configured app text, types 0, 1, 3, 8 and 9 open the document through
            // callHand, with type 8 treated as 0. The last flag is true when message_type is "2",
            // and otherwise true for every type except 0: type 8 with message_type "1" gives
            // false, and type 3 gives true.
            if (Constant.APP().contains("开发区")) {
                if (type == 0 || type == 1 || type == 3 || type == 8 || type == 9) {
                    if (type == 8) {
                        type = 0;
                    }

                    if ("2".equals(model.getMessage_type())) {
                        WordTool.callHand(getActivity(), "", model, true);
                    } else {
                        WordTool.callHand(getActivity(), "", model, type != 0);
                    }

                } else if (type != -1 && !TextUtils.isEmpty(model.getPdfPath())) {
                    Bundle b = new Bundle();
                    b.putInt("mode", 4);
                    b.putString("pdfpath", model.getPdfPath());
                    b.putString("title", model.getTitle());
                    b.putString("id", model.getId());
                    WordTool.switchToWordPad(getActivity(), b);
                }

            } else {
                //邮件
                if (!TextUtils.isEmpty(model.getMessageId())) {
                    int currentItem = R.drawable.oa_mail_icon_rec;
                    // message_type must be non-null here, since equals is called on it; "1" picks
                    // the sent icon and any other value the received icon.
                    if (model.getMessage_type().equals("1")) {
                        currentItem = R.drawable.oa_mail_icon_sent;
                    }


                    Bundle bundle = new Bundle();
                    bundle.putInt("drawable", currentItem);

                    MailItem mailItem = new MailItem();
                    mailItem.title = model.getTitle();

                    // The mail date uses the send time and falls back to the generic time field
                    // when the send time is empty.
                    if (!TextUtils.isEmpty(model.getSendTime())) {
                        mailItem.date = model.getSendTime();
                    } else {
                        mailItem.date = model.getTime();
                    }
                    mailItem.messageId = model.getMessageId();
                    mailItem.otherName = model.getPostName();
                    bundle.putSerializable("model", mailItem);
                    bundle.putBoolean("refersh", true);
                    bundle.putInt("drawable", currentItem);
                    FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, bundle);
                    // After the mail screen is opened, a REFRESH_LISTVIEW broadcast goes out so
                    // that listening lists can reload.
                    Intent broadcast = new Intent("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
                    getActivity().sendBroadcast(broadcast);


                } else {
                    WordTool.callHand(getActivity(), "", model, model.getType() != 0);
                }
            }
        }
    }

    /**
     * Hides the keyboard, then posts form parameters to loadUrl. The parameters are the page index
     * as "column", the type, a page size of 10, a user id (the argument, or else the account's),
     * the optional filters, and the text as "title". The refresh flag passes through to parsing,
     * so a refresh and a load-more handle rows differently.
     */
    private void searchAction(String msg, final boolean refersh) {
        try {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            Map<String, String> param = new HashMap<String, String>();
            param.put("column", String.valueOf(pageNum));
            param.put("type", String.valueOf(type));
            // The page size here must match the 10 checked in onSuccess; otherwise load-more is
            // enabled or disabled wrongly.
            param.put("pagesize", String.valueOf(10));
            if (!TextUtils.isEmpty(userId)) {
                param.put("userId", userId);
            } else {
                param.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            }

            if (!TextUtils.isEmpty(zbxxItemId)) {
                param.put("zbxxItemId", zbxxItemId);
            }
            if (mItemId != null) {
                param.put("itemIds", mItemId);
            }
            if (!TextUtils.isEmpty(chooseId)) {
                param.put("leaderId", chooseId);
            }
            param.put("title", msg);

            getHttpClient();
            OkHttpUtils.post().url(loadUrl)
                    .params(param).build().execute(new MyJsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONArray jsonArray) {
                    super.onSuccess(jsonArray);
                    dismissLoadImg();
                    try {
                        parseTaskData(jsonArray, refersh, type);

                        // Only a full page of exactly 10 rows enables load-more, since a shorter
                        // page is taken as the last one: 10 rows enables it, 7 rows disables it.
                        if (jsonArray.length() == 10) {
                            lv.setPullLoadEnable(true);
                        } else {
                            lv.setPullLoadEnable(false);
                        }
                    } catch (Exception e) {
                        loadFinish(refersh);
                        showToast(R.string.oa_server_err);
                    }

                }

                @Override
                public void onFailure(Throwable throwable) {
                    super.onFailure(throwable);
                    dismissLoadImg();
                    loadFinish(refersh);
                    lv.setPullLoadEnable(false);
                    showToast(R.string.oa_server_err);
                }

            });
        } catch (Exception e) {
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }
    }

    /**
     * Builds TaskModels field by field instead of through the adapter. Types 5 and 6 take the
     * title and store the sender name in the time field. Types 4 and 2 take the title and store
     * the item name in the time field. Other types get no title. A missing "title" makes getString
     * throw, and the exception reaches the caller.
     */
    private void parseLevelData(JSONArray result, boolean refershFlag, int type) throws Exception {
        JSONObject item;
        TaskModel model;
        List<TaskModel> datalist = new ArrayList<TaskModel>();
        int len = result.length();
        for (int i = 0; i < len; i++) {
            item = result.getJSONObject(i);
            model = new TaskModel();

            if (type == 6 || type == 5) {
                model.setTitle(item.getString("title"));
                model.setTime(item.getString("sendername"));
            } else if (type == 4 || type == 2) {
                model.setTitle(item.getString("title"));
                model.setTime(item.getString("itemName"));
            }

            // Optional keys are copied only when present, so absent keys leave the model's
            // defaults in place.
            if (item.has("pdfpath")) {
                model.setPdfPath(item.getString("pdfpath"));
            }
            if (item.has("pdfpath")) {
                model.setPdfPath(item.getString("pdfpath"));
            }
            if (item.has("itemId")) {
                model.setItemId(item.getString("itemId"));
            }
            if (item.has("receiveType")) {
                model.setReceiveType(item.getString("receiveType"));
            }
            if (item.has("id")) {
                model.setId(item.getString("id"));
            }
            if (item.has("processId")) {
                model.setProcessId(item.getString("processId"));
            }

            // Every row gets the search type rather than a type from the JSON.
            model.setType(type);
            datalist.add(model);
        }

        // Same paging rule as parseTaskData: a refresh sets pageNum to 0 when empty and adds 1
        // otherwise, and a load-more adds 1 only for a non-empty page.
        if (refershFlag) {
            adapter.addAll(datalist);
            if (datalist.isEmpty()) {
                pageNum = 0;
            } else {
                ++pageNum;
            }
        } else {
            adapter.addmore(datalist);
            if (!datalist.isEmpty()) {
                ++pageNum;
            }
        }
        adapter.notifyDataSetChanged();
        loadFinish(refershFlag);
    }

    private void parseTaskData(JSONArray result, boolean refershFlag,
                               int type) throws Exception {
        // Parsing is delegated to the adapter with the search type; any exception goes back to
        // searchAction's error branch.
        List<TaskModel> datalist = adapter.parseTaskData(result, type);
        // A refresh hands the rows to addAll, and a load-more to addmore. Since callers set
        // pageNum to 0 before refreshing, a non-empty refresh leaves it at 1. An empty load-more
        // leaves it unchanged, so the next load-more asks for the same page again.
        if (refershFlag) {
            adapter.addAll(datalist);
            if (datalist.isEmpty()) {
                pageNum = 0;
            } else {
                ++pageNum;
            }
        } else {
            adapter.addmore(datalist);
            if (!datalist.isEmpty()) {
                ++pageNum;
            }
        }
        adapter.notifyDataSetChanged();
        loadFinish(refershFlag);
    }

    /**
     * Only a refresh records a new refresh time; both spinners are stopped in every case,
     * whichever one was running.
     */
    private void loadFinish(boolean upFlag) {
        if (upFlag) {
            lv.setRefreshTime(Utils.getTime());
        }
        lv.stopRefresh();
        lv.stopLoadMore();
    }

    /**
     * 获取选项
     *
     * @param model
     */
    private void showMore(final TaskModel model) {
        // Does nothing when the model has no item list or the list is empty.
        if (model.getItemList() != null) {
            if (model.getItemList().length() == 0) {
                return;
            }
            try {
                // Labels come from "vc_sxmc" and types from "vc_xxlx", in list order, so a dialog
                // index maps straight back to the same item list entry. A missing key throws, the
                // outer catch takes it, and no dialog is shown.
                String[] names = new String[model.getItemList().length()];
                final int[] types = new int[model.getItemList().length()];
                for (int i = 0; i < names.length; i++) {
                    JSONObject item = model.getItemList().getJSONObject(i);
                    names[i] = item.getString("vc_sxmc");
                    types[i] = item.getInt("vc_xxlx");
                }
                // In FORWARD_MODE 1 a single item is received and handled at once, with no dialog;
                // several items open a chooser first. Both paths go to recvAndToDo with the chosen
                // entry's "id".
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
                    // Outside FORWARD_MODE 1 a chooser is always shown, even for one item, and the
                    // choice goes to recvToDo.
                    new TwDialogBuilder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialogInterface, int which) {
                            try {
                                int type = types[which];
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
     * 收取待办
     *
     * @param model
     * @param itemId
     */
    private void recvAndToDo(final TaskModel model, String itemId) {
        // Types 10 and 21 use the JSON-body handling request; every other type posts form fields,
        // including receiveType "1" and the model's status.
        if (10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
        } else {
            showLoadImg();
            //提交
            OkHttpUtils.getInstance();
            OkHttpUtils.post()
                    .url(ApiUtil.getInstance().RECV_AND_TO_DO_URL())
                    .addParams("id", model.getId())
                    .addParams("processId", model.getProcessId())
                    .addParams("receiveType", "1")
                    .addParams("itemId", itemId)
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .addParams("status", model.getStatus()).build().execute(new MyAsyncHttpResponseHandler() {
                @Override
                public void onSuccess(String s) {
                    try {
                        dismissLoadImg();
                        // Any body containing "fail" counts as a failure. Otherwise the list
                        // reloads from page 0, and the body is parsed as JSON to open the
                        // document; a body that is not JSON throws after the reload has started,
                        // and the exception is only printed.
                        if (s.contains("fail")) {
                            LogUtil.showToast("转待办失败!");
                        } else {
                            LogUtil.showToast("转待办成功!");
                            pageNum = 0;
                            showLoadImg();
                            searchAction(searchET.getText().toString(), true);
                            WordTool.callHand(getActivity(), new JSONObject(s));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onFailure(Throwable error) {
                    dismissLoadImg();
                    if (getActivity() != null) {
                        LogUtil.showToast("转待办失败，请重试!");
                    }
                }
            });
        }
    }

    /**
     * 收取待办
     *
     * @param model
     * @param itemId
     */
    private void recvToDo(final TaskModel model, String itemId) {
        // Types 13, 10 and 21 use the JSON-body handling request; every other type posts the
        // document guid from the model's uid together with the chosen item id.
        if (13 == model.getType() || 10 == model.getType() || 21 == model.getType()) {
            recvToDoGC(model, itemId);
        } else {
            showLoadImg();
            //提交
            getHttpClient();
            OkHttpUtils.post()
                    .url(ApiUtil.getInstance().RECV_TO_DO_URL())
                    .addParams("docguid", model.getUid())
                    .addParams("itemId", itemId)
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            // Nothing in the reply is handled once the fragment has no activity,
                            // so the loader is not hidden in that case.
                            if (getActivity() != null) {
                                try {
                                    dismissLoadImg();
                                    // Same reply rule as recvAndToDo: a body containing "fail"
                                    // means failure, and any other body reloads the list and is
                                    // parsed as JSON to open the document.
                                    if (s.contains("fail")) {
                                        Utils.showToast("转待办失败!", getActivity());
                                    } else {
                                        Utils.showToast("转待办成功!", getActivity());
                                        pageNum = 0;
                                        showLoadImg();
                                        searchAction(searchET.getText().toString(), true);
                                        WordTool.callHand(getActivity(), new JSONObject(s));
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            Utils.showToast("转待办失败，请重试!", getActivity());
                        }
                    });
        }
    }

    /**
     * Types 2 and 20 use the JSON-array receive request; other types post the process id as
     * "recId" and count a reply as successful when it contains "success".
     */
    private void recvTask(final TaskModel model) {
        if (2 == model.getType() || 20 == model.getType()) {
            recvTaskGC(model);
        } else {
            showLoadImg();
            getHttpClient();
            OkHttpUtils.post()
                    .url(ApiUtil.getInstance().TASK_RECV_URL())
                    .addParams("recId", model.getProcessId())
                    .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                if (s.contains("success")) {
                                    Utils.showToast("收取成功!", getActivity());
                                    pageNum = 0;
                                    showLoadImg();
                                    searchAction(searchET.getText().toString(), true);
                                } else {
                                    Utils.showToast("收取失败!", getActivity());
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                Utils.showToast("收取失败，请重试!", getActivity());
                            }
                        }
                    });
        }
    }

    /**
     * Three-option menu. Index 0 receives with status "1", index 2 rejects with status "4", and
     * index 1 goes to the item chooser in showMore to receive and handle.
     */
    private void showOperate(final TaskModel model) {
        String[] names = new String[]{"仅收取", "收取办理", "拒收"};
        new TwDialogBuilder(getActivity()).setItems(names, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int which) {
                switch (which) {
                    case 0:
                        recvTaskGC(model, "1");
                        break;
                    case 1:
                        showMore(model);
                        break;
                    case 2:
                        recvTaskGC(model, "4");
                        break;
                }
            }
        }).create().show();
    }

    /**
     * 收取办理
     *
     * @param model
     */
    private void recvToDoGC(final TaskModel model, String itemId) {
        // Sends a JSON body holding the model's own item id as "itemId" and the item chosen by the
        // user as "itemId2".
        showLoadImg();
        try {
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            obj.put("processId", model.getProcessId());
            obj.put("itemId", model.getItemId());
            obj.put("itemId2", itemId);

            getHttpClient();
            OkHttpUtils.postString().
                    url(ApiUtil.getInstance().RECV_TO_DO_HANDLE_URL())
                    .content(obj.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                try {
                                    dismissLoadImg();
                                    // Every reply except exactly "noNode" counts as success: the
                                    // list reloads from page 0, and the body is parsed as JSON to
                                    // open the document through callHand.
                                    if (!"noNode".equals(s)) {
                                        Utils.showToast("收取办理成功!", getActivity());
                                        pageNum = 0;
                                        searchAction(searchET.getText().toString(), true);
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
                        public void onFailure(Throwable error) {
                            dismissLoadImg();
                            Utils.showToast("收取办理失败，请重试!", getActivity());
                        }
                    });
        } catch (JSONException e) {
            dismissLoadImg();
            Utils.showToast("收取办理失败，请重试!", getActivity());
        }

    }

    /**
     * 收取
     *
     * @param model
     */
    private void recvTaskGC(final TaskModel model) {
        // The receive endpoint takes a JSON array; here it holds a single object for this model.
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
            OkHttpUtils.postString().
                    url(ApiUtil.getInstance().TASK_RECV_URL_GC())
                    .content(array.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                try {
                                    // The reply must be a JSON object whose "success" value is
                                    // "yes". A non-JSON body or a missing key raises JSONException
                                    // and is shown as a failure.
                                    JSONObject object = new JSONObject(s);
                                    if ("yes".equals(object.getString("success"))) {
                                        Utils.showToast("收取成功!", getActivity());
                                        pageNum = 0;
                                        searchAction(searchET.getText().toString(), true);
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
                        public void onFailure(Throwable error) {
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
     * 按状态收取（仅收取 / 拒收）
     *
     * @param model
     */
    private void recvTaskGC(final TaskModel model, String status) {
        // Same array request as the single-argument recvTaskGC, with a status added: "4" rejects
        // and "1" receives only.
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
            // The label defaults to the generic receive wording and becomes the reject or
            // receive-only wording for status "4" or "1"; the callbacks append the success or
            // failure text to it.
            msg = "收取";
            if ("4".equals(status)) {
                msg = "拒收";
            } else if ("1".equals(status)) {
                msg = "仅收取";
            }
            getHttpClient();
            OkHttpUtils.postString().
                    url(ApiUtil.getInstance().TASK_RECV_URL_GC())
                    .content(array.toString())
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String s) {
                            if (getActivity() != null) {
                                dismissLoadImg();
                                try {
                                    JSONObject object = new JSONObject(s);
                                    // A "yes" success value reloads the list from page 0; any
                                    // other value, a body that is not JSON or a missing key shows
                                    // the label with the failure text.
                                    if ("yes".equals(object.getString("success"))) {
                                        Utils.showToast(msg + "成功!", getActivity());
                                        pageNum = 0;
                                        searchAction(searchET.getText().toString(), true);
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
                        public void onFailure(Throwable error) {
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
     * Posts the instance id and the account user id as form fields, and expects a JSON object in
     * reply.
     */
    private void operateRead(final TaskModel model) {
        showLoadImg();
        try {
            Map<String, String> param = new HashMap<>();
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
                            // optString returns an empty string when "result" is absent, so a
                            // reply without that key counts as a failure; only "success" reloads
                            // the list from page 0.
                            String result = object.optString("result");
                            if ("success".equals(result)) {
                                Utils.showToast("办理成功!", getActivity());
                                pageNum = 0;
                                searchAction(searchET.getText().toString(), true);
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
