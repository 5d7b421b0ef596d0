/*
 * Shows one department level of the company address book per screen. onCreate reads type, model
 * and deptId from the arguments. request posts them with the user id, and the reply becomes Entry
 * rows, departments first, then people. Opening a department starts another instance of this
 * fragment with that department's id. Whether it opens in this window or a new activity depends on
 * model. Opening a person goes to ContactFragment.openDetail. Requests are tagged with the
 * fragment so onDestroy can cancel them.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The department address book, one department at a time: POST form to
 * ApiUtil.DEPART_CONTACT_URL with userId, deptId (argument "deptId", "0" = the top level) and type
 * (argument "type"). Reply: {"depts":[{id, name}], "users":[people as in ContactFragment]}.
 * Departments come first; a department opens the same screen for it (arguments carried on,
 * argument "model" true keeps it in this window), a person opens ContactDetailFragment.
 */
public class ContactListFragment extends SimpleListFragment<ContactListFragment.Entry> {

    /** A department (dept true) or a person of the list. */
    static class Entry {
        /**
         * When dept is true, only id and name are used. For a person, person holds the parsed
         * contact, and id and name are copied from it.
         */
        boolean dept;
        String id;
        String name;
        ContactModel person;
    }

    /**
     * type is sent with every request and passed on to child screens and to person details
     * unchanged.
     */
    private int type;
    /**
     * When true, deeper levels replace this fragment in the same fragment manager. When false,
     * each level opens in a new activity.
     */
    private boolean model;
    private String deptId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Missing arguments fall back to type 0, model false and deptId "0", the top level.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        type = args.getInt("type", 0);
        model = args.getBoolean("model", false);
        deptId = args.getString("deptId", "0");
    }

    @Override
    protected boolean searchable() {
        return true;
    }

    @Override
    protected void request() {
        PersonModel account = MyOAApp.getInstance().getAccount();
        Map<String, String> params = new HashMap<String, String>();
        // An absent account or user id is sent as an empty string.
        params.put("userId", account == null || account.getUserId() == null ? "" : account.getUserId());
        params.put("deptId", deptId);
        params.put("type", String.valueOf(type));
        OkHttpUtils.post().url(ApiUtil.getInstance().DEPART_CONTACT_URL()).params(params).tag(this).build()
                .execute(new MyJsonHttpResponseHandler() {
                    @Override
                    public void onSuccess(JSONObject object) {
                        List<Entry> entries = new ArrayList<Entry>();
                        // A missing "depts" array means no sub-departments. Array entries that are
                        // not objects are skipped.
                        JSONArray depts = object.optJSONArray("depts");
                        if (depts != null) {
                            for (int i = 0; i < depts.length(); i++) {
                                JSONObject obj = depts.optJSONObject(i);
                                if (obj == null) {
                                    continue;
                                }
                                Entry entry = new Entry();
                                entry.dept = true;
                                entry.id = obj.optString("id");
                                entry.name = obj.optString("name");
                                entries.add(entry);
                            }
                        }
                        // People are parsed as in ContactFragment, so users without a name are
                        // left out.
                        for (ContactModel person : ContactFragment.parseContacts(object.optJSONArray("users"))) {
                            Entry entry = new Entry();
                            entry.id = person.getId();
                            entry.name = person.getName();
                            entry.person = person;
                            entries.add(entry);
                        }
                        showItems(entries);
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        showFailure();
                    }
                });
    }

    @Override
    protected String rowTitle(Entry item) {
        return item.name;
    }

    @Override
    protected String rowText(Entry item) {
        if (item.dept) {
            // Departments have no second line.
            return null;
        }
        ContactModel p = item.person;
        // As in ContactFragment.rowText: the mobile number is preferred over office1, and the
        // result is trimmed when position or phone is empty.
        String phone = p.getMobile() != null && p.getMobile().length() > 0 ? p.getMobile() : p.getOffice1();
        return ((p.getPosition() == null ? "" : p.getPosition()) + "  " + (phone == null ? "" : phone)).trim();
    }

    @Override
    protected int rowIcon(Entry item) {
        return item.dept ? R.drawable.oa_folder : R.drawable.people_icon;
    }

    @Override
    protected void onRowClick(Entry item) {
        if (!item.dept) {
            ContactFragment.openDetail(this, item.person, type);
            return;
        }
        // The child screen gets the same type and model, the department's id, and its name as the
        // title.
        Bundle args = new Bundle();
        args.putString("title", item.name);
        args.putInt("type", type);
        args.putBoolean("model", model);
        args.putString("deptId", item.id);
        if (model) {
            FragmentUtil.navigateTo(getFragmentManager(), new ContactListFragment(), args);
        } else {
            FragmentUtil.navigateToInNewActivity(getActivity(), ContactListFragment.class, args);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the request tagged in request once the fragment is destroyed.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
