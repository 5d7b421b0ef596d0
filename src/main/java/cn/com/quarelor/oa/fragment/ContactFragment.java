/*
 * Loads the user's OA address book in one request and shows it as a searchable list through
 * SimpleListFragment. parseContacts turns the reply into ContactModel rows, and rowTitle, rowText
 * and rowIcon render them. A row tap goes through openDetail, which ContactListFragment also uses
 * for its people. The right action copies allItems and hands the copy to
 * ContactModel.saveToContact, toasting success or failure. Requests are tagged with the fragment
 * so onDestroy can cancel them.
 */
package cn.com.quarelor.oa.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.models.ContactModel;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * The OA address book of the user (GET ApiUtil.SELF_CONTACT_URL with the OA user id): a
 * searchable list of people; a row opens ContactDetailFragment (model, type 0); the right action
 * writes the whole list into the phone's contacts (the caller asked for WRITE_CONTACTS first).
 * Reply: an array of people, or an object whose "data" is that array; each person has id, name
 * and optional position, office1, s_office1, office2, s_office2, home, faxNumber, mobile,
 * s_mobile, mobile2, s_mobile2.
 */
public class ContactFragment extends SimpleListFragment<ContactModel> {

    @Override
    public android.view.View onCreateView(android.view.LayoutInflater inflater, android.view.ViewGroup container,
            Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        addRightAction(new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                // With nothing loaded there is nothing to import, so only a no-data toast is
                // shown.
                if (allItems.isEmpty()) {
                    showToast(R.string.oa_no_data);
                } else if (ContactModel.saveToContact(new ArrayList<ContactModel>(allItems), getActivity())) {
                    Toast.makeText(getActivity(), "已导入手机通讯录", Toast.LENGTH_SHORT).show();
                } else {
                    Toast.makeText(getActivity(), "导入手机通讯录失败", Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public int getDrawable() {
                // The action supplies no icon resource; its title text names it instead.
                return 0;
            }

            @Override
            public String getTitle() {
                return "导入手机";
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        return root;
    }

    @Override
    protected boolean searchable() {
        return true;
    }

    @Override
    protected void request() {
        PersonModel account = MyOAApp.getInstance().getAccount();
        // Without an account or a user id, an empty id is sent rather than the request being
        // skipped.
        String userId = account == null || account.getUserId() == null ? "" : account.getUserId();
        String url;
        try {
            // The URL template takes one %s for the user id. URL encoding turns, for example, a
            // space into "+".
            url = String.format(ApiUtil.getInstance().SELF_CONTACT_URL(), URLEncoder.encode(userId, "UTF-8"));
        } catch (java.io.UnsupportedEncodingException e) {
            // UTF-8 is a charset every Java platform must support, so this branch sends the raw id
            // only as a fallback.
            url = String.format(ApiUtil.getInstance().SELF_CONTACT_URL(), userId);
        }
        // The tag ties this call to the cancelTag in onDestroy.
        OkHttpUtils.get().url(url).tag(this).build().execute(new MyJsonHttpResponseHandler() {
            @Override
            public void onSuccess(JSONArray array) {
                showItems(parseContacts(array));
            }

            @Override
            public void onSuccess(JSONObject object) {
                showItems(parseContacts(object.optJSONArray("data")));
            }

            @Override
            public void onFailure(Throwable throwable) {
                showFailure();
            }
        });
    }

    /** People of a reply array; entries without a name are skipped. */
    static List<ContactModel> parseContacts(JSONArray array) {
        List<ContactModel> list = new ArrayList<ContactModel>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            // Entries that are not objects, or that have no or an empty name, are dropped.
            // ContactListFragment inherits this rule for its users.
            if (obj == null || obj.optString("name", "").length() == 0) {
                continue;
            }
            ContactModel model = new ContactModel();
            // optString gives "" for an absent key, so missing fields arrive as empty strings.
            model.setId(obj.optString("id"));
            model.setName(obj.optString("name"));
            model.setPosition(obj.optString("position"));
            model.setOffice1(obj.optString("office1"));
            model.setS_office1(obj.optString("s_office1"));
            model.setOffice2(obj.optString("office2"));
            model.setS_office2(obj.optString("s_office2"));
            model.setHome(obj.optString("home"));
            model.setFaxNumber(obj.optString("faxNumber"));
            model.setMobile(obj.optString("mobile"));
            model.setS_mobile(obj.optString("s_mobile"));
            model.setMobile2(obj.optString("mobile2"));
            model.setS_mobile2(obj.optString("s_mobile2"));
            list.add(model);
        }
        return list;
    }

    /** Opens a person's numbers in place of this screen (back returns here). */
    static void openDetail(BaseFragment from, ContactModel model, int type) {
        // ContactDetailFragment reads these keys: the serializable person under "model", the
        // caller's type, and the screen title.
        Bundle args = new Bundle();
        args.putSerializable("model", model);
        args.putInt("type", type);
        args.putString("title", model.getName());
        FragmentUtil.navigateTo(from.getFragmentManager(), new ContactDetailFragment(), args);
    }

    @Override
    protected String rowTitle(ContactModel item) {
        return item.getName();
    }

    @Override
    protected String rowText(ContactModel item) {
        // The mobile number is preferred, with office1 as the fallback. Position "P" with an empty
        // mobile and office1 "1" gives "P  1". With an empty position, trim leaves "1".
        String phone = item.getMobile() != null && item.getMobile().length() > 0 ? item.getMobile() : item.getOffice1();
        String position = item.getPosition() == null ? "" : item.getPosition();
        return (position + "  " + (phone == null ? "" : phone)).trim();
    }

    @Override
    protected int rowIcon(ContactModel item) {
        return R.drawable.people_icon;
    }

    @Override
    protected void onRowClick(ContactModel item) {
        // This list always passes type 0. ContactListFragment passes its own type.
        openDetail(this, item, 0);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels the tagged request so a reply that arrives later does not reach a destroyed
        // fragment.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
