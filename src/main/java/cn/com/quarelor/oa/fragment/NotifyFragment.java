/*
 * Shows a paged list of notices fetched from the server and lets the user refresh it, load more,
 * search, open favorites and open an item. onCreate reads the arguments and builds the adapter.
 * onCreateView sets up the action bar and the list, then sends the first request.
 * requestNotifyData posts the form built by getPostEntity, and parseJsonArray fills the adapter.
 * The page field links these steps: getPostEntity reads it, onRefresh resets it, and
 * parseJsonArray advances it only after a full page arrives.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.DisplayUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private NotifyAdapter mAdapter;
    /**
     * Zero-based page number sent as pageNum. It changes only on refresh (back to 0) or after a
     * full page of 10 rows.
     */
    private int page = 0;
    private XListView lv;
    private String title;
    private String type;
    /**
     * Keeps the first request to one per fragment instance, even when onCreateView runs again for
     * a recreated view.
     */
    private boolean firstLoad;

    /**
     * Form parameters for the list request; columnId is fixed at "0" and userId comes from the
     * current account. page is read at call time, so the request reflects the latest reset or
     * advance.
     */
    private Map<String, String> getPostEntity() {
        Map<String, String> jobj = new HashMap<String, String>();

        jobj.put("columnId", "0");
        jobj.put("pageNum", String.valueOf(page));
        jobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
        return jobj;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be supplied; getArguments() is dereferenced without a null check.
        title = getArguments().getString("title");
        // When no type argument is given it falls back to "tzgg"; the type then selects the
        // endpoint and whether the favorites button appears.
        type = getArguments().getString("type", "tzgg");

        mAdapter = new NotifyAdapter(getActivity());
        // The clicked view's tag must hold a NotifyModel; its path is appended to FUNCTION_URL()
        // and opened in WebActivity with the item title.
        mAdapter.setFeedbackListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                NotifyModel md = (NotifyModel) v.getTag();
                Intent intent = new Intent(getActivity(), WebActivity.class);
                intent.putExtra("title", md.getTitle());
                intent.putExtra("urladdress", Constant.FUNCTION_URL() + md.getPath());
                getActivity().startActivity(intent);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // Back action: finishes this screen and shows the title argument as the bar text.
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
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return title;
            }
        });

        // The favorites button is added only when type is not "xxzx"; it forwards the title alone.
        if (!"xxzx".equals(type)) {
            addRightAction(new ActionBar.Action() {

                @Override
                public void performAction(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putString("title", title);
                    FragmentUtil.navigateToInNewActivity(getActivity(), NotifyFavFragment.class, bundle);
                }

                @Override
                public int getDrawable() {
                    return R.drawable.oa_five_fav_normal;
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

        // 搜索
        addRightAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                Bundle bundle = new Bundle();
                bundle.putString("title", title);
                bundle.putString("type", type);
                // Both title and type are passed, so the search screen picks the same endpoint
                // rule as this list.
                FragmentUtil.navigateToInNewActivity(getActivity(), NotifySearchFragment.class, bundle);
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_search;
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

        View view = inflater.inflate(R.layout.oa_search_listview, container, false);
        // The shared layout includes a search bar that this list does not use.
        view.findViewById(R.id.search_bar).setVisibility(View.GONE);
        lv = (XListView) view.findViewById(android.R.id.list);
        lv.setDividerHeight(DisplayUtil.convertDIP2PX(1));
        lv.setOnItemClickListener(this);
        lv.setXListViewListener(new XListView.IXListViewListener() {

            @Override
            public void onRefresh() {
                // Resetting page to 0 makes parseJsonArray clear the adapter before adding the
                // fresh rows.
                page = 0;
                requestNotifyData(false);
            }

            @Override
            public void onLoadMore() {
                // page is left as is because parseJsonArray already advanced it after the last
                // full page, so this requests the next one.
                requestNotifyData(false);
            }
        });
        lv.setAdapter(mAdapter);
        lv.setPullLoadEnable(false);//请求完成前禁止上拉加载
        // The transition effect is set to 0 only when the APP_NAME value contains that text.
        if (Constant.getValue("APP_NAME").contains("高淳")) {
            lv.setTransitionEffect(0);
        }

        final TextView textView = (TextView) view.findViewById(R.id.load);
        if (!firstLoad) {
            initLoadImg(textView);
            firstLoad = true;
            requestNotifyData(true);
        }
        return view;
    }

    /**
     * Ends both the refresh and load-more animations, since the response handler does not know
     * which gesture started the request.
     */
    private void onLoad() {
        lv.stopRefresh();
        lv.stopLoadMore();
        lv.setRefreshTime(Utils.getTime());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        final NotifyModel nm = (NotifyModel) parent.getItemAtPosition(position);
        // Positions with no model behind them are ignored.
        if (nm == null)
            return;

        // Items with a path open as a web page; the early return skips the read-cache update and
        // the detail screen.
        if (!TextUtils.isEmpty(nm.getPath())) {
            Intent intent = new Intent(getActivity(), WebActivity.class);
            intent.putExtra("title", nm.getTitle());
            intent.putExtra("urladdress", Constant.FUNCTION_URL() + nm.getPath());
            getActivity().startActivity(intent);
            return;
        }
        Bundle bundle = new Bundle();
        // The id is added to OACache before the list is redrawn at the end of this method.
        OACache.getInstance().addCache(((NotifyModel) parent.getItemAtPosition(position)).getNid());
        bundle.putSerializable("model", ((NotifyModel) parent.getItemAtPosition(position)));
        bundle.putString("title", title);
        bundle.putString("type", type);
        FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class, bundle);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * initialLoad true means the initial load, so it dismisses the full loading image. false means
     * pull refresh or load more, so it ends the list animations instead.
     */
    private void requestNotifyData(final boolean initialLoad) {

        // Type "xxzx" uses the consult list endpoint; every other type uses the notify list
        // endpoint.
        String url = "xxzx".equals(type) ? ApiUtil.getInstance().URL_CONSULT_LIST()
                : ApiUtil.getInstance().NOTIFY_LIST_URL();
        getHttpClient();
        OkHttpUtils
                .post()
                .url(url)
                .params(getPostEntity())
                .build()
                .execute(
                        new MyJsonHttpResponseHandler() {

                            @Override
                            public void onSuccess(JSONArray response) {
                                try {
                                    // The response is expected to be an array whose first object
                                    // holds the "data" rows. A parse failure is only logged, and
                                    // the loading UI below still ends.
                                    parseJsonArray(response.getJSONObject(0).getJSONArray("data"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // Both outcomes end the same UI state: the full-screen image for
                                // the first load, or the list animations otherwise.
                                if (initialLoad)
                                    dismissLoadImg();
                                else
                                    onLoad();
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                if (initialLoad)
                                    dismissLoadImg();
                                else
                                    onLoad();
                            }
                        }
                );
    }

    /**
     * A non-empty page 0 replaces the list; later pages append. An empty page 0 empties the
     * list. Fewer than 10 rows marks the last page and page is not advanced. Example: page 0
     * returns 10 rows, so page becomes 1 and load-more turns on. Page 1 then returns 4 rows, which
     * are appended, load-more turns off, and page stays 1.
     */
    private void parseJsonArray(JSONArray jar) throws Exception {

        // Each row must have title, id, date and author, or getString throws and aborts the rest
        // of the page.
        int len = jar.length();

        if (jar.length() != 0) {
            if (page == 0) {
                mAdapter.clear();
            }

            for (int i = 0; i < len; i++) {
                JSONObject j = jar.getJSONObject(i);
                NotifyModel nm = new NotifyModel();
                nm.setTitle(j.getString("title"));
                nm.setNid(j.getString("id"));
                nm.setTime(j.getString("date"));
                nm.setAuthor(j.getString("author"));
                nm.setIsRead(j.optInt("isRead"));
                // path and sffk are optional and become "" when absent, so onItemClick's isEmpty
                // check falls through to the detail screen.
                nm.setPath(j.has("path") ? j.getString("path") : "");
                nm.setIsfx(j.has("sffk") ? j.getString("sffk") : "");
                nm.setTypeName(j.optString("typeName"));

                // Rows the server reports as read are recorded in OACache as well.
                if (nm.getIsRead() == 1)
                    OACache.getInstance().addCache(nm.getNid());

                mAdapter.addItem(nm);
            }

            mAdapter.notifyDataSetChanged();
            // 10 is the page size. A short page disables load-more and leaves page unchanged, so a
            // later refresh or load-more does not skip rows.
            if (len < 10) {
                lv.setPullLoadEnable(false);
            } else {
                page++;
                lv.setPullLoadEnable(true);
            }
        } else {
            // An empty later page means the previous page was exactly the last one, so load-more
            // turns off and a toast tells the user.
            if (page != 0) {
                lv.setPullLoadEnable(false);
                showToast(R.string.oa_last_msg_info);
            } else {
                mAdapter.clear();
                mAdapter.notifyDataSetChanged();
            }
        }
    }
}
