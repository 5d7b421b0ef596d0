/*
 * Lists the user's work diaries and links them to web pages. request posts the user id and page
 * "0" to listUrl(), and parse turns the reply into Diary rows for SimpleListFragment. A row or the
 * write action calls openPage, which starts WebActivity with a formatted URL. onResume reloads
 * from the second resume on, so the list reflects diaries written in the web page. canWrite,
 * listUrl and rowText are the hooks a subclass overrides to reuse the request and rows.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The user's work diary: POST form to listUrl() (ApiUtil.DIARY_LIST) with userId and pageNum "0";
 * reply: an array (or {"data": array}) of {id, title, date, content, userName?}. A row opens the
 * diary page (ApiUtil.diaryDetailUrl) in WebActivity; the right action "写日志" opens the writing
 * page (ApiUtil.diaryEditUrl). The list is loaded again when the screen comes back.
 */
public class DiaryFragment extends SimpleListFragment<DiaryFragment.Diary> {

    /**
     * Each field is filled with optString, so an absent key yields "" rather than null.
     */
    static class Diary {
        String id;
        String title;
        String date;
        String content;
        String userName;
    }

    /**
     * False until the first onResume, so only later resumes trigger a reload.
     */
    private boolean shown;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        // The write action is added only when canWrite() is true. A subclass returning false gets
        // a read-only list.
        if (canWrite()) {
            addRightAction(new ActionBar.Action() {
                @Override
                public void performAction(View view) {
                    // The edit page URL takes the user id in its single %s.
                    openPage("写日志", String.format(ApiUtil.getInstance().diaryEditUrl(), userId()));
                }

                @Override
                public int getDrawable() {
                    return 0;
                }

                @Override
                public String getTitle() {
                    return "写日志";
                }

                @Override
                public String getTitleMsg() {
                    return null;
                }
            });
        }
        return root;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The first resume only sets the flag. Each return to the screen afterwards, for example
        // from WebActivity, calls request again.
        if (shown) {
            request();
        }
        shown = true;
    }

    protected boolean canWrite() {
        return true;
    }

    protected String listUrl() {
        return ApiUtil.getInstance().DIARY_LIST();
    }

    /**
     * An absent account or user id yields "", which is sent as is.
     */
    protected String userId() {
        PersonModel account = MyOAApp.getInstance().getAccount();
        return account == null || account.getUserId() == null ? "" : account.getUserId();
    }

    @Override
    protected boolean searchable() {
        return true;
    }

    @Override
    protected void request() {
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", userId());
        // Only page "0" is requested. No further pages are fetched.
        params.put("pageNum", "0");
        OkHttpUtils.post().url(listUrl()).params(params).tag(this).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray array) {
                // A bare array and an object wrapping the array in "data" are both accepted. A
                // missing "data" gives an empty list.
                showItems(parse(array));
            }

            @Override
            public void onSuccess(JSONObject object) {
                showItems(parse(object.optJSONArray("data")));
            }

            @Override
            public void onFailure(Throwable throwable) {
                showFailure();
            }
        });
    }

    private static List<Diary> parse(JSONArray array) {
        List<Diary> list = new ArrayList<Diary>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Non-object entries are skipped. Unlike the contact lists, there is no filter on
            // empty fields.
            if (obj == null) {
                continue;
            }
            Diary diary = new Diary();
            diary.id = obj.optString("id");
            diary.title = obj.optString("title");
            diary.date = obj.optString("date");
            diary.content = obj.optString("content");
            diary.userName = obj.optString("userName");
            list.add(diary);
        }
        return list;
    }

    protected void openPage(String pageTitle, String url) {
        Intent intent = new Intent(getActivity(), WebActivity.class);
        intent.putExtra("title", pageTitle);
        // WebActivity receives the page title under "title" and the address under "urladdress".
        intent.putExtra("urladdress", url);
        startActivity(intent);
        // Applies the slide-in transition to the activity just started.
        getActivity().overridePendingTransition(R.anim.oa_push_left_in, R.anim.oa_push_left_out);
    }

    @Override
    protected String rowTitle(Diary item) {
        // A diary with an empty title is labelled by its date.
        return item.title.length() > 0 ? item.title : item.date;
    }

    @Override
    protected String rowText(Diary item) {
        return item.content;
    }

    @Override
    protected String rowNote(Diary item) {
        return item.date;
    }

    @Override
    protected int rowIcon(Diary item) {
        return R.drawable.oa_diary_edit;
    }

    @Override
    protected void onRowClick(Diary item) {
        // The detail page uses the same title as the row, and the diary id fills the URL's %s.
        openPage(rowTitle(item), String.format(ApiUtil.getInstance().diaryDetailUrl(), item.id));
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
