/*
 * Shows one person's workflow tasks as a paged, pull-to-refresh list split into tabs, and lets the
 * user act on rows: favourite, take back, force back, receive, or turn an item into a to-do.
 * onCreate reads the arguments, picks whose tasks to show, wires the adapter's row buttons and
 * registers two broadcast receivers. onCreateView builds the tabs from a JSON config plus optional
 * extra tabs, fills the parallel titles and types arrays, then loads tab 0. Every list load sends
 * a page request and a badge-count request. The two requests share pageNum, tabIndex, types and
 * currentModel. Each successful row action resets pageNum and reloads a tab, and the receivers and
 * onResume reload the same way, which needs types to be built first.
 */
package cn.com.quarelor.oa.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.TaskCenterAdapter;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.speech.SignEditWindow;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.tools.WordTool;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.CustomSegment;
import cn.com.quarelor.oa.widgets.TwDialogBuilder;

import com.loopj.android.http.MyAsyncHttpResponseHandler;
import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.lang.reflect.Field;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements OnItemClickListener so that taps on whole rows go to onItemClick, while taps on the
 * buttons inside a row go to the adapter listeners set in onCreate.
 */
public class TaskNewFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    /**
     * Pull-to-refresh list. Pull-up loading is switched on only after a page of exactly 10 rows
     * arrives.
     */
    private XListView lv;



    /**
     * Set on the first onCreateView of this instance. Later view creations skip the initial
     * request and leave the reload to onResume.
     */
    private boolean isFirst;
    /**
     * Set together with the first load so that the onResume right after it does not send a second,
     * identical request.
     */
    private boolean skipResumeLoad;
    /**
     * Badge count per tab, indexed like types and documentTitles. requestNum fills it and pushes
     * it to the segment.
     */
    private int[] taskNum;
    /**
     * Action bar title. It defaults in onCreate and can be replaced by the "title" argument.
     */
    private String title;

    /**
     * Tab strip. Its click listener and its last item choose which entry of types a load uses.
     */
    private CustomSegment segment;
    /**
     * Tab titles resolved from string resources. requestNum scans them to decide which tabs get a
     * count.
     */
    private String[] documentTitles;
    /**
     * Created once per fragment instance in onCreate and set on the list again each time the view
     * is created.
     */
    private TaskCenterAdapter adapter;
    
    /**
     * Zero-based page index sent as "column". Callers set it to 0 before a refresh, and
     * parseTaskData increments it after each non-empty page.
     */
    private int pageNum;

    /**
     * Whose tasks are listed. Its user id goes into every request, and an empty id makes
     * requestTaskData and requestNum return without sending anything.
     */
    private PersonModel currentModel;
    
    /**
     * Real names for the person picker. They are built from the task person list on the first open
     * and reused afterwards.
     */
    private String[] names;
    
    /**
     * When true, a supervise tab of type 7 is added right after the config tabs.
     */
    private boolean isShowDb;

    /**
     * When true, an "all" tab of type 15 is added as the last tab.
     */
    private boolean isShowAll;

    /**
     * When true, tasks of a person from the app's task person list are shown instead of the
     * account's, and the DOCUMENTS_OTHER tab config is used.
     */
    private boolean isShowOther;
    
    /**
     * Optional item filter. When set, it is sent with list and count requests, passed to search,
     * and selects the DOCUMENTS4 tab config.
     */
    private String zbxxItemId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Starts on the first tab. tabIndex changes only when the user clicks a tab.
        tabIndex = 0;
        title = "办件中心";
        // With no arguments, all three flags stay false, the title keeps its default and
        // zbxxItemId stays null.
        if(getArguments()!=null){
            isShowDb = getArguments().getBoolean("isShowDb",false);
            isShowAll = getArguments().getBoolean("isShowAll",false);
            isShowOther = getArguments().getBoolean("isShowOther",false);
            title = getArguments().getString("title","办件中心");
            zbxxItemId = getArguments().getString("zbxxItemId");
        }
        
        // Normal mode lists the signed-in account's tasks. Other-person mode starts with the first
        // task person, or with a new PersonModel when the list is null or empty.
        if(!isShowOther){
            currentModel = MyOAApp.getInstance().getAccount();
        }else{
            if(MyOAApp.getInstance().getTaskPerson()!=null&&!MyOAApp.getInstance().getTaskPerson().isEmpty()){
                currentModel = MyOAApp.getInstance().getTaskPerson().get(0);
            }else{
                currentModel = new PersonModel();
            }
        }
        
        adapter = new TaskCenterAdapter(getActivity());
        // Each row button carries its TaskModel as the view tag.
        adapter.setFavListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TaskModel model =  (TaskModel) v.getTag();
                favAction(model);
                
            }
        });
        // Type 0 rows ask for a reason and go to toGetBackGC. Other rows force back when
        // isForceBack is "1" and otherwise go to toGetBack.
        adapter.setGetBackListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                TaskModel todoObj = (TaskModel) v.getTag();
                if(todoObj.getType() == 0){
                    showGetBackDialog(todoObj);
                }else{
                    if("1".equals(todoObj.getIsForceBack()))
                        toForceBack(todoObj);
                    else
                        toGetBack(todoObj);                    
                }
            }
        });
        
        // Dispatch by row type. Types 8, 2 and 24 receive directly. Types 9, 10 and 25 open the
        // item picker. Type 13 opens the three-way choice when its status is "0" and the item
        // picker otherwise. Any other type, or a missing tag, does nothing.
        adapter.setStatusListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View view) {
                TaskModel model = (TaskModel)view.getTag();
                if(model != null){
                    if((8 == model.getType() || 2 == model.getType())||model.getType() == 24)
                        recvTask(model);
                    else if((9 == model.getType()|| 10 == model.getType())||model.getType() == 25){
                        showMore(model);
                    }else if(model.getType() == 13){
                        if("0".equals(model.getStatus())){
                            showOperate(model);
                        }else{
                            showMore(model);
                        }
                    }
                }
            }
        });
        
        // Both receivers live as long as the fragment, not its view: they are registered here and
        // unregistered in onDestroy. So they can fire while no view exists, which is why each one
        // checks types for null.
        IntentFilter filter = new IntentFilter("cn.com.quarelor.pro.ui.REFRESH_LISTVIEW");
		registerAppReceiver(refreshReceiver, filter);
		
		IntentFilter recvTodofilter = new IntentFilter("cn.com.quarelor.pro.ui.RECVTODO_LISTVIEW");
		registerAppReceiver(recvToDoReceiver, recvTodofilter);
    }

    /**
     * Context.RECEIVER_NOT_EXPORTED exists only from API 33 on. It keeps other apps' broadcasts
     * from reaching these receivers; below API 33 a signature permission that only this app holds
     * does the same.
     */
    private void registerAppReceiver(BroadcastReceiver receiver, IntentFilter filter) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getActivity().registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getActivity().registerReceiver(receiver, filter,
                    getActivity().getPackageName() + ".DYNAMIC_RECEIVER_NOT_EXPORTED_PERMISSION", null);
        }
    }
    
    /**
     * Reloads the segment's last item from page 0. pageNum is reset even when types is null and no
     * request follows.
     */
    private BroadcastReceiver refreshReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			pageNum = 0;
			if(types == null)
				return;
			int index = segment.getLastItem();
			requestTaskData(index,true,true);
		}
	};
	/**
	 * Action word used in recvTaskGC's toasts. It is set before each request so that the response
	 * callbacks can read it.
	 */
	private String msg;
	/**
	 * Index of the last clicked tab. Pull refresh, load more, search, the to-do receiver and
	 * reloads after row actions all use it.
	 */
	private int tabIndex;
	
    /**
     * index selects an entry of types. showLoadFlag shows the loading indicator, and refersh
     * chooses between a refresh through addAll and a load-more through addmore. The method also
     * calls requestNum, so every list load refreshes the tab badges.
     */
    private void requestTaskData(final int index, final boolean showLoadFlag, final boolean refersh){
        if(TextUtils.isEmpty(currentModel.getUserId())){
            dismissLoadImg();
            return;
        }else{
            requestNum();
        }
        // Requires types to be built by onCreateView. The type is captured final so that the async
        // handler parses rows with the tab that was asked for.
        final int mtype = types[index];
        String url = ApiUtil.getInstance().getMainTodoList();
        if(showLoadFlag)
            showLoadImg();
        try{
            Map<String, String> param = new HashMap<String, String>();
            // Page size is fixed at 10, which is what the jsonArray.length() == 10 check in
            // onSuccess compares against.
            param.put("column", String.valueOf(pageNum));
            param.put("type", String.valueOf(mtype));
            param.put("pagesize", String.valueOf(10));
            param.put("userId", currentModel.getUserId());
            if(!TextUtils.isEmpty(zbxxItemId))
                param.put("zbxxItemId", zbxxItemId);
            // For types other than 0, 1 and 3 in one app variant, the list URL is cut at
            // "?itemIds". For example, ".../list?itemIds=a,b" becomes ".../list".
            if(mtype!=0&&mtype!=1&&mtype!=3){
                if(Constant.APP().contains("开发区")){
                    if(url.contains("?itemIds"))
                        url = url.substring(0,url.indexOf("?itemIds"));
                }
            }
            // Another app variant adds a fixed deptInfoDic parameter.
            if(Constant.APP().contains("市委")){
                param.put("deptInfoDic", "phDepSty");
            }
            getHttpClient();
            // The response is handled as a JSON array of task rows.
            OkHttpUtils.post().url(url).params(param).build().execute(new MyJsonHttpResponseHandler() {

                @Override
                public void onSuccess(JSONArray jsonArray) {
                	super.onSuccess(jsonArray);
                    dismissLoadImg();
                    try{
                        parseTaskData(jsonArray,refersh,mtype);
                        // A full page of 10 rows means more may follow, so pull-up loading stays
                        // on. For example, a page of 7 rows is taken as the last page and pull-up
                        // loading is switched off.
                        if(jsonArray.length() == 10){
                            lv.setPullLoadEnable(true);
                        }else{
                            lv.setPullLoadEnable(false);
                        }
                        if(pageNum == 0){
                        }
                    }catch(Exception e){
                        // When parsing fails, the refresh header or load-more footer is stopped
                        // here, because parseTaskData did not reach its own loadFinish.
                        loadFinish(refersh);
                        showToast(R.string.oa_server_err);
                    }
                }
                
                
                @Override
                public void onFailure(Throwable throwable) {
                	super.onFailure(throwable);
                	dismissLoadImg();
                	loadFinish(refersh);
                    showToast(R.string.oa_server_err);
                }
            });
            
        }catch(Exception e){
            // This catches errors thrown while the request is being built. Only the loading
            // indicator is hidden here; loadFinish is not called.
            dismissLoadImg();
            showToast(R.string.oa_server_err);
        }

    }
    
    /**
     * The adapter turns the JSON rows into TaskModels for the given type. pageNum then moves as
     * follows: a refresh with rows gives 1 (callers reset it to 0 first), and an empty refresh
     * sets 0. A load-more with rows adds 1, and an empty load-more leaves pageNum unchanged, so
     * the next pull asks for the same page again. For example: refresh with 10 rows gives 1, load
     * more with 10 gives 2, load more with 3 gives 3 and switches pull-up loading off.
     */
    private void parseTaskData(JSONArray result,boolean refershFlag,int type) throws Exception{
        List<TaskModel> datalist = adapter.parseTaskData(result,type);
        if(refershFlag){
            lv.removeAnimation();
            adapter.addAll(datalist);
            if(!datalist.isEmpty())
                pageNum ++;
            else
                pageNum = 0;
        }else{
            adapter.addmore(datalist);
            if(!datalist.isEmpty())
                pageNum++;
        }
        adapter.notifyDataSetChanged();
        // Stops the header after a refresh or the footer after a load-more, matching the kind of
        // request.
        loadFinish(refershFlag ? true : false);
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // The back action closes the host activity, and its title text comes from the title field.
        setHomeAction(new ActionBar.Action() {
            
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }
            
            @Override
            public void performAction(View view) {
                getActivity().finish();
            }
            
            @Override
            public String getTitle() {
               return null;
            }
            
            @Override
            public String getTitleMsg() {
                return title;
            }
        });
        // Search is added before the person action, and initData keeps the same order when it
        // re-adds them.
        setActionSearch();
        setUserDataItem();
        
        View view = inflater.inflate(R.layout.oa_sub_task_center, container, false);
		view.findViewById(R.id.button1).setVisibility(View.GONE);

        initLoadImg((TextView)view.findViewById(R.id.load));
        
        segment = (CustomSegment)view.findViewById(R.id.main);
        // The tab config is a JSON array string taken from Constant. Each entry has "title" and
        // "icon" resource field names and a "type" given as a string. The key is DOCUMENTS4 when
        // zbxxItemId is set, DOCUMENTS_OTHER in other-person mode, and otherwise the key the app
        // returns from getDocument().
        try{
        	String arrayString;
        	if(TextUtils.isEmpty(zbxxItemId)){
        		if(isShowOther){
        			arrayString = Constant.getValue("DOCUMENTS_OTHER");
        		}else{
        			arrayString = Constant.getValue(MyOAApp.getInstance().getDocument());
        		}
        	}else{
        		arrayString = Constant.getValue("DOCUMENTS4");
        	}
        	JSONArray array = new JSONArray(arrayString);
			// Tab count is the config entries plus one for each extra flag. For example, 4 entries
			// with both flags give 6 tabs: supervise at index 4 and all at index 5.
			tabSize = array.length();
			if(isShowDb){
				tabSize++;
			}
			if(isShowAll){
				tabSize ++;
			}

			documentTitles = new String[tabSize];
			int[] documentIcons = new int[tabSize];
			types = new int[tabSize];
			JSONObject obj;
			Field field;
			// A failed resource lookup or number parse jumps to the empty catch below. That skips
			// the rest of the tab setup and the tab click listener.
			for(int i=0;i<array.length();i++){
			   obj= array.getJSONObject(i);
			   field = Class.forName("cn.com.quarelor.oa.R$string").getField(obj.getString("title"));
			   // The R fields are static, so the object passed to getInt is ignored and the
			   // field's resource id comes back.
			   documentTitles[i] = getString(field.getInt(field));
			   field = Class.forName("cn.com.quarelor.oa.R$drawable").getField(obj.getString("icon"));
			   documentIcons[i] = field.getInt(field);
			   types[i]=Integer.parseInt(obj.getString("type"));
			}
			if(isShowDb){
				// Placed right after the config tabs at index array.length(). When isShowAll is
				// also set, that index equals tabSize-2.
				documentTitles[array.length()] = getString(R.string.oa_supervise);
				documentIcons[array.length()] = R.drawable.oa_icon_db;
				types[array.length()] = 7;
			}
			if(isShowAll){
				// The all tab always takes the last index, whether or not the supervise tab
				// exists.
				documentTitles[tabSize-1] = getString(R.string.oa_all);
				documentIcons[tabSize-1] = R.drawable.oa_icon_all_zwt;
				types[tabSize-1] = 15;
			}
			segment.initTabItems(tabSize);
			// Sized to the tab count so that requestNum can write each badge by tab index.
			taskNum = new int[tabSize];
			segment.initData(documentTitles, documentIcons);
			if(tabSize>5){
	        }
			// A tab click remembers the index, starts again at page 0 and reloads with the loading
			// indicator.
			segment.setDelegateListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {    
				    int index = (Integer) v.getTag();    
				    tabIndex = index;
				    //清空原数据        
				    pageNum = 0;
				    //拉取相应数据
				    requestTaskData(index,true,true);
				     
				}
			});
        }catch(Exception e){
            
        }
        // tabIndex outlives the view, so a recreated view reselects the tab the user had picked.
        if(tabIndex != 0)
        	segment.chooseTabIndex(tabIndex);
        
        lv = (XListView) view.findViewById(android.R.id.list);
        // App-name checks choose automatic loading and transition effect 0. Other apps use effect
        // 2.
        if(Constant.getValue("APP_NAME").contains("高淳")||Constant.getValue("APP_NAME").contains("协同办公")){
        	lv.setAutoLoadEnable(true);
        	lv.setTransitionEffect(0);
        }else{
        	lv.setTransitionEffect(2);
        }
        lv.setPullLoadEnable(false);
        lv.setXListViewListener(new XListView.IXListViewListener() {

            // Refresh goes back to page 0 for the clicked tab without the loading indicator.
            @Override
            public void onRefresh() {
                pageNum = 0;
                requestTaskData(tabIndex,false,true);
            }

            @Override
            public void onLoadMore() {
                // Load more keeps pageNum, so it requests the page after the last non-empty one.
                requestTaskData(tabIndex,false,false);
            }
        });

        lv.setAdapter(adapter);
        lv.setOnItemClickListener(this);
        
        // Only the first view creation loads tab 0 here and tells onResume to skip once. Later
        // creations only hide the loading indicator, and onResume does the reload.
        if(!isFirst){
            isFirst = true;
            skipResumeLoad = true;
            requestTaskData(0,true,true);
        }else{
            dismissLoadImg();
        }
        return view;
    }


    private void setActionSearch() {
        
        // Opens TaskSearchFragment in a new activity. It passes the list URL, the tab type, the
        // optional zbxxItemId and, in other-person mode with a non-empty person list, the current
        // person's user id.
        ActionBar.Action action = new ActionBar.Action() {
            
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_search;
            }
            
            @Override
            public void performAction(View view) {
                Bundle bundle = new Bundle();
				// When the SEARCH_ALL config is 1, search always uses type 15. Otherwise it uses
				// the type of the tab last clicked.
				if(Constant.getValue("SEARCH_ALL",0) == 1){
					bundle.putInt("type", 15);
				}else{
					bundle.putInt("type", types[tabIndex]);
				}
				if(!TextUtils.isEmpty(zbxxItemId)){
					bundle.putString("zbxxItemId",zbxxItemId);
				}
                String url = ApiUtil.getInstance().getMainTodoList();
                bundle.putString("loadUrl",url);
                if(isShowOther){
                    if (MyOAApp.getInstance().getTaskPerson() == null
                            || MyOAApp.getInstance().getTaskPerson().isEmpty()) {
                    }else{
                         bundle.putString("userId",currentModel.getUserId());
                    }
                }
                FragmentUtil.navigateToInNewActivity(getActivity(),
                        TaskSearchFragment.class, bundle);
            }
            
            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        };
        addRightAction(action);
    }
    
    /**
     * Adds the person switcher only in other-person mode with a non-empty task person list. The
     * action has no icon and shows the current person's real name as its title.
     */
    private void setUserDataItem(){
        if (isShowOther) {
            if (MyOAApp.getInstance().getTaskPerson() == null
                    || MyOAApp.getInstance().getTaskPerson().isEmpty()) {
            } else {
                ActionBar.Action action = new ActionBar.Action() {

                    @Override
                    public int getDrawable() {
                        return 0;
                    }

                    @Override
                    public void performAction(View view) {
                        // Names are built once. Entries in the picker line up with getTaskPerson()
                        // by index, which the click handler relies on through get(which).
                        if (names == null) {
                            List<PersonModel> models = MyOAApp.getInstance()
                                    .getTaskPerson();
                            names = new String[models.size()];
                            for (int i = 0; i < models.size(); i++) {
                                names[i] = models.get(i).getRealName();
                            }
                        }
                        new TwDialogBuilder(getActivity())
                                .setTitle(R.string.word_reminder)
                                .setItems(names,
                                        new DialogInterface.OnClickListener() {

                                            @Override
                                            public void onClick(
                                                    DialogInterface dialogInterface,
                                                    int which) {
                                                // After switching person, the right actions are
                                                // removed and rebuilt by initData so that the
                                                // switcher's title shows the new name. The list is
                                                // then reloaded.
                                                currentModel = MyOAApp
                                                        .getInstance()
                                                        .getTaskPerson()
                                                        .get(which);
                                                removeRightActions();
                                                initData();
                                            }

                                        }).create().show();
                    }

                    @Override
                    public String getTitle() {
                        return currentModel.getRealName();
                    }

                    @Override
                    public String getTitleMsg() {
                        return null;
                    }

                };
                addRightAction(action);
            }
        }
    }
    
    /**
     * Re-adds the search and person actions, then reloads the segment's last item from page 0 for
     * the current person.
     */
    private void initData(){
        setActionSearch();
        setUserDataItem();

        pageNum = 0;
        int index = segment.getLastItem();
        requestTaskData(index,true,true);
    }


    /**
     * true stops the pull-down header and stamps the refresh time; false stops the pull-up footer.
     */
    private void loadFinish(boolean upFlag){
        if(upFlag){
            lv.stopRefresh();
            lv.setRefreshTime(Utils.getTime());
        }else{
            lv.stopLoadMore();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // A row from parent can be null, and a null row is ignored.
        TaskModel model =  (TaskModel) parent.getItemAtPosition(position);
        if(model != null){
        	int type = model.getType();
        	// Type -1 rows open BqFragment with the row's comment JSON and skip the other
        	// branches.
        	if(-1 == model.getType()){
        		Bundle bundle = new Bundle();
                bundle.putString("sub", model.getCommentJson());
                FragmentUtil.navigateToInNewActivity(getActivity(),BqFragment.class,bundle);
        		return;
        	}
            // Rows with a message id open the mail detail. The icon is "sent" for message type "1"
            // and "received" otherwise, and the date is the send time, or the row time when the
            // send time is empty.
            if(!TextUtils.isEmpty(model.getMessageId())){
				int currentItem;
				currentItem = R.drawable.oa_mail_icon_rec;
				if (model.getMessage_type().equals("1")) {
					currentItem = R.drawable.oa_mail_icon_sent;
				}
				Bundle bundle = new Bundle();
				bundle.putInt("drawable", currentItem);
				MailItem mailItem = new MailItem();
				mailItem.title = model.getTitle();
				if(!TextUtils.isEmpty(model.getSendTime()))
				mailItem.date = model.getSendTime();
				else
				mailItem.date = model.getTime();
				mailItem.messageId = model.getMessageId();
				mailItem.otherName = model.getPostName();
				bundle.putInt("drawable", currentItem);
				bundle.putSerializable("model", mailItem);
				bundle.putBoolean("refersh",true);
				FragmentUtil.navigateToInNewActivity(getActivity(),MailDetailFragment.class,bundle);
            }else if("2".equals(model.getMessage_type())){
            	WordTool.callHand(getActivity(), "", model,true);
            }else{
            	WordTool.callHand(getActivity(), "", model,model.getType()==0?false:true);
            }
        }
        
    }
    
    @Override
    public void onDestroy(){
	  super.onDestroy();
	  // Pairs with the two registrations in onCreate.
	  getActivity().unregisterReceiver(refreshReceiver);
	  getActivity().unregisterReceiver(recvToDoReceiver);
    }
    
    /**
     * Needs a step index; without one, only a toast is shown. The GET URL is filled from a
     * template with instance id, step index, user id and status, plus process id in one app
     * variant. The reply is matched by substring: "yes" is checked before "no", and a reply with
     * neither only hides the loading indicator.
     */
    private void toGetBack(final TaskModel model){
        if(TextUtils.isEmpty(model.getStepIndex()))
            Utils.showToast("暂且无法收回", getActivity());
        else{
        	showLoadImg();
        	String url ;
        	if(Constant.APP().contains("市府办oa")){
        		url = String.format(ApiUtil.getInstance().ZFB_RECYCLE_TASK_URL(),
    	                        model.getInstanceId(),model.getStepIndex(),currentModel.getUserId(),model.getStatus(),model.getProcessId());
        	}else{
        		url = String.format(ApiUtil.getInstance().RECYCLE_TASK_URL(),
        				model.getInstanceId(),model.getStepIndex(),currentModel.getUserId(),model.getStatus());
        	}
            getHttpClient();
            OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(String s) {
                    try{
                        dismissLoadImg();
                        if(s.contains("yes")){
                            Utils.showToast("收回成功", getActivity());
                            // After a successful take-back the list is emptied, then reloaded from
                            // page 0 for tabIndex without the loading indicator.
                            adapter.clear();
                            adapter.notifyDataSetChanged();
                            pageNum = 0;
                            requestTaskData(tabIndex, false, true);
                        }else if(s.contains("no")){
                            Utils.showToast("无法收回", getActivity());
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }
                }
                
                @Override
                public void onFailure(Throwable throwable) {
                	try {
    					throwable.printStackTrace();
    					Utils.showToast("请求服务器失败", TaskNewFragment.this.getActivity());
    					dismissLoadImg();
    				} catch (Exception e) {
    					e.printStackTrace();
    				}				
                }
            });
        }
    }
    
    /**
     * Collects a reason in a SignEditWindow. Confirming sends it through toGetBackGC, and
     * cancelling does nothing.
     */
    private void showGetBackDialog(final TaskModel model){
		SignEditWindow ew = new SignEditWindow(getActivity(), "", null,false,false);
		ew.hideDragBtn();
		ew.create(new SignEditWindow.SignCallBack() {
			
			@Override
			public void callBack(String text,int flag) {
				toGetBackGC(model,text);
			}

			@Override
			public void cancel() {
				
			}
		}).show();
    }
    
    /**
     * Posts a JSON body with processId and the trimmed reason. A JSONException is only logged, and
     * the body is still sent with the fields put so far.
     */
    private void toGetBackGC(final TaskModel model,String backReason){
    	showLoadImg();
    	JSONObject requestData = new JSONObject();
    	try {
			requestData.put("processId", model.getProcessId());
			requestData.put("sendbackReason", backReason.trim());
		} catch (JSONException e) {
			e.printStackTrace();
		}
        getHttpClient();
        OkHttpUtils.postString().url(ApiUtil.getInstance().RECYCLE_TASK_URL_GC())
        .content(requestData.toString())
        .build().execute(new MyAsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String s) {
                try{
                    dismissLoadImg();
                    // Matched by substring: "success" is checked before "fail". On success the
                    // list is emptied and reloaded like a take-back.
                    if(s.contains("success")){
                        Utils.showToast("退回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(tabIndex, false, true);
                    }else if(s.contains("fail")){
                        Utils.showToast("无法退回", getActivity());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Throwable throwable) {
            	try {
					throwable.printStackTrace();
					Utils.showToast("请求服务器失败", TaskNewFragment.this.getActivity());
					dismissLoadImg();
				} catch (Exception e) {
					e.printStackTrace();
				}
            }
        });
    }
    
    /**
     * Sends a GET with the row's current process id and the user id. It reads the reply and
     * reloads the same way as toGetBack.
     */
    private void toForceBack(final TaskModel model){
        showLoadImg();
        String url = String.format(ApiUtil.getInstance().FORCE_BACK_URL(),
                model.getNowProcessId(),currentModel.getUserId());
        getHttpClient();
        OkHttpUtils.get().url(url).build().execute(new MyAsyncHttpResponseHandler() {
            
            @Override
            public void onSuccess(String s) {
                
                try{
                    dismissLoadImg();
                    if(s.contains("yes")){
                        Utils.showToast("拿回成功", getActivity());
                        adapter.clear();
                        adapter.notifyDataSetChanged();
                        pageNum = 0;
                        requestTaskData(tabIndex, false, true);
                    }else if(s.contains("no")){
                        Utils.showToast("无法拿回", getActivity());
                    }
                }catch(Exception e){
                    e.printStackTrace();
                }
            }
            
            @Override
            public void onFailure(Throwable throwable) {
            	try {
					throwable.printStackTrace();
					Utils.showToast("请求服务器失败", TaskNewFragment.this.getActivity());
					dismissLoadImg();
				} catch (Exception e) {
					e.printStackTrace();
				}	
            }
        });
    }
    
    /**
     * Posts instanceId, workFlowId and userId. A favourited row calls cancelFav, which succeeds
     * only on the exact reply "1". Any other row calls toFav, which succeeds only on exactly "2".
     * Success flips the row's flag and redraws the list without a reload.
     */
    private void favAction(final TaskModel model){
        try{
            JSONObject requestData = new JSONObject();
            requestData.put("instanceId", model.getInstanceId());
            requestData.put("workFlowId", model.getWorkFlowId());
            requestData.put("userId", currentModel.getUserId());
            if(model.isFav()){
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().cancelFav())
                .content(requestData.toString())
                .build().execute(new MyAsyncHttpResponseHandler() {
                    
                    @Override
                    public void onSuccess(String s) {
                        try{
                            if("1".equals(s)){
                                Utils.showToast(getString(R.string.oa_fav_canced), getActivity());
                                model.setIsFav(false);
                                adapter.notifyDataSetChanged();
                            }else
                                Utils.showToast(getString(R.string.oa_fail_fav_cancel), getActivity());
                        }catch(Exception e){
                            
                        }
                    }
                    @Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);
					}  
                });
            }else{
                getHttpClient();
                OkHttpUtils.postString().url(ApiUtil.getInstance().toFav())
                .content(requestData.toString())
                .build().execute(new MyAsyncHttpResponseHandler() {
                    
                    @Override
                    public void onSuccess(String s) {
                        try{
                            if("2".equals(s)){
                                Utils.showToast(getString(R.string.oa_faved), getActivity());
                                model.setIsFav(true);
                                adapter.notifyDataSetChanged();
                            }else
                                Utils.showToast(getString(R.string.oa_fail_fav), getActivity());
                        }catch(Exception e){
                           
                        }
                    }
                    @Override
					public void onFailure(Throwable throwable) {
						super.onFailure(throwable);						
					}
                });
            }

        }catch(Exception e){
            
        }
    }

    /**
     * Parallel to documentTitles. It holds each tab's server type and is null until onCreateView
     * builds it and again after onDestroyView.
     */
    private int tabSize = 0;
    private int[] types=null;
    
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Clearing types lets the receivers tell that no view exists: refreshReceiver returns
        // early and recvToDoReceiver skips its reload.
        types=null;
    }

    /**
     * Each entry of the row's item list needs "vc_sxmc", "vc_xxlx", "id" and "lcid". A missing key
     * throws, which lands in the outer catch, and no dialog is shown. A null or empty list does
     * nothing.
     */
    private void showMore(final TaskModel model){
        if(model.getItemList() == null||model.getItemList().length() == 0)
            ;
        else{
            try{
                String[] names = new String[model.getItemList().length()];
                final int[] types = new int[model.getItemList().length()];
                final String[] ids = new String[model.getItemList().length()];
                final String[] lcids = new String[model.getItemList().length()];
                JSONObject item;
                for(int i = 0;i< names.length;i++){
                    item = model.getItemList().getJSONObject(i);
                    names[i] = item.getString("vc_sxmc");
                    types[i] = item.getInt("vc_xxlx");
                    ids[i] = item.getString("id");
                    lcids[i] = item.getString("lcid");
                }
                new TwDialogBuilder(getActivity())
                .setItems(names, new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialogInterface, int which) {
                        try{
                            int type = types[which];
                            // In one app variant, a single fixed id opens RecvTodoFragment by
                            // class name with the row, id and lcid. Every other choice goes to
                            // recvToDo with that entry's id.
                            if(Constant.APP().contains("市府办oa")&&!TextUtils.isEmpty(ids[which])&&ids[which].equals("0DA4A3C7-E9E8-4EEF-83BA-EE5587DE94E7")){
                            	Bundle bundle = new Bundle();
                            	bundle.putSerializable("Model", model);
                            	bundle.putString("id", ids[which]);
                            	bundle.putString("lcid", lcids[which]);
                            	FragmentUtil.navigateToInNewActivity(getActivity(),"cn.com.quarelor.fragment.RecvTodoFragment",bundle);
                            }else{
                            	recvToDo(model,model.getItemList().getJSONObject(which).getString("id"));
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                        }
                    }
                }).create().show();
            }catch(Exception e){
                
            }
            
        }
    }
    
    /**
     * Type 13 rows take the JSON path in recvToDoGC. Other rows post form fields, and docid is
     * added only when the IS_DOCID config is 1.
     */
    private void recvToDo(TaskModel model,String itemId){
    	if(13 == model.getType()){
    		recvToDoGC(model, itemId);
    	}else{
	        showLoadImg();
	        Map<String,String> params= new HashMap<String, String>();
	        params.put("docguid", model.getUid());
	        params.put("itemId", itemId);
	        params.put("userId", currentModel.getUserId());
	        if(Constant.getValue("IS_DOCID", 0) == 1)
	        	params.put("docid", model.getProcessId());
	        getHttpClient();
	        OkHttpUtils.post().url(ApiUtil.getInstance().RECV_TO_DO_URL())
	        .params(params)
	        .build().execute(new MyAsyncHttpResponseHandler() {
	            
	            @Override
	            public void onSuccess(String s) {
	            	// When the fragment is detached by the time the reply arrives, nothing runs,
	            	// including hiding the loading indicator.
	            	if(TaskNewFragment.this.getActivity()!=null){
                        try {
                            dismissLoadImg();
                            // Any reply containing "fail" counts as failure. Otherwise the list
                            // reloads with the loading indicator, and the reply is parsed as JSON
                            // for WordTool. A parse error there is only logged, after the reload
                            // has started.
                            if(s.contains("fail"))
                                Utils.showToast("转待办失败!", getActivity());
                            else{
                                Utils.showToast("转待办成功!", getActivity());
                                pageNum = 0;
                                requestTaskData(tabIndex, true, true);
                                WordTool.callHand(getActivity(), new JSONObject(s));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
	            }
	            @Override
	            public void onFailure(Throwable throwable) {
	            	dismissLoadImg();
	                Utils.showToast("转待办失败，请重试!", getActivity());
	            }
	        });
    	}
    }
    
    /**
     * Sends the row's id, process id and its own item id, with the chosen entry's id as itemId2.
     */
    private void recvToDoGC(TaskModel model,String itemId){
        showLoadImg();
        try{
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("userId", currentModel.getUserId());
            obj.put("processId", model.getProcessId());
            obj.put("itemId", model.getItemId());
            obj.put("itemId2", itemId);
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().RECV_TO_DO_HANDLE_URL())
            .content(obj.toString())
            .build().execute(new MyAsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(String s) {
                    if(getActivity()!=null){
                        try {
                            dismissLoadImg();
                            // Only the exact reply "noNode" counts as failure. Any other reply
                            // reloads the list and is then parsed as JSON for WordTool.
                            if("noNode".equals(s))
                                Utils.showToast("收取办理失败!", getActivity());
                            else{
                                Utils.showToast("收取办理成功!", getActivity());
                                pageNum = 0;
                                requestTaskData(tabIndex, true, true);
                                WordTool.callHand(getActivity(), new JSONObject(s));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                }
                
                @Override
				public void onFailure(Throwable throwable) {
					dismissLoadImg();
					Utils.showToast("收取办理失败，请重试!",
							getActivity());
				}
            });
        }catch(JSONException e){
            dismissLoadImg();
            Utils.showToast("收取办理失败，请重试!", getActivity());
        }
    }
    
    /**
     * Type 2 rows go to recvTaskGC with an empty status, so the action word stays at its default.
     * Types 8 and 24 post the process id as recId and succeed when the reply contains "success".
     */
    private void recvTask(final TaskModel model){
        if(2 == model.getType())
            recvTaskGC(model,"");
        else{
            showLoadImg();
            Map<String,String> params= new HashMap<String, String>();
            params.put("recId", model.getProcessId());
            params.put("userId", currentModel.getUserId());
            getHttpClient();
            OkHttpUtils.post().url(ApiUtil.getInstance().TASK_RECV_URL())
            .params(params)
            .build().execute(new MyAsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(String s) {
                    if(TaskNewFragment.this.getActivity()!=null){
                        dismissLoadImg();
                        if(s.contains("success")){
                            Utils.showToast("收取成功!", getActivity());
                            pageNum = 0;
                            requestTaskData(tabIndex, true, true);
                        }else{
                            Utils.showToast("收取失败!", getActivity());
                        }
                    }
                }
                
                @Override
				public void onFailure(Throwable throwable) {
                	if(TaskNewFragment.this.getActivity()!=null){
						dismissLoadImg();
						Utils.showToast("收取失败，请重试!",
								getActivity());
					}
				}
            });
        }
    }
    
    /**
     * Posts a one-element JSON array. Status "1" uses the "only receive" word, "4" uses the
     * "reject" word, and any other status, including "", keeps the default receive word.
     */
    private void recvTaskGC(TaskModel model,String status){
        showLoadImg();
        try{
            JSONObject obj = new JSONObject();
            obj.put("id", model.getId());
            obj.put("processId", model.getProcessId());
            obj.put("itemId", model.getItemId());
            obj.put("userId", currentModel.getUserId());
            obj.put("status", status);
            JSONArray array = new JSONArray();
            array.put(obj);
            msg="收取";
            if("4".equals(status))
                msg = "拒收";
            else if("1".equals(status))
                msg = "仅收取";
            getHttpClient();
            OkHttpUtils.postString().url(ApiUtil.getInstance().TASK_RECV_URL_GC())
            .content(array.toString())
            .build().execute(new MyAsyncHttpResponseHandler() {
                
                @Override
                public void onSuccess(String s) {
                    if(TaskNewFragment.this.getActivity()!=null){
                        dismissLoadImg();
                        try{
                            // The reply must be a JSON object whose "success" field is "yes". A
                            // non-JSON reply is caught and shown as a failure.
                            if("yes".equals(new JSONObject(s).getString("success"))){
                                Utils.showToast(msg+"成功!", getActivity());
                                pageNum = 0;
                                requestTaskData(tabIndex, true, true);
                            }else{
                                Utils.showToast(msg+"失败!", getActivity());
                            }
                        }catch(JSONException e){
                            e.printStackTrace();
                            Utils.showToast(msg+"失败!", getActivity());
                        }
                    }
                }
                
                @Override
				public void onFailure(Throwable throwable) {
					if(TaskNewFragment.this.getActivity()!=null){
						dismissLoadImg();
						Utils.showToast(msg+"失败，请重试!",
								getActivity());
					}
				}
            });
        }catch(JSONException e){
            e.printStackTrace();
        }
    }
    
    /**
     * Builds a comma list of types to count. Tabs whose title contains "待" or "拟办" but not "待反馈"
     * add their own type, and tabs titled with "公文收取" add "2". The map links every tab's type
     * string to its index. For example, titles "待办" type 0, "公文收取" type 13 and "已办" type 1 give
     * ids "0,2,".
     */
    private void requestNum(){
        if(TextUtils.isEmpty(currentModel.getUserId())){
            dismissLoadImg();
            return;
        }
        String ids = "";
        int index = 0;
        final Map<String, Integer> map = new HashMap<String, Integer>();
        for(String title:documentTitles){
            if(!title.contains("待反馈")&&(title.contains("待")||title.contains("拟办")))
                ids += (types[index]+",");
            else if(title.contains("公文收取"))
                ids+="2"+",";
            map.put(String.valueOf(types[index]), index);
            index++;
        }
        // Drops the trailing comma, so "0,2," becomes "0,2".
        ids=ids.substring(0,ids.length()-1);
        String url = String.format(ApiUtil.getInstance().getTaskCount(),
                ids,URLEncoder.encode(currentModel.getUserId()));
        // zbxxItemId is appended to the query string as it is, without encoding.
        if(!TextUtils.isEmpty(zbxxItemId))
        	url+="&zbxxItemId="+zbxxItemId;
        getHttpClient();
        OkHttpUtils.get().url(
        		url)
         .build().execute(new MyJsonHttpResponseHandler() {
            
            @Override
            public void onSuccess(JSONArray array) {
                try{
                    JSONObject obj = null;
                    for(int i=0;i<array.length();i++){
                        obj = array.getJSONObject(i);
                        String type = "";
                        // the server counts type 2 under the type 13 tab
                        if("2".equals(obj.getString("type")))
                            type = "13";
                        else
                            type = obj.getString("type");
                        // Counts for types with no tab are skipped. Continuing the example, a type
                        // 2 count is written to index 1 and a type 0 count to index 0.
                        if(map.containsKey(type))
                            taskNum[map.get(type)] = Integer.parseInt(obj.getString("count"));
                    }
                    // Any exception while reading counts skips this call, so the badges keep their
                    // previous values.
                    segment.setNums(taskNum);
                }catch(Exception e){
                    
                }
            }
			@Override
			public void onFailure(Throwable throwable) {
				super.onFailure(throwable);
			}
        });
    }
    
    /**
     * "收取办理" goes through the item picker and then recvToDo, which routes type 13 rows to
     * recvToDoGC. The other two choices call recvTaskGC with status "1" or "4".
     */
    private void showOperate(final TaskModel model){
        String[] names = {"收取办理","仅收取","拒收"};
        new TwDialogBuilder(getActivity())
        .setItems(names, new DialogInterface.OnClickListener() {
            
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch(which){
                case 0:
                    showMore(model);
                    break;
                case 1:
                    recvTaskGC(model,"1");
                    break;
                case 2:
                    recvTaskGC(model,"4");
                    break;
                }
                
            }
        }).create().show();
    }
    
    /**
     * Reloads tabIndex from page 0 when tabs exist, then reads the "S" extra as JSON text for
     * WordTool. A JSON parse failure is only logged.
     */
    private BroadcastReceiver recvToDoReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            pageNum = 0;
            if(types != null)
                requestTaskData(tabIndex, true, true);
            try{
                String s = intent.getExtras().getString("S");
                WordTool.callHand(getActivity(), new JSONObject(s));
            }catch(JSONException e){
                e.printStackTrace();
            }
        }
    };
    
    /**
     * Every resume, except the one right after the first load, reloads the segment's last tab
     * from page 0.
     */
    @Override
    public void onResume() {
        super.onResume();
        if(skipResumeLoad){
            skipResumeLoad = false;
            return;
        }
        // onResume runs after onCreateView, so segment is set by the time its last item is read
        // here.
        pageNum = 0;
        int index = segment.getLastItem();
        requestTaskData(index,true,true);
    }
}
