/*
 * Backs a group's member grid. Callers fill dataList with members and action tiles and may order
 * it with sort. They use isAdmin and findAllPersons to decide what a user may do and which ids to
 * hand a picker. Each cell is built once in newView, with a Holder stored as its tag. bindView
 * then fills the cell either as an add/remove tile or as a member with a role badge.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Locale;

import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.DisplayUtil;
import cn.com.quarelor.ntrsj.R;

/**
 * The member grid of a group: avatar and name of each member, the creator and admins marked;
 * the tile with checked=true and an empty name is "add", the one named "delete" is "remove".
 */
public class GridMumberAdapter extends EnhancedAdapter<PersonPojo> {

    private static class Holder {
        ImageView icon;
        TextView name;
        TextView role;
    }

    public GridMumberAdapter(Context context) {
        super(context);
    }

    public List<PersonPojo> getAll() {
        // Returns a copy, so callers can change the result without touching the grid's list.
        return new ArrayList<PersonPojo>(dataList);
    }

    public void addFirstItem(PersonPojo pojo) {
        // No refresh is triggered here.
        dataList.add(0, pojo);
    }

    /** Orders the members by name (Chinese collation). */
    public void sort() {
        final Collator collator = Collator.getInstance(Locale.CHINA);
        Collections.sort(dataList, new Comparator<PersonPojo>() {
            @Override
            public int compare(PersonPojo a, PersonPojo b) {
                // Null names compare as empty strings, so they sort first instead of throwing.
                return collator.compare(a.getName() == null ? "" : a.getName(), b.getName() == null ? "" : b.getName());
            }
        });
    }

    public boolean isAdmin(String userId, List<PersonPojo> members) {
        if (members == null || userId == null) {
            return false;
        }
        for (PersonPojo p : members) {
            // Admin level 1 or higher counts, so the creator (level 2 in bindView) is an admin
            // too.
            if (userId.equals(p.getPid()) && p.getAdmin() >= 1) {
                return true;
            }
        }
        return false;
    }

    /**
     * The member ids to hand to the picker: for adding, everyone already in the group (so they
     * are not offered); for removing or transferring, the members the user may pick (never the
     * creator; admins only when the user is the creator).
     */
    public String[] findAllPersons(List<PersonPojo> members, boolean isCreator, String creatorId, boolean forAdd) {
        List<String> ids = new ArrayList<String>();
        if (members != null) {
            for (PersonPojo p : members) {
                // Entries without an id, such as the add and remove tiles, are skipped.
                if (TextUtils.isEmpty(p.getPid())) {
                    continue;
                }
                if (forAdd) {
                    ids.add(p.getPid());
                } else if (!p.getPid().equals(creatorId) && (isCreator || p.getAdmin() == 0)) {
                    ids.add(p.getPid());
                }
            }
        }
        return ids.toArray(new String[ids.size()]);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        LinearLayout cell = new LinearLayout(context);
        cell.setOrientation(LinearLayout.VERTICAL);
        cell.setGravity(Gravity.CENTER_HORIZONTAL);
        cell.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        int pad = DisplayUtil.convertDIP2PX(6);
        cell.setPadding(pad, pad, pad, pad);
        Holder h = new Holder();
        h.icon = new ImageView(context);
        int size = DisplayUtil.convertDIP2PX(48);
        cell.addView(h.icon, new LinearLayout.LayoutParams(size, size));
        h.name = new TextView(context);
        h.name.setSingleLine(true);
        h.name.setTextSize(12);
        h.name.setGravity(Gravity.CENTER);
        cell.addView(h.name);
        h.role = new TextView(context);
        h.role.setTextSize(10);
        h.role.setTextColor(Color.WHITE);
        h.role.setPadding(pad, 0, pad, 0);
        cell.addView(h.role);
        // The Holder rides on the view's tag, so bindView can reach the child views of a recycled
        // cell.
        cell.setTag(h);
        return cell;
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Holder h = (Holder) view.getTag();
        PersonPojo p = getItem(position);
        // The badge is hidden first, so a recycled cell keeps no stale role.
        h.role.setVisibility(View.GONE);
        // An item with checked set and an empty id is an action tile. A name of "delete" picks the
        // remove icon and label, anything else the add ones, and the avatar and badge are skipped.
        if (p.isChecked() && TextUtils.isEmpty(p.getPid())) {
            boolean remove = "delete".equals(p.getName());
            h.icon.setImageResource(remove ? R.drawable.b_member_remove : R.drawable.b_member_add);
            h.name.setText(remove ? "移除" : "添加");
            return;
        }
        h.name.setText(p.getName());
        AvatarUtil.displayAvatar(p.getIcon(), h.icon);
        // Level 2 gets the orange creator badge, level 1 the blue admin badge, and level 0 none.
        if (p.getAdmin() == 2) {
            h.role.setVisibility(View.VISIBLE);
            h.role.setText("群主");
            h.role.setBackgroundColor(0xffe67e22);
        } else if (p.getAdmin() == 1) {
            h.role.setVisibility(View.VISIBLE);
            h.role.setText("管理员");
            h.role.setBackgroundColor(0xff3a94d6);
        }
    }
}
