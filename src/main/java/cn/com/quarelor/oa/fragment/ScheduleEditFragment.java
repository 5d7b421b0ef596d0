/*
 * Builds a schedule form in code and posts it as a JSON string to the add or delete schedule URL.
 * The form has content, time and remind-time pickers, level and cycle spinners and a remark.
 * onCreate loads the optional entry into the two Calendars, and onCreateView builds the views and
 * fills them from that entry. The pickers write back into the Calendars and redraw their labels
 * through showTimes(). save() and delete() build the body and share post(); on success, post()
 * removes the local copy when deleting, broadcasts a list refresh and closes the screen.
 */
package cn.com.quarelor.oa.fragment;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.TimePicker;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONException;
import org.json.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

/**
 * Creates or edits a schedule (args: personModel = whose schedule, optional model + mid = the
 * entry being edited). Saving posts to SCHEDULE_ADD_URL, deleting to SCHEDULE_DELETE_URL; on
 * success the list screens are told to reload (REFRESH_LISTVIEW) and the screen closes.
 */
public class ScheduleEditFragment extends BaseFragment {

    /**
     * Broadcast after any successful save or delete so list screens reload.
     */
    private static final String REFRESH_ACTION = "cn.com.quarelor.pro.ui.REFRESH_LISTVIEW";
    /**
     * Serves both the labels and the "time"/"remindTime" values sent; seconds in the Calendars are
     * neither shown nor sent.
     */
    private static final SimpleDateFormat FORMAT = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA);

    /**
     * Owner of the schedule; when absent or without a user id, userId() uses the logged-in account
     * instead.
     */
    private PersonModel personModel;
    /**
     * Entry being edited; null means a new entry, which also decides the title, the delete button
     * and whether scheduleId is sent.
     */
    private ScheduleModel model;
    /**
     * Id of the entry's local database row, -1 when there is none; only a successful delete uses
     * it.
     */
    private long mid = -1;
    /**
     * Both start at the moment the fragment is created and are changed in place by onCreate and
     * the pickers.
     */
    private final Calendar time = Calendar.getInstance();
    private final Calendar remind = Calendar.getInstance();
    private EditText contentEdit;
    private EditText remarkEdit;
    private TextView timeView;
    private TextView remindView;
    private Spinner levelSpinner;
    private Spinner cycleSpinner;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        personModel = (PersonModel) args.getSerializable("personModel");
        model = (ScheduleModel) args.getSerializable("model");
        mid = args.getLong("mid", -1);
        if (model != null) {
            // Time is taken only when positive, otherwise it stays at now.
            if (model.getTime() > 0) {
                time.setTimeInMillis(model.getTime());
            }
            // Remind falls back to time when the entry has none, e.g. remind 0 makes both
            // Calendars equal.
            remind.setTimeInMillis(model.getRemindTime() > 0 ? model.getRemindTime() : time.getTimeInMillis());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        changeTitle(getString(model == null ? R.string.oa_schedule_new : R.string.oa_schedule_edit));
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            public String getTitle() {
                return null;
            }

            public String getTitleMsg() {
                return null;
            }

            @Override
            public void performAction(View view) {
                finish();
            }
        });
        // 12dp converted to pixels for the screen's density.
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12, getResources().getDisplayMetrics());
        ScrollView scroll = new ScrollView(getActivity());
        LinearLayout root = new LinearLayout(getActivity());
        root.setOrientation(LinearLayout.VERTICAL);
        root.setPadding(pad, pad, pad, pad);
        scroll.addView(root);

        contentEdit = new EditText(getActivity());
        contentEdit.setHint(R.string.oa_schedule_content);
        root.addView(contentEdit);

        // Each label edits its own Calendar: timeView edits time, remindView edits remind.
        timeView = addPicker(root, time);
        remindView = addPicker(root, remind);

        levelSpinner = new Spinner(getActivity());
        levelSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.oa_schedule_levels)));
        root.addView(levelSpinner);

        cycleSpinner = new Spinner(getActivity());
        cycleSpinner.setAdapter(new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_dropdown_item,
                getResources().getStringArray(R.array.oa_schedule_cycles)));
        root.addView(cycleSpinner);

        remarkEdit = new EditText(getActivity());
        remarkEdit.setHint(R.string.oa_schedule_remark);
        remarkEdit.setMinLines(3);
        root.addView(remarkEdit);

        Button save = new Button(getActivity());
        save.setText(R.string.oa_save);
        save.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        root.addView(save);

        // Filled only when editing; the delete button exists only then, so delete() always has a
        // model.
        if (model != null) {
            contentEdit.setText(model.getTitle());
            remarkEdit.setText(model.getText());
            // Level is clamped to 0..3, e.g. 5 selects 3 and -1 selects 0.
            levelSpinner.setSelection(Math.max(0, Math.min(3, model.getLevel())));
            // Cycle is clamped to the spinner's real range, e.g. 7 with four entries selects 3.
            cycleSpinner.setSelection(Math.max(0, Math.min(cycleSpinner.getCount() - 1, model.getCycle())));
            Button delete = new Button(getActivity());
            delete.setText(R.string.oa_delete);
            delete.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    delete();
                }
            });
            root.addView(delete);
        }
        // Needs both views from addPicker, so it must come after they exist.
        showTimes();
        return scroll;
    }

    /**
     * Adds a clickable label that edits target through a date dialog followed by a time dialog,
     * both starting at target's current value.
     */
    private TextView addPicker(LinearLayout root, final Calendar target) {
        final TextView tv = new TextView(getActivity());
        int pad = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 10, getResources().getDisplayMetrics());
        tv.setPadding(0, pad, 0, pad);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new DatePickerDialog(getActivity(), new DatePickerDialog.OnDateSetListener() {
                    @Override
                    public void onDateSet(DatePicker view, final int year, final int month, final int day) {
                        new TimePickerDialog(getActivity(), new TimePickerDialog.OnTimeSetListener() {
                            @Override
                            public void onTimeSet(TimePicker view, int hour, int minute) {
                                // target changes only once both dialogs complete, so cancelling
                                // either leaves it untouched. The month from DatePicker is
                                // 0-based, as Calendar expects.
                                target.set(year, month, day);
                                target.set(Calendar.HOUR_OF_DAY, hour);
                                target.set(Calendar.MINUTE, minute);
                                // Redraws both labels, not only the changed one.
                                showTimes();
                            }
                        }, target.get(Calendar.HOUR_OF_DAY), target.get(Calendar.MINUTE), true).show();
                    }
                }, target.get(Calendar.YEAR), target.get(Calendar.MONTH), target.get(Calendar.DAY_OF_MONTH)).show();
            }
        });
        root.addView(tv);
        return tv;
    }

    private void showTimes() {
        timeView.setText(getString(R.string.oa_schedule_time) + "：" + FORMAT.format(time.getTime()));
        remindView.setText(getString(R.string.oa_schedule_remind_time) + "：" + FORMAT.format(remind.getTime()));
    }

    private String userId() {
        if (personModel != null && !TextUtils.isEmpty(personModel.getUserId())) {
            return personModel.getUserId();
        }
        return MyOAApp.getInstance().getAccount().getUserId();
    }

    private void save() {
        // Trimmed before the check, so whitespace-only content counts as empty and no request is
        // sent.
        String content = contentEdit.getText().toString().trim();
        if (TextUtils.isEmpty(content)) {
            showToast(R.string.oa_schedule_content_empty);
            return;
        }
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId());
            obj.put("content", content);
            obj.put("time", FORMAT.format(time.getTime()));
            obj.put("remindTime", FORMAT.format(remind.getTime()));
            // Level and cycle go out as 0-based spinner positions, the cycle under the key
            // "recycletype".
            obj.put("level", levelSpinner.getSelectedItemPosition());
            obj.put("recycletype", cycleSpinner.getSelectedItemPosition());
            obj.put("remark", remarkEdit.getText().toString());
            // scheduleId is sent only for an existing entry; a new entry is posted without it.
            if (model != null) {
                obj.put("scheduleId", model.getServerId());
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // false: on success, no local row is touched.
        post(ApiUtil.getInstance().SCHEDULE_ADD_URL(), obj, false);
    }

    private void delete() {
        JSONObject obj = new JSONObject();
        try {
            obj.put("userId", userId());
            obj.put("scheduleId", model.getServerId());
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // true makes post() also remove the local row with id mid after the server confirms.
        post(ApiUtil.getInstance().SCHEDULE_DELETE_URL(), obj, true);
    }

    private void post(String url, JSONObject obj, final boolean deleting) {
        // The loading indicator is shown before sending and dismissed in both callbacks.
        showLoadImg();
        OkHttpUtils.postString().url(url).content(obj.toString()).build()
                .execute(new MyAsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(String content) {
                        dismissLoadImg();
                        // A reply counts as failure when it is null or contains "fail" or "false"
                        // anywhere, e.g. {"success":"false"}. The screen then stays open with a
                        // server error toast.
                        if (content == null || content.contains("fail") || content.contains("false")) {
                            showToast(R.string.oa_server_err);
                            return;
                        }
                        if (deleting) {
                            // The local row is looked up by Id only for a valid mid; with -1,
                            // nothing local is deleted.
                            ScheduleModel local = mid >= 0
                                    ? new Select().from(ScheduleModel.class).where("Id=?", mid).<ScheduleModel>executeSingle()
                                    : null;
                            if (local != null) {
                                local.delete();
                            }
                        }
                        // The broadcast needs the activity, so it is skipped when the fragment is
                        // detached; finish() still runs.
                        if (getActivity() != null) {
                            getActivity().sendBroadcast(new Intent(REFRESH_ACTION));
                        }
                        finish();
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        // Hides the loading indicator and toasts a connection failure; the form
                        // stays open for another try.
                        super.onFailure(throwable);
                        dismissLoadImg();
                        showToast(R.string.oa_connect_server_fail);
                    }
                });
    }
}
