/*
 * Shows one person's daily step history. onCreate inflates the layout that getLayoutId returns,
 * binds the adapter to the shared history list, fills the name and avatar from the local
 * PersonPojo table, and then posts a history request. The reply replaces the list's contents and
 * refreshes the adapter. targetUserId picks the person, and a subclass may override it together
 * with getLayoutId. The HTTP client and the history list are protected so a subclass can reuse
 * them. Nothing is requested without a logged-in account.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.adapter.PedometerMainAdapter;
import cn.com.quarelor.ldbook.pedometer.models.PedometerPersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ntrsj.R;

/**
 * A person's daily step history (extra "ASADFSDFDSF" = user id): one row per day with steps,
 * rank and the day's champion.
 */
public class PedometerDetailActivity extends Activity {
    /**
     * Extra key under which callers put the user id; targetUserId reads it.
     */
    public static final String EXTRA_USER_ID = "ASADFSDFDSF";

    protected final AsyncHttpClient client = new AsyncHttpClient();
    /**
     * This same list instance is handed to the adapter, so loadHistory must change it in place and
     * then notify; assigning a new list would cut it off from the view.
     */
    protected final List<PedometerPersonModel> history = new ArrayList<PedometerPersonModel>();
    protected ListView listView;
    protected PedometerMainAdapter adapter;

    /**
     * Read once in onCreate before any findViewById; a subclass layout still needs btnBack,
     * textTitle and pedometer_list, or onCreate fails on a null view.
     */
    protected int getLayoutId() {
        return R.layout.pedometer_detail;
    }

    /**
     * Falls back to the logged-in account's id when the extra is missing or empty; with neither,
     * it returns whatever the extra held, null or empty.
     */
    protected String targetUserId() {
        String userId = getIntent().getStringExtra(EXTRA_USER_ID);
        if (TextUtils.isEmpty(userId) && MyApp.getInstance().getAccount() != null) {
            userId = MyApp.getInstance().getAccount().getUserid();
        }
        return userId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(getLayoutId());
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.true_health);
        listView = (ListView) findViewById(R.id.pedometer_list);
        // The adapter exists before loadHistory runs, so the asynchronous reply always has an
        // adapter to notify.
        adapter = new PedometerMainAdapter(history, this);
        listView.setAdapter(adapter);
        // The person header comes from the local database first, then the network request starts.
        showPerson();
        loadHistory();
    }

    private void showPerson() {
        // The name view's id comes from a different module's R class; the header is optional, so
        // if either view is absent the method just returns.
        TextView name = (TextView) findViewById(cn.com.quarelor.word.R.id.name);
        ImageView avatar = (ImageView) findViewById(R.id.img_tx);
        if (name == null || avatar == null) {
            return;
        }
        // Local query by pid; executeSingle yields null when no row matches, and then the layout's
        // default name and avatar stay.
        PersonPojo person = new Select().from(PersonPojo.class).where("pid=?", targetUserId()).executeSingle();
        if (person != null) {
            // An empty stored name shows the tourist string instead.
            name.setText(TextUtils.isEmpty(person.getName()) ? getString(R.string.tourist) : person.getName());
            AvatarUtil.displayAvatar(person.getIcon(), avatar);
        }
    }

    /** Fetches the history: reply {success, data:[{walks, user_seq, champion_name, date}]}. */
    protected void loadHistory() {
        // Without an account there is no vid to send, so no request goes out and the list stays as
        // it is, with no toast.
        if (MyApp.getInstance().getAccount() == null) {
            return;
        }
        RequestParams params = new RequestParams();
        params.put("vid", MyApp.getInstance().getAccount().getVid());
        params.put("user_id", targetUserId());
        client.post(this, ConstantPedometerURL.HISTORY_LIST_URL, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                try {
                    // Rows are replaced rather than appended, so repeated loads, such as the main
                    // screen's reload after each upload, never duplicate days.
                    history.clear();
                    // optString turns a JSON boolean true into "true" too, so both forms pass; a
                    // missing or null data field gives no rows and leads to the nodata toast.
                    if ("true".equals(response.optString("success")) && !response.isNull("data")) {
                        JSONArray data = response.getJSONArray("data");
                        for (int i = 0; i < data.length(); i++) {
                            JSONObject o = data.getJSONObject(i);
                            // Absent numbers read as 0 and absent strings as "", so an incomplete
                            // day still becomes a row.
                            history.add(new PedometerPersonModel(o.optInt("walks"), o.optInt("user_seq"),
                                    o.optString("champion_name"), o.optString("date")));
                        }
                    }
                    adapter.notifyDataSetChanged();
                    if (history.isEmpty()) {
                        Toast.makeText(PedometerDetailActivity.this, R.string.nodata, Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    // Reached when data is present but is not an array of objects.
                    Toast.makeText(PedometerDetailActivity.this, R.string.dealdatafail, Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                // The connection or HTTP request failed; the rows already on screen stay.
                Toast.makeText(PedometerDetailActivity.this, R.string.connectserverfail, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
