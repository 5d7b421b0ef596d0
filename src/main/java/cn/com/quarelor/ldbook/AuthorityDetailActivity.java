/*
 * Shows two employee lists for the current account, switched by two tab labels. One list is built
 * from the levels string and the other from olevels, each turned into employees by
 * DepartPojo.getLookOther. Both strings start with the values cached on the account, and the
 * levels list appears at once. An asynchronous levelDetail request then replaces both strings from
 * its data object and reloads the levels list. Tapping a tab recolors its label and underline and
 * rebuilds the adapter from the matching string.
 */
package cn.com.quarelor.ldbook;

import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.AuthorityAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ntrsj.R;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.List;

import org.json.JSONObject;

public class AuthorityDetailActivity extends BaseActivity implements
		ConfigureTitleBar, View.OnClickListener {
	public ListView authority_listview;
	public LinearLayout wkyks_line, skykw_line;
	public TextView wkyks_authority, skykw_authority;
	/**
	 * Read once, when the activity object is constructed, so the account in MyApp must already
	 * exist at that point.
	 */
	private String levels = MyApp.getInstance().getAccount().getLevels();
	private String olevels = MyApp.getInstance().getAccount().getOlevels();
	private AuthorityAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.author_layout);
		initView();
		getData();
	}

	public void initView() {
		wkyks_authority = (TextView) findViewById(R.id.wkyks_authority);
		skykw_authority = (TextView) findViewById(R.id.skykw_authority);
		wkyks_authority.setOnClickListener(this);
		skykw_authority.setOnClickListener(this);
		wkyks_line = (LinearLayout) findViewById(R.id.wkyks_line);
		skykw_line = (LinearLayout) findViewById(R.id.skykw_line);
		authority_listview = (ListView) findViewById(R.id.authority_listview);

	}

	public void getData_lookOther(String level) {
		List<EmployeePojo> employeePojos = DepartPojo.getLookOther(level);
		adapter = new AuthorityAdapter(this, employeePojos);
		authority_listview.setAdapter(adapter);
	}

	/**
	 * Formed with String.format, so a level of 3 and a vid of 7 append
	 * "api/levelDetail?level=3&vid=7" to the base URL.
	 */
	public void getData() {
		final String zz;
		zz = MyApp.getInstance().getHttpBaseUrl()
				+ String.format("api/levelDetail?level=%s&vid=%s", MyApp
						.getInstance().getAccount().getLevel(), MyApp
						.getInstance().getAccount().getVid());
		OkHttpUtils
				.get()
				.url(zz)
				.build()
				.execute(new MyJsonHttpResponseHandler() {

					@Override
					public void onSuccess(JSONObject json) {
						try {
							// success is compared as text; getString converts the value, so both a
							// JSON true and the string "true" pass.
							if (json.getString("success").equals("true")) {
								levels = json.getJSONObject("data").getString(
										"levels");
								olevels = json.getJSONObject("data").getString(
										"olevels");
								getData_lookOther(levels);
							} else {
								// Shows the server message as a toast unless the customized ID is
								// "gztx". Any exception while parsing is ignored and leaves the
								// old strings in place.
								if (!"gztx".equals(MyApp.getInstance()
										.getCustomizedID()))
									Toast.makeText(AuthorityDetailActivity.this, json.getString("message"), Toast.LENGTH_SHORT).show();
							}
						} catch (Exception e) {
						}
					}

					@Override
					public void onFailure(Throwable error) {
						super.onFailure(error);
					}
				});
		// Runs before the response arrives, so the cached account levels show until onSuccess
		// reloads the list.
		getData_lookOther(levels);
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		item.listener = new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		};
		return item;
	}

	@Override
	public String getBarTitle() {
		return getString(R.string.authority_detail);
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.wkyks_authority:
			// The chosen tab gets blue text and a blue underline; the other tab goes back to
			// near-black text and a white underline.
			wkyks_authority.setTextColor(Color.rgb(58, 148, 214));
			wkyks_line.setBackgroundColor(Color.rgb(58, 148, 214));
			skykw_authority.setTextColor(Color.rgb(3, 3, 3));
			skykw_line.setBackgroundColor(Color.rgb(255, 255, 255));
			getData_lookOther(levels);
			break;
		case R.id.skykw_authority:
			skykw_authority.setTextColor(Color.rgb(58, 148, 214));
			skykw_line.setBackgroundColor(Color.rgb(58, 148, 214));
			wkyks_authority.setTextColor(Color.rgb(3, 3, 3));
			wkyks_line.setBackgroundColor(Color.rgb(255, 255, 255));
			getData_lookOther(olevels);
			break;
		default:
			break;
		}

	}
}
