/*
 * Hosts a task list fragment beside a drag-open side menu of task categories taken from ApiUtil's
 * sub-task columns. onCreate builds the menu, then gives a TaskFragment the first category and the
 * incoming tab index; that fragment is also told when the menu opens, closes or has an item
 * picked. The menus field holds the categories, while the adapter is filled only while the drawer
 * is open and emptied on close. The search action opens TaskSearchFragment in a new activity once
 * setType has supplied a non-empty URL.
 */
package cn.com.quarelor.oa.activity;

import android.os.Bundle;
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
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.DragLayout;

import com.twotoasters.jazzylistview.JazzyListView;

import java.util.ArrayList;
import java.util.List;

public class TaskOtherActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private JazzyListView lv;
    private DragLayout dl;
    private TaskMenuAdapter menuAdapter;
    /**
     * Master copy of the menu categories; the adapter mirrors it only while the drawer is open.
     */
    private List<MenuItem> menus;

    private MenuChangeListener menuChangeListener;

    private int type;
    private String loadUrl;

    /**
     * Until this is called, loadUrl stays null and the search button does nothing.
     */
    public void setType(int type, String loadUrl) {
        this.type = type;
        this.loadUrl = loadUrl;
    }

    @Override
    public void initLayout() {
        setContentView(R.layout.oa_task_main);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        menus = new ArrayList<>();
        // initView must run before initData, since initData sets the adapter on the list view that
        // initView looks up.
        initDragLayout();
        initView();
        initData();
        Bundle bundle = new Bundle();
        // With no sub-task columns the fragment receives no "model" argument, only the tab index.
        if (!menus.isEmpty())
            bundle.putSerializable("model", menus.get(0));
        bundle.putSerializable("tabIndex", getIntent().getIntExtra("tabIndex", 0));
        TaskFragment mainF = new TaskFragment();
        // The drag callbacks and item clicks use this listener, so it must be set before the user
        // can open the drawer.
        this.menuChangeListener = mainF;
        mainF.setArguments(bundle);
        this.getSupportFragmentManager().beginTransaction().replace(R.id.frame, mainF).commit();
    }

    private void initDragLayout() {
        dl = (DragLayout) this.findViewById(R.id.dl);
        dl.setDragListener(new DragLayout.DragListener() {
            @Override
            public void onOpen() {
                // The adapter is refilled on every open and cleared on close, so repeated opens do
                // not stack duplicate rows.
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
            public void performAction(View view) {
                finish();
                overridePendingTransition(R.anim.oa_push_right_in, R.anim.oa_push_right_out);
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
                if (!TextUtils.isEmpty(loadUrl)) {
                    Bundle bundle = new Bundle();
                    bundle.putInt("type", type);
                    bundle.putString("loadUrl", loadUrl);
                    FragmentUtil.navigateToInNewActivity(TaskOtherActivity.this, TaskSearchFragment.class, bundle);
                }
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

        lv = (JazzyListView) this.findViewById(android.R.id.list);
        lv.setTransitionEffect(15);
        lv.setSimulateGridWithList(true);
        lv.setOnItemClickListener(this);
    }

    private void initData() {
        menuAdapter = new TaskMenuAdapter(this);
        lv.setAdapter(menuAdapter);
        // Passing an empty list rather than null takes the counting branch with nothing to add, so
        // every item ends with a count of 0.
        if (!ApiUtil.getInstance().getSubTaskColumn().isEmpty())
            setMenuData(new ArrayList<String[]>());
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        menuChangeListener.menuChangeListener((MenuItem) parent.getItemAtPosition(position));
        // Closing the drawer fires onClose, which empties the adapter and tells the fragment the
        // menu closed.
        dl.close();
    }

    @Override
    public void openMenu() {
        super.openMenu();
        dl.open();
    }

    /**
     * Both branches assign icons by item position from a twelve-entry table and reset each count
     * to 0; only a non-null nums adds counts. Each pair in nums is a key followed by a numeric
     * count.
     */
    public void setMenuData(List<String[]> nums) {
        if (nums == null) {
            List<MenuItem> items = ApiUtil.getInstance().getSubTaskColumn();
            int[] drawables = {R.drawable.oa_task_1, R.drawable.oa_task_2, R.drawable.oa_task_3, R.drawable.oa_task_4, R.drawable.oa_task_5, R.drawable.oa_task_6, R.drawable.oa_task_7, R.drawable.oa_task_1, R.drawable.oa_task_2, R.drawable.oa_task_3, R.drawable.oa_task_4, R.drawable.oa_task_5};
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setDrawable(drawables[i]);
                items.get(i).setNum(0);
            }
            menus.clear();
            menus.addAll(items);

            // If the drawer is already open, the list refreshes at once; otherwise the next onOpen
            // shows the new data.
            if (dl.getStatus() == DragLayout.Status.Open) {
                menuAdapter.addAll(menus);
                menuAdapter.notifyDataSetChanged();
            }
        } else {
            List<MenuItem> items = ApiUtil.getInstance().getSubTaskColumn();
            int[] drawables = {R.drawable.oa_task_1, R.drawable.oa_task_2, R.drawable.oa_task_3, R.drawable.oa_task_4, R.drawable.oa_task_5, R.drawable.oa_task_6, R.drawable.oa_task_7, R.drawable.oa_task_1, R.drawable.oa_task_2, R.drawable.oa_task_3, R.drawable.oa_task_4, R.drawable.oa_task_5};
            for (int i = 0; i < items.size(); i++) {
                items.get(i).setDrawable(drawables[i]);
                items.get(i).setNum(0);
                // add up the counts of every entry whose key occurs in this item's link
                for (int j = 0; j < nums.size(); j++) {
                    if (items.get(i).getLinkUrl().contains(nums.get(j)[0])) {
                        items.get(i).setNum(items.get(i).getNum() + Integer.parseInt(nums.get(j)[1]));
                    }
                }
            }
            menus.clear();
            menus.addAll(items);

            if (dl.getStatus() == DragLayout.Status.Open) {
                menuAdapter.addAll(menus);
                menuAdapter.notifyDataSetChanged();
            }
        }
    }

}
