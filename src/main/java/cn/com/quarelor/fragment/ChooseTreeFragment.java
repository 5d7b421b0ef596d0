/*
 * Shows the organization tree of departments and people as a checkable list and tracks which
 * person ids are chosen. On the finish button it hands that choice to a flow picked by the IMCache
 * add-member mode or the "model" argument. Data is loaded off the UI thread into sourcePojo, the
 * full list, and mDatas2, the list the adapter shows. Searching rebuilds mDatas2 and a new
 * adapter, and initEvent and EventChoose must run after every rebuild. personId, num and chooseMap
 * form the shared selection state. Network requests arm 15-second timeouts that EventBus success
 * handlers cancel.
 */
package cn.com.quarelor.fragment;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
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
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.AddGroupMumberSuccessEvent;
import cn.com.quarelor.ldbook.event.ChooseBiaoQEvent;
import cn.com.quarelor.ldbook.event.CreateGroupFailedEvent;
import cn.com.quarelor.ldbook.event.CreateGroupSuccessEvent;
import cn.com.quarelor.ldbook.event.WorkGroupEvent;
import cn.com.quarelor.ldbook.event.WorkGrouptxskEvent;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.DepartPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.ActivityCollector;
import cn.com.quarelor.ldbook.util.TimeBasedUUIDGenerator;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.RequestTCPMessage;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.ListSideBar;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.workgroup.BiaoQianActivity;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;
import com.melmerel.treeview.adapter.ChooseTreeListViewAdapter;
import com.melmerel.treeview.bean.OrgBean;
import com.melmerel.treeview.utils.Node;
import com.melmerel.treeview.utils.adapter.TreeListViewAdapter;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import pl.droidsonroids.gif.GifDrawable;

public class ChooseTreeFragment extends Fragment implements View.OnClickListener {
    /**
     * Filled on the background thread in loadEmps(). An empty mdepart keeps the tree from being
     * built at all. The search rebuild combines only mdepart and memploy.
     */
    List<OrgBean> mdepart;
    List<OrgBean>  memploy;
    List<OrgBean>  mdother;
    /**
     * Replaced on every list rebuild. Click listeners belong to one adapter instance, so each new
     * adapter needs initEvent() and EventChoose() called again.
     */
    private ChooseTreeListViewAdapter<OrgBean> mAdapter2;
    /**
     * Taken from the "pid" argument in addmemberView and registered in IMCache as the add-member
     * target group.
     */
    private String groupId;
    private ListView mTree;
    /**
     * Set only by initLoadImg; the local of the same name in initView is what gets passed in.
     */
    private TextView loadView;
    private Button finishButton;
    private TextView hasText;
    private ListSideBar listSideBar;
    /**
     * Carries the "tid" NoticeList in the notice flow; the dialog's negative button reads it back
     * out of this intent.
     */
    Intent mintent;
    /**
     * Waiting dialog for group creation, paired with the timeOut Runnable; waitDialog and
     * addtimeOut play the same roles for adding members.
     */
    private Dialog waitCreateDialog;

    private Dialog waitDialog;
    /**
     * Full unfiltered list. Check marks are mirrored here, so the full view rebuilt after a search
     * shows the same selection.
     */
    private List<OrgBean> sourcePojo = new ArrayList<OrgBean>();
    /**
     * The list currently handed to the adapter; holds the same OrgBean objects as sourcePojo, so
     * setCheckd on one is seen through both.
     */
    private List<OrgBean> mDatas2 = new ArrayList<>();
    /**
     * Selected person ids, read by getIdList for every request. Leaf clicks append or remove one
     * entry; subtree toggles may add repeats until pastLeep runs.
     */
    private List<String> personId = new ArrayList<>();
    /**
     * Explicit check state per node id, written by subtree toggles and the tapped node. It is only
     * read in EventChoose's replay onto sourcePojo.
     */
    private Map<String, Boolean> chooseMap = new HashMap<>();
    private  Method.StrList userIds = new Method.StrList();
    /**
     * Count shown in hasText. Leaf clicks move it by one, subtree toggles reset it to
     * personId.size(), and getDataCheck sets it to the number of preselected ids.
     */
    private int num;
    /**
     * inputView starts as a detached placeholder until modifyNameDialog swaps in the dialog's edit
     * field. The group name is read from whichever view it holds at that time.
     */
    private  EditText searchText,inputView;
    private  ImageView iv_clear;
    LinearLayout frame;
    /**
     * Created in onCreate on the main thread; both request timeouts are posted on it.
     */
    private Handler mHandler;
    /**
     * Filled in addmemberView with each preselected id mapped to true.
     */
    private Map<String, Boolean> idsMap = new HashMap<>();
    /**
     * Id-to-nickname cache refreshed by getIdList. Name summaries look ids up here, so getIdList
     * must run before any summary is built.
     */
    private Map<String, String> nameMaps = new HashMap<>();
    TextView group_location;
    /**
     * Breadcrumb text built by setLocationName. That method prepends and appends to the current
     * value, so it must be reset to "" before each build.
     */
    String locationName = "";

    public ChooseTreeFragment() {
    }

    /**
     * Posted 15000 ms after a create-group request. If the success handler has not removed it by
     * then, it closes the waiting dialog and offers a retry.
     */
    private Runnable timeOut = new Runnable() {

        @Override
        public void run() {
            if (waitCreateDialog != null) {
                waitCreateDialog.dismiss();
            }
            showloadfaileddialog();
        }
    };

    /**
     * The add-member counterpart of timeOut, posted after AddGroupMember2 is sent and removed by
     * the add-member success handler.
     */
    private Runnable addtimeOut = new Runnable() {

        @Override
        public void run() {
            if (waitDialog != null) {
                waitDialog.dismiss();
            }
            showaddloadfaileddialog();
        }
    };


    /**
     * Reads the optional "model" and "code" arguments before building views; a missing argument
     * keeps the "" default. getArguments() is dereferenced directly, so the fragment expects
     * arguments to be set.
     */
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_default, null, false);

        if (getArguments().getString("model") != null) {
            model = getArguments().getString("model");
        }
        if (getArguments().getString("code") != null) {
            code = getArguments().getString("code");
        }

        initView(rootView);
        return rootView;
    }

    /**
     * onCreate runs before onCreateView, so the bus registration and mHandler exist before
     * initView starts loading or any request arms a timeout. The bus registration is undone in
     * onDestroy.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Registers the hosting activity so ActivityCollector.finishAll() can close it once a
        // selection has been handed off.
        ActivityCollector.addActivity(getActivity());
        EventBus.getDefault().register(this);
        mHandler = new Handler();
    }


    /**
     * Binds the header, search and list views, then starts the asynchronous tree load.
     * addmemberView runs right after the load starts, so the add-member mode is registered before
     * the tree appears or any finish click.
     */
    public void initView(View view) {
        group_location = (TextView)view.findViewById(R.id.group_location);
        // Placeholder so inputView is never null before modifyNameDialog replaces it.
        inputView = new EditText(getActivity());

        frame = (LinearLayout) view.findViewById(R.id.frame);
        frame.setVisibility(View.VISIBLE);
        hasText = (TextView) view.findViewById(R.id.text_info);

        finishButton = (Button) view.findViewById(R.id.btn_1);
        // Kept invisible, but still taking space, until at least one person is selected.
        finishButton.setVisibility(View.INVISIBLE);
        finishButton.setOnClickListener(this);
        TextView loadView = (TextView) view.findViewById(R.id.load);
        initLoadImg(loadView);

        searchText = (EditText) view.findViewById(cn.com.quarelor.oa.R.id.cit_search);
        iv_clear = (ImageView) view.findViewById(R.id.cit_search_delete);
        iv_clear.setOnClickListener(this);
        // The clear icon appears only while the search text is non-empty; afterTextChanged toggles
        // it.
        iv_clear.setVisibility(View.GONE);
        searchText.addTextChangedListener(textWatcher);




        TextView titleView = (TextView) view.findViewById(R.id.tv);
        Button btn_left = (Button) view.findViewById(cn.com.quarelor.word.R.id.btn_left);
        btn_left.setVisibility(View.VISIBLE);
        btn_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getActivity().onBackPressed();
            }
        });
        titleView.setVisibility(View.VISIBLE);
        titleView.setText(getResources().getString(R.string.please_sel_person));

        mTree = (ListView) view.findViewById(cn.com.quarelor.word.R.id.listView);
        listSideBar = (ListSideBar) view.findViewById(R.id.fast_scroller);
        // The side bar is hidden for the whole lifetime of this screen.
        listSideBar.setVisibility(View.GONE);
        loadEmps();//加载组织架构

        addmemberView();
    }



    /**
     * Handles a plain tap on a row. Type-0 leaves are counted as persons: the tap flips their
     * check, moves num by one and mirrors the state into sourcePojo. Any other node only updates
     * the location breadcrumb. It does nothing when no adapter exists yet.
     */
    private void initEvent() {
        if (mAdapter2 != null) {
            mAdapter2.setOnTreeNodeClickLitener(new TreeListViewAdapter.OnTreeNodeClickListener() {
                @Override
                public void onClick(Node node, int position) {
                    // Cleared so setLocationName builds a fresh path instead of appending to the
                    // previous tap's text.
                    locationName = "";
                    if (node.isLeaf()) {
                        //判断是叶子节点，不能展开或关闭，只能选择
                        if (node.getParent() != null) {
                            setLocationName(node.getParent());
                            group_location.setText(locationName);
                        }
                        // Leaves of any other type are neither counted nor checked.
                        if (node.getType() == 0) {
                            if (node.getType() == 0) {
                                if (node.isCheckd()) {
                                    // Example: with num 2, tapping a checked person gives num 1
                                    // and removes one copy of that id from personId.
                                    num = num - 1;
                                    node.setCheckd(false);
                                    personId.remove(node.getId());
                                } else {
                                    num = num + 1;
                                    node.setCheckd(true);
                                    personId.add(node.getId());
                                }
                                // Mirrors the flag onto the matching bean in the full list by id,
                                // so the state survives a search and reset.
                                for (OrgBean org : sourcePojo) {
                                    if (node.getId().equals(org.getId())) {
                                        org.setCheckd(node.isCheckd());
                                    }
                                }
                                // A count of zero hides the finish button and restores the plain
                                // prompt text.
                                if (num != 0) {
                                    finishButton.setVisibility(View.VISIBLE);
                                    hasText.setText(getString(R.string.has_check_contacts, num));
                                } else {
                                    hasText.setText(getString(R.string.check_contacts));
                                    finishButton.setVisibility(View.INVISIBLE);
                                }
                                mAdapter2.notifyDataSetChanged();
                            }
                        }

                    } else {
                        //可以展开或关闭
                        if (node.isExpend()) {
                            // When isExpend() is true the path ends at the node itself; otherwise
                            // it ends at the parent, and a top-level node shows the fixed label
                            // instead.
                            setLocationName(node);
                            group_location.setText(locationName);
                        } else {
                            if (node.getParent() == null) {
                                group_location.setText("示例机构");
                            } else {
                                setLocationName(node.getParent());
                                group_location.setText(locationName);
                            }
                        }

                    }
                }
            });
        }
    }

    /**
     * Handles the choose control, which toggles a whole subtree. ChooseChild updates personId and
     * chooseMap recursively. The states are then replayed onto sourcePojo, the ids deduplicated
     * and num recounted from personId.
     */
    private void EventChoose() {
        if (mAdapter2 != null) {
            mAdapter2.setOnTreeChooseClickLitener(new ChooseTreeListViewAdapter.OnTreeChooseClickListener() {
                @Override
                public void onClick(Node node, int position) {

                    // Flips the tapped node first, then pushes that same new value to every
                    // descendant.
                    if (node.isCheckd()) {
                        node.setCheckd(false);
                        ChooseChild(node, false);
                    } else {
                        node.setCheckd(true);
                        ChooseChild(node, true);
                    }
                    // ChooseChild records only descendants, so the tapped node's own state is
                    // stored here.
                    chooseMap.put(node.getId(), node.isCheckd());
                    // Replays chooseMap onto the full source list so check marks survive the next
                    // adapter rebuild. Any entry whose id has never been written to chooseMap
                    // takes its check state from personId. That includes leaves checked by a plain node click
                    // and ids preselected through the "ids" argument.
                    for (OrgBean org : sourcePojo) {
                        boolean isinclude = chooseMap.containsKey(org.getId());
                        if (isinclude) {
                            org.setCheckd(chooseMap.get(org.getId()));
                        } else {
                            org.setCheckd(personId.contains(org.getId()));
                        }
                    }
                    // After a subtree toggle the selection is rebuilt without repeats. The same id
                    // can reach personId twice from a leaf click plus a subtree toggle.
                    // ArrayList.remove drops only the first copy, so a leftover
                    // repeat would keep a deselected person counted.
                    pastLeep(personId);
                    // Example: personId [a, b, a] becomes {a, b}, so num is 2. pastLeep copies
                    // into the set before clearing, so passing personId itself works. The order of
                    // the ids after deduplication follows the HashSet, not the order of selection.
                    num = personId.size();

                    if (num != 0) {
                        finishButton.setVisibility(View.VISIBLE);
                        hasText.setText(getString(R.string.has_check_contacts, num));
                    } else {
                        hasText.setText(getString(R.string.check_contacts));
                        finishButton.setVisibility(View.INVISIBLE);
                    }

                    mAdapter2.notifyDataSetChanged();


                }
            });
        }
    }

    /**
     * Recursively applies one check value below a node; getChildren() must not return null. A
     * childless node adds or removes only itself, and only if it is type 0. Branch children are
     * checked, recorded and recursed into. Type-0 leaf children are checked, recorded, and added
     * to or removed from personId. Example: D holds branch S (p1, p2) and leaf p3; choosing D
     * records S, p1, p2 and p3 and adds three ids.
     */
    public void ChooseChild(Node node, boolean choose) {
        List<Node> children = node.getChildren();

        if (children.size() == 0) {
            if (node.getType() == 0) {
                if (choose) {
                    personId.add(node.getId());
                } else {
                    personId.remove(node.getId());
                }
            }

        } else {
            for (Node child : children) {
                // Any child with children of its own counts as a branch whatever its type, so
                // departments are recursed into and never added to personId.
                if (child.getChildren().size() > 0) {
                    child.setCheckd(choose);
                    chooseMap.put(child.getId(), child.isCheckd());
                    ChooseChild(child, choose);
                } else {
                    // Leaves of another type keep their old check state and are left out of
                    // chooseMap.
                    if (child.getType() == 0) {

                        child.setCheckd(choose);
                        if (choose) {
                            personId.add(child.getId());
                        } else {
                            personId.remove(child.getId());
                        }
                        chooseMap.put(child.getId(), child.isCheckd());

                    }
                }

            }
        }

    }

    /**
     * Tries to show the loading resource as an animated GifDrawable. Any exception falls back to
     * setting the same resource id as a plain compound drawable.
     */
    public void initLoadImg(TextView loadView) {
        try {
            this.loadView = loadView;
            GifDrawable gifFromResource = new GifDrawable(getResources(),
                    R.drawable.loading);
            loadView.setCompoundDrawablesWithIntrinsicBounds(null,
                    gifFromResource, null, null);
        } catch (Exception e) {
            loadView.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.loading, 0, 0);
        }
    }

    /**
     * Guarded because loadView is only assigned once initLoadImg runs.
     */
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

    /**
     * The "" defaults mean the model.equals calls in onClick never see null.
     */
    private String model = "";
    private String code = "";

    /**
     * Queries departments, employees and other employees on the app executor and appends them to
     * both mDatas2 and sourcePojo. Then, on the UI thread, it applies any preselected "ids",
     * builds the adapter when departments exist, and wires both listeners.
     */
    private void loadEmps() {
        showLoadImg();
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                mdepart = DepartPojo.findDepart().getOrgBeans();
                memploy = DepartPojo.findEmployee(true).getOrgBeans();
                mdother = DepartPojo.findEmployee_other(true).getOrgBeans();
                mDatas2.addAll(mdepart);
                mDatas2.addAll(memploy);
                mDatas2.addAll(mdother);
                sourcePojo.addAll(mdepart);
                sourcePojo.addAll(memploy);
                sourcePojo.addAll(mdother);
                // If the fragment has lost its activity by the time the data arrives, the UI step
                // is skipped entirely.
                if(getActivity() != null) {
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Preselection runs on both lists. The contains check in getDataCheck
                            // keeps each id single in personId, because the same beans are met
                            // twice.
                            if (getArguments().getStringArray("ids") != null) {
                                getDataCheck(mDatas2,true);
                                getDataCheck(sourcePojo,true);
                            }
                            try {
                                Logger.w("===contactsfragment===loadEmps==onPostExecute==" + mdepart.size());

                                if (getActivity() == null) {
                                    return;
                                }
                                // With no departments only a toast appears. The loading image
                                // stays, no adapter is set, and the two listener calls below do
                                // nothing because mAdapter2 is null.
                                if (mdepart == null || mdepart.size() == 0) {
                                    ToastUtil.showMessage(getActivity(), "无组织架构！");
                                } else {
                                    mAdapter2 = new ChooseTreeListViewAdapter<OrgBean>(getActivity(), mTree, mDatas2, 1);
                                    mTree.setAdapter(mAdapter2);
                                    dismissLoadImg();
                                }
                            } catch (Exception e) {

                            }
                            // Listeners are attached after the adapter is created because they
                            // bind to that instance.
                            initEvent();
                            EventChoose();
                        }
                    });
                }
            }
        });

    }

    /**
     * Runs on the UI thread from the text watcher and relies on the background load having set
     * mdepart and memploy. It keeps only beans whose getLable() contains the text as a
     * case-sensitive substring; for "Li", "Li Lei" stays and "Zhang" goes. The beans are shared
     * with sourcePojo, so check marks show in the filtered view.
     */
    public void loadEmps(final String text) {
        mDatas2.clear();
        mDatas2.addAll(mdepart);
        mDatas2.addAll(memploy);
        // This local list shadows the field memploy; the field itself is left unchanged.
        List<OrgBean> memploy = new ArrayList<>();
        for (OrgBean org : mDatas2) {
            if (org.getLable().contains(text)) {
                memploy.add(org);
            }
        }
        mDatas2.clear();
        mDatas2.addAll(memploy);
        try {
            Logger.w("===contactsfragment===loadEmps==onPostExecute==" + memploy.size());

            if (getActivity() == null) {
                return;
            }
            mAdapter2 = new ChooseTreeListViewAdapter<OrgBean>(getActivity(), mTree, mDatas2, 1);
            mTree.setAdapter(mAdapter2);

        } catch (Exception e) {

        }
        initEvent();
        EventChoose();
    }


    /**
     * Only afterTextChanged acts: non-empty text filters the list, and empty text restores the
     * full sourcePojo list and hides the clear icon.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            Logger.w("===contactsfragment===onTextChanged==" + searchText.getText().toString());

        }

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }


        @Override
        public void afterTextChanged(Editable editable) {
            if (!TextUtils.isEmpty(searchText.getText())) {
                loadEmps(searchText.getText().toString());
                iv_clear.setVisibility(View.VISIBLE);
            } else {
                // The loading image is shown while the full list is rebuilt and hidden once the
                // adapter is set.
                showLoadImg();
                if (mDatas2 != null) {
                    mDatas2.clear();
                    mDatas2.addAll(sourcePojo);
                    try {
                        mAdapter2 = new ChooseTreeListViewAdapter<OrgBean>(getActivity(), mTree, mDatas2, 1);
                        mTree.setAdapter(mAdapter2);
                        dismissLoadImg();

                    } catch (Exception e) {

                    }

                    initEvent();
                    EventChoose();

                }
                iv_clear.setVisibility(View.GONE);
            }
        }

    };

    /**
     * The clear icon resets the search, and btn_1 hands the selection off. Setting the text to ""
     * already fires the watcher's restore branch, and the block below then builds the full list
     * once more.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.cit_search_delete:
                searchText.setText("");
                if (mDatas2 != null) {
                    mDatas2.clear();
                    mDatas2.addAll(sourcePojo);
                    try {
                        mAdapter2 = new ChooseTreeListViewAdapter<OrgBean>(getActivity(), mTree, mDatas2, 1);
                        mTree.setAdapter(mAdapter2);
                    } catch (Exception e) {
                    }

                    initEvent();
                    EventChoose();

                }
                // getCurrentFocus() may return null, so the keyboard hiding is wrapped. Both paths
                // break, so this case never falls into btn_1.
                try {
                    InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(getActivity().getCurrentFocus().getWindowToken(), 0);
                    break;
                } catch(Exception e) {
                    break;
                }
            case R.id.btn_1:
                // The add-member mode set by addmemberView takes priority over any model value. A
                // model that matches none of the branches below makes the button do nothing.
                if (IMCache.getInstance().ifAddmenberModel("addperson")) {
                    addMembers();
                } else {
                    if (model.equals("notice")) {
                        // Tids get every selected id; names gets at most four nicknames. Example:
                        // five ids give "A,B,C,D..." and four ids give "A,B,C,D..." too, since 4 >
                        // 3. Three ids give "A,B,C".
                        Method.StrList targets = getIdList();
                        final NoticeList noticeList = new NoticeList();
                        mintent = new Intent();

                        String names = "";
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (int i = 0; i < targets.size(); i++) {
                                jsonArray.put(i, targets.get(i));
                                if (i < 4) {
                                    if (names.length() == 0) {
                                        names = nameMaps.get(targets.get(i));
                                    } else {
                                        names += "," + nameMaps.get(targets.get(i));
                                    }
                                }
                            }
                            if (targets.size() > 3) {
                                names += "...";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                        noticeList.setTids(jsonArray.toString());
                        noticeList.setPid(MyApp.getInstance().getAccount().getUserid());
                        noticeList.setPersonNames(names);
                        mintent.putExtra("tid", noticeList);
                        // An empty selection leaves names empty, so only the toast appears.
                        if (names.length() < 1) {
                            ToastUtil.showMessage(getActivity(), "请选择联系人");
                        } else {
                            // Negative posts WorkGroupEvent without a label and closes every
                            // collected activity. Positive opens BiaoQianActivity with request
                            // code 9988, whose result onActivityResult turns into a
                            // ChooseBiaoQEvent.
                            new TwDialogBuilder(getActivity())
                                    .setTitle(R.string.attention)
                                    .setMessage("保存为标签,下次可直接选用")
                                    .setNegativeButton(R.string.hl, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            mintent.putExtra("hasBq", false);
                                            // The NoticeList is read back from mintent, which this
                                            // branch filled just above.
                                            EventBus.getDefault().post(new WorkGroupEvent((NoticeList) mintent.getSerializableExtra("tid"), false, ""));
                                            ActivityCollector.finishAll();
                                        }
                                    })
                                    .setPositiveButton(R.string.cwbq,new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {

                                            Intent intent = new Intent(getActivity(), BiaoQianActivity.class);
                                            intent.putExtra("tid", noticeList);
                                            getActivity().startActivityForResult(intent,9988);
                                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                                        }
                                    }).create().show();

                        }

                    } else if (model.equals("label")) {
                        // Builds the same ids and names as the notice branch. Here the negative
                        // button only closes everything and posts nothing, so leaving without a
                        // label name keeps nothing.
                        Method.StrList targets = getIdList();
                        final NoticeList noticeList = new NoticeList();
                        mintent = new Intent();

                        String names = "";
                        JSONArray jsonArray = new JSONArray();
                        try {
                            for (int i = 0; i < targets.size(); i++) {
                                jsonArray.put(i, targets.get(i));
                                if (i < 4) {
                                    if (names.length() == 0) {
                                        names = nameMaps.get(targets.get(i));
                                    } else {
                                        names += "," + nameMaps.get(targets.get(i));
                                    }
                                }
                            }
                            if (targets.size() > 3) {
                                names += "...";
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                            Logger.e(e.getMessage());
                        }
                        noticeList.setTids(jsonArray.toString());
                        noticeList.setPid(MyApp.getInstance().getAccount().getUserid());
                        noticeList.setPersonNames(names);
                        mintent.putExtra("tid", noticeList);
                        if (names.length() < 1) {
                            ToastUtil.showMessage(getActivity(), "请选择联系人");
                        } else {
                            new TwDialogBuilder(getActivity())
                                    .setTitle(R.string.attention)
                                    .setMessage("本次编辑需设置标签名字后才能保存")
                                    .setNegativeButton(R.string.no_keep, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialogInterface, int i) {
                                            ActivityCollector.finishAll();
                                        }
                                    })
                                    .setPositiveButton(R.string.mssz, new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            Intent intent = new Intent(getActivity(), BiaoQianActivity.class);
                                            intent.putExtra("tid", noticeList);
                                            getActivity().startActivityForResult(intent,9988);
                                            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);

                                        }
                                    }).create().show();

                        }
                    } else if ("notice2".equals(model)) {

                        // With nothing selected, result code 9996 is set with an empty intent and
                        // all collected activities close.
                        if (num == 0){
                            Intent intent = new Intent();
                            getActivity().setResult(9996,intent);
                            ActivityCollector.finishAll();
                        }else {
                            Method.StrList targets = getIdList();
                            final NoticeList noticeList = new NoticeList();
                            Intent intent = new Intent();
                            String names = "";
                            JSONArray jsonArray = new JSONArray();
                            try {
                                // More than ten ids stops with a toast: this break leaves the
                                // switch, so nothing is posted. For example, eleven selected
                                // people send nothing.
                                if (targets.size() > 10) {
                                    ToastUtil.showMessage(getActivity(), "人数不能超过10个");
                                    break;
                                }
                                for (int i = 0; i < targets.size(); i++) {
                                    jsonArray.put(i, targets.get(i));
                                    if (i < 4) {
                                        if (names.length() == 0) {
                                            names = nameMaps.get(targets.get(i));
                                        } else {
                                            names += "," + nameMaps.get(targets.get(i));
                                        }
                                    }
                                }
                                if (targets.size() > 3) {
                                    names += "...";
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                                Logger.e(e.getMessage());
                            }
                            noticeList.setTids(jsonArray.toString());
                            noticeList.setPid(MyApp.getInstance().getAccount().getUserid());
                            noticeList.setPersonNames(names);
                            intent.putExtra("tid", noticeList);
                            // The selection reaches its receiver through WorkGrouptxskEvent on the
                            // bus before every collected activity closes.
                            EventBus.getDefault().post(new WorkGrouptxskEvent(noticeList));
                            ActivityCollector.finishAll();
                        }
                    } else if (model.equals("createGroup")) {

                        // Asks for a group name. Trimmed-empty input only toasts. When
                        // getCustomizedID() is "tongztx" the untrimmed name may have up to 20
                        // characters, otherwise up to 10; a 15-character name passes the first
                        // check and fails the second. Without a network only a toast appears;
                        // otherwise a request is sent and the wait dialog is shown.
                        modifyNameDialog(getActivity(), getString(R.string.qsrqzdmc), "", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {

                            if (TextUtils.isEmpty(inputView.getText().toString().trim())) {
                                Toast.makeText(getActivity(), getString(R.string.insert_groupname), Toast.LENGTH_SHORT).show();
                            } else if ("tongztx".equals(MyApp.getInstance().getCustomizedID())) {
                                if (inputView.getText().toString().length() > 20) {
                                    Toast.makeText(getActivity(), getString(R.string.notice_username_maxlength_20), Toast.LENGTH_SHORT).show();
                                } else {

                                    if (!UtilsHelper.haveInternet()) {
                                        ToastUtil.showMessage(getActivity(), R.string.network_not_available);
                                    } else {
                                        waitCreateDialog = new TwDialogBuilder(getActivity())
                                                .setTitle(getString(R.string.attention))
                                                .setMessage(getString(R.string.uploading))
                                                .setRotate().create();
                                        waitCreateDialog.show();
                                        Method.StrList persons = getIdList();
                                        // getIdList returns a fresh list, so appending the current
                                        // user's id here does not change personId.
                                        persons.add(MyApp.getInstance().getAccount().getUserid());
                                        // The timeout is armed before sending;
                                        // CreateGroupSuccessEvent removes it.
                                        mHandler.postDelayed(timeOut, 15000L);
                                        byte[] data = SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(),
                                                inputView.getText().toString(),
                                                persons,
                                                Integer.parseInt(MyApp.getInstance().getAccount().getCid()));
                                        PushSDK.getInstance().sendData(getActivity().getApplication(), data);
                                    }
                                }
                            } else {
                                if (inputView.getText().toString().length() > 10) {
                                    Toast.makeText(getActivity(), getString(R.string.notice_username_maxlength), Toast.LENGTH_SHORT).show();
                                } else {

                                    if (!UtilsHelper.haveInternet()) {
                                        ToastUtil.showMessage(getActivity(), R.string.network_not_available);
                                    } else {
                                        waitCreateDialog = new TwDialogBuilder(getActivity())
                                                .setTitle(getString(R.string.attention))
                                                .setMessage(getString(R.string.uploading))
                                                .setRotate().create();
                                        waitCreateDialog.show();
                                        Method.StrList persons = getIdList();
                                        persons.add(MyApp.getInstance().getAccount().getUserid());
                                        mHandler.postDelayed(timeOut, 15000L);
                                        byte[] data = SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(),
                                                inputView.getText().toString(),
                                                persons,
                                                Integer.parseInt(MyApp.getInstance().getAccount().getCid()));
                                        PushSDK.getInstance().sendData(getActivity().getApplication(), data);
                                    }
                                }
                            }
                        }
                    }).show();
                    }
                }
                break;
        }
    }

    /**
     * Copies personId in order into a new StrList and refreshes nameMaps with IMCache nicknames
     * for each id. An empty selection gives an empty list and leaves nameMaps as it was.
     */
    private Method.StrList getIdList() {
        Method.StrList persons = new Method.StrList();
        for (String personid : personId) {
            persons.add(personid);
            nameMaps.put(personid, IMCache.getInstance().getNickName(personid));
        }
        return persons;
    }

    /**
     * Sends the selection as new members of the group registered under "addperson" in IMCache.
     * Unlike group creation, the timeout is armed after sending.
     */
    private void addMembers() {
        waitDialog = new TwDialogBuilder(getActivity())
                .setTitle("提示")
                .setMessage("正在提交中，请稍后！")
                .setRotate().create();
        waitDialog.show();
        Method.StrList persons = getIdList();
        byte[] data = SendRequest.AddGroupMember2(MyApp.getInstance().getAccount().getUserid(),
                IMCache.getInstance().getAddmemberGroupId("addperson"), persons);
        PushSDK.getInstance().sendData(getActivity().getApplication(), data);
        mHandler.postDelayed(addtimeOut, 15000L);
    }

    /**
     * Removes pending timeouts so no retry dialog appears after destruction, and ends the bus
     * registration made in onCreate.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        mHandler.removeCallbacks(timeOut);
        mHandler.removeCallbacks(addtimeOut);
        EventBus.getDefault().unregister(this);
    }

    /**
     * Builds, but does not show, a dialog with one edit field. Cancel hides the keyboard for that
     * field, and the positive button runs the caller's listener. inputView is replaced by the
     * dialog's edit field, so the listener reads the name typed here.
     */
    public Dialog modifyNameDialog(Context context, String title, String name, DialogInterface.OnClickListener listener) {
        TwDialogBuilder builder = new TwDialogBuilder(context).setTitle(title)
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(inputView.getWindowToken(), 0); //强制隐藏键盘
                    }
                })
                .setPositiveButton(R.string.create, listener);
        inputView = builder.setEditView("");
        inputView.setSelection(inputView.getText().length());
        return builder.create();
    }

    /**
     * Shown when timeOut fires. OK resends the create request with the current selection and the
     * name in inputView and re-arms the timeout; cancel finishes the hosting activity.
     */
    private void showloadfaileddialog() {
        new TwDialogBuilder(getActivity())
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.request_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        waitCreateDialog = new TwDialogBuilder(getActivity())
                                .setTitle(getString(R.string.notice))
                                .setMessage(getString(R.string.uploading))
                                .setRotate().create();
                        waitCreateDialog.show();
                        Method.StrList persons = getIdList();
                        persons.add(MyApp.getInstance().getAccount().getUserid());
                        mHandler.postDelayed(timeOut, 15000L);
                        byte[] data = SendRequest.CreateGroup(MyApp.getInstance().getAccount().getUserid(),
                                inputView.getText().toString(),
                                persons,
                                Integer.parseInt(MyApp.getInstance().getAccount().getCid()));
                        PushSDK.getInstance().sendData(getActivity().getApplication(), data);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).create().show();
    }

    /**
     * Shown when addtimeOut fires. OK resends the add-member request with the current selection to
     * the same IMCache group and re-arms addtimeOut; cancel finishes the hosting activity.
     */
    private void showaddloadfaileddialog() {
        new TwDialogBuilder(getActivity())
                .setTitle(getString(R.string.notice))
                .setMessage(getString(R.string.request_fail_retry))
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        waitDialog = new TwDialogBuilder(getActivity())
                                .setTitle(getString(R.string.notice))
                                .setMessage(getString(R.string.uploading))
                                .setRotate().create();
                        waitDialog.show();
                        Method.StrList persons = getIdList();
                        byte[] data = SendRequest.AddGroupMember2(MyApp.getInstance().getAccount().getUserid(),
                                IMCache.getInstance().getAddmemberGroupId("addperson"), persons);
                        PushSDK.getInstance().sendData(getActivity().getApplication(), data);
                        mHandler.postDelayed(addtimeOut, 15000L);
                    }
                })
                .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        getActivity().finish();
                    }
                }).create().show();
    }


    /**
     * Runs on a background thread for any group-created event delivered while registered. Without
     * an "obj" argument it sends a tip message to the new group, saves it and a conversation entry
     * locally, and broadcasts "im_receive_msg" with the saved id. The UI part then clears the wait
     * state and returns the channel to the caller.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(CreateGroupSuccessEvent event) {
        final ChannelPojo cpojo = event.getmChannelPojo();
        if (getArguments().getSerializable("obj") == null) {
            // The tip font settings are identical in both success handlers.
            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = "宋体";
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 0x6e6e6e;

            // One time-based id is used both for the sent message and for the locally saved copy,
            // so the two refer to the same message.
            String msgID = TimeBasedUUIDGenerator.generateId();
            String msg = MyApp.getInstance().getAccount().getName() + getString(R.string.yqdjjrqz);
            byte[] messageData = RequestTCPMessage.GroupMessage3(cpojo.getChannelId(), cpojo.getChannelName(),
                    MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(),
                    Method.MessageType.MessageType_Tip,
                    msg,
                    fontInfo,
                    msgID,
                    userIds);
            PushSDK.getInstance().sendData(getActivity().getApplication(), messageData);
            long id = MessagePojo.saveTipMessage(msg, cpojo.getChannelId(), msgID);

            ConversationPojo.saveBatch(MyApp.getInstance().getAccount().getUserid(), cpojo.getChannelId(), 0, MyApp.getInstance().getAccount().getName() + ":" + msg, 1);

            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", id);
            getActivity().sendBroadcast(intent);
        }
        getActivity().runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (waitCreateDialog != null) {
                    waitCreateDialog.dismiss();
                    // Removing timeOut here keeps the retry dialog from appearing after success.
                    mHandler.removeCallbacks(timeOut);
                }
                if (getActivity() != null && inputView != null) {
                    Toast.makeText(getActivity(),
                            getString(R.string.cjq) + cpojo.getChannelName() + getString(R.string.success),
                            Toast.LENGTH_SHORT).show();
                    // The channel travels back on the hosting activity's own intent with result
                    // code 1.
                    Intent intent = getActivity().getIntent();
                    intent.putExtra("channel", cpojo);
                    getActivity().setResult(1, intent);
                    getActivity().finish();
                }
            }
        });
    }

    /**
     * Delivered on the main thread and only shows a toast. waitCreateDialog and the pending
     * timeOut are left as they are, so the timeout later still runs.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(CreateGroupFailedEvent event) {
        if (getActivity() != null) {
            Toast.makeText(getActivity(),
                    getString(R.string.cjqzsb),
                    Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Acts only when the event's group id matches the group registered under "addperson". It reads
     * the group name through an ActiveAndroid query, or uses "" if no row is found. It then sends
     * and saves a tip naming the added people and broadcasts it.
     */
    @Subscribe(threadMode = ThreadMode.BackgroundThread)
    public void onUserEvent(AddGroupMumberSuccessEvent event) {
        if (event.getSzGroupID().equals(IMCache.getInstance().getAddmemberGroupId("addperson"))) {

            Method.FontInfo fontInfo = new Method.FontInfo();
            fontInfo.szFontType = "宋体";
            fontInfo.fontSize = 9;
            fontInfo.fontColor = 0x6e6e6e;
            ChannelPojo channelPojo = new Select()
                    .from(ChannelPojo.class)
                    .where("cid=?", IMCache.getInstance().getAddmemberGroupId("addperson"))
                    .executeSingle();
            String groupName = "";
            if (channelPojo != null) {
                groupName = channelPojo.getChannelName();
            }
            String msgID = TimeBasedUUIDGenerator.generateId();
            // getPersonName calls getIdList, so the tip names the people selected when this event
            // arrives.
            String msg = getPersonName() + getString(R.string.jrqz);
            byte[] messageData = RequestTCPMessage.GroupMessage3(IMCache.getInstance().getAddmemberGroupId("addperson"), groupName,
                    MyApp.getInstance().getAccount().getUserid(),
                    MyApp.getInstance().getAccount().getName(),
                    Method.MessageType.MessageType_Tip,
                    msg,
                    fontInfo,
                    msgID,
                    userIds);
            PushSDK.getInstance().sendData(getActivity().getApplication(), messageData);
            long id = MessagePojo.saveTipMessage(msg, IMCache.getInstance().getAddmemberGroupId("addperson"), msgID);


            Intent intent = new Intent("im_receive_msg");
            intent.putExtra("messageid", id);
            getActivity().sendBroadcast(intent);
            // The conversation's last message is refreshed only when the current user created the
            // group.
            if (channelPojo != null && channelPojo.getCreateId().equals(MyApp.getInstance().getAccount().getUserid())) {
                // A conversation row is matched on owner user id, channel id and account cid
                // together.
                ConversationPojo conversation = new Select()
                        .from(ConversationPojo.class)
                        .where("pid = ? and tid = ? and cid = ?",
                                MyApp.getInstance().getAccount().getUserid(),
                                channelPojo.getChannelId(),
                                MyApp.getInstance().getAccount().getCid())
                        .executeSingle();
                if (conversation != null) {
                    System.out.println("刷新最近消息列表");
                    conversation.setLastMsg(MyApp.getInstance().getAccount().getName() + ":" + msg);
                    conversation.save();
                    conversation.update(true, conversation.getTid());
                    Intent refreshIntent = new Intent("zwtx_action_refersh_conversation");
                    getActivity().sendBroadcast(refreshIntent);
                }
            }
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (waitDialog != null) {
                        waitDialog.dismiss();
                        mHandler.removeCallbacks(addtimeOut);
                    }
                    if (getActivity() != null) {
                        Toast.makeText(getActivity(), getString(R.string.tjqcycg), Toast.LENGTH_SHORT).show();
                    }
                    // The UI step dismisses the wait dialog, cancels addtimeOut, and closes the
                    // screen after a success toast.
                    getActivity().finish();
                }
            });
        }
    }

    /**
     * Joins at most the first four nicknames, adding "..." only when there are more than four.
     * Five ids give "A,B,C,D...", but four give "A,B,C,D"; the finish flows add "..." already at
     * four. The break at i > 4 stops the loop, and the names were already capped by the i < 4
     * check.
     */
    private String getPersonName() {
        Method.StrList targets = getIdList();
        String names = "";
        for (int i = 0; i < targets.size(); i++) {
            if (i < 4) {
                if (names.length() == 0) {
                    names = nameMaps.get(targets.get(i));
                } else {
                    names += "," + nameMaps.get(targets.get(i));
                }
            }
            if (i > 4) {
                break;
            }
        }
        if (targets.size() > 4) {
            names += "...";
        }
        return names;
    }

    /**
     * The "pid" argument is read only when "ids" is given. A non-empty pid puts IMCache into
     * add-member mode for that group unless a mode is already set, and onClick then sends
     * additions instead of following the model.
     */
    public void addmemberView() {
        String[] selectIds = getArguments().getStringArray("ids");
        if (selectIds != null) {

            groupId = getArguments().getString("pid");
            if (!TextUtils.isEmpty(groupId)) {
                if (!IMCache.getInstance().ifAddmenberModel("addperson")) {
                    IMCache.getInstance().putAddmemberModel("addperson", groupId);
                }
            }
            for (int i=0;i<selectIds.length;i++){
                idsMap.put(selectIds[i],true);
            }
        }
    }

    /**
     * Marks beans whose id is in the "ids" argument and adds each such id to personId once. num
     * becomes the argument's length even when some ids match no bean: ids [x, y] with only x
     * present gives num 2 but personId [x].
     */
    public void getDataCheck(List<OrgBean> sourcePojo,boolean type){
        String[] selectIds = getArguments().getStringArray("ids");
        if (selectIds != null) {
            num = selectIds.length;
            // Guarded because the views may not have been bound yet.
            if (finishButton != null) {
                finishButton.setVisibility(View.VISIBLE);
                hasText.setText(getString(R.string.has_check_contacts, num));
            }
            for (int i=0;i<sourcePojo.size();i++){
                OrgBean org = sourcePojo.get(i);
                for (int k=0;k<selectIds.length;k++){
                    if (org.getId().equals(selectIds[k])){
                        if (!personId.contains(org.getId())) {
                            personId.add(org.getId());
                        }
                        org.setCheckd(true);
                    }
                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result is ignored. Only BiaoQianActivity's 9988 posts the chosen label
        // together with the "code" argument.
        if (resultCode != Activity.RESULT_CANCELED) {
            if (resultCode == BiaoQianActivity.RESULT_LABEL) {
                EventBus.getDefault().post(new ChooseBiaoQEvent((NoticeList) data.getSerializableExtra("tid"), true, data.getStringExtra("biaoqian"), code));
                ActivityCollector.finishAll();
            }
        }
    }
    /**
     * Deduplicates through a HashSet and always writes the result into personId, whatever list is
     * passed. The order afterwards is the set's iteration order.
     */
    public void pastLeep(List<String> list){
        Set set = new HashSet();
        List<String> listNew = new ArrayList<String>();
        set.addAll(list);
        listNew.addAll(set);
        personId.clear() ;
        personId.addAll(listNew);
    }

    /**
     * Recurses to the top-level node, prepends its name, then appends each descendant with ">".
     * Starting from "", R > A > B gives "R>A>B". A non-empty starting value would stay inside the
     * path, so callers reset locationName first.
     */
    public void setLocationName(Node node){
            if(node.getParent() == null){
                locationName = node.getName() + locationName;
            }else {
                setLocationName(node.getParent());
                locationName = locationName + ">" + node.getName();
            }
    }

}
