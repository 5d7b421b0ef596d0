/*
 * Searches one person's schedules by keyword and lists the matches. The search field comes from
 * the action bar through setSearchAction. Typing shows the clear icon, and emptying the field
 * clears the list. The keyboard's search or Enter key calls toSearch, which posts the user id and
 * keyword as JSON, parses the returned array with parseDataArray (saving each schedule locally)
 * and adds the results to the adapter. Tapping a row opens ScheduleEditFragment in a new activity,
 * passing the row and the same person. personModel comes from the arguments and must be present
 * before a search, because toSearch reads its user id.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.ScheduleAdapter;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.ScheduleModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.activeandroid.query.Select;
import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ScheduleSearchFragment extends BaseFragment {

    private ScheduleAdapter mAdapter;

    private ImageView deleteImg;

    private EditText searchET;

    private PersonModel personModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The adapter is built once per fragment instance, so a recreated view reattaches the same
        // list contents.
        mAdapter = new ScheduleAdapter(getActivity());
        if (getArguments() != null) {
            // Uses the same "personModel" key this fragment later passes on to
            // ScheduleEditFragment; without arguments the field stays null.
            personModel = (PersonModel) getArguments().getSerializable("personModel");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // setSearchAction returns the action-bar text field; the action gives it a back icon that
        // leaves the screen.
        searchET = setSearchAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
                onBackPressed();
            }

            @Override
            public String getTitle() {
                return getString(R.string.oa_search_hint);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        // Looked up in the activity's view hierarchy rather than the inflated layout; hidden at
        // first because the field starts empty.
        deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
        deleteImg.setVisibility(View.GONE);
        View view = inflater.inflate(R.layout.oa_normal_listview, container, false);
        // The layout's own search bar is hidden, so searching goes only through the action-bar
        // field.
        view.findViewById(R.id.search_bar).setVisibility(View.GONE);
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setAdapter(mAdapter);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The cast relies on the adapter holding ScheduleModel items, which parseDataArray
                // supplies.
                ScheduleModel model = (ScheduleModel) parent.getItemAtPosition(position);
                Bundle bundle = new Bundle();
                bundle.putSerializable("model", model);
                // "mid" carries the local row id that parseDataArray's save() gave the model.
                bundle.putLong("mid", model.getId());
                bundle.putSerializable("personModel", personModel);
                FragmentUtil.navigateToInNewActivity(getActivity(), ScheduleEditFragment.class,
                        bundle);
            }
        });
        // The loading indicator is bound here and hidden until a search starts.
        initLoadImg((TextView) view.findViewById(R.id.load));
        dismissLoadImg();

        searchET.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Clearing the field empties the list; a new search replaces it.
                if (!TextUtils.isEmpty(searchET.getText())) {
                    deleteImg.setVisibility(View.VISIBLE);
                } else {
                    deleteImg.setVisibility(View.GONE);
                    mAdapter.clear();
                    mAdapter.notifyDataSetChanged();
                }
            }
        });

        searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returning true consumes the event, so the keyboard's default handling does not
                // also run.
                boolean handled = false;
                // Some keyboards send Enter as a key event instead of the search action.
                if ((actionId == EditorInfo.IME_ACTION_SEARCH)
                        || ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
                    // 按下了回车键
                    // 或是点击手机键盘上的搜索键
                    if ((event != null) && (event.getAction() == KeyEvent.ACTION_UP)) {
                        // Reached on the release half of an Enter press; the press half falls
                        // through without searching, so one Enter searches once.
                        toSearch();
                    } else if ((actionId == EditorInfo.IME_ACTION_SEARCH) && (event == null)) {
                        // The soft keyboard's search button arrives with a null event, so it is
                        // handled here.
                        toSearch();
                    }
                    // Both halves of an Enter press are reported handled, even though only the
                    // release searches.
                    handled = true;
                }
                return handled;
            }
        });
        return view;
    }

    /**
     * Does nothing for empty text; otherwise hides the keyboard, shows the loader and posts
     * {"userId", "keyword"} to the schedule query URL, with results arriving in the handler below.
     */
    private void toSearch() {
        String text = searchET.getText().toString();
        if (!TextUtils.isEmpty(text)) {
            InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(
                    Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            showLoadImg();
            try {
                JSONObject obj = new JSONObject();
                obj.put("userId", personModel.getUserId());
                obj.put("keyword", text);
                getHttpClient();
                OkHttpUtils.postString()
                        .url(ApiUtil.getInstance().SCHEDULE_QUERY_URL())
                        .content(obj.toString())
                        .build()
                        .execute(new MyAsyncHttpResponseHandler() {

                            @Override
                            public void onSuccess(String data) {
                                // The loader is dismissed before parsing, so it goes away whether
                                // or not parsing succeeds.
                                dismissLoadImg();
                                try {
                                    // An empty body leaves the current list unchanged.
                                    if (!TextUtils.isEmpty(data)) {
                                        JSONArray jsonArray = new JSONArray(data);
                                        // New results replace what the adapter held.
                                        mAdapter.addAll(parseDataArray(jsonArray));
                                        mAdapter.notifyDataSetChanged();
                                    }
                                } catch (Exception e) {
                                    // Any parse error, for example a body that is not a JSON array
                                    // or an item missing a required key, shows "no data" and
                                    // empties the list.
                                    showToast(getString(R.string.oa_no_data));
                                    mAdapter.clear();
                                    mAdapter.notifyDataSetChanged();
                                }
                            }

                            @Override
                            public void onFailure(Throwable throwable) {
                                super.onFailure(throwable);
                                dismissLoadImg();
                                // On a request failure only a toast is shown; the list keeps its
                                // current rows.
                                showToast(R.string.oa_server_err);
                            }
                        });

            } catch (Exception e) {

            }
        }
    }

    /**
     * Maps each JSON object to a ScheduleModel and saves it in the local database keyed by
     * serverId. "content" becomes the title, "recycletype" the cycle and "remark" the text. Only
     * "scheduleType" and "is_public" are optional and default to ""; any other missing key throws
     * JSONException and aborts the whole parse. Items saved before the failing one stay saved. For
     * example, in three items where the second lacks "level", the first is saved and nothing is
     * returned.
     */
    private List<ScheduleModel> parseDataArray(JSONArray dataArray) throws JSONException {
        List<ScheduleModel> list = new ArrayList<ScheduleModel>();
        if (dataArray.length() != 0) {
            int len = dataArray.length();
            for (int i = 0; i < len; i++) {
                ScheduleModel model = new ScheduleModel();
                JSONObject item = dataArray.getJSONObject(i);
                model.setTitle(item.getString("content"));
                // "time" and "remindTime" go through different Utils date parsers.
                model.setTime(Utils.getDateTime(item.getString("time")));
                model.setState(item.getInt("status"));
                model.setLevel(item.getInt("level"));
                model.setCycle(item.getInt("recycletype"));
                model.setText(item.getString("remark"));
                model.setScheduleType(item.has("scheduleType") ? item.getString("scheduleType") : "");
                model.setRemindTime(Utils.getCSTDateTime(item.getString("remindTime")));
                model.setIs_public(item.has("is_public") ? item.getString("is_public") : "");
                model.setServerId(item.getString("scheduleId"));
                ScheduleModel dbModel = new Select().from(ScheduleModel.class)
                        .where("serverId=?", item.getString("scheduleId")).executeSingle();
                // Copying the stored row's mId makes save() update that row instead of adding a
                // second row for the same scheduleId.
                if (dbModel == null) {
                    model.save();
                } else {
                    model.mId = dbModel.mId;
                    model.save();
                }
                list.add(model);
            }
        }
        return list;
    }
}
