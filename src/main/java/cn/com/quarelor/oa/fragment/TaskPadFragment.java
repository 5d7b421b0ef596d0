/*
 * Shows a paged, tabbed list of workflow tasks from the server and lets the user act on single
 * rows. In onCreate, initData builds the tabs from a JSON config and resolves their titles to
 * string resources by reflection. The selected tab (labelItem) supplies the type code for every
 * page request to menuItem's link URL. pageNum is shared state: each refresh path sets it to 0
 * first, and each non-empty parsed page advances it. The refersh flag decides whether the adapter
 * gets the page through addAll or addmore. Row buttons start recall, favourite, receive and
 * convert requests; on success, most of these reload the first page, and a broadcast can force the
 * same reload.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.SegmentBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskPadFragment extends BaseFragment implements AdapterView.OnItemClickListener {
    private String[] labels;
    private SegmentBar segmentBar;
    /**
     * Page index sent as the "column" parameter; callers set it to 0 before a refresh, and the
     * parse step advances it by one after each non-empty page.
     */
    private int pageNum;
    /**
     * Lets onCreateView start the first load only the first time it runs for this fragment
     * instance; later view recreations just hide the loading image.
     */
    private boolean isFirst;
    /**
     * MenuItem entries in config order, index-aligned with labels, so a segment index selects the
     * matching tab item.
     */
    private List menuItems;
    /**
     * Current tab; its text is the numeric type code that every request parses with
     * Integer.parseInt. It starts as the first config entry.
     */
    private MenuItem labelItem;
    private XListView lv;
    /**
     * Menu entry passed in the arguments; its link URL is the list endpoint and is also handed to
     * the search screen.
     */
    private MenuItem menuItem;
    private TaskCenterAdapter adapter;

    /**
     * Reloads the first page of the current tab with the loading image whenever the refresh-list
     * broadcast arrives; registered in onCreate and unregistered in onDestroy.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            pageNum = 0;
            requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() is dereferenced directly, so arguments must be set; a missing "model"
        // entry falls back to a MenuItem with an empty title.
        menuItem = (MenuItem) getArguments().getSerializable("model");
        if (menuItem == null) {
            menuItem = new MenuItem();
            menuItem.setTitle("");
        }
        adapter = new TaskCenterAdapter(getActivity());
        // Each row button carries its TaskModel as the view tag, and the listeners read it back
        // from there.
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
                // Rows flagged isForceBack "1" use the force-back endpoint keyed by the current
                // process id; all others use the recall endpoint keyed by instance and step.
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
                    // Type 8 rows are received directly; type 9 rows first choose an item in a
                    // dialog and are then converted; other types ignore the tap.
                    if (8 == model.getType()) {
                        recvTask(model);//收取
                    } else if (9 == model.getType()) {
                        showMore(model);
                    }
                }
            }
        });
        adapter.setHideIcon(true);
        // initData runs after this and before onCreateView, so labels and labelItem exist when the
        // segment bar and the first request need them.
        IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        getActivity().registerReceiver(refreshReceiver, filter);
        initData();

    }


    /**
     * Posts one page request for the given tab type. showLoadFlag shows the loading image. refersh
     * chooses replace or append in parseTaskData and which list state loadFinish ends. Callers set
     * pageNum first; this method only reads it.
     */
    private void requestTaskData(final boolean showLoadFlag, final boolean refersh, final int type) {
        String url = menuItem.getLinkUrl();
        if (showLoadFlag) {
            showLoadImg();
        }
        try {
            Map<String, String> param = new HashMap<>();
            param.put("column", String.valueOf(pageNum));
            param.put("type", String.valueOf(type));
            param.put("pagesize", String.valueOf(10));
            param.put("userId", MyOAApp.getInstance().getAccount().getUserId());

            getHttpClient();
            OkHttpUtils
                    .post()
                    .url(url)
                    .params(param)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONArray newJSONArray) {
                            super.onSuccess(newJSONArray);
                            dismissLoadImg();
                            try {
                                parseTaskData(newJSONArray, refersh, type);
                                // A full page of 10 enables load-more and a shorter one disables
                                // it; for example 7 rows disables it. If the last page has exactly
                                // 10 rows, the next load-more returns empty and leaves pageNum
                                // unchanged.
                                if (newJSONArray.length() == 10) {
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
                        public void onFailure(Throwable e) {
                            super.onFailure(e);
                            dismissLoadImg();
                            loadFinish(refersh);
                            showToast(R.string.oa_server_err);
                        }
                    });

        } catch (Exception e) {
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }

    }

    /**
     * Builds rows straight from JSON. Types 6 and 5 get the "wh" value prefixed to the title and
     * the sender name in the time slot. Types 4 and 2 get the title and the item name in the time
     * slot. Any other type gets only its type set.
     */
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
        // Same paging rule as parseTaskData: a refresh with no rows sets pageNum to 0, and any
        // non-empty page advances it by one.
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

    private void parseTaskData(JSONArray result, boolean refershFlag, int type) throws Exception {
        // Row building is delegated to the adapter, which reads the JSON according to the tab
        // type.
        List<TaskModel> datalist = adapter.parseTaskData(result, type);
        // A refresh hands the rows to addAll; an empty result resets pageNum to 0. For example, a
        // refresh returning 10 rows moves pageNum from 0 to 1, so the next load-more asks for
        // column 1.
        if (refershFlag) {
            adapter.addAll(datalist);
            if (datalist.isEmpty()) {
                pageNum = 0;
            } else {
                pageNum++;
            }
        } else {
            // Load-more hands rows to addmore; an empty page keeps pageNum, so a later load-more
            // asks for the same index again.
            adapter.addmore(datalist);
            if (!datalist.isEmpty()) {
                pageNum++;
            }
        }
        adapter.notifyDataSetChanged();

        // Runs after notifyDataSetChanged, so the refresh header or footer stops with the new rows
        // already bound.
        loadFinish(refershFlag);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.oa_refersh_listview, container, false);
        segmentBar = (SegmentBar) view.findViewById(R.id.sb_tab);
        // Depends on labels, which initData filled in onCreate.
        initSegmentBar();
        initLoadImg((TextView) view.findViewById(R.id.load));
        TextView title = (TextView) view.findViewById(R.id.title);
        title.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        lv = (XListView) view.findViewById(android.R.id.list);
        lv.setTransitionEffect(2);
        view.findViewById(R.id.search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle bundle = new Bundle();
                // The search screen receives the current tab's type and the same list URL.
                bundle.putInt("type", Integer.parseInt(labelItem.getText()));
                bundle.putString("loadUrl", menuItem.getLinkUrl());
                FragmentUtil.navigateToInNewActivity(getActivity(), TaskSearchFragment.class, bundle);
            }
        });
        // Load-more stays off until a full first page arrives.
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh restarts at page 0 without the loading image, since the list
                // header already shows progress.
                pageNum = 0;
                lv.removeAnimation();
                requestTaskData(false, true, Integer.parseInt(labelItem.getText()));
            }

            @Override
            public void onLoadMore() {
                // No reset here, because pageNum already points at the next unread page.
                requestTaskData(false, false, Integer.parseInt(labelItem.getText()));
            }
        });
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        // isFirst lives on the fragment instance, not the view, so the data is fetched once per
        // instance even if the view is rebuilt.
        if (!isFirst) {
            isFirst = true;
            requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
        } else {
            dismissLoadImg();
        }
        return view;
    }

    /**
     * Reads the "DOCUMENTS" config as a JSON array of objects. In each, "title" names a string
     * resource field and "type" holds the tab's type code, which is stored as the MenuItem text.
     */
    private void initData() {
        String arrayString = Constant.getValue("DOCUMENTS");
        try {
            JSONArray array = new JSONArray(arrayString);
            int count = array.length();
            labels = new String[count];
            menuItems = new ArrayList(count);
            for (int i = 0; i < count; i++) {
                JSONObject obj = array.getJSONObject(i);
                // The title names a field of the generated R.string class; getInt on that static
                // field returns the resource id, ignoring its argument.
                Field field = Class.forName("cn.com.quarelor.oa.R$string")
                        .getField(obj.getString("title"));
                String title = getString(field.getInt(field));
                String type = obj.getString("type");
                MenuItem item = new MenuItem();
                item.setTitle(title);
                item.setText(type);
                menuItems.add(item);
                labels[i] = title;
                // The first config entry becomes the initial tab.
                if (i == 0) {
                    labelItem = item;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * Choosing a segment picks the MenuItem at the same index, resets paging and reloads with the
     * loading image.
     */
    private void initSegmentBar() {
        segmentBar.setLabelTextArray(labels);
        segmentBar.setOnItemClickListener(new SegmentBar.OnItemClickListener() {
            @Override
            public void onClick(int index) {
                labelItem = (MenuItem) menuItems.get(index);
                pageNum = 0;
                requestTaskData(true, true,
                        Integer.parseInt(labelItem.getText()));
            }
        });
    }

    /**
     * true ends the pull-to-refresh header and stamps the refresh time; false ends the load-more
     * footer.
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
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item is read through the parent, whose getItemAtPosition accounts for the list's
        // header rows.
        TaskModel model = (TaskModel) parent.getItemAtPosition(position);
        if (model != null) {
            model.getType();
            // Rows with a message id open as mail detail; all others open as a document through
            // WordTool.
            if (!TextUtils.isEmpty(model.getMessageId())) {
                int currentItem = R.drawable.oa_mail_icon_rec;
                // Message type "1" shows the sent-mail icon, and every other value shows the
                // received icon.
                if ("1".equals(model.getMessage_type())) {
                    currentItem = R.drawable.oa_mail_icon_sent;
                }
                Bundle bundle = new Bundle();
                bundle.putInt("drawable", currentItem);
                MailItem mailItem = new MailItem();
                mailItem.title = model.getTitle();
                // The mail date comes from the send time, or from the row's time field if the send
                // time is empty.
                if (!TextUtils.isEmpty(model.getSendTime())) {
                    mailItem.date = model.getSendTime();
                } else {
                    mailItem.date = model.getTime();
                }
                mailItem.messageId = model.getMessageId();
                mailItem.otherName = model.getPostName();
                bundle.putSerializable("model", mailItem);
                bundle.putBoolean("refersh", true);
                FragmentUtil.navigateToInNewActivity(getActivity(), MailDetailFragment.class, bundle);
            } else {
                // Message type "2" always passes true as the last argument; otherwise true is
                // passed for every row type except 0.
                if ("2".equals(model.getMessage_type())) {
                    WordTool.callHand(getActivity(), "", model, true);//起草单
                } else {
                    WordTool.callHand(getActivity(), "", model, (model.getType() == 0 ? false : true));//公文
                }
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate and needs the activity to still be attached.
        getActivity().unregisterReceiver(refreshReceiver);
    }

    /**
     * 收回操作
     *
     * @param model 数据模型
     */
    private void toGetBack(final TaskModel model) {
        // Without a step index, no request is sent and only a toast is shown.
        if (TextUtils.isEmpty(model.getStepIndex())) {
            Utils.showToast("暂且无法收回", getActivity());
        } else {
            showLoadImg();
            // The instance id, step index, user id and status are filled in this order, which has
            // to match the placeholders of RECYCLE_TASK_URL.
            String url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(),
                    model.getInstanceId(), model.getStepIndex(),
                    MyOAApp.getInstance().getAccount().getUserId(), model.getStatus());
            getHttpClient();
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new MyAsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(String responseBody) {
                            try {
                                dismissLoadImg();
                                // The reply is checked by substring with "yes" tested first, so a
                                // body containing both counts as success; a body containing
                                // neither shows nothing. On success the list is cleared at once
                                // and the first page reloaded.
                                if (responseBody.contains("yes")) {
                                    Utils.showToast("收回成功", getActivity());
                                    adapter.clear();
                                    adapter.notifyDataSetChanged();
                                    pageNum = 0;
                                    requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
                                } else if (responseBody.contains("no")) {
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
     * 拿回操作
     *
     * @param todoModel 数据模型
     */
    private void toForceBack(final TaskModel todoModel) {
        // Formats FORCE_BACK_URL with the current process id and the user id, and handles the
        // reply the same way as a recall.
        showLoadImg();
        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(),
                todoModel.getNowProcessId(), MyOAApp.getInstance().getAccount().getUserId());
        getHttpClient();
        OkHttpUtils
                .get()
                .url(url)
                .build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        try {
                            dismissLoadImg();
                            // As with recall, "yes" wins over "no", and success clears the list
                            // and reloads page 0.
                            if (s.contains("yes")) {
                                Utils.showToast("拿回成功", getActivity());
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                pageNum = 0;
                                requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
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
     * Sends the same JSON body either to cancel or to add a favourite, depending on the row's
     * current isFav state. The local flag flips and rows redraw only when the server returns the
     * expected code.
     */
    private void favAction(final TaskModel model) {
        try {
            final JSONObject requestData = new JSONObject();
            requestData.put("instanceId", model.getInstanceId());
            requestData.put("workFlowId", model.getWorkFlowId());
            requestData.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            if (model.isFav()) {
                getHttpClient();
                OkHttpUtils
                        .postString()
                        .url(ApiUtil.getInstance().cancelFav())
                        .content(requestData.toString())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String s) {
                                // Replies can arrive after the fragment has detached; returning
                                // early avoids getString, which needs an attached fragment.
                                if (getActivity() == null) return;
                                // Cancelling counts as successful only when the reply is exactly
                                // "1".
                                if ("1".equals(s)) {
                                    Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
                                    model.setIsFav(false);
                                    adapter.notifyDataSetChanged();
                                } else {
                                    Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
                                }
                            }


                            @Override
                            public void onFailure(Throwable error) {
                                super.onFailure(error);
                            }
                        });
            } else {
                getHttpClient();
                OkHttpUtils
                        .postString()
                        .url(ApiUtil.getInstance().toFav())
                        .content(requestData.toString())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {
                            @Override
                            public void onSuccess(String s) {
                                if (getActivity() == null) return;
                                // Adding counts as successful only when the reply is exactly "2".
                                if ("2".equals(s)) {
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
        } catch (Exception ignored) {
        }
    }

    /**
     * Lists the names ("vc_sxmc") of the row's item list in a dialog; the chosen entry's "id" is
     * passed to recvToDo. A null or empty list does nothing.
     */
    private void showMore(final TaskModel model) {
        if (model.getItemList() != null && model.getItemList().length() != 0) {

            try {
                String[] names = new String[model.getItemList().length()];
                final int[] types = new int[model.getItemList().length()];
                for (int i = 0; i < names.length; i++) {
                    JSONObject item = model.getItemList().getJSONObject(i);
                    names[i] = item.getString("vc_sxmc");
                    types[i] = item.getInt("vc_xxlx");
                }
                new TwDialogBuilder(getActivity())
                        .setItems(names, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialogInterface, int which) {
                                try {
                                    int type = types[which];
                                    recvToDo(model, model.getItemList().getJSONObject(which).getString("id"));
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                            }
                        })
                        .create().show();
            } catch (Exception ignored) {

            }
        }
    }

    /**
     * Posts the row's uid as docguid, along with the chosen item id and the user id.
     */
    private void recvToDo(final TaskModel model, String itemId) {
        showLoadImg();
        getHttpClient();
        OkHttpUtils
                .post()
                .url(ApiUtil.getInstance().RECV_TO_DO_URL())
                .addParams("docguid", model.getUid())
                .addParams("itemId", itemId)
                .addParams("userId", MyOAApp.getInstance().getAccount().getUserId())
                .build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String s) {
                        if (getActivity() != null) {
                            try {
                                dismissLoadImg();
                                // Any reply containing "fail" counts as failure. Otherwise the
                                // first page is reloaded and the reply is parsed as a JSON object
                                // for WordTool; if that parse throws, the success toast has
                                // already been shown.
                                if (s.contains("fail")) {
                                    Utils.showToast("转待办失败!", getActivity());
                                } else {
                                    Utils.showToast("转待办成功!", getActivity());
                                    pageNum = 0;
                                    requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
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

    /**
     * Posts the row's process id as recId; a reply containing "success" counts as received and
     * reloads the first page.
     */
    private void recvTask(final TaskModel taskModel) {
        showLoadImg();
        getHttpClient();
        OkHttpUtils
                .post()
                .url(ApiUtil.getInstance().TASK_RECV_URL())
                .addParams("recId", taskModel.getProcessId())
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
                                requestTaskData(true, true, Integer.parseInt(labelItem.getText()));
                            } else {
                                Utils.showToast("收取失败!", getActivity());
                            }
                        }
                    }


                    @Override
                    public void onFailure(Throwable error) {
                        // Like the success path, this is skipped once the fragment has lost its
                        // activity.
                        if (getActivity() != null) {
                            dismissLoadImg();
                            Utils.showToast("收取失败，请重试!", getActivity());
                        }
                    }
                });
    }


}
