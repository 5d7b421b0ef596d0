/*
 * Hosts a task fragment in R.id.frame beside a DragLayout side menu that lists ApiUtil's sub-task
 * columns with counts. The fragment is a class loaded by name when the app name contains the given
 * text, and TaskFragment otherwise; either one is kept as the MenuChangeListener. The drawer's
 * open and close callbacks fill and empty the menu adapter and notify that fragment. The fragment
 * talks back through setType for search and setMenuData for counts.
 */
package cn.com.quarelor.oa.activity;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.TaskMenuAdapter;
import cn.com.quarelor.oa.fragment.TaskFragment;
import cn.com.quarelor.oa.fragment.TaskSearchFragment;
import cn.com.quarelor.oa.listener.MenuChangeListener;
import cn.com.quarelor.oa.models.MenuItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.DragLayout;

import com.twotoasters.jazzylistview.JazzyListView;

import java.util.ArrayList;
import java.util.List;

/**
 * 任务中心
 */
public class TaskCenterActivity extends BaseActivity implements
		AdapterView.OnItemClickListener {

	private DragLayout dl;
	private JazzyListView lv;
	private TaskMenuAdapter menuAdapter;
	private MenuChangeListener menuChangeListener;

	@Override
	public void initLayout() {
		setContentView(R.layout.oa_task_main);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		menus = new ArrayList<MenuItem>();

		// initView must run before initData, because initData attaches the adapter to the list
		// view that initView looks up.
		initDragLayout();
		initView();
		initData();

		Bundle bundle = new Bundle();
		// The first menu item, if any, is the fragment's starting model. The launching intent's
		// tab index and isCB flag are passed along with it.
		if(!menus.isEmpty()){
			bundle.putSerializable("model", menus.get(0));
		}
		bundle.putSerializable("tabIndex",
				getIntent().getIntExtra("tabIndex", 0));
		bundle.putBoolean("isCB", getIntent().getBooleanExtra("isCB", false));

		if (Constant.APP().contains("连云港")) {
			// The loaded class must be a Fragment that implements MenuChangeListener. If it cannot
			// be found or created, the trace is printed and no fragment is placed.
			try {
				Class<?> clazz = Class
						.forName("cn.com.quarelor.fragment.TaskCenterFragment");
				Fragment mainF = (Fragment) clazz.newInstance();
				menuChangeListener = (MenuChangeListener) mainF;
				mainF.setArguments(bundle);
				getSupportFragmentManager().beginTransaction()
						.replace(R.id.frame, mainF).commit();
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
			} catch (InstantiationException e) {
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				e.printStackTrace();
			}
		} else {
			TaskFragment mainF = new TaskFragment();
			menuChangeListener = mainF;
			mainF.setArguments(bundle);
			getSupportFragmentManager().beginTransaction()
					.replace(R.id.frame, mainF).commit();
		}
	}

	private void initDragLayout() {
		dl = (DragLayout) findViewById(R.id.dl);
		dl.setDragListener(new DragLayout.DragListener() {
			@Override
			public void onOpen() {
				// The adapter holds items only while the drawer is open. Closing clears it, and
				// each opening refills it from menus.
				menuAdapter.addAll(menus);
				menuAdapter.notifyDataSetChanged();
				menuChangeListener.menuOpen();
			}

			@Override
			public void onDrag(float percent) {

			}

			@Override
			public void onClose() {
				menuAdapter.clear();
				menuAdapter.notifyDataSetChanged();
				menuChangeListener.menuClose();
			}
		});
	}

	private void initView() {
		setHomeAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_back;
			}

			@Override
			public void performAction(View view) {
				finish();
				overridePendingTransition(R.anim.oa_push_right_in,
						R.anim.oa_push_right_out);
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

		addRightAction(new ActionBar.Action() {

			@Override
			public int getDrawable() {
				return R.drawable.oa_icon_search;
			}

			@Override
			public void performAction(View view) {
				// Search does nothing until setType has supplied a URL.
				if (TextUtils.isEmpty(loadUrl)) {
					return;
				}
				Bundle args = new Bundle();
				args.putInt("type", type);
				args.putString("loadUrl", loadUrl);
				FragmentUtil.navigateToInNewActivity(
						TaskCenterActivity.this,
						TaskSearchFragment.class, args);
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

		lv = (JazzyListView) findViewById(android.R.id.list);
		lv.setTransitionEffect(15);
		lv.setSimulateGridWithList(true);
		lv.setOnItemClickListener(this);
	}

	private void initData() {
		menuAdapter = new TaskMenuAdapter(this);
		lv.setAdapter(menuAdapter);

		// An empty count list is passed, so every column starts at zero.
		if (!ApiUtil.getInstance().getSubTaskColumn().isEmpty()) {
			setMenuData(new ArrayList<String[]>());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, final int position,
			long id) {
		// Closing the drawer afterwards fires onClose, which empties the adapter and tells the
		// fragment.
		menuChangeListener.menuChangeListener((MenuItem) parent.getItemAtPosition(position));
		dl.close();
	}

	public void openMenu() {
		super.openMenu();
		dl.open();
	}

	private List<MenuItem> menus;

	public void setView(View view) {
		dl.setView(view);
	}

	private String loadUrl;
	private int type;

	public void setType(int type, String url) {
		this.type = type;
		this.loadUrl = url;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void setMenuData(List<String[]> nums) {
		if (nums == null) {
			List<MenuItem> menuItems = ApiUtil.getInstance().getSubTaskColumn();

			// Icons follow position: items 0 to 6 get oa_task_1 to oa_task_7, and items 7 to 11
			// reuse oa_task_1 to oa_task_5.
			int[] drawableID = new int[] { R.drawable.oa_task_1,
					R.drawable.oa_task_2, R.drawable.oa_task_3,
					R.drawable.oa_task_4, R.drawable.oa_task_5,
					R.drawable.oa_task_6, R.drawable.oa_task_7,
					R.drawable.oa_task_1, R.drawable.oa_task_2,
					R.drawable.oa_task_3, R.drawable.oa_task_4,
					R.drawable.oa_task_5, };
			for (int i = 0; i < menuItems.size(); i++) {
				menuItems.get(i).setDrawable(drawableID[i]);
				menuItems.get(i).setNum(0);
			}
			menus.clear();
			menus.addAll(menuItems);
			// If the drawer is open, the adapter is refreshed at once. Otherwise onOpen loads the
			// new list later.
			if (dl.getStatus() == DragLayout.Status.Open) {
				menuAdapter.addAll(menus);
				menuAdapter.notifyDataSetChanged();
			}
		} else {
			List<MenuItem> menuItems = ApiUtil.getInstance().getSubTaskColumn();

			int[] drawableID = new int[] { R.drawable.oa_task_1,
					R.drawable.oa_task_2, R.drawable.oa_task_3,
					R.drawable.oa_task_4, R.drawable.oa_task_5,
					R.drawable.oa_task_6, R.drawable.oa_task_7,
					R.drawable.oa_task_1, R.drawable.oa_task_2,
					R.drawable.oa_task_3, R.drawable.oa_task_4,
					R.drawable.oa_task_5, };
			for (int i = 0; i < menuItems.size(); i++) {
				menuItems.get(i).setDrawable(drawableID[i]);
				menuItems.get(i).setNum(0);

				for (int j = 0; j < nums.size(); j++) {
					// A substring test, so one key can add to several columns.
					if (menuItems.get(i).getLinkUrl().contains(nums.get(j)[0])) {
						menuItems.get(i).setNum(
								menuItems.get(i).getNum()
										+ Integer.parseInt(nums.get(j)[1]));
					}
				}
			}
			menus.clear();
			menus.addAll(menuItems);
			if (dl.getStatus() == DragLayout.Status.Open) {
				menuAdapter.addAll(menus);
				menuAdapter.notifyDataSetChanged();
			}
		}

	}
}
