/*
 * Lists every DragIconHttpInfo entry in a ListView backed by SettingGridAdapter, under the title
 * "应用设置", with a back button that closes the screen. Destroying the screen posts an
 * ApplicationEvent on the default EventBus.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.SettingGridAdapter;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ntrsj.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义应用列表
 * 
 */
public class AppGridItemActivity extends BaseActivity implements ConfigureTitleBar{
	private SettingGridAdapter adapter;
	private List<DragIconHttpInfo> items;
	private ListView listView;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.app_item);
		
		adapter = new SettingGridAdapter(this);
		items = new ArrayList<DragIconHttpInfo>();
		
		initView();
	}
	
	/**
	 * Builds a fresh list and adapter on each call, replacing the ones made in onCreate, so the
	 * list shows whatever DragIconHttpInfo.getAll() returns at that moment.
	 */
	public void initView(){
		listView = (ListView) findViewById(android.R.id.list);
		items = new ArrayList<DragIconHttpInfo>();
		items.addAll(DragIconHttpInfo.getAll());

		adapter = new SettingGridAdapter(this);
		adapter.addItems(items);
		listView.setAdapter(adapter);
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		item.listener = new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		return "应用设置";
	}

	@Override
	public BarItem getRight() {
		return null;
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Subscribers to ApplicationEvent are notified each time this screen is destroyed.
		EventBus.getDefault().post(new ApplicationEvent());
	}
}
