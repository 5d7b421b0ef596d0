/*
 * Searches notices by keyword and lists the results. The user types in the action-bar search
 * field, and a search or Enter action posts a JSON body holding the keyword, page, type and user
 * id. The response fills the adapter, and tapping a result opens the detail screen. The type
 * argument, read in onCreate, both selects the endpoint and is sent in the body. Pull refresh and
 * load-more are disabled, so results come only from explicit searches.
 */
package cn.com.quarelor.oa.fragment;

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
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.adapter.NotifyAdapter;
import cn.com.quarelor.oa.models.NotifyModel;
import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.tools.OACache;
import cn.com.quarelor.oa.widgets.ActionBar;
import cn.com.quarelor.word.util.DisplayUtil;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.markmao.pulltorefresh.widget.XListView;
import com.zhy.http.okhttp.OkHttpUtils;

import org.json.JSONArray;
import org.json.JSONObject;

public class NotifySearchFragment extends BaseFragment implements AdapterView.OnItemClickListener{

    private EditText editText;
    private ImageView deleteImg;
    private NotifyAdapter mAdapter;
    /**
     * Nothing in this class changes page, so every request sends pageNum "0" and each response
     * replaces the previous results.
     */
    private int page = 0;
    private XListView lv;
    private String title;
    private String type;
    /**
     * Keeps the loading-view setup to one per fragment instance across view recreation.
     */
    private boolean firstLoad;

    /**
     * The body is a JSON string. type is read from the field set in onCreate.
     * Returns null if building the JSON fails.
     */
    private String getPostEntity(String keyword) {
        String ents = null;
        try {
            JSONObject jobj = new JSONObject();
            jobj.put("keyword",keyword);
            jobj.put("pageNum",String.valueOf(page));
            jobj.put("type",type);
            jobj.put("userId",MyOAApp.getInstance().getAccount().getUserId());
            ents = jobj.toString();
        } catch (Exception ignored) {
        }
        return ents;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mAdapter = new NotifyAdapter(getActivity());
        // The arguments are optional. Without them title and type stay null, and
        // "xxzx".equals(null) is false, so the notify search endpoint is used.
        if(getArguments()!=null){
            title = getArguments().getString("title");
            type = getArguments().getString("type");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // setSearchAction returns the search EditText. The back action hides the soft keyboard
        // before finishing, so it does not stay open over the previous screen.
        editText = setSearchAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(getActivity().INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
                finish();
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }
            @Override
            public String getTitle() {
                return getString(R.string.oa_search_hint);
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        });
        // The clear icon is looked up in the activity's view hierarchy rather than in the inflated
        // layout, so it must already exist there when this runs.
        deleteImg = (ImageView) getActivity().findViewById(R.id.search_delete);
        View view = inflater.inflate(R.layout.oa_search_listview,container,false);
        view.findViewById(R.id.search_bar).setVisibility(View.GONE);
        editText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }
            @Override
            public void afterTextChanged(Editable s) {
                // Shows the clear icon only while the field has text.
                if (TextUtils.isEmpty(editText.getText())) {
                    deleteImg.setVisibility(View.GONE);

                } else {
                    deleteImg.setVisibility(View.VISIBLE);
                }
            }
        });
        lv = (XListView) view.findViewById(android.R.id.list);
        lv.setPullLoadEnable(false);
        lv.setPullRefreshEnable(false);
        lv.setDividerHeight(DisplayUtil.convertDIP2PX(1));
        lv.setOnItemClickListener(this);
        lv.setAdapter(mAdapter);
        if (Constant.getValue("APP_NAME").contains("高淳")) {
            lv.setTransitionEffect(0);
        }
        final TextView textView = (TextView)view.findViewById(R.id.load);
        // The loading view is set up and hidden at once, so showLoadImg can reveal it when a
        // search starts.
        if (!firstLoad) {
            initLoadImg(textView);
            dismissLoadImg();
            firstLoad = true;
        }

        editText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                boolean handled = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH || (
                        event != null &&
                                event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    // search and enter events are consumed even when no request is sent
                    handled = true;
                    // A key event sends the request only on ACTION_UP, so one Enter press (down
                    // and up) sends one request. An IME search action without a key event sends it
                    // directly.
                    if (event != null && event.getAction() == KeyEvent.ACTION_UP) {
                        requestNotifyData(editText.getText().toString());
                    } else if (actionId == EditorInfo.IME_ACTION_SEARCH && event == null) {
                        requestNotifyData(editText.getText().toString());

                    }
                }
                return handled;
            }
        });
        return view;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Positions with no model behind them are ignored.
        if(parent.getItemAtPosition(position)==null)
            return;
        Bundle bundle = new Bundle();
        OACache.getInstance().addCache(((NotifyModel)parent.getItemAtPosition(position)).getNid());
        bundle.putSerializable("model",((NotifyModel)parent.getItemAtPosition(position)));
        bundle.putString("title",title);
        // Only the model and the title are passed to the detail screen.
        FragmentUtil.navigateToInWebviewActivity(getActivity(), NotifyDetailFragment.class,bundle);
        mAdapter.notifyDataSetChanged();
    }

    private void requestNotifyData(final String searchstring) {
        // An empty keyword returns before the loading image is shown, so nothing is left to
        // dismiss.
        if (TextUtils.isEmpty(searchstring))
            return;
        showLoadImg();

        // Same endpoint rule as the list screen: type "xxzx" uses the consult list, any other type
        // uses the notify search endpoint.
        String url = "xxzx".equals(type) ? ApiUtil.getInstance().URL_CONSULT_LIST()
                : ApiUtil.getInstance().NOTIFY_LIST_SEARCH_URL();
        getHttpClient();
        OkHttpUtils
                .postString()
                .url(url)
                .content(getPostEntity(searchstring))
                .build()
                .execute(
                        new MyJsonHttpResponseHandler() {
                            @Override
                            public void onSuccess(JSONArray response) {
                                try {
                                    parseJsonArray(response.getJSONObject(0).getJSONArray("data"));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                // The loading image is dismissed even when parsing threw, since
                                // that exception is caught above.
                                dismissLoadImg();
                            }

                            @Override
                            public void onFailure(Throwable e) {
                                super.onFailure(e);
                                dismissLoadImg();
                            }
                        }
                );
    }


    private void parseJsonArray(JSONArray jar) throws Exception {

        int len = jar.length();

        // The list is cleared before the length check, so an empty result empties it. For example,
        // a search that returns 3 rows followed by one that returns 0 leaves an empty list.
        if (page == 0)
            mAdapter.clear();
        if (jar.length() != 0) {
            for (int i = 0; i < len; i++) {
                JSONObject j = jar.getJSONObject(i);
                NotifyModel nm = new NotifyModel();
                nm.setTitle(j.getString("title"));
                nm.setNid(j.getString("id"));
                nm.setTime(j.getString("date"));
                nm.setAuthor(j.getString("author"));
                // path and sffk are not read here, so results always open through the detail
                // screen in onItemClick.
                nm.setIsRead(j.optInt("isRead"));
                nm.setTypeName(j.optString("typeName"));

                if (nm.getIsRead() == 1)
                    OACache.getInstance().addCache(nm.getNid());

                mAdapter.addItem(nm);
            }

            mAdapter.notifyDataSetChanged();
        }else{
            mAdapter.notifyDataSetChanged();
        }
    }
}
