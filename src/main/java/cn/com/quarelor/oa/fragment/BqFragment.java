/*
 * Shows a list of entries passed in as a JSON array string under the "sub" argument. onCreate
 * turns each entry into a TaskModel in a TaskCenterAdapter. onCreateView sets a back home action,
 * inflates a list layout with its search bar hidden, and opens WebActivity for items that have a
 * URL.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.WebActivity;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.widgets.ActionBar;

import org.json.JSONArray;
import org.json.JSONObject;

public class BqFragment extends BaseFragment {

    private TaskCenterAdapter taskAdapter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        taskAdapter = new TaskCenterAdapter(getActivity());
        // Needs non-null arguments; "sub" holds array text such as
        // [{"title":"A","type":"1","actionUrl":"u"}].
        String detail = getArguments().getString("sub");
        // Any parse error ends the loop and is logged. Entries added before the error stay in the
        // list.
        try {
            JSONArray array = new JSONArray(detail);
            int len = array.length();
            for (int i = 0; i < len; i++) {
                JSONObject item = array.getJSONObject(i);
                TaskModel model = new TaskModel();
                // Every model gets type -1 and an empty time.
                model.setType(-1);
                model.setTitle(item.getString("title"));
                // getString throws when title or type is missing. Type is compared as a string:
                // "1" and "2" each map to their own label, and any other value, such as "3", gets
                // the third.
                String type = item.getString("type");
                if ("1".equals(type)) {
                    model.setPostName("公务邮件");
                } else if ("2".equals(type)) {
                    model.setPostName("待办公文");
                } else {
                    model.setPostName("通知公告");
                }
                // actionUrl is optional and is kept in the commentJson field, empty when absent.
                // The click handler below ignores items with an empty value.
                model.setCommentJson(item.has("actionUrl") ? item.getString("actionUrl") : "");
                model.setTime("");

                taskAdapter.addItem(model);
            }
        } catch (Exception e) {
            Log.e("BqFragment", "Failed to parse sub entries", e);
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The back icon calls BaseFragment.finish, which closes the whole host activity. getTitle
        // returns null, and getTitleMsg returns a fixed label.
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();

            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public String getTitleMsg() {
                return "便签";
            }
        });
        View view = inflater.inflate(R.layout.oa_normal_listview, container, false);
        view.findViewById(R.id.search_bar).setVisibility(View.GONE);
        ListView lv = (ListView) view.findViewById(android.R.id.list);
        lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                TaskModel item = (TaskModel) adapterView.getItemAtPosition(position);
                if (!TextUtils.isEmpty(item.getCommentJson())) {
                    Intent intent = new Intent(getActivity(), WebActivity.class);
                    // WebActivity receives the URL under "urladdress" and the entry's title under
                    // "title".
                    intent.putExtra("urladdress", item.getCommentJson());
                    intent.putExtra("title", item.getTitle());
                    startActivity(intent);
                }
            }
        });
        // The adapter was filled in onCreate, so the list is already complete when it is attached.
        lv.setAdapter(taskAdapter);
        return view;
    }
}
