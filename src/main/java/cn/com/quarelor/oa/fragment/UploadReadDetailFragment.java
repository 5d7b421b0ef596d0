/*
 * Shows a paged list of circulation records for one instance and lets the user recall a record.
 * onCreate reads the instanceId and taskType arguments and builds the adapter once. onCreateView
 * wires the pull-to-refresh list and starts the first request. Every request goes through
 * requestData, which posts getPostEntity's JSON built from the shared page counter. parseJsonArray
 * then fills the adapter and advances page, and toGetBack resets page to 0 and reloads after a
 * successful recall.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.UploadReadAdapter;
import cn.com.quarelor.oa.models.UploadReadModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class UploadReadDetailFragment extends BaseFragment {

    private XListView lv;
    
    /**
     * Set on the first onCreateView only, so a later recreation of the view shows the rows the
     * adapter already holds and sends no new request.
     */
    private boolean firstLoad;
    
    private UploadReadAdapter mAdapter;
    
    /**
     * Value sent as "column" and advanced once per non-empty reply. After two non-empty replies it
     * is 2, so the next load-more sends column "2"; refresh and recall set it back to 0.
     */
    private int page = 0;
    
    private String instanceId;
    
    private String taskType;

    /**
     * Any exception while building the body, such as from the account lookup, is swallowed, and
     * the method then returns null as the request content.
     */
    private String getPostEntity() {
        String result = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("column", String.valueOf(page));
            jobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
            jobj.put("instanceId", instanceId);
            jobj.put("pagesize", String.valueOf(10));
            result = jobj.toString();
        } catch (Exception e) {
        }
        return result;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Throws if the fragment was created without arguments, because getArguments() is
        // dereferenced directly.
        instanceId = getArguments().getString("instanceId");
        taskType = getArguments().getString("taskType");
        
        mAdapter = new UploadReadAdapter(getActivity());
        
        // Each row's recall button carries its UploadReadModel as the view tag, so the cast holds
        // only if the adapter sets that tag.
        mAdapter.setBackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                UploadReadModel model = (UploadReadModel) v.getTag();
                toGetBack(model);
            }
        });
        
        // For taskType "11" or "12" the adapter is told to hide its operate controls; any other
        // value, including null, leaves them shown.
        mAdapter.setHideOperate("11".equals(taskType) || "12".equals(taskType));
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        
        setHomeAction(new ActionBar.Action() {
            
            @Override
            public void performAction(View view) {
                finish();
            }
            
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitleMsg() {
                return "传阅详情";
            }

            @Override
            public String getTitle() {
                return null;
            }
        });

        View view = inflater.inflate(R.layout.oa_listview_upload_read, container,
                false);
        
        lv = (XListView) view.findViewById(android.R.id.list);
        lv.setOnItemClickListener(null);

        // Refresh clears page before requesting, so the reply replaces the list; load-more keeps
        // page, so the reply is appended.
        lv.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                page = 0;
                requestData(false);
            }

            @Override
            public void onLoadMore() {
                requestData(false);
            }
        });
        
        lv.setAdapter(mAdapter);
        
        lv.setPullLoadEnable(true);
        
        if(Constant.getValue("APP_NAME").contains("高淳")){
            lv.setTransitionEffect(0);
        }
        
        // The loading image is shown only for this first request, and requestData(true) is what
        // dismisses it.
        if (!firstLoad) {
            initLoadImg((TextView)view.findViewById(R.id.load));
            firstLoad = true;
            requestData(true);
        }
        return view;
    }
    
    /**
     * Both header and footer are stopped because the caller does not track whether a refresh or a
     * load-more started the request.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }
    
    /**
     * initialLoad true is the initial load, which ends by dismissing the loading image. false
     * is pull-to-refresh or load-more, which must stop the list's header and footer.
     */
    private void requestData(final boolean initialLoad) {
        getHttpClient();
        String url = ApiUtil.getInstance().UPLOAD_READ_LIST_URL();
        OkHttpUtils.postString().url(url)
        .content(getPostEntity())
        .build()
        .execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray jsonArray) {
                // Parse errors are caught here so the code below still dismisses the loading image
                // or stops the list animations.
                try {
                    parseJsonArray(jsonArray);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (initialLoad) {
                    dismissLoadImg();
                } else {
                    onLoad();
                }
            }
            
            @Override
            public void onFailure(Throwable throwable) {
                super.onFailure(throwable);
                if (initialLoad) {
                    dismissLoadImg();
                } else {
                    onLoad();
                }
            }
        });
    }
    
    /**
     * An empty reply on page 0 empties the list and shows no toast; on later pages it
     * shows the last-page toast. A non-empty page 0 replaces the list and later pages append. A
     * missing key throws mid-loop: rows already added stay, but page does not advance and the list
     * is not notified.
     */
    private void parseJsonArray(JSONArray jsonArray) throws Exception {
        // The adapter is notified only on the paths that finish normally; an exception leaves rows
        // added but unshown until the next notify.
        int len = jsonArray.length();
        if (jsonArray.length() == 0) {
            if (page != 0) {
                showToast(R.string.oa_last_msg_info);
            } else {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
        } else {
            if (page == 0) {
                mAdapter.clear();
            }
            for (int i = 0; i < len; i++) {
                JSONObject item =  jsonArray.getJSONObject(i);
                UploadReadModel model = new UploadReadModel();
                model.setAddTime(item.getString("addTime"));
                model.setId(item.getString("id"));
                model.setInstanceId(item.getString("instanceId"));
                model.setIsRead(item.getInt("isRead"));
                model.setReadTime(item.getString("readTime"));
                model.setSenderId(item.getString("senderId"));
                model.setSenderName(item.getString("senderName"));
                model.setUserId(item.getString("userId"));
                model.setUserName(item.getString("userName"));
                model.setComment(item.getString("pyComment"));
                mAdapter.addItem(model);
            }
            // Advanced before notifying, so the next load-more asks for the following page even if
            // the notify fails.
            page++;
            mAdapter.notifyDataSetChanged();
        }
    }
    
    private void toGetBack(final UploadReadModel model) {
        showLoadImg();
        // The recall URL is a format string whose placeholder receives the record id.
        String url = String.format(ApiUtil.getInstance().BACK_HAND_ROUND_URL(), model.getId());
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String result) {
                try {
                    dismissLoadImg();
                    // Success is judged by the substring "success" anywhere in the reply body, not
                    // by parsed JSON.
                    if (result.contains("success")) {
                        Utils.showToast("收回成功", getActivity());
                        // The list is emptied at once and page reset, so the user sees an empty
                        // list until the reload reply arrives. That reload runs as
                        // requestData(false), so it ends by stopping the list header and footer.
                        mAdapter.clear();
                        mAdapter.notifyDataSetChanged();
                        page = 0;
                        requestData(false);
                    } else {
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
