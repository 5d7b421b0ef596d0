/*
 * Shows the employees and sub-departments of one department, passed in as the "obj" extra, as a
 * list backed by EmpsAdapter. From the list the user can open a contact's details, open a
 * sub-department by starting this activity again, or, in pick mode ("contact_type" 1), check
 * contacts and hand them to ContactModel.batchToLocal. onCreate wires the views and runs loadEmps
 * on the app executor. loadEmps fills result and sourcePojo, then on the UI thread fills the
 * adapter and calls showData or tabChange, which set up the letter side bar and the alphabet
 * headers. Typing in the search box swaps in a fresh adapter filled by an async query, and
 * clearing the box rebuilds an adapter from sourcePojo. The import runs on the executor and
 * reports through handler messages 0 to 3, which handleMessage turns into a progress dialog and
 * toasts.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Handler.Callback;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.EmpsAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmpResult;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.tools.ExpandAsyncTask;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SecondDepartActivity extends BaseActivity implements ConfigureTitleBar, OnItemClickListener, OnClickListener, Callback {
    private LinearLayout rootView;
    private LinearLayout tztx_layout;
    /**
     * Built once, when the class loads, from the app context's strings. The %s takes the number of
     * checked contacts, so formatting it with 3 gives the "selected" string, then "3", then the
     * glxr string.
     */
    private static final String CHOOSE_FORMAT_CONTACTS = MyApp.getContext().getResources().getString(R.string.selected) + "%s" + MyApp.getContext().getResources().getString(R.string.glxr);
    /**
     * The full, unfiltered rows from the last loadEmps. They restore the list when the search box
     * is cleared, and getCheckedContacts reads them while no search text is entered.
     */
    private List<EmpRow> sourcePojo = new ArrayList<EmpRow>();
    private EmpsAdapter adapter;
    private Dialog dialog;
    private EmpRow emprow;
    private ListView lv;
    private EditText searchEdit;
    private Handler handler;
    private boolean isChecked;
    private TextView textInfoView;
    private Button rightBtn;
    /**
     * Registered for "im_online_msg" in onCreate and unregistered in onDestroy. It only redraws
     * the current adapter, so rows pick up changed online state without a reload.
     */
    private BroadcastReceiver OnlineCast = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            adapter.notifyDataSetChanged();
        }
    };
    /**
     * Maps a row's uname to the key that loadEmps looks up in OnlineCache. It is taken from
     * IMCache once in onCreate.
     */
    private Map<String, String> uNameMap;
    private TextView fax;
    private TextView phone;
    private ImageView iv_clear;

    private ListSideBar listSideBar;
    private TextView fastPosition;//悬浮框

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Hides the soft keyboard before finishing, so it does not stay open over the
                // screen underneath.
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEdit.getWindowToken(), 0);
                finish();
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        // Uses the department name from the row passed in the intent, and falls back to a fixed
        // label when that name is empty.
        String title = emprow.getName();
        if (TextUtils.isEmpty(title)) {
            title = "联系人";
        }
        return title;
    }

    /**
     * Converts every checked row into a ContactModel carrying name, post, phone numbers and the
     * IMCache icon. While the search box has non-blank text, the rows come from the current
     * adapter, which then holds the search result. Otherwise they come from sourcePojo.
     */
    public List<ContactModel> getCheckedContacts() {
        List<ContactModel> persons = new ArrayList<ContactModel>();
        // Because of trim, a search box holding only spaces counts as empty here, and sourcePojo
        // is read.
        if (!TextUtils.isEmpty(searchEdit.getText().toString().trim())) {
            for (int i = 0; i < adapter.getCount(); i++) {
                EmpRow rowItem = adapter.getItem(i);
                // 当被选中
                if (rowItem.isCheckd()) {
                    ContactModel contactModel = new ContactModel();
                    contactModel.setPname(rowItem.getName());
                    contactModel.setPpost(rowItem.getSubtitle());
                    contactModel.setEmployeehomephone(rowItem.getHomephone());
                    contactModel.setUname(rowItem.getUname());
                    contactModel.setPofficenumber(rowItem.getOfficephone());
                    contactModel.setPphonenumber_1(rowItem.getMobile1());
                    contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                    contactModel.setLiantong(rowItem.getMobile2());
                    contactModel.setLiantongshort(rowItem.getMobileshort2());
                    contactModel.setIcon(IMCache.getInstance().getIcon(rowItem.getUname()));
                    persons.add(contactModel);
                }
            }
        } else {
            for (EmpRow rowItem : sourcePojo) {
                if (rowItem.isCheckd()) {
                    ContactModel contactModel = new ContactModel();
                    contactModel.setPname(rowItem.getName());
                    contactModel.setPpost(rowItem.getSubtitle());
                    contactModel.setEmployeehomephone(rowItem.getHomephone());
                    contactModel.setUname(rowItem.getUname());
                    contactModel.setPofficenumber(rowItem.getOfficephone());
                    contactModel.setPphonenumber_1(rowItem.getMobile1());
                    contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                    contactModel.setLiantong(rowItem.getMobile2());
                    contactModel.setLiantongshort(rowItem.getMobileshort2());
                    contactModel.setIcon(IMCache.getInstance().getIcon(rowItem.getUname()));
                    persons.add(contactModel);
                }
            }
        }

        return persons;
    }

    @Override
    public BarItem getRight() {
        BarItem item = null;
        if (MyApp.getInstance().getVersionType() == 5) {
            // 不显示右侧按钮
        } else if (isChecked) {
            item = new BarItem();
            item.title = getString(R.string.sel_all);
            item.listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The button's own text holds the toggle state: it reads sel_all while the
                    // next tap will check every row. After either branch the count label is
                    // recomputed from getCheckedContacts.
                    if (getString(R.string.sel_all).equals(rightBtn.getText().toString())) {
                        rightBtn.setText(getString(R.string.sel_noall));
                        adapter.allCheck();
                    } else {
                        rightBtn.setText(getString(R.string.sel_all));
                        adapter.allUnCheck();
                    }
                    textInfoView.setText(String.format(CHOOSE_FORMAT_CONTACTS, getCheckedContacts().size()));
                }
            };
        } else {
            item = new BarItem();
            // Sort key "1" labels the button with the department string, and any other key labels
            // it with the pinyin string. loadEmps sets the same label once data arrives.
            if ("1".equals(MyApp.getInstance().getSortKey())) {
                item.title = getString(R.string.department);
            } else {
                item.title = getString(R.string.pinyin);
            }
            item.listener = new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // loadEmps leaves the text empty when the result is null or of type 1, so taps
                    // then change nothing.
                    if (!TextUtils.isEmpty(rightBtn.getText())) {
                        if ("1".equals(MyApp.getInstance().getSortKey())) { // 部门分组，更改为按拼音分组
                            MyApp.getInstance().setSortKey("0");
                            rightBtn.setText(getString(R.string.pinyin));
                        } else {
                            MyApp.getInstance().setSortKey("1");
                            rightBtn.setText(getString(R.string.department));
                        }
                        // Only re-applies the side bar and header visibility for the new key. The
                        // rows are not reloaded.
                        showData();

                    }
                }
            };
        }
        return item;
    }

    private void importContact(final List<ContactModel> persons) {
        // Asks for confirmation first; cancel does nothing. On OK, a background task sends message
        // 0 to show progress, then message 1 or 3 depending on whether batchToLocal reported
        // success.
        new TwDialogBuilder(this).setTitle(R.string.attention).setMessage(R.string.import_contacts).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                MyApp.getInstance().getExcutorService().execute(new Runnable() {

                    @Override
                    public void run() {
                        // The handler was created on the main thread in onCreate, so these
                        // messages reach handleMessage on the UI thread even though they are sent
                        // from the worker.
                        handler.sendEmptyMessage(0);
                        boolean flag = ContactModel.batchToLocal(persons, SecondDepartActivity.this);
                        if (flag) {
                            handler.sendEmptyMessage(1);
                        } else {
                            handler.sendEmptyMessage(3);
                        }
                    }
                });

            }
        }).setNegativeButton(R.string.cancel, null).create().show();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate. The field is assigned only at its
        // declaration.
        if (OnlineCast != null) {
            unregisterReceiver(OnlineCast);
        }
    }

    /**
     * Position of the selected tab. Starting at -1 means the first tabChange(0) always proceeds.
     */
    private int index = -1;
    /**
     * Set only in version-type-5 browse mode, the only mode where tabChange and showData(int) are
     * reached.
     */
    private Button[] tabs;
    /**
     * Holds the department's leaders from DepartPojo.findAllLeader, shown by the third tab.
     */
    private EmpsAdapter leadAdapter;

    // 点击导航切换下层子视图
    private void tabChange(int i) {
        // A repeated tap on the tab already selected returns here, so its data is not shown again.
        if (index == i) {
            return;
        }

        // Highlights the chosen tab in white and the others in dark text. showData runs only for
        // the chosen tab.
        for (int ii = 0; ii < tabs.length; ii++) {
            if (i == ii) {
                index = i;
                tabs[ii].setSelected(true);
                tabs[ii].setTextColor(ContextCompat.getColor(this.getContext(), cn.com.quarelor.oa.R.color.white));
                showData(ii);
            } else {
                tabs[ii].setSelected(false);
                tabs[ii].setTextColor(ContextCompat.getColor(this.getContext(), R.color.text_dark));
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The theme is chosen before setContentView so that the inflated views use it. bg_mode 0
        // picks the light style, and any other value picks the dark one.
        if (Constant.getValue("THEME", 0) == 1) {
            SharedPreferences preferences = getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
            int type = preferences.getInt("bg_mode", 0);
            if (type == 0) {
                setTheme(R.style.oa_AppLignBaseTheme);
            } else {
                setTheme(R.style.oa_AppDarkBaseTheme);
            }
        }
        setContentView(R.layout.activity_second_contact);
        rootView = (LinearLayout) findViewById(R.id.root);
        View searchBar = findViewById(R.id.search_layout);
        // Makes the search bar background fully transparent.
        searchBar.setBackgroundColor(Color.parseColor("#00000000"));
        rightBtn = (Button) findViewById(cn.com.quarelor.word.R.id.btn_right);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("im_online_msg");

        registerReceiver(OnlineCast, intentFilter);
        uNameMap = IMCache.getInstance().getUNameMap();
        handler = new Handler(this);
        // Pick mode shows the bottom frame with the count label, starting at 0, and btn_1, whose
        // click starts the import.
        if (getIntent().getIntExtra("contact_type", 0) == 1) {
            isChecked = true;
            findViewById(R.id.frame).setVisibility(View.VISIBLE);
            textInfoView = (TextView) findViewById(R.id.text_info);
            textInfoView.setText(String.format(CHOOSE_FORMAT_CONTACTS, 0));
            findViewById(R.id.btn_1).setOnClickListener(this);
        } else {
            isChecked = false;
        }
        searchEdit = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        iv_clear = (ImageView) findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);

        //初始化侧边栏和悬浮框
        listSideBar = (ListSideBar) findViewById(R.id.fast_scroller);
        listSideBar.setGroup(1);
        fastPosition = (TextView) findViewById(R.id.fast_position);
        listSideBar.setVisibility(View.VISIBLE);//开始时显示，隐藏在show函数处理
        //监听触摸字母
        listSideBar.setOnTouchingLetterChangedListener(new OnTouchingLetterChangedListenerImpl());


        lv = (ListView) findViewById(android.R.id.list);
        // The department row this screen lists. In pick mode its department id is cleared, so the
        // search query in loadEmps(String) passes null as the department.
        emprow = (EmpRow) getIntent().getSerializableExtra("obj");
        if (isChecked) {
            emprow.setDepartId(null);
        }

        adapter = new EmpsAdapter(this, true, isChecked, false);
        lv.setAdapter(adapter);

        // Version type 5 in browse mode adds three tabs. Tab 0 shows the plain list, tab 1 the
        // list with the alphabet index, and tab 2 the leaders.
        if (MyApp.getInstance().getVersionType() == 5 && !isChecked) {
            findViewById(R.id.main).setVisibility(View.VISIBLE);
            Button btn1 = (Button) findViewById(R.id.button1);
            Button btn2 = (Button) findViewById(R.id.button2);
            Button btn3 = (Button) findViewById(R.id.button3);
            tabs = new Button[]{btn1, btn2, btn3};
            for (Button btn : tabs) {
                btn.setOnClickListener(this);
            }
            leadAdapter = new EmpsAdapter(this, false, false, false);
        }


        // Each edit is handled in afterTextChanged. Non-empty text starts an async search and
        // shows the clear icon. Empty text puts a new adapter filled from sourcePojo on the list
        // and hides the icon.
        searchEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {


                if (!TextUtils.isEmpty(searchEdit.getText())) {
                    loadEmps(searchEdit.getText().toString());
                    iv_clear.setVisibility(View.VISIBLE);
                } else {
                    adapter = new EmpsAdapter(SecondDepartActivity.this, false, isChecked, false);
                    adapter.addAll(sourcePojo);
                    lv.setAdapter(adapter);
                    iv_clear.setVisibility(View.GONE);
                }
            }
        });
        tztx_layout = (LinearLayout) findViewById(R.id.tztx_layout);
        fax = (TextView) findViewById(R.id.fax);
        phone = (TextView) findViewById(R.id.phone);
        // With the FAX flag set to 1, the fax and phone bar appears when either value is present.
        // Any exception while reading the row hides the bar instead.
        if (Constant.getValue("FAX", 0) == 1) {
            try {
                if (!TextUtils.isEmpty(emprow.getFaxDepart()) || !TextUtils.isEmpty(emprow.getPhoneDepart())) {
                    tztx_layout.setVisibility(View.VISIBLE);
                    fax.setText("传真：" + emprow.getFaxDepart());
                    phone.setText("电话：" + emprow.getPhoneDepart());
                }
            } catch (Exception e) {
                tztx_layout.setVisibility(View.GONE);
            }
        }
        //换肤
        if (Constant.getValue("THEME", 0) == 1) {
            changeBgColor();
        }

        lv.setOnItemClickListener(this);
        // This spinner stays up until the UI runnable at the end of loadEmps dismisses it.
        dialog = new TwDialogBuilder(this).setTitle(R.string.attention).setMessage("正在查询中，请稍后").setRotate().create();
        dialog.show();

        // The database queries in loadEmps run off the main thread.
        MyApp.getInstance().getExcutorService().execute(new Runnable() {

            @Override
            public void run() {
                loadEmps();
            }
        });

    }

    /**
     * Written on the executor thread by loadEmps and read on the UI thread. Its type decides
     * whether the alphabet index is shown and whether the right button gets a label.
     */
    EmpResult result = null;

    private void loadEmps() {
        // Pick mode loads every employee. Browse mode loads the level below this department's id.
        if (isChecked) {
            result = DepartPojo.findAllEmployee();
        } else {
            result = DepartPojo.findEmployeeSecond(emprow.getDepartId());
        }
        sourcePojo = result.getRows();

        List<EmpRow> rowsToAdd;
        // With show-order on, the rows are reordered by OnlineCache presence and then reversed. A
        // row counts as present when its uname, mapped through uNameMap, has a non-null
        // OnlineCache entry.
        if (MyApp.getInstance().getShowOrder()) {


            List<EmpRow> empRows = result.getRows();
            sourcePojo = result.getRows();
            boolean exchange;
            // In the first pass, adjacent rows j and j+1 swap when neither row j nor row i has an
            // online entry. Each outer step stops early when its inner sweep made no swap.
            for (int i = 0; i < empRows.size(); i++) {
                exchange = false;
                for (int j = empRows.size() - 2; j >= i; j--) {
                    String pid_j = uNameMap.get(empRows.get(j).getUname());
                    Method.TerminalType terminalType = OnlineCache.getInstance().getCache(pid_j);
                    String pid_i = uNameMap.get(empRows.get(i).getUname());
                    Method.TerminalType terminalType_i = OnlineCache.getInstance().getCache(pid_i);
                    if (terminalType == null && terminalType_i == null) {
                        //交换
                        EmpRow empRow = empRows.get(j + 1);
                        empRows.set(j + 1, empRows.get(j));
                        empRows.set(j, empRow);
                        exchange = true;
                    }
                }
                if (!exchange) {
                    break;
                }
            }
            List<EmpRow> empRow_real = result.getRows();
            for (int i = 0; i < empRows.size(); i++) {
                exchange = false;
                // In the second pass, the swap happens whenever row j has an online entry, and the
                // same early stop applies.
                for (int j = empRows.size() - 2; j >= i; j--) {
                    String pid_j = uNameMap.get(empRows.get(j).getUname());
                    Method.TerminalType terminalType = OnlineCache.getInstance().getCache(pid_j);
                    if (terminalType != null) {
                        //交换
                        EmpRow empRow = empRows.get(j + 1);
                        empRow_real.set(j + 1, empRows.get(j));
                        empRow_real.set(j, empRow);
                        exchange = true;
                    }
                }
                if (!exchange) {
                    break;
                }
            }
            // Copies the rows in reverse order, so [A, B, C] becomes [C, B, A].
            List<EmpRow> empRow_last = new ArrayList<>();
            for (int i = empRow_real.size() - 1; i > -1; i--) {
                empRow_last.add(empRow_real.get(i));
            }
            rowsToAdd = empRow_last;
        } else {
            rowsToAdd = result.getRows();
        }
        // The anonymous Runnable can only capture an effectively final local, and rowsToAdd is
        // assigned on two branches.
        final List<EmpRow> rows = rowsToAdd;

        // The adapter, the dialog and the views are touched only on the UI thread.
        runOnUiThread(new Runnable() {

            @Override
            public void run() {

                adapter.addAll(rows);
                adapter.calc();
                dialog.dismiss();
                // Pick mode always shows the alphabet index with group 2, whatever the result
                // type.
                if (isChecked) {
                    adapter.showAlpha(true);
                    listSideBar.setGroup(2);
                    listSideBar.setVisibility(View.VISIBLE);
                    adapter.notifyDataSetChanged1();
                } else {
                    String title = "";
                    if ("1".equals(MyApp.getInstance().getSortKey())) {
                        // The label stays empty for a null result or type 1, and getRight's
                        // listener then ignores taps.
                        if (!(result == null || result.getType() == 1)) {
                            title = getString(R.string.department);
                        }
                    } else {
                        if (!(result == null || result.getType() == 1)) {
                            title = getString(R.string.pinyin);
                        }
                    }
                    rightBtn.setText(title);

                    // Version type 5 hides the tab bar for type 1 results, loads the leaders and
                    // selects tab 0. Because index starts at -1, that selection always runs
                    // showData(0).
                    if (5 == MyApp.getInstance().getVersionType()) {
                        if (result.getType() == 1) {
                            findViewById(R.id.main).setVisibility(View.GONE);
                        }
                        leadAdapter.addAll(DepartPojo.findAllLeader(emprow.getDepartId()));
                        tabChange(0);
                    } else {
                        showData();
                    }
                }

            }
        });

    }




    /**
     * Type 0 shows the side bar with group 2, type 1 hides it, and other types show it. A sort key
     * other than "1" then hides the side bar, the headers and the letter bubble. For example, type
     * 0 with key "0" ends with no index at all, while type 0 with key "1" keeps the bar and
     * headers.
     */
    private void showData() {

        if (result.getType() == 0) {
            listSideBar.setGroup(2);
            listSideBar.setVisibility(View.VISIBLE);
            adapter.showAlpha(true);
        } else if (result.getType() == 1) {
            listSideBar.setGroup(1);
            listSideBar.setVisibility(View.GONE);
            adapter.showAlpha(false);
        } else {
            adapter.showAlpha(true);
            listSideBar.setVisibility(View.VISIBLE);
        }
        if ("1".equals(MyApp.getInstance().getSortKey())) {
            fastPosition.setVisibility(View.VISIBLE);
        } else {
            adapter.showAlpha(false);
            listSideBar.setVisibility(View.GONE);
            fastPosition.setVisibility(View.GONE);
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Tab 0 shows the main adapter without headers, tab 1 shows it with the alphabet index, and
     * tab 2 swaps in leadAdapter. The main adapter is set again on tabs 0 and 1 because tab 2
     * replaced it.
     */
    private void showData(int i) {
        if (i != 2) {
            if (i == 0) {
                adapter.showAlpha(false);
                listSideBar.setVisibility(View.GONE);
                fastPosition.setVisibility(View.GONE);
            } else {
                fastPosition.setVisibility(View.VISIBLE);
                listSideBar.setVisibility(View.VISIBLE);
                adapter.showAlpha(true);
            }
            lv.setAdapter(adapter);
            adapter.notifyDataSetChanged();
        } else {
            listSideBar.setVisibility(View.GONE);
            fastPosition.setVisibility(View.GONE);
            lv.setAdapter(leadAdapter);
            leadAdapter.notifyDataSetChanged();
        }


    }

    /**
     * Each text change starts a new task. A task whose query still matches the search box delivers
     * its list into a fresh adapter, created with the last flag true.
     */
    private void loadEmps(final String queryStr) {
        ExpandAsyncTask<Object, Void, List> queryTask = new ExpandAsyncTask<Object, Void, List>() {
            @Override
            protected List<EmpRow> doInBackground(Object... params) {
                // Searches within emprow's department id, which is null in pick mode.
                return DepartPojo.findEmployeeAndDep(emprow.getDepartId(), queryStr);
            }


            @Override
            protected void onPostExecute(List result) {
                if (!queryStr.equals(searchEdit.getText().toString())) {
                    return;
                }
                // While the search text is non-blank, getCheckedContacts reads its rows from this
                // adapter.
                adapter = new EmpsAdapter(SecondDepartActivity.this, false, isChecked, true);
                adapter.addAll(result);
                lv.setAdapter(adapter);
            }
        };
        queryTask.executeExpand();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        EmpRow rowItem = (EmpRow) parent.getItemAtPosition(position);
        if (rowItem.getType() == 0) {
            if (isChecked) {
                // Toggling a row is allowed when the customized ID is "tzhlq" or when getLevel
                // returns 0 for the row's uuid. Otherwise a no-permission toast appears.
                if (("tzhlq".equals(MyApp.getInstance().getCustomizedID())) || getLevel(rowItem.getUuId()) == 0) {
                    if (rowItem.isCheckd()) {
                        rowItem.setCheckd(false);
                    } else {
                        rowItem.setCheckd(true);
                    }
                    adapter.notifyDataSetChanged();
                    // The adapter's checked count drives the button text. Unchecking the last
                    // checked row, for example, brings back sel_all.
                    if (adapter.getCheckedContacts() == 0) {
                        rightBtn.setText(getString(R.string.sel_all));
                    } else {
                        rightBtn.setText(getString(R.string.sel_noall));
                    }
                    textInfoView.setText(String.format(CHOOSE_FORMAT_CONTACTS, getCheckedContacts().size()));
                } else {
                    ToastUtil.showMessage(this, "您没有权限操作！");
                }
            } else {
                // The detail screen gets more fields than the import does: the third mobile pair,
                // the group names, mail, level, other department ids and R.
                ContactModel contactModel = new ContactModel();
                contactModel.setPname(rowItem.getName());
                contactModel.setPpost(rowItem.getSubtitle());
                if ("ggtx".equals(MyApp.getInstance().getCustomizedID())) {
                    // For "ggtx", only the part before the first slash is kept, so "A/B" becomes
                    // "A".
                    if (!TextUtils.isEmpty(rowItem.getSubtitle()) && rowItem.getSubtitle().contains("/")) {
                        String Ppost = rowItem.getSubtitle().split("/")[0];
                        contactModel.setPpost(Ppost);
                    }
                }
                contactModel.setEmployeehomephone(rowItem.getHomephone());
                contactModel.setUname(rowItem.getUname());
                contactModel.setPofficenumber(rowItem.getOfficephone());
                contactModel.setPphonenumber_1(rowItem.getMobile1());
                contactModel.setPphonenumber_2(rowItem.getMobileshort1());
                contactModel.setLiantong(rowItem.getMobile2());
                contactModel.setLiantongshort(rowItem.getMobileshort2());
                contactModel.setEmployeetelecomphone(rowItem.getMobile3());
                contactModel.setEmployeetelecomphoneshort(rowItem.getMobileshort3());
                //传入联系人部门信息
                if ("tzhlq".equals(MyApp.getInstance().getCustomizedID())) {
                    // For "tzhlq", the group id is prefixed: group "g1" in department "Sales"
                    // gives "g1->Sales".
                    contactModel.setPgroupname(rowItem.getGroupId() + "->" + emprow.getName());
                } else {
                    contactModel.setPgroupname(emprow.getName());
                }
                contactModel.setPsecgroupname(rowItem.getDepartId());
                contactModel.setEmail(rowItem.getMail());
                contactModel.setLevel(rowItem.getLevel());
                contactModel.setOtherdepartId(rowItem.getOtherDeptIds());
                contactModel.setR(rowItem.getR());
                Intent intent = new Intent(SecondDepartActivity.this, ContactDetailActivity.class);
                intent.putExtra("obj", contactModel);
                intent.putExtra("showChatBotton", true);
                startActivity(intent);
            }

        } else if (rowItem.getType() == 1) {

            // Opens a new instance of this screen for the sub-department and carries pick mode
            // forward.
            Intent intent = new Intent(SecondDepartActivity.this,
                    SecondDepartActivity.class);
            if (isChecked) {
                intent.putExtra("contact_type", 1);
            }
            intent.putExtra("obj", rowItem);
            startActivity(intent);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_1:
                // Imports the checked contacts. When none are checked, message 2 shows a
                // please-select toast.
                List<ContactModel> persons = getCheckedContacts();
                if (persons != null && persons.size() > 0) {
                    importContact(persons);
                } else {
                    handler.sendEmptyMessage(2);
                }
                break;

            case R.id.button1:
                tabChange(0);
                break;
            case R.id.button2:
                tabChange(1);
                break;
            case R.id.button3:
                tabChange(2);
                break;
            case R.id.cit_search_delete:
                // Setting empty text fires the TextWatcher, which restores the full list from
                // sourcePojo. Hiding the keyboard is wrapped in a try because getCurrentFocus can
                // return null.
                searchEdit.setText("");
                try {
                    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
                } catch (Exception e) {

                }

                break;

            default:
                break;
        }
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            case 0:
                progressDialog = ProgressDialog.show(this, "", getString(R.string.importing), true);
                break;
            case 1:
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {

                }
                Toast.makeText(this, getString(R.string.importsuccess), Toast.LENGTH_SHORT).show();
                break;
            case 2:
                Toast.makeText(this, getString(R.string.sel_person), Toast.LENGTH_SHORT).show();
                break;
            case 3:
                try {
                    progressDialog.dismiss();
                } catch (Exception e) {
                }
                Toast.makeText(this, getString(R.string.importfail), Toast.LENGTH_SHORT).show();
            default:
                break;
        }
        return true;
    }

    // 0：当前账号的级别允许操作该人员，1：不允许
    public int getLevel(String uuid) {
        // Returns 0 when the uuid is empty, when the customized ID is "tzhlq" or "zwtx", when no
        // matching employee exists for this account's cid and vid, or when the account has no
        // levels. Otherwise it compares the employee's level with the account's levels.
        int ischeck = 0;
        if (!TextUtils.isEmpty(uuid)
                && (!"tzhlq".equals(MyApp.getInstance().getCustomizedID()))
                && (!"zwtx".equals(MyApp.getInstance().getCustomizedID()))) {
            EmployeePojo personPojo = new Select().from(EmployeePojo.class)
                    .where("uuid=? and cid=? and vid=?", uuid, MyApp.getInstance().getAccount().getCid(), MyApp.getInstance().getAccount().getVid())
                    .executeSingle();
            if (personPojo != null) {
                if (!TextUtils.isEmpty(MyApp.getInstance().getAccount().getLevels())) {
                    // For comma-separated levels, a match stops the loop with 0 and any other
                    // value leaves 1. With levels "2,3", level 3 gives 0 and level 5 gives 1.
                    if (MyApp.getInstance().getAccount().getLevels().indexOf(",") != -1) {
                        String[] levelsa = MyApp.getInstance().getAccount().getLevels().split(",");
                        for (int i = 0; i < levelsa.length; i++) {
                            String lee = String.valueOf(personPojo.getLevel());
                            if (levelsa[i].equals(lee)) {
                                ischeck = 0;
                                break;
                            } else {
                                ischeck = 1;
                            }
                        }
                    } else {
                        if (MyApp.getInstance().getAccount().getLevels().equals(String.valueOf(personPojo.getLevel()))) {
                            ischeck = 0;
                        } else {
                            ischeck = 1;
                        }
                    }
                }
            }
        }
        return ischeck;
    }

    private void changeBgColor() {
        // Reads the same bg_mode preference as onCreate: 0 selects the light background and bar
        // color, and any other value selects the dark ones.
        SharedPreferences preferences = getSharedPreferences("oa_preference", Context.MODE_PRIVATE);
        int type = preferences.getInt("bg_mode", 0);
        if (type == 0) {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#1770ce"));
            findViewById(cn.com.quarelor.word.R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn);
        } else {
            rootView.setBackgroundResource(cn.com.quarelor.oa.R.drawable.home_bg_1);
            findViewById(cn.com.quarelor.oa.R.id.action_bar).setBackgroundColor(Color.parseColor("#001830"));
            findViewById(cn.com.quarelor.word.R.id.btn_left).setBackgroundResource(R.drawable.actionbar_btn_dark);
        }
    }

    /**
     * Returns the activity itself, which tabChange uses for ContextCompat color lookups.
     */
    private Context getContext() {
        return this;
    }

    /**
     * index列表监听
     */
    private class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener {

        @Override
        public void onTouchingLetterChanged(final String s) {
            fastPosition.setText(s);//设置悬浮框的值
            fastPosition.setVisibility(View.VISIBLE);//改为显示悬浮框
            //该字母首次出现的位置
            final int position = adapter.scrollToString(s);
            // A negative position means no row matches the letter, so the list is left where it
            // is.
            if (position >= 0) {
                lv.setSelectionFromTop(position, 0);
            }
        }

        @Override
        public void onTouchOver() {
            fastPosition.setText("");//设置悬浮框的值
            fastPosition.setVisibility(View.INVISIBLE);//隐藏悬浮框
        }
    }
}
