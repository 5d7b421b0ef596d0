/*
 * Shows an organization tree of departments and people in a list, with a search box and a letter
 * side bar. Loading runs on the app's executor: DepartPojo results are merged and sorted off the
 * UI thread, then passed back through runOnUiThread to build a SimpleTreeListViewAdapter, after
 * which initEvent attaches the node click handler. mDatas2 is the list currently shown, and
 * personPojo keeps the last full load so that clearing the search can rebuild the tree without
 * another query. Clicking a group node updates the path header and calls calc to fill
 * alphaIndexer, which the side bar listener reads through scrollToString to jump to a letter.
 */
package cn.com.quarelor.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.ContactDetailActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ntrsj.R;

import com.melmerel.treeview.adapter.SimpleTreeListViewAdapter;
import com.melmerel.treeview.bean.OrgBean;
import com.melmerel.treeview.utils.Node;
import com.melmerel.treeview.utils.adapter.TreeListViewAdapter;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import net.sourceforge.pinyin4j.PinyinHelper;

import pl.droidsonroids.gif.GifDrawable;

public class GroupTreeFragment extends Fragment implements View.OnClickListener {
    private EditText searchText;
    private ListView mTree;
    private ListSideBar listSideBar;
    private ImageView iv_clear;
    private TextView fastPosition;
    TextView group_location;
    /**
     * Set by initLoadImg; showLoadImg and dismissLoadImg do nothing until it is set.
     */
    private TextView loadView;
	public void initLoadImg(TextView view) {
		try {
			this.loadView = view;
			// Tries an animated GIF above the text; if the drawable cannot be built, the catch
			// falls back to the same resource as a plain static drawable.
			GifDrawable gifDrawable=new GifDrawable(getResources(), R.drawable.loading);
			view.setCompoundDrawablesWithIntrinsicBounds(null, gifDrawable, null, null);
		} catch (Exception e) {
			view.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
		}
	}
	public void showLoadImg() {
		if (loadView != null) {
			loadView.setVisibility(View.VISIBLE);
		}
	}
	public void dismissLoadImg() {
		if (loadView != null) {
			loadView.setVisibility(View.GONE);
		}
	}
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated with no parent and without attaching, so the fragment manager adds the root
        // view itself.
        View rootView = inflater.inflate(R.layout.fragment_default, null, false);
        initView(rootView);
        return rootView;
    }

    /**
     * The rows the adapter currently displays; every load clears it and then refills it with
     * either the full tree or search results.
     */
    private List<OrgBean> mDatas2 = new ArrayList<OrgBean>();
    /**
     * Cache of the last full load, holding departments first and then the sorted people, which
     * loadEmps2 reuses when the search text is emptied.
     */
    private List<OrgBean> personPojo = new ArrayList<OrgBean>();
    public void initView(View view) {
    	group_location = (TextView) view.findViewById(R.id.group_location);
	    // The preference is read before the tree is built because getZxgb compares each clicked
	    // root id against zxgb; the second argument is only the default used when the key is
	    // absent.
	    deptName = MyApp.getContext().getSharedPreferences("dept_key", Context.MODE_PRIVATE);
	    zxgb = deptName.getString("政协干部", "81da8a8c-09b2-4175-b35a-df98c0b201ae");
	    // Created before loadEmps starts, since the click handler calls calc, which clears this
	    // map.
	    alphaIndexer = new HashMap<String, Integer>();
    	searchText = (EditText) view.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        iv_clear = (ImageView) view.findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        iv_clear.setVisibility(View.GONE);
        searchText.addTextChangedListener(textWatcher);
        
    	TextView loadText = (TextView) view.findViewById(R.id.load);
		initLoadImg(loadText);
		
    	TextView tv = (TextView) view.findViewById(R.id.tv);
    	Button btnleft = (Button) view.findViewById(cn.com.quarelor.word.R.id.btn_left);
    	btnleft.setVisibility(View.VISIBLE);
    	btnleft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});
    	tv.setVisibility(View.VISIBLE);
    	tv.setText(getResources().getString(R.string.groups_zz));
    	
    	mTree = (ListView) view.findViewById(cn.com.quarelor.word.R.id.listView);
    	
		listSideBar = (ListSideBar) view.findViewById(R.id.fast_scroller);
	    listSideBar.setGroup(2);
	    fastPosition = (TextView) view.findViewById(R.id.fast_position);
	    // The side bar stays hidden until a group whose children can be indexed by letter is
	    // expanded.
	    listSideBar.setVisibility(View.GONE);
	    listSideBar.setOnTouchingLetterChangedListener(
            new OnTouchingLetterChangedListenerImpl());
    	
    	// Started last, after mTree and the side bar are bound, because the background callback
    	// sets the adapter on mTree.
    	loadEmps();
    }
    
    String locationName = "";
    private void initEvent() {
    	// loadEmps clears the adapter first and only sets it when data arrived, so no listener is
    	// attached after an empty load.
    	if (mAdapter2 != null) {
    		mAdapter2.setOnTreeNodeClickLitener(new TreeListViewAdapter.OnTreeNodeClickListener() {
    			@Override
    			public void onClick(Node node, int position) {
    				iszxgb = false;
    				// Must be reset before each click, because setLocationName appends to the
    				// current value.
    				locationName = "";
    				if (node.isLeaf()) {
    					if (node.getParent() != null) {
    						setLocationName(node.getParent());
        					group_location.setText(locationName);
    					}
        				// Only type 0 leaves open the detail screen; the node's fields are copied
        				// into a ContactModel passed as the "obj" extra.
        				if (node.getType() == 0) {
        					ContactModel contactModel = new ContactModel();
        					contactModel.setPname(node.getName());
        					contactModel.setPpost(node.getSubtitle());
        					contactModel.setUname(node.getUname());
        					contactModel.setPphonenumber_1(node.getMobile1());
        					contactModel.setPofficenumber(node.getPofficenumber());
        					contactModel.setPsecgroupname(node.getpId());
        					contactModel.setEmail(node.getEmail());
        					contactModel.setLevel(node.getLevels());
        					contactModel.setR(node.getR());
        					contactModel.setRid(node.getRid());
        					Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
        					intent.putExtra("obj", contactModel);
            				intent.putExtra("showChatBotton", true);
        					startActivity(intent);
        				}
        			} else {
        				if (node.getParent() == null) {
        					listSideBar.setVisibility(View.GONE);
        				}
        				// With expansion the path includes this node; on collapse it shows the
        				// parent's path, or the fixed title when the node is a root.
        				if (node.isExpend()) {
//        					expend
        					setLocationName(node);
        					group_location.setText(locationName);
        				} else {
//        					collapse
        					if (node.getParent() == null) {
        						group_location.setText("上海政协通");
        					} else {
        						setLocationName(node.getParent());
            					group_location.setText(locationName);
        					}
        				}
        				mTree.setSelectionFromTop(position, 0);
        				// Sets iszxgb from this node's root; when it is true the side bar is
        				// hidden and calc is skipped.
        				getZxgb(node);
    					if (!iszxgb) {
	    					// 子节点中含有类型为1的节点时不显示字母索引
	    					boolean hasGroup = false;
	                		for (Node nodes : node.getChildren()) {
	                			if (nodes.getType() == 1) {
	                				hasGroup = true;
	                				break;
	                			}
	                		}
	                		// Returns early with the side bar left as it was, so calc does not run
	                		// and alphaIndexer keeps its previous letters.
	                		if (hasGroup) {
	                			return;
	                		}
	                		if (node.isExpend()) {
	                			listSideBar.setVisibility(View.VISIBLE);
	                		} else {
	                			listSideBar.setVisibility(View.GONE);
	                		}
	                        calc(node.getChildren(), position);
    					} else {
    						listSideBar.setVisibility(View.GONE);
    					}
        			}
    			}
    		});
    	}
    }
    
	private HashMap<String, Integer> alphaIndexer;
	private String[] selection;
	/**
	 * Maps each first letter to the first index where it appears, offset by position. For example,
	 * at position 5 with children lettered A, A, B, it gives A to 5 and B to 7.
	 */
	public void calc(List<Node> datas, int position) {
		alphaIndexer.clear();
		int i;
		String name;
		for (i = 0; i < datas.size(); i++) {
			name = datas.get(i).getFirstLetter();
			if (alphaIndexer.containsKey(name))
				continue;
			alphaIndexer.put(name, i + position);
		}

		// HashMap key order is unspecified, so the keys are copied to an array and sorted before
		// being given to the side bar.
		selection = new String[alphaIndexer.size()];
		i = 0;
		for (String key : alphaIndexer.keySet()) {
			selection[i] = key;
			i++;
		}
		List<String> list = Arrays.asList(selection);
		Collections.sort(list);
		selection = list.toArray(new String[0]);
		listSideBar.setType(selection);
	}
    private void loadEmps() {
    	mDatas2.clear();
	    mAdapter2 = null;
    	showLoadImg();
    	// Queries and sorting run on the executor; the adapter is created only inside
    	// runOnUiThread because it binds to mTree.
    	MyApp.getInstance().getExcutorService().execute(new Runnable() {

			@Override
			public void run() {
				
				System.out.println("sync---1开始" + DateUtil.formatTimes(System.currentTimeMillis()));
				List<OrgBean> mdepart = DepartPojo.findDepart().getOrgBeans();
				List<OrgBean> memploy = DepartPojo.findEmployee(false)
						.getOrgBeans();
				List<OrgBean> mdother = DepartPojo.findEmployee_other(false)
				.getOrgBeans();	
				memploy.addAll(mdother);
				System.out.println("sync---1中间" + DateUtil.formatTimes(System.currentTimeMillis()));
				// Collections.sort is stable, so after the next sort by first letter, entries with
				// the same letter keep the type and pinyin order from this pass.
				Collections.sort(memploy, worldComparator);
				sort(memploy);
				System.out.println("sync---1结束" + DateUtil.formatTimes(System.currentTimeMillis()));
				// The displayed list puts people before departments, while personPojo below stores
				// departments first.
				mDatas2.addAll(memploy);
				mDatas2.addAll(mdepart);
				
				personPojo.clear();
				personPojo.addAll(mdepart);
				personPojo.addAll(memploy);
				final Activity activity = getActivity();
				// If the fragment is already detached there is no activity to post to, so the
				// result is dropped.
				if (null==activity) {
					
				} else {
				 activity.runOnUiThread(new Runnable() {
						
						@Override
						public void run() {
							try {
								Logger.w("===contactsfragment===loadEmps==onPostExecute=="+mDatas2.size());
							    if(null==getActivity()){
							    	
							    	return;
							    }
							    // An empty result leaves the loading image visible and shows a
							    // toast instead of a tree.
							    if(null!=mDatas2&&0!=mDatas2.size()){
							    mAdapter2= new SimpleTreeListViewAdapter<OrgBean>(getActivity(), mTree, mDatas2, 1);
							    mTree.setAdapter(mAdapter2);
							       dismissLoadImg();
							    }
						    	else{
						    		ToastUtil.showMessage(getActivity(), "无组织架构！");
						    	}
							    } catch (Exception e) {
							    }
							// Called whether or not an adapter was made; initEvent itself checks
							// for null.
							initEvent();
						}
					});
				}
				
			}
    		
    	});
    	
    }
    /**
     * Runs on the calling thread and rebuilds the tree from personPojo only; before any full load
     * finishes, that cache is empty.
     */
    private void loadEmps2() {
    	mDatas2.clear();
	    mAdapter2 = null;
    	System.out.println("sync---开始同步人员树" + DateUtil.formatTimes(System.currentTimeMillis()));
    	showLoadImg();
    	mDatas2.addAll(personPojo);
    	try {
			 System.out.println("sync---结束同步人员树" + DateUtil.formatTimes(System.currentTimeMillis()));
			 mAdapter2= new SimpleTreeListViewAdapter<OrgBean>(getActivity(), mTree, mDatas2, 1);
			 mTree.setAdapter(mAdapter2);
			 dismissLoadImg();
			 } catch (Exception e) {}
		initEvent();
    }
    
    /**
     * Search runs like loadEmps but without the loading image, and the tree is replaced by the
     * matches only.
     */
    public void loadEmps(final String text) {
    	mDatas2.clear();
	    mAdapter2 = null;
    	MyApp.getInstance().getExcutorService().execute(new Runnable() {
			
			@Override
			public void run() {
				final List<OrgBean> memploy = DepartPojo
						.findEmployeeSeach(text).getOrgBeans();
				if (null == getActivity()) {
					return;
				}
				getActivity().runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							Logger.w("===contactsfragment===loadEmps==onPostExecute=="+memploy.size());
							if(null==getActivity()){
								
								return;
							}
							// Cleared again on the UI thread because the worker read happened
							// after the first clear, so the list holds only this search's results.
							mDatas2.clear();
							mDatas2.addAll(memploy);
							mAdapter2= new SimpleTreeListViewAdapter<OrgBean>(getActivity(), mTree, mDatas2, 1);
							mTree.setAdapter(mAdapter2);
						    } catch (Exception e) {}
						initEvent();
					}
				});
				
			}
    		
    	});
    }
    
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
       	 
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
       	 Logger.w("===contactsfragment==="+"onTextChanged=="+searchText.getText().toString());
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Any non-empty text starts a new search on each edit; empty text restores the cached
            // full tree and hides the side bar.
            if (!TextUtils.isEmpty(searchText.getText())) {	
               loadEmps(searchText.getText().toString());
                iv_clear.setVisibility(View.VISIBLE);
            } else {
            	if (null!=listSideBar) {
    				listSideBar.setVisibility(View.GONE);
    			}
            	loadEmps2();
                iv_clear.setVisibility(View.GONE);
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cit_search_delete:
                // Setting empty text fires afterTextChanged, which rebuilds from the cache;
                // loadEmps below then reloads from DepartPojo.
                searchText.setText("");
                if (null!=listSideBar) {
    				listSideBar.setVisibility(View.GONE);
    			}
                loadEmps();
                try {
				    // When nothing has focus, getCurrentFocus returns null and the exception is
				    // caught, so the keyboard is left as it is.
				    InputMethodManager imm = (InputMethodManager)getActivity().getSystemService(Context.INPUT_METHOD_SERVICE); 
				    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0); 
                } catch (Exception e) {
				}
                break;
        }
    }
	/**
	 * 快速搜索字母
	 * 
	 * @param string
	 */
	public int scrollToString(String string) {
		// Returns -1 for a letter not in the current group, and the touch listener then does not
		// scroll.
		int index = -1;
		if (alphaIndexer.containsKey(string)) {// 如果存在这个字母，就返回其位置
			index = alphaIndexer.get(string);
		}
		return index;
	}
	
	Comparator<OrgBean> worldComparator = new Comparator<OrgBean>() { // 自定义的比较器，支持汉字的比较
		public int compare(OrgBean lhs, OrgBean rhs) {
			// Lower type values sort first; ties are ordered by comparing the pinyin of the labels
			// with the Chinese collator.
			int flag = lhs.getType() - rhs.getType();
			if (flag == 0) {
				Collator myDisCollator = Collator.getInstance(Locale.CHINA);
				flag = myDisCollator.compare(ToPinYinString(lhs.getLable()), ToPinYinString(rhs.getLable()));
			}
			return flag;
		}
	};
	
	private Comparator<Object> cmp = Collator.getInstance(Locale.CHINA);
/**
 * Orders by first letter with String.compareTo. Because the sort is stable, people sharing a
 * letter keep their earlier order.
 */
public void sort(List<OrgBean> items){
		

		/**
		 * 按首字母排序
		 */
		Comparator<OrgBean> personComparator = new Comparator<OrgBean>(){
			@Override
			public int compare(OrgBean lhs, OrgBean rhs) {
				int flag = lhs.getFirstLetter().compareTo(rhs.getFirstLetter());
				if(flag==0){
					flag = cmp.compare(rhs.getFirstLetter(), lhs.getFirstLetter());
				}
				return flag;
			}
		};

        Collections.sort(items, personComparator);
	
}
	
	private class OnTouchingLetterChangedListenerImpl implements ListSideBar.OnTouchingLetterChangedListener {
		public void onTouchingLetterChanged(String s) {
			fastPosition.setText(s);
			fastPosition.setVisibility(View.VISIBLE);
			int position = scrollToString(s);
			if (position >= 0) {
				mTree.setSelectionFromTop(position, 0);
			}
		}

		public void onTouchOver() {
			fastPosition.setText("");
			fastPosition.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Appends every reading returned for each character, so a character with several readings adds
	 * them all; characters for which the helper returns null or an empty array add nothing.
	 */
	private String ToPinYinString(String in) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < in.length(); ++i) {
			char ch = in.charAt(i);
			String[] strs = PinyinHelper.toHanyuPinyinStringArray(ch);
			if (strs != null && strs.length > 0) {
				for (String s : strs) {
					sb.append(s);
				}
			}
		}
		return sb.toString();
	}
	boolean iszxgb = false;
	SharedPreferences deptName;
	String zxgb = "";
	/**
	 * Walks up through parents to the root and sets iszxgb to whether that root's id equals zxgb;
	 * the clicked node's own id matters only when it is a root.
	 */
	public void getZxgb(Node node) {
		if (node.getParent() == null) {
			if (node.getId().equals(zxgb)) {
				iszxgb = true;
			} else {
				iszxgb = false;
			}
		} else {
			getZxgb(node.getParent());
		}
	}
	
	/**
	 * Builds the path from the root down. For root R, child X and node Y, starting from an empty
	 * value, the recursion gives R, then R>X, then R>X>Y.
	 */
	public void setLocationName(Node node) {
		if (node.getParent() == null) {
			locationName = node.getName() + locationName;
		} else {
			setLocationName(node.getParent());
			locationName = locationName + ">" + node.getName();
		}
	}
	
	private SimpleTreeListViewAdapter<OrgBean> mAdapter2;
	
}
