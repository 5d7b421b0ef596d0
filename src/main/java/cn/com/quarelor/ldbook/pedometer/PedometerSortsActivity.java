/*
 * Shows a step ranking list with day, week and department tabs. onCreate sets the layout, wires
 * the title bar and views, then loads the day ranking. A tab click clears the shared listCom,
 * switches the tab indicators and the department header, and calls getListDatas with a tab code
 * (0, 1 or 2) and a URL. getListDatas posts the account vid, the intent's "reqdate" extra and the
 * local employee's department id. A successful reply with a non-empty data array goes to
 * dealJSONArr, which refills listCom and attaches a new PedometerSortsAdapter. reqSeq numbers the
 * requests so that only the latest reply closes the wait dialog and touches the list.
 */
package cn.com.quarelor.ldbook.pedometer;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.pedometer.adapter.PedometerSortsAdapter;
import cn.com.quarelor.ldbook.pedometer.models.PedometerComModel;
import cn.com.quarelor.ldbook.pedometer.tools.ConstantPedometerURL;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.JsonHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 排名页
 * 
 */
public class PedometerSortsActivity extends Activity implements View.OnClickListener {
    private Context context;
    private TextView textBmmc;
    private RelativeLayout relaBmmc;
    private RelativeLayout rela_day;
    private RelativeLayout rela_week;
    private RelativeLayout rela_bm;
    private View view_day;
    private View view_week;
    private View view_bm;

    private ImageView imgBack;
    private TextView textTitle;

    private ListView listView;
    /**
     * Shared by dealJSONArr, the row click listener and onClick. Each adapter built in dealJSONArr
     * holds this same list, so clearing it and notifying the adapter empties the visible rows.
     */
    private List<PedometerComModel> listCom = new ArrayList<PedometerComModel>();
    
    AsyncHttpClient client = new AsyncHttpClient();
    /**
     * Raised once per request in getListDatas, and each reply handler compares its captured seq
     * with it. Example: onCreate sends seq 1, then a week tap sends 2 and a department tap sends
     * 3. When the week reply arrives, reqSeq is 3, so that reply is dropped.
     */
    private int reqSeq;
    NameKeyStorage nks = new NameKeyStorage();

	public void initLayout() {
		setContentView(R.layout.pedometer_sorts);
	}

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before getBarInfo and getAllViews, because their findViewById calls only find
        // views once the content view is set.
        initLayout();
        context = this;
        getBarInfo();

        getAllViews();
        // The first load uses tab code 0, so the list starts on the day ranking.
        getListDatas(0, ConstantPedometerURL.DAY_LIST_URL, "");
    }

    /**
     * 获取列表数据
     */
    private void getListDatas(final int tag, String url, String deptId) {
        // Every response path of the latest request, success or failure, calls disDialog, so the
        // dialog never outlives the request.
        showDialog();
        // Pre-increment makes the captured seq equal reqSeq when the request is sent. Any later
        // call makes the two differ, which marks this request's reply as stale.
        final int seq = ++reqSeq;
        RequestParams params = new RequestParams();
        params.put("vid", MyApp.getInstance().getAccount().getVid());
        // The date comes from the Intent that launched this activity. If that extra is absent,
        // getStringExtra returns null.
        params.put("date", getIntent().getStringExtra("reqdate"));
        // Requires a local EmployeePojo row for the logged-in username. If none matches,
        // executeSingle gives null and no request is sent.
        EmployeePojo emp = new Select().from(EmployeePojo.class).where("uname=?", MyApp.getInstance().getAccount().getUsername()).executeSingle();
        if (emp == null) {
            disDialog();
            Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.nodata), Toast.LENGTH_SHORT).show();
            return;
        }
        // The department sent is always the logged-in user's own, read from the local EmployeePojo
        // row.
        params.put("depart_id", emp.getDepartId());

        client.post(this, url, params, new JsonHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONObject response) {
                // A newer request has been sent, so this reply neither closes the dialog nor
                // changes the list.
                if (seq != reqSeq) {
                    return;
                }
                disDialog();
                try {
                    // Success means the string "true" under "success". Any other value, a null
                    // "data" or an empty array only shows the no-data toast and leaves listCom
                    // unchanged. When switching tabs, onClick has already cleared the list, so the
                    // list stays empty.
                    if (response.getString("success").equals("true")) {
                        if (!response.isNull("data")) {
                            JSONArray ja = response.getJSONArray("data");
                            if (ja.length() == 0) {
                                Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                            } else {
                            	dealJSONArr(tag, ja);
                            }
                        } else {
                            Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                        }
                    } else {
                        Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.nodata), Toast.LENGTH_SHORT).show();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    Logger.e(e.getMessage());
                    Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(R.string.dealdatafail), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                failed(R.string.connectserverfail);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONObject errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                failed(R.string.connectserverfail);
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, Throwable throwable, JSONArray errorResponse) {
                super.onFailure(statusCode, headers, throwable, errorResponse);
                failed(R.string.connectserverfail);
            }

            @Override
            public void onSuccess(int statusCode, Header[] headers, JSONArray response) {
                failed(R.string.dealdatafail);
            }

            /** Closes the dialog with the message, unless a newer request has been sent. */
            private void failed(int message) {
                if (seq != reqSeq) {
                    return;
                }
                disDialog();
                Toast.makeText(PedometerSortsActivity.this, MyApp.getContext().getResources().getString(message), Toast.LENGTH_SHORT).show();
            }
        });
    }
    
    /**
     * Rebuilds listCom from the array, with the tab code choosing the fields. Code 0 reads the day
     * fields and sets week steps to 0. Code 1 also reads week_step. Code 2 reads depart_name and
     * shows it in the department header. An element that throws is logged and skipped, so the list
     * can be shorter than the array.
     */
    private void dealJSONArr(final int tag, JSONArray JA) {
        listCom.clear();
        PedometerComModel pm = null;
    	for(int i=0;i<JA.length();i++){
    		try {
    			JSONObject JO = JA.getJSONObject(i);
    			if (tag == 0) {
        			pm = new PedometerComModel(
        					JO.getString("user_id"), 
        					JO.getInt("all_step"),
        					JO.getInt("top_step"), 
        					JO.getInt("step"), 
        					0, "");
        		} else if (tag == 1) {
        			pm = new PedometerComModel(
        					JO.getString("user_id"), 
        					JO.getInt("all_step"),
        					JO.getInt("top_step"), 
        					JO.getInt("step"), 
        					JO.getInt("week_step"), 
        					"");
        		} else if (tag == 2) {
        			// Each element overwrites the header, so the last element's depart_name is the
        			// one left showing.
        			textBmmc.setText(JO.getString("depart_name"));
        			pm = new PedometerComModel(
        					JO.getString("user_id"), 
        					JO.getInt("all_step"),
        					JO.getInt("top_step"), 
        					JO.getInt("step"), 
        					0, 
        					JO.getString("depart_name"));
        		}
    			listCom.add(pm);
    		} catch (Exception e1) {
				e1.printStackTrace();
				Logger.e(e1.getMessage());
			}
    	}
    	
    	// A new adapter is built for every reply, with the tab code that decides whether it shows
    	// day or week steps.
    	PedometerSortsAdapter adapter = new PedometerSortsAdapter(listCom, PedometerSortsActivity.this, tag);
		listView.setAdapter(adapter);
		// 添加监听器
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				// 跳转到个人详情
				Intent intent = new Intent(PedometerSortsActivity.this, PedometerDetailActivity.class);
				// Position i indexes listCom directly, which lines up because the adapter shows
				// listCom in order with no header rows.
				PedometerComModel pm = listCom.get(i);
				String userId = pm.getUserId();
				// The detail screen gets the user id under the same extra key used by the title
				// bar's own-detail button.
				intent.putExtra("ASADFSDFDSF", userId);
				startActivity(intent);
			}
		});
    }

    /**
     * 获取标题栏 操作信息
     */
    private void getBarInfo() {
        imgBack = (ImageView) findViewById(R.id.btnBack);
        textTitle = (TextView) findViewById(R.id.textTitle);
        // Sets the walking-ranking title text.
        textTitle.setText(R.string.walk_ph);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        findViewById(R.id.woText).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// 跳转到个人详情
				Intent intent = new Intent(PedometerSortsActivity.this, PedometerDetailActivity.class);
				// Opens the detail screen for the logged-in account's user id rather than for a
				// ranked row.
				String userId = MyApp.getInstance().getAccount().getUserid();
				intent.putExtra("ASADFSDFDSF", userId);
				startActivity(intent);
			}
		});
    }

    /**
     * 获取界面view
     */
    private void getAllViews() {
        relaBmmc = (RelativeLayout)findViewById(R.id.bmmcRela);
        textBmmc = (TextView)findViewById(R.id.bmmc);
        rela_day = (RelativeLayout)findViewById(R.id.rela_day);
        rela_day.setOnClickListener(this);
        rela_week = (RelativeLayout)findViewById(R.id.rela_week);
        rela_week.setOnClickListener(this);
        rela_bm = (RelativeLayout)findViewById(R.id.rela_bm);
        rela_bm.setOnClickListener(this);

        view_day = findViewById(R.id.view_day);
        view_week = findViewById(R.id.view_week);
        view_bm = findViewById(R.id.view_bm);
        // This id comes from cn.com.quarelor.word.R, not the app's own R.
        listView = (ListView)findViewById(cn.com.quarelor.word.R.id.listView);
        // A one-pixel divider in the app's divider color.
        listView.setDivider(new ColorDrawable(ContextCompat.getColor(this, R.color.COLOR_DIVIER)));
        listView.setDividerHeight(1);
    }

    /**
     * 切换
     */
    @Override
    public void onClick(View v) {
        // Each tab case follows the same order: clear the list, refresh any adapter, set the
        // header and indicators, then request.
        switch (v.getId()) {
            case R.id.rela_day:
            	listCom.clear();
            	// getAdapter is null until the first reply with data arrives. When an adapter is
            	// set, notifying it empties the rows at once, before the new request returns.
            	if (listView.getAdapter() != null) ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            	relaBmmc.setVisibility(View.GONE);
                view_day.setVisibility(View.VISIBLE);
                view_week.setVisibility(View.GONE);
                view_bm.setVisibility(View.GONE);
                getListDatas(0, ConstantPedometerURL.DAY_LIST_URL, "");
                break;
            case R.id.rela_week:
            	listCom.clear();
            	if (listView.getAdapter() != null) ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            	relaBmmc.setVisibility(View.GONE);
                view_day.setVisibility(View.GONE);
                view_week.setVisibility(View.VISIBLE);
                view_bm.setVisibility(View.GONE);
                getListDatas(1, ConstantPedometerURL.WEEK_LIST_URL, "");
                break;
            case R.id.rela_bm:
            	listCom.clear();
            	if (listView.getAdapter() != null) ((BaseAdapter) listView.getAdapter()).notifyDataSetChanged();
            	// Only the department tab shows the header that dealJSONArr fills with
            	// depart_name.
            	relaBmmc.setVisibility(View.VISIBLE);
                view_day.setVisibility(View.GONE);
                view_week.setVisibility(View.GONE);
                view_bm.setVisibility(View.VISIBLE);
                getListDatas(2, ConstantPedometerURL.DEPT_LIST_URL, "-901598393");
                break;
            default:
                break;
        }
    }
    
    private Dialog reqdialog;
    /**
     * 等待网络请求返回后显示的对话框
     */
    public void showDialog() {
        // The dialog is built lazily. disDialog sets the field back to null after dismissing, so
        // each wait after that builds a fresh dialog.
        if (reqdialog == null) {
            reqdialog = new AlertDialog.Builder(this)
                    .setTitle(R.string.notice)
                    .setMessage(R.string.request_data)
                    .create();
        }

        // If a second request starts while the dialog is up, this check keeps show from being
        // called on it again.
        if (!reqdialog.isShowing()) {
            reqdialog.show();
        }
    }

    /**
     * 数据返回后隐藏等待对话框
     */
    public void disDialog() {
        // The null check covers a call before any showDialog, or after an earlier dismiss has
        // already cleared the field.
        if (reqdialog != null) {
            if (reqdialog.isShowing()) {
                reqdialog.dismiss();
                reqdialog = null;
            }
        }
    }
}
