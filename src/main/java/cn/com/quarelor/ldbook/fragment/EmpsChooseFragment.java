/*
 * Employee picker screen: the outer fragment keeps a stack of EmpsSubFragment list pages in its
 * child fragment manager, and each page shows EmployeePojo rows. Tapping a type-1 row pops back
 * one level. Tapping a channel row pushes a new page with a filled bundle. Tapping any other row
 * flips its checked flag and adds it to, or removes it from, the parent's empMap, then refershNum
 * shows the map size. The parent's back listener pops the child stack and finishes the activity
 * once no page is left.
 */
package cn.com.quarelor.ldbook.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.fragment.BaseFragment;
import cn.com.quarelor.oa.listener.BackListener;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

import java.util.HashMap;
import java.util.Map;

public class EmpsChooseFragment extends BaseFragment {

    FrameLayout frameLayout;
    TextView chooseTV;
    /**
     * Selected employees keyed by getDepartId(), written by every sub page through its parent
     * reference; two rows with the same department id share one entry, so the count shown is the
     * number of distinct ids.
     */
    Map<String, EmployeePojo> empMap = new HashMap<>();

    public EmpsChooseFragment() {
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // popBackStackImmediate returns true only if a page was actually popped; after that, an
        // empty stack means the last level is gone, so the activity closes. Example: one page
        // deep, back pops it, count becomes 0, finish() runs. With nothing to pop, back does
        // nothing here.
        addBaclListener(new BackListener() {
            @Override
            public void onBackListener() {
                if (getChildFragmentManager().popBackStackImmediate()) {
                    if (getChildFragmentManager().getBackStackEntryCount() == 0) {
                        getActivity().finish();
                    }
                }
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Undoes the registration made in onCreate so the listener is tied to this fragment's
        // lifetime.
        removeBaclListener();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The bar shows the getTitleMsg text rather than getTitle, and the back icon calls this
        // fragment's finish().
        setHomeAction(new ActionBar.Action() {

            @Override
            public void performAction(View view) {
                finish();
            }

            @Override
            public String getTitle() {
                return null;
            }

            @Override
            public String getTitleMsg() {
                return "选择人员";
            }

            @Override
            public int getDrawable() {
                return R.drawable.oa_icon_back;
            }
        });
        View view = inflater.inflate(R.layout.choose_emps, container, false);
        frameLayout = (FrameLayout) view.findViewById(R.id.frame);
        Bundle bundle = null;
        // The root page gets a null bundle, while the channel branch passes a filled one; a sub
        // page adds its type-1 row only when getArguments() is non-null.
        FragmentUtil.navigateTo(getChildFragmentManager(), new EmpsSubFragment(this), bundle);

        chooseTV = (TextView) view.findViewById(R.id.num);

        view.findViewById(R.id.button1).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

            }
        });
        return view;
    }

    /**
     * Must run after onCreateView, since chooseTV is looked up there; with three entries in empMap
     * the label ends in 3.
     */
    public void refershNum() {

        chooseTV.setText(String.format("已选择：%s",empMap.size()));
    }

    /**
     * One level of the picker list; it reaches the shared selection map and the child back stack
     * only through parent.
     */
    public static class EmpsSubFragment extends BaseFragment {

        EmpsChooseFragment parent;

        /**
         * Used when the framework recreates the fragment; parent is then filled in from
         * getParentFragment() in onCreate.
         */
        public EmpsSubFragment() {
        }

        public EmpsSubFragment(EmpsChooseFragment framgent) {
            this.parent = framgent;
        }

        @Override
        public void onCreate(@Nullable Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (parent == null) {
                parent = (EmpsChooseFragment) getParentFragment();
            }
        }

        @Override
        public View onCreateView(LayoutInflater inflater,
                                 @Nullable ViewGroup container,
                                 @Nullable Bundle savedInstanceState) {

            final View view = inflater.inflate(R.layout.notice_list, container, false);
            view.findViewById(cn.com.quarelor.oa.R.id.action_bar).setVisibility(View.GONE);
            if (getArguments() != null) {
            }
            final ItemAdapter adapter = new ItemAdapter(getContext());
            ListView lv = (ListView) view.findViewById(android.R.id.list);

            // Click dispatch in this order: type-1 back row, channel row (opens a deeper level),
            // then a plain employee row (toggles selection).
            lv.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                    EmployeePojo pojo = (EmployeePojo) adapterView.getItemAtPosition(position);
                    if(null!=pojo){
                        if(pojo.getType()==1){
                            // Pops the parent's child stack, so the previous level becomes visible
                            // again.
                            parent.getChildFragmentManager().popBackStack();
                        }else if(pojo.isChannel()){
                            Bundle bundle = new Bundle();
                            bundle.putString("", "");
                            // The new page shares the same parent, so selections made at any depth
                            // go into one empMap.
                            FragmentUtil.navigateTo(parent.getChildFragmentManager(), new EmpsSubFragment(parent), bundle);

                        }else{
                            // the item is about to be toggled, so an unchecked item becomes selected
                            if(!pojo.isChecked()){
                                parent.empMap.put(pojo.getDepartId(),pojo);
                            }else{
                                parent.empMap.remove(pojo.getDepartId());
                            }
                            // The map is updated before the flag is flipped, so isChecked() still
                            // holds the old state when the put/remove branch is chosen;
                            // notifyDataSetChanged then rebinds the row so its check image
                            // changes.
                            parent.refershNum();
                            pojo.setChecked(pojo.isChecked()?false:true);
                            adapter.notifyDataSetChanged();
                        }

                    }
                }
            });
            // Added before the other rows so the back row sits at position 0.
            if (getArguments() != null) {
                EmployeePojo pojo = new EmployeePojo();
                pojo.setType(1);
                pojo.setName("返回上一级");
                adapter.addItem(pojo);
            }
            EmployeePojo pojo = new EmployeePojo();
            pojo.setName("test");
            adapter.addItem(pojo);
            lv.setAdapter(adapter);
            return view;
        }

        /**
         * Holds the row's child views, found once in newView and stored as the row tag so bindView
         * avoids repeated lookups.
         */
        private class ViewHolder{
            TextView nameView;
            ImageView checkView;
            ImageView imgView;
            ImageView rightView;
        }

        private class ItemAdapter extends EnhancedAdapter<EmployeePojo> {
            public ItemAdapter(Context context) {
                super(context);
            }

            /**
             * Type-1 rows hide the check, image and arrow views; every other row shows them, with
             * the checked or unchecked drawable taken from isChecked().
             */
            @Override
            protected void bindView(View view, Context context, int position) {
                // Relies on newView having set a ViewHolder as the tag on every row view.
                ViewHolder holder = (ViewHolder) view.getTag();
                EmployeePojo item = getItem(position);

                holder.nameView.setText(item.getName());
                if(item.getType()==1){
                    holder.checkView.setVisibility(View.GONE);
                    holder.imgView.setVisibility(View.GONE);
                    holder.rightView.setVisibility(View.GONE);

                }else{
                    if(item.isChannel()){

                    }
                    holder.checkView.setVisibility(View.VISIBLE);
                    holder.checkView.setImageResource(item.isChecked() ? R.drawable.btn_im_checked : R.drawable.btn_im_uncheck);
                    holder.imgView.setVisibility(View.VISIBLE);
                    holder.rightView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            protected View newView(Context context, int position, ViewGroup container) {
                View layout = LayoutInflater.from(context).inflate(R.layout.contact_choosedt_item, container, false);
                ViewHolder holder = new ViewHolder();
                holder.checkView = (ImageView) layout.findViewById(R.id.check_load);;
                holder.imgView = (ImageView)layout.findViewById(cn.com.quarelor.word.R.id.image);
                holder.rightView = (ImageView)layout.findViewById(R.id.right);
                holder.nameView = (TextView) layout.findViewById(R.id.contact_index_item_text_name);
                layout.setTag(holder);
                return layout;
            }
        }
    }
}
