/*
 * Lists system notifications (SystemPojo), each with a bracketed title, sender name, HTML content,
 * two time texts, an avatar, an optional unread marker and a selection mark shown while rows are
 * in delete mode. getView inflates item_systemnoti only when no recycled view is given, and caches
 * the children in a ViewHolder kept as the tag. The list is the caller's object held by reference;
 * clear and addAll change it without redrawing. getLastRow returns the last row's aLongtime, or 0
 * when the list is empty.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.SystemPojo;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import java.util.List;

public class SystemNotificaAdapter extends BaseAdapter {
    private LayoutInflater inflater; // 视图容器
    private List<SystemPojo> models;
    private Context context;

    public SystemNotificaAdapter(Context context, List<SystemPojo> models) {
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
    }

    public int getCount() {
        return models.size();
    }

    public SystemPojo getItem(int position) {
        return models.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    public void clear() {
        models.clear();
    }

    /**
     * Appends to the end of the list; the rows redraw only after notifyDataSetChanged.
     */
    public void addAll(List<SystemPojo> list) {
        models.addAll(list);
    }

    public int getCurrentCount() {
        return models.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_systemnoti, null);
            holder = new ViewHolder();
            holder.time = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.time);
            holder.item_system_title = (TextView) convertView.findViewById(R.id.item_system_title);
            holder.item_system_content = (TextView) convertView.findViewById(R.id.item_system_content);
            holder.item_system_time = (TextView) convertView.findViewById(R.id.item_system_time);
            holder.item_system_icon = (ImageView) convertView.findViewById(R.id.item_system_icon);
            holder.item_system_name = (TextView) convertView.findViewById(R.id.item_system_name);
            holder.system_check = (ImageView) convertView.findViewById(R.id.system_check);
            holder.parentRela = (ImageView) convertView.findViewById(R.id.parentRela);
            holder.isread = (TextView) convertView.findViewById(R.id.num);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.item_system_title.setText("【" + models.get(position).getTitle() + "】");

        // The unread marker is handled only when the SYSTEM_READ setting (default 0) is 1. State 0
        // hides it but keeps its space, and state 1 shows it. In other cases the recycled view
        // keeps whatever visibility it had.
        if (Constant.getValue("SYSTEM_READ", 0) == 1) {
            if (models.get(position).getiReadState() == 0) {
                holder.isread.setVisibility(View.INVISIBLE);
            } else if (models.get(position).getiReadState() == 1) {
                holder.isread.setVisibility(View.VISIBLE);
            }
        }

        // In delete mode the check image is shown and its selected state mirrors isCheck.
        if (models.get(position).isDeletetype()) {
            // 册除状态,状态下显示
            holder.system_check.setVisibility(View.VISIBLE);
            if (models.get(position).isCheck()) {
                holder.system_check.setSelected(true);
            } else {
                holder.system_check.setSelected(false);
            }

        } else {
            holder.system_check.setVisibility(View.GONE);
        }

        holder.item_system_name.setText(models.get(position).getSzSrcUserName());
        // The title is coloured blue and followed by two spaces and the message content. The
        // content is inserted unescaped, so any markup in it is rendered.
        String textSource = "<font color='#3a94d6'>【" + models.get(position).getTitle() + "】</font>  "
                + models.get(position).getSzMsgContent();
        holder.item_system_content.setText(Html.fromHtml(textSource));
        holder.item_system_time.setText(models.get(position).getTime());

        // This text is formatted from aLongtime, while item_system_time shows the item's own time
        // string.
        holder.time.setText(NameKeyStorage.getDateYyyyMMddHHmm(models.get(position).getaLongtime()));
        AvatarUtil.displaySystemAvatar(models.get(position).getImageUrl(), holder.item_system_icon);

        return convertView;
    }


    /**
     * The last row's aLongtime, or 0 for an empty list.
     */
    public long getLastRow() {
        return isEmpty() ? 0 : models.get(getCount() - 1).getaLongtime();
    }

    static class ViewHolder {
        TextView item_system_title;
        TextView item_system_content;
        TextView item_system_time;
        ImageView item_system_icon;
        TextView item_system_name;
        ImageView system_check;
        ImageView parentRela;
        TextView isread;
        TextView time;
    }

}
