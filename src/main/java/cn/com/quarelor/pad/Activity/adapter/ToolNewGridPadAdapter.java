/*
 * Shows one grid tile per DragIconInfo with its name and icon. Each tile's views are inflated once
 * and then reused through a ViewHolder. The document-pad tile, found by its zwwg_new icon, also
 * shows a badge when the package manager cannot find the cn.com.quarelor.word package. That check
 * runs on each bind, so the badge follows installs and removals the next time the grid redraws.
 */
package cn.com.quarelor.pad.Activity.adapter;

import android.content.Context;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.model.DragIconInfo;
import cn.com.quarelor.ldbook.tools.Utils;
import cn.com.quarelor.ldbook.widget.CustomButton;
import cn.com.quarelor.ntrsj.R;

/**
 * Application tiles of the pad grid: icon, label, and the "not installed" badge on the
 * document-pad tile.
 */
public class ToolNewGridPadAdapter extends BaseAdapter {
    private final Context context;
    /**
     * The constructor replaces this with the caller's list itself, so later changes to that list
     * show up in the grid.
     */
    private List<DragIconInfo> list = new ArrayList<DragIconInfo>();

    public ToolNewGridPadAdapter(Context context, List<DragIconInfo> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Runs only for new rows; recycled rows get their views back from the tag.
            convertView = View.inflate(context, R.layout.tool_new_row, null);
            holder.imgView = (CustomButton) convertView.findViewById(R.id.img);
            holder.wazImg = (ImageView) convertView.findViewById(R.id.wazImg);
            holder.titleView = (TextView) convertView.findViewById(com.facebook.stetho.R.id.title);
            // The 64dp square icon with 15dp left and top margins is set once, when the row is
            // created, and recycled rows keep it.
            int side = Utils.convertDIP2PX(context, 64);
            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(side, side);
            params.leftMargin = Utils.convertDIP2PX(context, 15);
            params.topMargin = Utils.convertDIP2PX(context, 15);
            holder.imgView.setLayoutParams(params);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        DragIconInfo item = list.get(position);
        holder.titleView.setText(item.getName());
        // A resource id of 0 means no icon, so the drawable is cleared and a recycled row does not
        // show the previous icon.
        if (item.getResIconId() != 0) {
            holder.imgView.setImageResource(item.getResIconId());
        } else {
            holder.imgView.setImageDrawable(null);
        }
        holder.imgView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        // Both conditions must hold: the tile's icon is zwwg_new and the package is not found.
        if (item.getResIconId() == R.drawable.zwwg_new && !isAppInstalled("cn.com.quarelor.word")) {
            holder.wazImg.setVisibility(View.VISIBLE);
            holder.wazImg.setImageResource(R.drawable.waz_new);
        } else {
            // Hidden otherwise, so a recycled row does not keep the badge.
            holder.wazImg.setVisibility(View.GONE);
        }
        return convertView;
    }

    private boolean isAppInstalled(String packageName) {
        try {
            // getPackageInfo throws NameNotFoundException when the package is absent, which
            // becomes false.
            context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * Caches the three child views so findViewById runs once per row.
     */
    private static class ViewHolder {
        CustomButton imgView;
        ImageView wazImg;
        TextView titleView;
    }
}
