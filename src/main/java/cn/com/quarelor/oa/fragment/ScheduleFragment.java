/*
 * Shows one person's schedules as a month calendar with reminder marks, a three-tab week list and
 * a day list, all loaded from the server. requestDataByTime is the main load: it stores last, this
 * and next week in sparseArray under keys 0 to 2, marks reminder days on the calendar through
 * setMonthRemind, and puts today's schedules in mAdapter. chooseTab then copies a stored week into
 * tabAdapter. Calendar callbacks call loadDay and loadMonth, which reuse the same parsing helpers.
 * currentModel decides whose schedules are requested. Parsed schedules are saved to the local
 * database unless they are one-time and already past.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.ScheduleAdapter;
import cn.com.quarelor.oa.clock.OAAlarmManager;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;
import cn.com.quarelor.oalibrary.widgets.SegmentBar;
import cn.com.quarelor.oalibrary.widgets.calendar.Day;
import cn.com.quarelor.oalibrary.widgets.calendar.ExtendedCalendarView;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import it.carlom.stikkyheader.core.StikkyHeaderBuilder;

import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Serves as the item click listener for both lists, so a row in the day list and a row in the week
 * list open the editor the same way.
 */
public class ScheduleFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    /**
     * Backs the list under the calendar. It holds today's schedules after a full load, gets a
     * clicked day's schedules added, and is emptied when the month changes.
     */
    private ScheduleAdapter mAdapter;
    /**
     * Backs the week list and shows whichever of the three stored weeks chooseTab last selected.
     */
    private ScheduleAdapter tabAdapter;
    /**
     * Week lists keyed 0, 1 and 2 for last, this and next week, matching the segment bar
     * positions. A missing key means that week was never parsed.
     */
    private SparseArray<List<ScheduleModel>> sparseArray;
    private String title;
    /**
     * Set to true by initData, which runs before the check in onCreateView reads this flag.
     */
    private boolean isFirstFlag;
    private View mainView;
    private ExtendedCalendarView calendarView;
    /**
     * Starts as the logged-in account and is replaced when another person is picked from the
     * person dialog. Every request and every screen opened from here uses it.
     */
    private PersonModel currentModel;
    private String[] names;
    /**
     * Reminder day strings from the last month data received. It stays null until the first
     * response, and onCreateView reapplies it when the view is rebuilt.
     */
    private List<String> days = null;
    /**
     * Last month string reported by the calendar, kept so a rebuilt view can return to that month.
     */
    private String tmpDate;
    private ExtendedCalendarView.OnDayClickListener dayClickListener = new ExtendedCalendarView.OnDayClickListener() {
        @Override
        public void onDayClicked(AdapterView<?> adapterView, View view, int position, long id, Day day) {
            // getMonth() is raised by one before formatting, so a Day whose month value is 0 is
            // requested as month 1.
            String date = Utils.getDate(day.getYear(), day.getMonth() + 1, day.getDay());
            loadDay(date);
        }

        @Override
        public void monthChange(String date) {
            // Stored before the request so that the month survives view recreation even if
            // loadMonth fails.
            ScheduleFragment.this.tmpDate = date;
            loadMonth(date);
        }
    };
    //接受已修改或已新建的主题
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // Any matching broadcast repeats the full load for currentModel. It does not refetch
            // the person list.
            showLoadImg();
            requestDataByTime();
        }

    };

    /**
     * Posts the user id and month string and, on success, replaces the calendar reminders with the
     * returned days and empties the day list. The previous day's rows do not belong to the new
     * month.
     */
    private void loadMonth(String date) {
        showLoadImg();
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("userId", currentModel.getUserId());
            postObj.put("time", date);

            // Called before each OkHttpUtils request in this class.
            getHttpClient();
            OkHttpUtils
                    .postString()
                    .url(ApiUtil.getInstance().SCHEDULE_DATA_MONTH())
                    .content(postObj.toString())
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONArray jsonObject) {
                            super.onSuccess(jsonObject);
                            dismissLoadImg();
                            try {
                                // If the array holds an item without "day", the JSONException is
                                // caught below and the day list is left uncleared.
                                setMonthRemind(jsonObject);
                                mAdapter.clear();
                                mAdapter.notifyDataSetChanged();
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                            dismissLoadImg();
                        }
                    });
        } catch (Exception e1) {
            dismissLoadImg();
        }

    }

    /**
     * Fetches one day's schedules and shows them in the lower list in place of its rows. They are
     * not stored by week.
     */
    private void loadDay(String date) {
        showLoadImg();
        try {
            JSONObject postObj = new JSONObject();
            postObj.put("userId", currentModel.getUserId());
            postObj.put("time", date);

            getHttpClient();
            OkHttpUtils
                    .postString()
                    .url(ApiUtil.getInstance().SCHEDULE_DATA_DAY())
                    .content(postObj.toString())
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONArray jsonObject) {
                            try {
                                dismissLoadImg();
                                // Passing -1 with keep false means the day's list is neither
                                // stored in sparseArray nor shown in the week tabs. Its items are
                                // still saved to the database by parseDataArray.
                                addThisListView(parseDataArray(-1, jsonObject, false));
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            dismissLoadImg();
                        }
                    });
        } catch (Exception e1) {
            dismissLoadImg();
        }

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created here so that callbacks from the requests started below and in onCreateView find
        // the adapters ready.
        sparseArray = new SparseArray<List<ScheduleModel>>();
        mAdapter = new ScheduleAdapter(getActivity());
        tabAdapter = new ScheduleAdapter(getActivity());
        // getArguments() must be non-null and carry "title", which the home action shows as the
        // bar title.
        title = getArguments().getString("title");
        //Schedule fragment所定的广播
        IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
        // Paired with unregisterReceiver in onDestroy. Both use getActivity(), so they must see
        // the same activity.
        getActivity().registerReceiver(refreshReceiver, filter);
        currentModel = MyOAApp.getInstance().getAccount();
        // Fetches the people whose schedules this account may view. The result goes to MyOAApp and
        // is read later by the person dialog.
        requestUserData();
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container, Bundle savedInstanceState) {
        //返回按钮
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
                return title;
            }
        });
        // Adds the action bar items and starts the full load before the layout is inflated. The
        // response arrives asynchronously, after calendarView below has been assigned.
        initData();
        View view = inflater.inflate(R.layout.oa_schedule, container, false);
        ExtendedCalendarView calendarView = (ExtendedCalendarView) view.findViewById(R.id.time);
        this.calendarView = calendarView;
        calendarView.setOnDayClickListener(dayClickListener);
        calendarView.setButtonView((TextView) view.findViewById(R.id.title), (ImageView) view.findViewById(R.id.button1), (ImageView) view.findViewById(R.id.button2));

        mainView = view.findViewById(R.id.main);
        SegmentBar segBar = (SegmentBar) view.findViewById(R.id.custom_bar);
        segBar.setValue(getActivity(), getResources().getStringArray(R.array.oa_schedules));
        segBar.setOnSegmentBarChangedListener(new SegmentBar.OnSegmentBarChangedListener() {
            @Override
            public void onBarItemChanged(int segmentItemIndex) {
                //按周，上周、本周、下周
                chooseTab(segmentItemIndex);
            }
        });

        // Index 1 is "this week", the same key that parseScheduleData finally selects.
        segBar.setDefaultBarItem(1);

        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(this);
        ListView tabListView = (ListView) view.findViewById(R.id.list);
        tabListView.setAdapter(tabAdapter);
        tabListView.setOnItemClickListener(this);
        ScrollView scrollView = (ScrollView) view.findViewById(R.id.scrollview);
        // The header view is looked up inside the inflated root, which must be a RelativeLayout
        // for this cast. It collapses to no less than 35 dp converted to pixels.
        StikkyHeaderBuilder.stickTo(scrollView)
                .setHeader(R.id.header, (RelativeLayout) view)
                .minHeightHeader(Utils.convertDIP2PX(getActivity(), 35))
                .build();
        initLoadImg((TextView) view.findViewById(R.id.load));
        if (!isFirstFlag) {
            requestDataByTime();
            isFirstFlag = true;
        } else {
            if (!TextUtils.isEmpty(tmpDate)) {
                // The first two dash-separated parts are parsed as year and month. For example,
                // "Y-M" gives setCalendar(Y, M). Fewer than two parts would throw.
                String[] array = tmpDate.split("-");
                calendarView.setCalendar(Integer.parseInt(array[0]), Integer.parseInt(array[1]));
            }
            if (days != null) {
                calendarView.setDayReminder(days);
            }
        }
        return view;
    }

    private void initData() {
        // Order here sets the order of the right-hand action bar items. initData runs again after
        // a person is picked, once removeRightActions has cleared the old items.
        setUserDataItem();
        setSearchBarItem();
        setEditBarItem();
        setGroupBarItem();
        // The loader stays until requestDataByTime succeeds or fails.
        showLoadImg();
        requestDataByTime();
        isFirstFlag = true;
    }

    private void setUserDataItem() {
        // The person switcher appears only when the SCHEDULE_PERSON setting, which defaults to 0,
        // equals 1.
        if (Constant.getValue("SCHEDULE_PERSON", 0) == 1)
            addRightAction(new ActionBar.Action() {
                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public void performAction(View view) {
                    // names is rebuilt on each open, from the same list that index i is read from
                    // below. Entries and indices therefore stay aligned as long as that list does
                    // not change.
                    List<PersonModel> models = MyOAApp.getInstance().getSchedulePerson();
                    names = new String[models.size()];
                    for (int i = 0; i < models.size(); i++) {
                        names[i] = models.get(i).getRealName();
                    }
                    new TwDialogBuilder(getActivity())
                            .setItems(names, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialogInterface, int which) {
                                    // The list is read again instead of using names, so `which`
                                    // indexes the same list that built the dialog entries.
                                    currentModel = MyOAApp
                                            .getInstance()
                                            .getSchedulePerson()
                                            .get(which);
                                    removeRightActions();
                                    initData();
                                }
                            }).create().show();
                }

                @Override
                public String getTitle() {
                    // Shows the selected person's name as the action's text, so the bar shows
                    // whose schedules are displayed.
                    return currentModel.getRealName();
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
    }

    private void setSearchBarItem() {
        addRightAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_search;
            }

            @Override
            public void performAction(View view) {
                //跳转到搜索页面
                Bundle bundle = new Bundle();
                // Passes the person being viewed, not necessarily the logged-in account.
                bundle.putSerializable("personModel", currentModel);
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleSearchFragment.class, bundle);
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

    private void setEditBarItem() {
        //添加编辑按钮
        if (!"v".equals(currentModel.getState())) {
            addRightAction(new ActionBar.Action() {
                @Override
                public int getDrawable() {
                    return R.drawable.oa_icon_edit;
                }

                @Override
                public void performAction(View view) {
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("personModel", currentModel);
                    FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleEditFragment.class, bundle);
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
    }

    private void setGroupBarItem() {
        addRightAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_schedule;
            }

            @Override
            public void performAction(View view) {
                // Toggles mainView with a slide-out or slide-in animation. GONE also removes it
                // from layout.
                if (mainView.getVisibility() == View.VISIBLE) {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.oa_push_left_out);
                    mainView.startAnimation(anim);
                    mainView.setVisibility(View.GONE);
                } else {
                    Animation anim = AnimationUtils.loadAnimation(getActivity(), R.anim.oa_push_left_in);
                    mainView.startAnimation(anim);
                    mainView.setVisibility(View.VISIBLE);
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
    }

    private void chooseTab(int segmentItemIndex) {
        // A week that was never parsed clears the list. A stored one, even empty, has its models
        // added to tabAdapter.
        if (sparseArray.get(segmentItemIndex) == null) {
            tabAdapter.clear();
        } else {
            tabAdapter.addAll(sparseArray.get(segmentItemIndex));
        }
        tabAdapter.notifyDataSetChanged();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Both lists hold ScheduleModel rows, so the cast holds for either one. The model, its
        // local id and the viewed person go to the editor together.
        ScheduleModel model = (ScheduleModel) parent.getItemAtPosition(position);
        Bundle bundle = new Bundle();
        bundle.putSerializable("model", model);
        bundle.putLong("mid", model.getId());
        bundle.putSerializable("personModel", currentModel);
        FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleEditFragment.class, bundle);
    }

    /**
     * 请求当前账户的代领导信息
     */
    private void requestUserData() {
        try {
            // Formats the request URL from a template with the logged-in account's id, URL-encoded
            // with the platform default charset. currentModel is not used here.
            String url = String.format(ApiUtil.getInstance().SCHEDULE_USER_DATA_URL(),
                    URLEncoder.encode(MyOAApp.getInstance().getAccount().getUserId()));
            getHttpClient();
            OkHttpUtils
                    .get()
                    .url(url)
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            super.onSuccess(jsonObject);
                            try {
                                // A missing "success" key throws here and leaves the stored person
                                // list unchanged.
                                parseScheduleUserData(jsonObject);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                        }
                    });
        } catch (Exception e1) {
        }
    }

    // 请求所有数据
    private void requestDataByTime() {
        try {
            // Sends today's date. Locale.CHINA fixes the digits and format regardless of the
            // device locale.
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA);
            JSONObject jObj = new JSONObject();
            // Always requests schedule type "0" together with the current user id.
            jObj.put("scheduleType", "0");
            jObj.put("time", sdf.format(new Date()));
            jObj.put("userId", currentModel.getUserId());

            getHttpClient();
            OkHttpUtils
                    .postString()
                    .url(ApiUtil.getInstance().SCHEDULE_DATA_URL())
                    .content(jObj.toString())
                    .build()
                    .execute(new MyJsonHttpResponseHandler() {
                        @Override
                        public void onSuccess(JSONObject jsonObject) {
                            super.onSuccess(jsonObject);
                            // Runs before dismissLoadImg. parseScheduleData catches its own
                            // exceptions, so the loader is dismissed even on bad data.
                            parseScheduleData(jsonObject);
                            dismissLoadImg();

                        }

                        @Override
                        public void onResponse(String s) {
                            super.onResponse(s);
                        }

                        @Override
                        public void onFailure(Throwable throwable) {
                            super.onFailure(throwable);
                            dismissLoadImg();
                        }
                    });
        } catch (Exception e1) {
        }
    }

    /**
     * Steps run in order and stop at the first missing key or bad value, because the catch
     * swallows the exception. For example, a missing "mothRemind" leaves the weeks stored but
     * skips today's list and the tab selection.
     */
    private void parseScheduleData(JSONObject result) {
        try {
            JSONArray dataArray = result.getJSONArray("lastWeekSchedule");
            parseDataArray(0, dataArray, true);
            dataArray = result.getJSONArray("thisWeekSchedule");
            parseDataArray(1, dataArray, true);
            dataArray = result.getJSONArray("nextWeekSchedule");
            parseDataArray(2, dataArray, true);
            JSONArray array = result.getJSONArray("mothRemind");
            setMonthRemind(array);
            dataArray = result.getJSONArray("todaySchedule");
            addThisListView(parseDataArray(-1, dataArray, false));
            //最终选择本周列表
            chooseTab(1);
        } catch (Exception e) {
        }
    }

    private void parseScheduleUserData(JSONObject result) throws JSONException {
        // A response whose success is not "true" still stores this empty list, replacing any
        // earlier person list.
        List<PersonModel> schedulePerson = new ArrayList<>();
        // getString returns a boolean true as "true", so either a boolean or a string value
        // passes.
        if ("true".equals(result.getString("success"))) {
            JSONArray array = result.getJSONArray("data");
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = array.getJSONObject(i);
                PersonModel model = new PersonModel();
                model.setUserId(obj.getString("leaderguid"));
                model.setRealName(obj.getString("leadername"));
                model.setState(obj.getString("state"));
                schedulePerson.add(model);
            }
        }
        MyOAApp.getInstance().setSchedulePerson(schedulePerson);
    }

    //设置提醒
    private void setMonthRemind(JSONArray result) throws JSONException {
        // Replaced rather than cleared, so a list already handed to the calendar is left as it
        // was.
        days = new ArrayList<>();
        for (int i = 0; i < result.length(); i++) {
            JSONObject item = result.getJSONObject(i);
            days.add(item.getString("day"));
        }
        // calendarView must already be set. This is called only from network callbacks, which run
        // after onCreateView has assigned it.
        calendarView.setDayReminder(days);
    }

    private void addThisListView(List<ScheduleModel> scheduleModels) {
        // Adds the given models after the rows already in the adapter; it does not clear first.
        mAdapter.addAll(scheduleModels);
        mAdapter.notifyDataSetChanged();
    }

    /**
     * Turns a JSON schedule array into models and persists them as a side effect. index 0, 1 and 2
     * are last, this and next week, the same positions as the segment bar. keep decides whether
     * the list is kept in sparseArray under index. Today's and a clicked day's lists pass -1 with
     * keep false and are only returned. When keep is set, an empty array still stores an empty
     * list.
     */
    private List<ScheduleModel> parseDataArray(int index, JSONArray dataArray, boolean keep) throws JSONException {
        List<ScheduleModel> list = new ArrayList<ScheduleModel>();
        if (dataArray.length() == 0) {
            if (keep)
                sparseArray.put(index, list);
        } else {
            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                ScheduleModel model = new ScheduleModel();
                JSONObject item = dataArray.getJSONObject(i);
                model.setTitle(item.getString("content"));
                model.setTime(Utils.getDateTime(item.getString("time")));
                model.setState(item.getInt("status"));
                int level = item.getInt("level");
                model.setLevel(level);
                // getString throws if "recycletype" is missing. An empty value means no repetition
                // (cycle 0), otherwise it is read as an int.
                if (TextUtils.isEmpty(item.getString("recycletype"))) {
                    model.setCycle(0);
                } else {
                    model.setCycle(item.getInt("recycletype"));
                }
                model.setText(item.getString("remark"));
                //提醒的时间
                model.setRemindTime(Utils.getCSTDateTime(item.getString("remindTime")));
                model.setServerId(item.getString("scheduleId"));
                model.setScheduleType(item.has("scheduleType") ? item.getString("scheduleType") : "");
                model.setIs_public(item.has("is_public") ? item.getString("is_public") : "");

                //serverId查找数据库，看是否有相同的数据，如果有则update,如果没有则insert
                ScheduleModel dbModel = new Select()
                        .from(ScheduleModel.class)
                        //serverId:返回的对象的scheduleId
                        .where("serverId=?", item.getString("scheduleId"))
                        .executeSingle();

                // A one-time schedule whose reminder time has passed gets id 0 and is not saved.
                // It is still added to the returned list and shown.
                if (model.getCycle() == 0 && model.getRemindTime() < System.currentTimeMillis()) {
                    //如果是一次性的日程且时间已过，都设为0
                    model.setId(0L);
                } else if (dbModel == null) {
                    //serverId为scheduleId
                    model.save();
                } else {
                    // Copying the existing row's mId makes save() update that row instead of
                    // inserting a new one.
                    model.mId = dbModel.mId;
                    model.save();
                }

                list.add(model);
            }
            if (keep)
                sparseArray.put(index, list);
        }
        return list;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Runs before the activity reference is released, so alarms are set up from the schedules
        // that were saved while this screen was open.
        OAAlarmManager.startAlarm(getActivity());
        // Must match the registerReceiver call in onCreate. A receiver left registered would keep
        // calling into this destroyed fragment.
        getActivity().unregisterReceiver(refreshReceiver);
    }

}
