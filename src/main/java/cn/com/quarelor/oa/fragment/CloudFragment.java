/*
 * Shows a cloud file area in one of two modes chosen by the "type" argument. Type 0 lists fixed
 * category entries built in onCreate; any other type lists the folders and files of one folder
 * fetched from the server. Tapping a category or a folder pushes a new instance of this fragment
 * with arguments derived from the tapped item, so browsing deeper builds a stack of fragments. In
 * file mode the full listing is kept in source, and search results replace only what the adapter
 * shows. Emptying the search box puts source back, and the network callbacks hide the loading
 * indicator that initLoadImg or showLoadImg started.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Context;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.CloudAdapter;
import cn.com.quarelor.oa.models.FileItem;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FileUtil;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.Utils;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.oa.widgets.TwDownloadDialogBuilder;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class CloudFragment extends BaseFragment implements AdapterView.OnItemClickListener {

	/**
	 * Zero means the category list; any other value is a file list whose server folder type is
	 * this value minus one.
	 */
	private int type;
	private CloudAdapter mAdapter;
	/**
	 * Server id of the listed folder. One-character values, such as list positions handed down
	 * from the category list, are sent to the server as the root "-1".
	 */
	private String folderId;
	private String title;
	/**
	 * Last full folder listing from the server. Search results never touch it, so it can restore
	 * the list when the search box is emptied; it is only created in file mode.
	 */
	private List<FileItem> source;

	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Bundle bundle = getArguments();
		title = bundle.getString("title");
		type = bundle.getInt("type", 0);
		mAdapter = new CloudAdapter(getActivity(), type);
		// Category mode builds its entries locally. The app name picks which title array and icon
		// array are used, and icons[i] pairs with titles[i], so both arrays must have the same
		// length.
		if (type == 0) {// 文件夹
			String[] titles = getResources().getStringArray(R.array.oa_file_cloud);
			int[] icons = {R.drawable.oa_file_private, R.drawable.oa_file_public, R.drawable.oa_file_share};
			if (Constant.APP().contains("统计局")) {
				titles = getResources().getStringArray(R.array.oa_file_cloud_5);
				icons = new int[]{R.drawable.oa_file_private, R.drawable.oa_file_public, R.drawable.oa_file_share, R.drawable.oa_file_private, R.drawable.oa_file_private};
			} else if (Constant.APP().contains("泰州oa")) {
				titles = getResources().getStringArray(R.array.oa_file_cloud_2);
				icons = new int[]{R.drawable.oa_file_private, R.drawable.oa_file_public};
			} else if (Constant.APP().contains("高淳")) {
				titles = getResources().getStringArray(R.array.oa_file_cloud_1);
				icons = new int[]{R.drawable.oa_file_public};
			}
			for (int i = 0; i < titles.length; i++) {
				FileItem item = new FileItem();
				item.setIcon(icons[i]);
				item.setTitle(titles[i]);
				item.setType(getType(titles[i]));
				// With sharing switched off the third entry is skipped; for the three default
				// titles that leaves two entries.
				if (Constant.CLOUD_SHARE() == 0) {
					if (i != 2)
						mAdapter.addItem(item);
				} else {
					mAdapter.addItem(item);
				}
			}
		} else {// 文件
			source = new ArrayList<>();
			// A missing or empty folderId means the root, stored as "-1".
			folderId = getArguments().getString("folderId");
			if (TextUtils.isEmpty(folderId)) {
				folderId = "-1";
			}
		}
	}
	
	/**
	 * Maps a category title to its code by comparing it against the localized strings; an
	 * unmatched title falls back to 0, the same code as the public entry. onItemClick adds one to
	 * this code to form the child's type.
	 */
	private int getType(String title) {
		int type = 0;
		if (title.equals(getString(R.string.file_single)))
			type = 1;
		else if (title.equals(getString(R.string.file_public)))
			type = 0;
		else if (title.equals(getString(R.string.file_share)))
			type = 2;
		else if (title.equals(getString(R.string.album_single)))
			type = 3;
		else if (title.equals(getString(R.string.album_public)))
			type = 4;
		return type;
	}

	@Override
	public void onResume() {
		super.onResume();
		
	}
	
	@Override
	public void onPause() {
		super.onPause();
		
	}
	
	private boolean isFirst;
	private EditText searchET;
	private ImageView searchDel;
	private XListView lv;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }

            @Override
            public void performAction(View view) {
            	// Hides the keyboard first so it does not stay open over the previous screen;
            	// searchET only exists in file mode.
            	if (searchET != null) {
            		InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
                    imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
            	}
                onBackPressed();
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
		View ll;
		if (type == 0) {
			ll = inflater.inflate(R.layout.oa_normal_listview, container, false);
			ListView lv = (ListView) ll.findViewById(android.R.id.list);
			lv.setAdapter(mAdapter);
			int padding = Utils.convertDIP2PX(getActivity(), 10);
			lv.setPadding(padding, padding, padding, 0);
			ll.findViewById(R.id.search_bar).setVisibility(View.GONE);
			lv.setDividerHeight(Utils.convertDIP2PX(getActivity(), 10));
			lv.setOnItemClickListener(this);
			
			// isFirst lives on the fragment, not the view, so returning from a child fragment
			// rebuilds the view without loading again.
			if (!isFirst) {
				isFirst = true;
				initLoadImg((TextView) ll.findViewById(R.id.load));
				// The count request is only made while Constant.FILE_NUM() is 0; otherwise the
				// loading indicator is dismissed at once.
				if (Constant.FILE_NUM() == 0) {
					requestFileNum();
				} else {
					dismissLoadImg();
				}
			}
		} else {
			ll = inflater.inflate(R.layout.oa_search_listview, null);
			searchET = (EditText) ll.findViewById(R.id.search);
			searchDel = (ImageView) ll.findViewById(R.id.search_delete);
			searchDel.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					searchET.setText("");
				}
			});
			searchET.addTextChangedListener(new TextWatcher() {
				
				@Override
				public void onTextChanged(CharSequence s, int start, int before,
						int count) {
				}
				
				@Override
				public void beforeTextChanged(CharSequence s, int start, int count,
						int after) {
				}
				
				@Override
				public void afterTextChanged(Editable s) {
					// Emptying the box, by typing or through the delete icon, puts the last full
					// listing back in place of the search results.
					if (!TextUtils.isEmpty(searchET.getText())) {
						searchDel.setVisibility(View.VISIBLE);
					} else {
						searchDel.setVisibility(View.GONE);
						mAdapter.addAll(source);
						mAdapter.notifyDataSetChanged();
					}
				}
			});
			searchET.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				
				@Override
				public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
					// Accepts the keyboard's search action, which comes with a null event, or a
					// hardware Enter key, which comes as a down event and then an up event.
					// Searching only on ACTION_UP keeps one key press from searching twice, and
					// returning true consumes the down event as well.
					if ((actionId == EditorInfo.IME_ACTION_SEARCH)
							|| ((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER))) {
						if ((event != null) && (event.getAction() == KeyEvent.ACTION_UP)) {
							toSearch();
						} else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
							toSearch();
						}
						return true;
					}
					return false;
				}
			});
			lv = (XListView) ll.findViewById(android.R.id.list);
			// Only pull-to-refresh is used; loading more pages is turned off.
			lv.setPullLoadEnable(false);
			lv.setAutoLoadEnable(false);
			lv.setXListViewListener(new XListView.IXListViewListener() {
				
				@Override
				public void onRefresh() {
					// Clearing the text first restores source through the TextWatcher, and then
					// the fresh request replaces it.
					searchET.setText("");
					showLoadImg();
					requestFileData();
				}
				
				@Override
				public void onLoadMore() {
					
				}
			});
			lv.setAdapter(mAdapter);
			lv.setOnItemClickListener(this);
			if (!isFirst) {
				isFirst = true;
				initLoadImg((TextView) ll.findViewById(R.id.load));
				requestFileData();
			}
		}
		// This checks the lv field, which is only assigned in file mode. The category branch uses
		// a local list, so the effect is only set on the pull-to-refresh list.
		if (lv != null && Constant.getValue("APP_NAME").contains("高淳")) {
			lv.setTransitionEffect(0);
		}
		return ll;
	}
	
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		FileItem item = (FileItem) parent.getItemAtPosition(position);
		if (item != null) {
			// From a category, the child gets type = category code + 1 and the list position as
			// its folderId. For example, the public entry (code 0) at position 1 opens type 1 with
			// folderId "1", which requestFileData sends as folderType "0" and folderId "-1".
			if (type == 0) {
				Bundle args = new Bundle();
				args.putString("title", item.getTitle());
				args.putInt("type", item.getType() + 1);
				args.putString("folderId", position + "");
				FragmentUtil.navigateTo(getFragmentManager(), new CloudFragment(), args);
			} else {
				// Inside a folder, type 0 marks a subfolder, which opens with the same type and
				// its server id. A file opens locally when a cached copy exists; otherwise a
				// download dialog is shown.
				if (item.getType() == 0) {//folder
					Bundle args = new Bundle();
					args.putString("title", item.getTitle());
					args.putInt("type", type);
					args.putString("folderId", item.getId());
					FragmentUtil.navigateTo(getFragmentManager(), new CloudFragment(), args);
				} else if (FileUtil.cloudFileExist(item))
					FileUtil.openFile(getActivity(), item.getTitle(), FileUtil.getCloudFile(item.getPath()));
				else {
					new TwDownloadDialogBuilder(getActivity()).setTitle(R.string.oa_downloading).setData(item).create().show();
				}
			}
		}
	}
	
	/**
	 * Only valid in file mode, where lv is the pull-to-refresh list; resets its header and footer
	 * and stamps the refresh time.
	 */
	private void loadFinish() {
		lv.stopRefresh();
		lv.stopLoadMore();
		lv.setRefreshTime(Utils.getTime());
	}
	
	/**
	 * The returned remindNum is shown on the adapter entry at index 2, and only when sharing is
	 * enabled and there are more than two entries.
	 */
	private void requestFileNum() {
		try {
			JSONObject object = new JSONObject();
			object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().FILES_NUM_URL()).content(object.toString()).build().execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					try {
						if (Constant.CLOUD_SHARE() != 0 && mAdapter.getCount() > 2)
							mAdapter.getItem(2).setNum(response.getInt("remindNum"));
					} catch (JSONException e) {
						e.printStackTrace();
					}
					mAdapter.notifyDataSetChanged();
					dismissLoadImg();
				}
				
				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
					dismissLoadImg();
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Posts the user, site and folder to FILES_URL and fills the list from the JSON object reply.
	 * Any exception while building the request is swallowed, and then nothing is sent.
	 */
	public void requestFileData() {
		try {
			JSONObject object = new JSONObject();
			object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			object.put("webId", MyOAApp.getInstance().getAccount().getWebId());
			// Undoes the +1 added in onItemClick, so type 2, for example, asks for folder type
			// "1".
			object.put("folderType", String.valueOf(type - 1));
			// One-character ids are the root marker or a category position, and both are sent as
			// "-1"; "-1" itself has two characters and passes through unchanged.
			if (folderId.length() == 1) {
				object.put("folderId", "-1");
			} else
				object.put("folderId", folderId);
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().FILES_URL()).content(object.toString()).build().execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					// The reply can arrive after the fragment has left its activity; in that case
					// the view is not touched.
					if (getActivity() != null) {
						parseFileData(response);
						dismissLoadImg();
						loadFinish();
					}
				}
				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
					if (getActivity() != null) {
						dismissLoadImg();
						loadFinish();
						showToast(R.string.oa_server_err);
					}
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Rebuilds source from a reply that holds a "folder" array and a "file" array. Folders come
	 * first with type 0; files follow with type 1 and with their server path prefixed by
	 * Constant.FUNCTION_URL(). For example, two folders and three files give five items, with the
	 * folders at positions 0 and 1. A missing key throws and aborts the parse before the adapter
	 * is updated, leaving source partly filled.
	 */
	private void parseFileData(JSONObject object) {
		try {
			source.clear();
			JSONArray directory = object.getJSONArray("folder");
			int netNum = 0;
			int id = directory.length();
			for (int i = netNum; i < id; i++) {
				JSONObject json = directory.getJSONObject(i);
				FileItem item = new FileItem();
				item.setIndex(json.getInt("folder_Index"));
				item.setTitle(json.getString("name"));
				item.setId(json.getString("id"));
				item.setUploader(json.getString("employeeGuid"));
				item.setUploadTime("");
				item.setType(0);
				source.add(item);
			}
			
			JSONArray files = object.getJSONArray("file");
			netNum = 0;
			id = files.length();
			
			for (int i = netNum; i < id; i++) {
				JSONObject json = files.getJSONObject(i);
				FileItem item = new FileItem();
				item.setTitle(json.getString("name"));
				item.setId(json.getString("id"));
				item.setType(1);
				item.setUploader(json.getString("uploader"));
				item.setSize(json.getString("size"));
				item.setUploadTime(json.getString("uploadTime"));
				item.setPath(Constant.FUNCTION_URL() + json.getString("path"));
				source.add(item);
			}
			mAdapter.addAll(source);
			mAdapter.notifyDataSetChanged();
		} catch (Exception e) {
		}
	}
	
	/**
	 * Shows search results, all as files. It fills a local list, so source keeps the full listing;
	 * items parsed before an error are still shown.
	 */
	private void parseFileData(JSONArray object) {
		List<FileItem> source = new ArrayList<FileItem>();
		try {
			int netNum = 0;
			int id = object.length();
			for (int i = netNum; i < id; i++) {
				JSONObject json = object.getJSONObject(i);
				FileItem item = new FileItem();
				item.setTitle(json.getString("name"));
				item.setId(json.getString("id"));
				item.setType(1);
				item.setUploader(json.getString("uploader"));
				item.setSize(json.getString("size"));
				item.setUploadTime(json.getString("uploadTime"));
				item.setPath(Constant.FUNCTION_URL() + json.getString("path"));
				source.add(item);
			}
		} catch (Exception e) {
		}
		mAdapter.addAll(source);
		mAdapter.notifyDataSetChanged();
	}
	
	/**
	 * Posts the user and folder type to the count URL. The reply body is not read: the loading
	 * indicator is dismissed, and a toast is shown on failure.
	 */
	private void requestLastFileData() {
		try {
			JSONObject object = new JSONObject();
			object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
			object.put("folderType", String.valueOf(type - 1));
			getHttpClient();
			OkHttpUtils.postString().url(ApiUtil.getInstance().FILES_NUM_URL()).content(object.toString()).build().execute(new MyJsonHttpResponseHandler() {
				@Override
				public void onSuccess(JSONObject response) {
					super.onSuccess(response);
					
					dismissLoadImg();
				}
				
				@Override
				public void onFailure(Throwable e) {
					super.onFailure(e);
					
					dismissLoadImg();
					showToast(R.string.oa_server_err);
				}
			});
		} catch (Exception e) {
		}
	}
	
	/**
	 * Does nothing for an empty keyword. Otherwise it hides the keyboard and searches page 0
	 * within folderId as stored, without the one-character mapping that requestFileData applies.
	 */
	private void toSearch() {
		String key = searchET.getText().toString();
		if (!TextUtils.isEmpty(key)) {
			InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);  
            imm.hideSoftInputFromWindow(searchET.getWindowToken(), 0);
			showLoadImg();
			try {
				JSONObject object = new JSONObject();
				object.put("userId", MyOAApp.getInstance().getAccount().getUserId());
				object.put("webId", MyOAApp.getInstance().getAccount().getWebId());
				object.put("keyword", key);
				object.put("scope", folderId);
				object.put("pageNum", "0");
				getHttpClient();
				OkHttpUtils.postString().url(ApiUtil.getInstance().FILE_SEARCH_URL()).content(object.toString()).build().execute(new MyJsonHttpResponseHandler() {
					// This handler overrides the JSONArray callback, so results are only read when
					// the reply is an array.
					@Override
					public void onSuccess(JSONArray response) {
						super.onSuccess(response);
						dismissLoadImg();
						parseFileData(response);
					}
					
					@Override
					public void onFailure(Throwable e) {
						super.onFailure(e);
						dismissLoadImg();
						showToast(R.string.oa_server_err);
					}
				});
			} catch (Exception e) {
			}
		}
	}
}
