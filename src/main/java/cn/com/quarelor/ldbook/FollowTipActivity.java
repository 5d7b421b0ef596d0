/*
 * Shows a paged list of follow messages and a popup with one message's details. onCreate registers
 * this activity on EventBus and asks for the first page with time 0. Each request is built and
 * sent through PushSDK on the app executor, while a 15-second timer on mHandler shows a retry
 * toast unless a FollowEvent arrives first. Each FollowEvent turns its messages into SystemPojo
 * rows and appends them to the list behind the adapter. Scrolling to the end asks for the next
 * page using the adapter's last-row value, and a SystemNotificaEvent clears the list and reloads
 * from 0.
 */
package cn.com.quarelor.ldbook;

import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.SystemNotificaAdapter;
import cn.com.quarelor.ldbook.adapter.fragment.ConversationFragment;
import cn.com.quarelor.ldbook.event.FollowEvent;
import cn.com.quarelor.ldbook.event.IsReadEvent;
import cn.com.quarelor.ldbook.event.SystemNotificaEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.SystemPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.DownLoadMoreListView;
import cn.com.quarelor.ntrsj.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class FollowTipActivity extends BaseActivity implements ConfigureTitleBar{
    
    /**
     * Backing list shared with the adapter by reference, so rows appended here appear after
     * notifyDataSetChanged; it is changed only in the MainThread event handlers.
     */
    private List<SystemPojo> list=new ArrayList<SystemPojo>();
    private SystemNotificaAdapter adapter;
    private DownLoadMoreListView system_listview;
    String title;
    private PopupWindow popupWindow2;
    public View popupWindowNotify;
    /**
     * Stays false until the first FollowEvent is handled; it picks which toast an empty reply
     * shows.
     */
    private boolean isFirst;
    /**
     * Total message count taken from the latest FollowEvent.
     */
    private int totalnum =0;
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.system_list);
        // Registration happens before getSystemList so the subscriber is in place when the reply
        // event is posted.
        EventBus.getDefault().register(this);
        title = getString(R.string.follow_tip);
        mHandler = new Handler();
        initview();
        getSystemList(0);
    }
    private void initview(){
        system_listview = (DownLoadMoreListView) findViewById(R.id.system_listview);

        adapter = new SystemNotificaAdapter(this, list);

        // 设置加载监听
        system_listview.setOnLoadMoreListener(loadListener);

        system_listview.setAdapter(adapter);
        system_listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
									int position, long id) {
				// The popup time is built from the raw aLongtime with getRealTime, not from the
				// ulTime string shown in the list.
				getpopWindowNotify(list.get(position).getTitle(), list.get(position).getSzSrcUserName(), 
				getRealTime(list.get(position).getaLongtime()), list.get(position).getSzMsgContent());
			}
		});
        

    }

    /**
     * Timeout fired by mHandler 15 s after a request; a FollowEvent or onDestroy removes it before
     * it runs.
     */
    private Runnable setadmingrouptimeOut = new Runnable() {
        public void run() {
            dismissProgressDialog();
            Toast.makeText(FollowTipActivity.this, getString(R.string.request_fail_retry),
                    Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * A time of 0 asks for the first page; later calls pass the adapter's last-row value as the
     * cursor, with 15 messages asked for per page.
     */
    public void getSystemList(final long time) {
        runOnUiThread(new Runnable() {
            public void run() {
                showProgressDialog(R.string.geting_request_tip);
            }
        });
        // Each call posts another timeout, but removeCallbacks drops every pending post of this
        // Runnable, so one reply cancels them all.
        mHandler.postDelayed(setadmingrouptimeOut, 15 * 1000);
        MyApp.getInstance().getExcutorService().submit(new Runnable() {

            @Override
            public void run() {
                // Runs off the UI thread, so building and sending the request does not block the
                // list.
                byte[] data = SendRequest.GetFollowMsg(MyApp.getInstance()
                                .getAccount().getUserid(), time ,15);
                PushSDK.getInstance().sendData(FollowTipActivity.this, data);
            }
        });

    }

    private DownLoadMoreListView.DownOnLoadMoreListener loadListener = new DownLoadMoreListView.DownOnLoadMoreListener() {
        @Override
        public void onLoadMore() {
            // The adapter's last-row value becomes the paging cursor for the next request.
            long lasttime = adapter.getLastRow();
            getSystemList(lasttime);

        }
    };


    @Override
    public BarItem getLeft() {
        BarItem barItem = new BarItem();
        barItem.drawable = R.drawable.back;
        barItem.listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// The same IsReadEvent is posted on the back key, so both exits notify listeners
            	// before finishing.
            	EventBus.getDefault().post(new IsReadEvent());
                FollowTipActivity.this.finish();
                overridePendingTransition(R.anim.push_right_in,
                        R.anim.push_right_out);
            }
        };
        return barItem;
    }

    @Override
    public String getBarTitle() {
        return title;
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        mHandler.removeCallbacks(setadmingrouptimeOut);
        // Drops a popup show still pending from a tap, so it cannot run after the activity is
        // gone.
        mmhander.removeCallbacks(mgetrunnable);
    }

    /**
     * Reply handler on the main thread: it cancels the timeout and hides the dialog, then appends
     * the page.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(FollowEvent event) {
        // 取消倒计时
        dismissProgressDialog();
        mHandler.removeCallbacks(setadmingrouptimeOut);

        event.getSzUserID();
        totalnum = event.getiTotalMsgNum();
        for(int i=0;i<event.getvFollowMsgInfoList().size();i++){
        	Method.SystemNotifyMsgInfo systemNotifyMsgInfo = event.getvFollowMsgInfoList().get(i);
        	SystemPojo pojo = new SystemPojo();
        	
        	pojo.setSzDstUserID(systemNotifyMsgInfo.szDstUserID);
			// If the content is not JSON or lacks a key, the exception is printed, fields set
			// before the failure keep their values, and the row is still added.
			try {
				JSONObject jsonObject = new JSONObject(systemNotifyMsgInfo.szMsgContent);
				
				pojo.setSzMsgContent(jsonObject.getString("text"));
				pojo.setTitle(jsonObject.getString("name"));

				pojo.setImageUrl(jsonObject.getString("imageUrl"));
				pojo.setType(jsonObject.getInt("type"));
			}catch (JSONException e) {
				e.printStackTrace();
			}
        	
        	
        	pojo.setSzMsgID(systemNotifyMsgInfo.szMsgID);
        	pojo.setSzSrcUserID(systemNotifyMsgInfo.szSrcUserID);
        	pojo.setSzSrcUserName(systemNotifyMsgInfo.szSrcUserName);
        	// The display string comes from realtime, while the raw value is kept separately in
        	// aLongtime.
        	pojo.setUlTime(realtime(systemNotifyMsgInfo.ulTime));
        	pojo.setaLongtime(systemNotifyMsgInfo.ulTime);

            list.add(pojo);
        }
    	// Called even for an empty page, so the list leaves its loading state either way.
    	system_listview.onLoadMoreComplete();
        adapter.notifyDataSetChanged();
        // The first empty reply shows the no-info toast and later empty replies show the no-more
        // toast; a reload after SystemNotificaEvent does not reset isFirst, so an empty reload
        // shows the latter.
        if(!isFirst){
        	isFirst = true;
        	if(event.getvFollowMsgInfoList().size()==0){
        		Toast.makeText(FollowTipActivity.this, getString(R.string.no_system_info), Toast.LENGTH_SHORT).show();
        	}
        }else{
        	if(event.getvFollowMsgInfoList().size()==0){
        		Toast.makeText(FollowTipActivity.this, getString(R.string.no_more_info), Toast.LENGTH_SHORT).show();
        	}
        }


    }
    /**
     * The popup is inflated once and reused; each call rewrites every text, shows name and time in
     * the sys fields while hiding the other pair, and sets the close listener again.
     */
    private  void getpopWindowNotify(String title,String name,String time,String content) {
        if (popupWindow2 == null) {
            popupWindowNotify = LayoutInflater.from(FollowTipActivity.this).inflate(
                    R.layout.notify_window, null);
            popupWindow2 = new PopupWindow(popupWindowNotify,
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
            // 设置弹框背景色
            popupWindow2.setBackgroundDrawable(new BitmapDrawable());
            // 设置弹框动画
            popupWindow2.setAnimationStyle(R.style.popupAnimation);
        }
        Button button1 = (Button) popupWindowNotify.findViewById(R.id.button1);
        button1.setText(getString(R.string.close));
        TextView newnotify_title = (TextView) popupWindowNotify.findViewById(R.id.newnotify_title);
        TextView tab = (TextView) popupWindowNotify.findViewById(R.id.tab);
        tab.setText("  "+getString(R.string.system_info));
        newnotify_title.setText(title);

        TextView newnotify_name = (TextView) popupWindowNotify.findViewById(R.id.newnotify_name);
        newnotify_name.setText(name);
        newnotify_name.setVisibility(View.GONE);

        TextView newnotify_time = (TextView) popupWindowNotify.findViewById(R.id.newnotify_time);
        newnotify_time.setText(time);
        newnotify_time.setVisibility(View.GONE);

        TextView newnotify_sysname = (TextView) popupWindowNotify.findViewById(R.id.newnotify_sysname);
        newnotify_sysname.setVisibility(View.VISIBLE);
        newnotify_sysname.setText(name);

        TextView newnotify_systime = (TextView) popupWindowNotify.findViewById(R.id.newnotify_systime);
        newnotify_systime.setVisibility(View.VISIBLE);
        newnotify_systime.setText(time);

        TextView newnotify_content = (TextView) popupWindowNotify.findViewById(R.id.newnotify_content);
        newnotify_content.setText(content);
        button1.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                popupWindow2.dismiss();
            }
        });
        // The popup is shown 500 ms later through mgetrunnable, anchored at the list's center.
        mmhander.postDelayed(mgetrunnable, 500);
    }
    private Handler mmhander = new Handler();

    private Runnable mgetrunnable = new Runnable() {
        public void run() {
            if (popupWindow2 != null) {
                popupWindow2.showAtLocation(system_listview,
                        Gravity.CENTER, 0, 0);
            }
        }
    };

    /**
     * Every branch returns getDateMMddHHmm(creatTime), so the COMPARE_LONG and same-day checks do
     * not change the result.
     */
    public String realtime(long creatTime) {
        String realtime = "";
        if (creatTime < ConversationFragment.COMPARE_LONG)
        {
            if (NameKeyStorage.getDateMMdd().equals(NameKeyStorage.getDateMMdd(Long.valueOf(creatTime))))
            {
                realtime = NameKeyStorage.getDateMMddHHmm(Long.valueOf(creatTime));
            } else {
                realtime = NameKeyStorage.getDateMMddHHmm(Long.valueOf(creatTime));
            }
        }
        else
        {
            if (NameKeyStorage.getDateMMdd().equals(NameKeyStorage.getDateMMdd(Long.valueOf(creatTime))))
            {
                realtime = NameKeyStorage.getDateMMddHHmm(Long.valueOf(creatTime));
            } else {
                realtime = NameKeyStorage.getDateMMddHHmm(Long.valueOf(creatTime));
            }
        }
        return realtime;
    }
    public String getRealTime(long realtime){
        return Utils.getFormatDateTime2(realtime);
    }
    
    /**
     * Clears the rows and refreshes the adapter so the old items vanish before the reload from
     * time 0.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SystemNotificaEvent event){
        list.clear();
        adapter.notifyDataSetChanged();
        getSystemList(0);
    }

    /**
     * A first press of back (repeat count 0) posts IsReadEvent and finishes; the key is still
     * passed to super.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // 按返回键
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
        	EventBus.getDefault().post(new IsReadEvent());
            finish();
            overridePendingTransition(R.anim.push_right_in,
                    R.anim.push_right_out);
        }
        return super.onKeyDown(keyCode, event);
    }

}
