/*
 * Lists notices in a pull-to-refresh list, one page at a time. requestNotifyData posts the body
 * built by getPostEntity, stores the columnId from the first object of the response and passes
 * that object's data array to parseJsonArray, which fills the adapter and advances page. A refresh
 * resets page and columnId before requesting; load-more keeps both. Tapping a row adds its nid to
 * OACache and opens NotifyDetailFragment.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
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

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifyExtendFragment extends BaseFragment implements AdapterView.OnItemClickListener{

	private XListView lv;
	private NotifyAdapter mAdapter;
	/**
	 * Zero-based page sent as pageNum; it rises by one after each non-empty page and returns to 0
	 * on refresh.
	 */
	private int page = 0;
	/**
	 * Makes the first request, with the loading indicator, run once per fragment instance even
	 * when the view is rebuilt.
	 */
	private boolean firstLoad;
	private String title;
	/**
	 * Replaced by the columnId the server returns, so the next load-more sends that value; a
	 * refresh resets it to "0".
	 */
	private String columnId = "0";
	private String noticetype;

	private String getPostEntity(){
		String sendStr = null;
		try {
			JSONObject jobj = new JSONObject();
			jobj.put("columnId", columnId);
			jobj.put("pageNum", String.valueOf(page));
			jobj.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			jobj.put("noticetype", noticetype);
			sendStr = jobj.toString();
		} catch (Exception e) {
		}
		// Null is returned if building the JSON fails.
		return sendStr;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		title = getArguments().getString("title");
		noticetype = getArguments().getString("noticetype");
		mAdapter = new NotifyAdapter(getActivity());
		String imgUrl = getArguments().getString("imgUrl");
		mAdapter.setImgUrl(imgUrl);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}


			@Override
			public void performAction(View view) {
				finish();
			}

			@Override
			public String getTitle() {
				return null;
			}

			@Override
			public String getTitleMsg() {
				return title ;
			}
		});
		View view = inflater.inflate(R.layout.oa_search_listview, container, false);
		view.findViewById(R.id.search_bar).setVisibility(View.GONE);
		lv = (XListView) view.findViewById(android.R.id.list);
		lv.setDividerHeight(DisplayUtil.convertDIP2PX(10));
		lv.setOnItemClickListener(this);
		lv.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				page = 0;
				columnId = "0";
				requestNotifyData(false);
			}

			@Override
			public void onLoadMore() {
				requestNotifyData(false);
			}
		});
		lv.setAdapter(mAdapter);
		lv.setPullLoadEnable(true);
		// The transition effect is set to 0 only when APP_NAME contains a fixed string.
		if(Constant.getValue("APP_NAME").contains("\u9ad8\u6df3")){
			lv.setTransitionEffect(0);
		}
		if (!firstLoad) {
			initLoadImg((TextView) view.findViewById(R.id.load));
				firstLoad = true;
				requestNotifyData(true);
		}
		return view;
	}

	private void onLoad() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(Utils.getTime());
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		if(parent.getItemAtPosition(position) != null){
			Bundle bundle = new Bundle();
			// The nid goes into OACache, the same cache that parseJsonArray fills for read items,
			// before the list is redrawn.
			OACache.getInstance().addCache(((NotifyModel)parent.getItemAtPosition(position)).getNid());
			bundle.putSerializable("model", (NotifyModel)parent.getItemAtPosition(position));
			bundle.putSerializable("title", getString(R.string.oa_detail_info));
			FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class,
					bundle);
			mAdapter.notifyDataSetChanged();
		}

	}

	/**
	 * needLoading decides how a request ends, on success and on failure alike: true hides the
	 * first-load indicator, and false stops the refresh or load-more animation through onLoad.
	 */
	private void requestNotifyData(final boolean needLoading) {
		getHttpClient();
		OkHttpUtils.postString().url(ApiUtil.getInstance().ARRANGE_LIST_URL())
		.content(getPostEntity())
		.build()
		.execute(new MyJsonHttpResponseHandler() {

			@Override
			public void onSuccess(JSONArray response) {
				try {
					// The response must be an array whose first object holds columnId and data; a
					// parse error is printed and leaves the list as it was.
					columnId = response.getJSONObject(0).getString("columnId");
					parseJsonArray(response.getJSONObject(0).getJSONArray("data"));
				} catch (Exception e) {
					e.printStackTrace();
				}

				if (needLoading) {
					dismissLoadImg();
				} else {
					onLoad();
				}
			}
			@Override
			public void onFailure(Throwable error) {
				super.onFailure(error);
				if (needLoading) {
					dismissLoadImg();
				} else {
					onLoad();
				}
			}
		});

	}

	/**
	 * Adds the items of one result page to the list.
	 * 
	 * @param jsonArray
	 * @throws Exception
	 */
	private void parseJsonArray(JSONArray jsonArray) throws Exception {
		int length = jsonArray.length();
		// An empty result leaves page as it is. Past the first page the list keeps its items and
		// the toast appears; on the first page the list is emptied.
		if (length == 0) {
			if (page != 0) {
				showToast(R.string.oa_last_msg_info);
			} else {
				mAdapter.clear();
				mAdapter.notifyDataSetChanged();
			}
			return;
		} else {
			// A non-empty first page replaces the list; later pages are appended.
			if (page == 0) {
				mAdapter.clear();
			}
		}
		JSONObject json;
		for (int i = 0; i < length; i++) {
			json = jsonArray.getJSONObject(i);
			NotifyModel model = new NotifyModel();
			model.setTitle(json.getString("title"));
			model.setNid(json.getString("id"));
			model.setTime(json.getString("date"));
			model.setAuthor(json.getString("author"));
			model.setIsRead(json.getInt("isRead"));
			if(model.getIsRead() == 1){
				OACache.getInstance().addCache(model.getNid());
			}
			mAdapter.addItem(model);
		}
		// For example, after page 0 returns ten items, page becomes 1 and the next load-more sends
		// pageNum 1.
		page++;
		mAdapter.notifyDataSetChanged();
	}
}
