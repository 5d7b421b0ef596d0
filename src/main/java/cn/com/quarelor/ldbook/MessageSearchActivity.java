/*
 * Lets the user search chat history with one chosen person, group or meeting, then lists the
 * matching messages. Tapping one of the three target panels opens a picker for a result.
 * onActivityResult stores the returned target ids and a type string, and hides the panel area in
 * favour of the result list. A search needs a chosen type and non-empty text; the Enter key then
 * sends a request through PushSDK and shows a blocking dialog. One of the two event handlers,
 * picked by the event class, rebuilds the list from the returned messages and dismisses the
 * dialog.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.SearchMsgAdapter;
import cn.com.quarelor.ldbook.event.SearchGroupOrMeetMsgEvent;
import cn.com.quarelor.ldbook.event.SearchUserMsgEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SearchMsgInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.TimeUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.List;

/**
 * 消息查找
 *
 */
public class MessageSearchActivity extends BaseActivity implements ConfigureTitleBar, View.OnClickListener {
    private LinearLayout message_person, message_group, message_meet,message_main;
    private int change_type = 1;
    private EditText searchText;
    /**
     * One of "person", "group" or "meet" once a target has been picked, empty before that;
     * doSearch uses it to pick the request.
     */
    private String type = "";
    /**
     * Target ids as returned by the picker under the "targets" extra, passed unchanged into the
     * search request.
     */
    private String targets = "";
    
    private Dialog loadDialog;
    private AsyncHttpClient httpClient;
    private SearchMsgAdapter adapter;
    
    
    private ListView message_listview;
    /**
     * Rows of the current result list, reused for every target type and cleared before each
     * rebuild.
     */
    private List<SearchMsgInfo> list_person=new ArrayList<SearchMsgInfo>();
    private ImageView cit_search_delete;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.messagesearch_layout);
        // Registered here and unregistered in onDestroy, so the result handlers only fire while
        // this activity exists.
        EventBus.getDefault().register(this);
        
        //创建异步请求
        httpClient = new AsyncHttpClient();
        httpClient.setTimeout(15000);
        
        searchText = (EditText) findViewById(cn.com.quarelor.oa.R.id.cit_search);
        searchText.setHint("搜索");
        
        // Not cancelable, so once a search is sent only the two result handlers dismiss it.
        loadDialog = new TwDialogBuilder(this)
        .setTitle(R.string.attention)
        .setMessage(R.string.request_server)
        .setRotate().setCancelable(false).create();
        initView();
        initAdapter();
        
    }

    private void initView() {
    	cit_search_delete = (ImageView) findViewById(R.id.cit_search_delete);
    	message_main = (LinearLayout) findViewById(R.id.message_main);
        message_person = (LinearLayout) findViewById(R.id.message_person);
        message_group = (LinearLayout) findViewById(R.id.message_group);
        message_meet = (LinearLayout) findViewById(R.id.message_meet);
        message_person.setOnClickListener(this);
        message_group.setOnClickListener(this);
        message_meet.setOnClickListener(this);
        searchText.setImeOptions(EditorInfo.IME_ACTION_SEARCH);//键盘搜索
        // The listener fires for both key down and key up. The keyboard is hidden on either, but
        // the search runs only on ACTION_DOWN, so one Enter press sends one request. Returning
        // true for Enter stops the key from being handled elsewhere.
        searchText.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View view, int i, KeyEvent keyEvent) {
				boolean active = false;
				if(i == KeyEvent.KEYCODE_ENTER){
					InputMethodManager inputMethodManager = (InputMethodManager) view.getContext().
				            getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(view.getWindowToken(),
					        0);
					if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
						doSearch();
					}
					active = true;
				}
				return active;
			}
		});
        // Returns to the target panels and drops the old results and targets. The type field is
        // left as it was.
        cit_search_delete.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View view) {
				searchText.setText("");
				message_main.setVisibility(View.VISIBLE);
				list_person.clear();
				targets="";
			}
		});
    }
    
    public void initAdapter() {
    	message_listview = (ListView) findViewById(R.id.message_listview);
    }
    
    /**
     * Does nothing when the text is empty, and shows a toast when no target type has been picked
     * yet. The text is trimmed before it is sent. Group and meeting searches build the same
     * request, so the server sees no difference between them.
     */
    public void doSearch(){
    	if(TextUtils.isEmpty(type)){
    		ToastUtil.showMessage(MessageSearchActivity.this, "请选择搜索目标");
    	}else if(!TextUtils.isEmpty(searchText.getText())){
    		 String searchMessage = searchText.getText().toString().trim();
    		 if(type.equals("person")){
             	final byte[] personinfo = SendRequest.SearchUserMsg(MyApp.getInstance().getAccount().getUserid(), targets, searchMessage);
             	PushSDK.getInstance().sendData(MessageSearchActivity.this, personinfo);
                loadDialog.show();
             }else if(type.equals("group")){
             	final byte[] userMsg = SendRequest.SearchGroupOrMeetingMsg(MyApp.getInstance().getAccount().getUserid(), targets, searchMessage);
             	PushSDK.getInstance().sendData(MessageSearchActivity.this, userMsg);
                loadDialog.show();									
             }else if(type.equals("meet")){
             	final byte[] meetMsg = SendRequest.SearchGroupOrMeetingMsg(MyApp.getInstance().getAccount().getUserid(), targets, searchMessage);
             	PushSDK.getInstance().sendData(MessageSearchActivity.this, meetMsg);
                loadDialog.show();									
             }
    	}
    	
    }
    
    /**
     * Each panel opens its own picker in "messagesearch" mode. The request codes 1999, 2000 and
     * 2001 tell onActivityResult which type to set for person, group or meeting.
     */
    @Override
    public void onClick(View v) {
        Intent intent = null;
        switch (v.getId()) {
            case R.id.message_person:
                change_type = 1;
                intent = new Intent(this, ForwardActivity.class);
                intent.putExtra("model", "messagesearch");
                startActivityForResult(intent, 1999);
                break;
            case R.id.message_group:
                change_type = 2;
                intent = new Intent(this, GroupListActivity.class);
                intent.putExtra("model", "messagesearch");
                startActivityForResult(intent, 2000);
                break;
            case R.id.message_meet:
                change_type = 3;
                intent = new Intent(this, NetMeetingListActivity.class);
                intent.putExtra("model", "messagesearch");
                startActivityForResult(intent, 2001);
                break;
        }
    }
    
    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.message_search);
    }

    @Override
    public BarItem getRight() {
        return null;
    }


    /**
     * Only RESULT_OK results count. The targets extra is always copied, but the type is set and
     * the result list shown only when it is non-empty. For example, a group pick returning "g1"
     * under code 2000 sets type to "group" and targets to "g1".
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1999:
                    targets = data.getExtras().getString("targets");
                    if(!TextUtils.isEmpty(targets)){
                    	type = "person";
                    	message_main.setVisibility(View.GONE);
                    	message_listview.setVisibility(View.VISIBLE);
                    }
                    break;
                case 2000:
                     targets = data.getExtras().getString("targets");
                     if(!TextUtils.isEmpty(targets)){
                     	type = "group";
                     	message_main.setVisibility(View.GONE);
                     	message_listview.setVisibility(View.VISIBLE);
                     }
                     break;
                case 2001:
                     targets = data.getExtras().getString("targets");
                     if(!TextUtils.isEmpty(targets)){
                     	type = "meet";
                     	message_main.setVisibility(View.GONE);
                     	message_listview.setVisibility(View.VISIBLE);
                     }
                     break;
            }
        }
    }
    
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SearchUserMsgEvent event) {
        list_person.clear();
        Method.UserMsgInfoList3 userMsgInfoList = event.getvUserMsgInfoList3();
        PersonPojo person = (PersonPojo) new Select().from(PersonPojo.class).where("pid=? ", event.getSzDstUserID())
                .executeSingle();
        String iconUrl = person != null ? person.getIcon() : "";
        for (int i = 0; i < userMsgInfoList.size(); i++) {
            Method.UserMsgInfo3 info = userMsgInfoList.get(i);
            SearchMsgInfo entity = new SearchMsgInfo();
            entity.setMsg(info.szText);
            entity.setName(info.szSrcUserName);
            entity.setTime(TimeUtils.formatPhotoDate(info.ulMsgTime));
            entity.setIcon(iconUrl);
            list_person.add(entity);
        }
        // A new adapter is built on each result, and it also gets the search text from the event.
        adapter = new SearchMsgAdapter(this, list_person, event.getSzSearchText());
        message_listview.setAdapter(adapter);
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(SearchGroupOrMeetMsgEvent event) {
        list_person.clear();
        Method.GroupMsgInfoList5 groupMsgInfoList = event.getvGroupMsgInfoList5();
        for (int i = 0; i < groupMsgInfoList.size(); i++) {
            Method.GroupMsgInfo5 info = groupMsgInfoList.get(i);
            SearchMsgInfo entity = new SearchMsgInfo();
            entity.setMsg(info.szText);
            entity.setName(info.szSrcUserName);
            entity.setTime(TimeUtils.formatPhotoDate(info.ulMsgTime));
            PersonPojo person = IMCache.getInstance().getPersonsCache().get(info.szSrcUserID);
            String iconUrl = "";
            try {
                iconUrl = person.getIcon();
            } catch (Exception e) {}
            entity.setIcon(iconUrl);
            list_person.add(entity);
        }
        adapter = new SearchMsgAdapter(this, list_person, event.getSzSearchText());
        message_listview.setAdapter(adapter);
        if (loadDialog != null) {
            loadDialog.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }
    
}
