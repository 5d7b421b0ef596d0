/*
 * Lists notices with the person names, the last message and the date. It uses EnhancedAdapter's
 * newView/bindView split: newView inflates a row and stores its views in a holder tag, and
 * bindView fills them from the item at a position. addAll replaces the rows without redrawing, so
 * callers refresh afterwards.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

public class NoticeListAdapter extends EnhancedAdapter<NoticeList> {

    public NoticeListAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<NoticeList> lists) {
        dataList.clear();
        dataList.addAll(lists);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        // The tag is always a ViewHolder because newView sets one on every row it inflates.
        ViewHolder holder = (ViewHolder) view.getTag();
        NoticeList itemRow = getItem(position);
        holder.nameView.setText(itemRow.getPersonNames());
        holder.msgView.setText(itemRow.getLastMsg());

        // Shows the first ten characters of the creation time. The string must be at least ten
        // characters long, or subSequence throws.
        holder.timeView.setText(itemRow.getCreateTime().subSequence(0, 10));
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
                R.layout.notice_row, null);
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);
        holder.msgView = (TextView) convertView.findViewById(R.id.msg);
        holder.timeView = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.time);
        convertView.setTag(holder);
        return convertView;
    }

    private static class ViewHolder {
        TextView nameView;
        TextView msgView;
        TextView timeView;
    }

}
