/*
 * Shows group members in a grid, with the creator first and the rest sorted by Chinese collation
 * of their names. When add mode is on, setAddBtn sorts the list and then appends a synthetic "add"
 * item, so that item always sits last. Delete mode shows a remove icon on every member except the
 * creator. Tapping that icon opens a confirmation dialog, and only the OK button passes the member
 * to DelMemberListener; the adapter never removes the member itself. The model value 1 changes the
 * add cell's label from invite to add.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.DialogInterface;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactGridItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import java.text.Collator;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

public class ContactGridAdapter extends EnhancedAdapter<ContactGridItem>
        implements View.OnClickListener {

    private boolean isDelete;
    private boolean isAddModel;
    private View.OnClickListener addClickListener;
    private ContactGridItem addBtn;
    private DelMemberListener delListener;
    private int iconDrawable;
    private int model;//0--default 1--创建模式
    /**
     * Collator for the China locale, so Chinese names are ordered by the locale's collation rules
     * rather than by raw char codes.
     */
    private Comparator<Object> cmp = Collator
            .getInstance(Locale.CHINA);
    /**
     * Creators get a flag of 1 and everyone else 0. If lhs is the creator and rhs is not, value is
     * 1 and the result is -1, so the creator sorts first. Ties fall back to comparing names.
     */
    Comparator<ContactGridItem> personComparator = new Comparator<ContactGridItem>() {

        public int compare(ContactGridItem lhs, ContactGridItem rhs) {

            int flag1 = 0;
            int flag2 = 0;

            if (lhs.isCreator())
                flag1 = 1;
            if (rhs.isCreator())
                flag2 = 1;

            int value = flag1 - flag2;

            if (value == 0)
                return cmp.compare(lhs.getName(), rhs.getName());

            return -value;
        }

    };

    /**
     * Sets delete mode and the add-label mode without calling notifyDataSetChanged, so the change
     * only shows on the next bind.
     */
    public void setNormalModel() {
        this.isDelete = true;
        model = 1;
    }

    /**
     * Replaces the data as given, with no sorting and no add cell appended.
     */
    public void addSrouce(List<ContactGridItem> list) {
        dataList.clear();
        dataList.addAll(list);
        notifyDataSetChanged();
    }

    public ContactGridAdapter(Context context, int iconDrawable) {
        super(context);
        this.iconDrawable = iconDrawable;
        // Add mode is on by default, so addAll and addItems append the add cell unless
        // setAddModel(false) is called.
        isAddModel = true;
    }

    public void setAddListener(View.OnClickListener addClickListener) {
        this.addClickListener = addClickListener;
    }

    public void showDelete() {
        isDelete = true;
        notifyDataSetChanged();
    }

    public boolean isDelete() {
        return isDelete;
    }

    public DelMemberListener getDelListener() {
        return delListener;
    }

    public void setDelListener(DelMemberListener delListener) {
        this.delListener = delListener;
    }

    public void setAddModel(boolean flag) {
        isAddModel = flag;
        // Drops the last item, which is where setAddBtn places the add cell.
        if (!isAddModel && dataList.size() > 0) {
            dataList.remove(dataList.size() - 1);
            notifyDataSetChanged();
        } else if (isAddModel) {
            // Takes out any existing add cell before setAddBtn re-sorts and appends a new one, so
            // only one add cell stays in the list.
            dataList.remove(addBtn);
            setAddBtn();
            notifyDataSetChanged();
        }

    }

    @Override
    public void addAll(List<ContactGridItem> list) {
        dataList.clear();
        dataList.addAll(list);
        setAddBtn();
        notifyDataSetChanged();
    }

    public List<ContactGridItem> getAll(){
        return dataList;
    }


    public void addItems(List<ContactGridItem> list) {
        // The add cell is taken out first so that, after the new members are added and sorted, a
        // fresh add cell is appended at the end.
        remove(addBtn);
        dataList.addAll(list);
        setAddBtn();
        notifyDataSetChanged();
    }

    public void setAddBtn() {
        // Sorting happens before the add cell is appended, so that cell never takes part in the
        // comparison.
        Collections.sort(dataList, personComparator);
        if (isAddModel) {
            addBtn = new ContactGridItem();
            addBtn.setAdd(true);
            dataList.add(addBtn);
        }
    }

    public String[] getIds() {
        // Skips the last position, which holds the add cell in add mode. For example, 4 members
        // plus the add cell give getCount() 5 and an array of 4 ids.
        String[] ids = new String[getCount() - 1];
        for (int i = 0; i < getCount() - 1; i++) {
            ids[i] = getItem(i).getId();
        }
        return ids;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final ContactGridItem item = getItem(position);
        final ViewHolder vHolder = (ViewHolder) view.getTag();
        if (item.isAdd()) {
            if (model != 1)
                vHolder.nameView.setText(R.string.invite);
            else
                vHolder.nameView.setText(R.string.add);
            vHolder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.blue_color));
            AvatarUtil.displayLoaclAvatar(R.drawable.invite, vHolder.imgView);
            vHolder.delIcon.setVisibility(View.GONE);
            vHolder.adminView.setVisibility(View.GONE);
            view.setOnClickListener(addClickListener);
        } else {
            // Views are recycled, so a view that last showed the add cell must lose its add click
            // handler.
            view.setOnClickListener(null);
            vHolder.nameView.setTextColor(ContextCompat.getColor(getContext(), R.color.name));
            vHolder.nameView.setText(item.getName());

            // A remote icon is loaded only when localID is 0 and an icon string exists. Every
            // other case uses the iconDrawable passed to the constructor.
            if (item.getLocalID() == 0){
                if(!TextUtils.isEmpty(item.getIcon())){
                    AvatarUtil.displayAvatar(item.getIcon(), vHolder.imgView);
                }else
                    AvatarUtil.displayLoaclAvatar(iconDrawable, vHolder.imgView);
            } else
                AvatarUtil.displayLoaclAvatar(iconDrawable, vHolder.imgView);

            if (item.isCreator())
                vHolder.adminView.setVisibility(View.VISIBLE);
            else
                vHolder.adminView.setVisibility(View.GONE);

            // The tag carries the member to onClick, which reads it back from the clicked icon.
            vHolder.delIcon.setTag(item);
            if (isDelete) {
                vHolder.delIcon.setVisibility(View.VISIBLE);
                // The creator never shows a delete icon, even in delete mode.
                if (item.isCreator()) vHolder.delIcon.setVisibility(View.GONE);
            }
            else
                vHolder.delIcon.setVisibility(View.GONE);
        }

    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.contact_grid, null);
        ViewHolder holder = new ViewHolder();
        holder.imgView = (ImageView) view
                .findViewById(cn.com.quarelor.word.R.id.image);
        holder.nameView = (TextView) view
                .findViewById(cn.com.quarelor.word.R.id.name);
        holder.adminView = (ImageView) view//管理员
                .findViewById(R.id.img);
        holder.delIcon = (ImageView) view.findViewById(R.id.btn_del);
        // Every delete icon shares this adapter as its click handler; the member is picked out
        // through the view tag.
        holder.delIcon.setOnClickListener(this);
        view.setTag(holder);
        return view;
    }

    private static class ViewHolder {
        ImageView imgView;
        ImageView delIcon;
        ImageView adminView;
        TextView nameView;
    }

    public interface DelMemberListener {
        void delMember(ContactGridItem member);
    }

    @Override
    public void onClick(View v) {
        final ContactGridItem item = (ContactGridItem) v.getTag();
        // Ignores the add cell and the creator. Nothing happens at all when no DelMemberListener
        // is set.
        if (item.isAdd() || item.isCreator())
            return;
        if (delListener != null) {
            new TwDialogBuilder(getContext())
                    .setTitle(R.string.attention)
                    .setMessage(R.string.remove_member)
                    .setPositiveButton(R.string.ok,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog,
                                                    int which) {
                                    delListener.delMember(item);

                                }
                            })
                    .setNegativeButton(R.string.cancel, null)
                    .create().show();
        }

    }

    /**
     * Linear search by id. TextUtils.equals treats two nulls as equal, and the method returns null
     * when no id matches.
     */
    public String getPersonName(String id) {
        for (ContactGridItem item : dataList) {
            if (TextUtils.equals(item.getId(), id)) {
                return item.getName();
            }
        }
        return null;
    }
}
