/*
 * Shows the notices saved as favourites in the local database as a plain list. loadData reads
 * every stored NotifyModel row into the adapter; it runs from onCreateView and again from
 * onResume, so the rows are read again each time the fragment resumes. Tapping a row adds its nid
 * to OACache and opens NotifyDetailFragment with that row and this fragment's title.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.DisplayUtil;

import com.activeandroid.query.Select;

import java.util.List;

public class NotifyFavFragment extends BaseFragment{

	private NotifyAdapter mAdapter;
	private String title;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Arguments are optional here; without them title stays null, and the detail screen then
		// falls back to its oa_notify title.
		if(getArguments() != null){
			title = getArguments().getString("title");
		}
		mAdapter = new NotifyAdapter(getActivity());
		mAdapter.setHideFlag(true);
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
				return getString(R.string.oa_fav);
			}
		});
		View view = inflater.inflate(R.layout.oa_normal_listview, container, false);
		view.findViewById(R.id.search_bar).setVisibility(View.GONE);
		ListView lv = (ListView) view.findViewById(android.R.id.list);
		lv.setDividerHeight(DisplayUtil.convertDIP2PX(1));
		lv.setAdapter(mAdapter);
		lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				Bundle bundle = new Bundle();
				OACache.getInstance().addCache(((NotifyModel)parent.getItemAtPosition(position)).getNid());
				bundle.putSerializable("model", (NotifyModel)parent.getItemAtPosition(position));
				bundle.putString("title", title);
				FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class,
						bundle);
				mAdapter.notifyDataSetChanged();
			}
		});
		loadData();
		return view;
	}

	private void loadData(){
		// Reads every row of the NotifyModel table, the same table that the detail screen's
		// favourite toggles write to.
		List<NotifyModel> models = new Select().from(NotifyModel.class).execute();
		mAdapter.addAll(models);
		mAdapter.notifyDataSetChanged();
	}

	@Override
	public void onResume() {
		super.onResume();
		loadData();
	}

}
