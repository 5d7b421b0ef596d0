/*
 * Lists DragIconHttpInfo entries as rows with a name, an icon loaded by URI and an on/off switch,
 * reusing SettingAdapter.ViewHolder with only four of its fields filled. A tap on the switch flips
 * its selected state, stores the new value through DragIconHttpInfo.updateSwitch keyed by the
 * item's pid, and posts an ApplicationEvent on the default EventBus for any subscribers. The value
 * "0" means on (selected) and "1" means off.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.model.DragIconHttpInfo;
import cn.com.quarelor.ntrsj.R;

import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.List;

public class SettingGridAdapter extends EnhancedAdapter<DragIconHttpInfo> {

    public SettingGridAdapter(Context context) {
        super(context);
    }

    /**
     * Appends, unlike SettingAdapter.addItems, which replaces the rows; null or empty input is
     * ignored.
     */
    public void addItems(List<DragIconHttpInfo> items) {
        if (items == null || items.isEmpty()) {
            return;
        }
        dataList.addAll(items);
        notifyDataSetChanged();
    }


    @Override
    protected void bindView(View view, Context context, int position) {
        final DragIconHttpInfo item = getItem(position);
        SettingAdapter.ViewHolder holder = (SettingAdapter.ViewHolder) view.getTag();
        holder.name.setText(item.getName());
        // getResIconId is treated as a URI string for the Fresco view.
        Uri uri = Uri.parse(item.getResIconId());
        holder.icon.setImageURI(uri);
        holder.arrowView.setVisibility(View.GONE);
        holder.button.setVisibility(View.VISIBLE);
        // "0" maps to selected and any other value to unselected, matching what the click handler
        // writes.
        if(item.getIsSwtich().equals("0")){
            holder.button.setSelected(true);
        }else{
            holder.button.setSelected(false);
        }
        // A new listener is made on each bind and captures this row's item, so a recycled button
        // writes to the item it currently shows.
        holder.button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The view's own selected state decides the new value: deselecting writes "1" and
                // selecting writes "0".
                if(v.isSelected()){
                    v.setSelected(false);
                    DragIconHttpInfo.updateSwitch("1",item.getPid());
                }else{
                    v.setSelected(true);
                    DragIconHttpInfo.updateSwitch("0",item.getPid());
                }
                EventBus.getDefault().post(new ApplicationEvent());
            }
        });

    }

    @Override
    protected View newView(Context context, int position, ViewGroup viewgroup) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.item_setting_gird, null);
        // content, item_content, rootView and nullrootView stay null; bindView touches only the
        // four fields set here.
        SettingAdapter.ViewHolder holder = new SettingAdapter.ViewHolder();
        holder.name = (TextView) convertView.findViewById(R.id.item_setting_name);
        holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.item_setting_icon);
        holder.button = (Button) convertView.findViewById(cn.com.quarelor.oa.R.id.btn_switch);
        holder.arrowView = (ImageView) convertView.findViewById(R.id.arrow);
        convertView.setTag(holder);
        return convertView;
    }


    static class ViewHolder {
        TextView name; // 名称
        SimpleDraweeView icon; // 图标
        ImageView arrowView;// 箭头
        Button button;
    }


}
