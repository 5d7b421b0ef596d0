/*
 * Binds a list of ContactVersionModel items to rows that each show one text, the item's getVnumber
 * value. newView inflates the row and stores a ViewHolder in its tag, and bindView reads that tag
 * back, so a view handed to bindView must come from newView.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.ContactVersionModel;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

public class AddressBookVersionAdapter extends EnhancedAdapter<ContactVersionModel> {

    public AddressBookVersionAdapter(Context context) {
        super(context);
    }

    /**
     * Appends to the shared dataList and redraws; a null or empty list is ignored, so no refresh
     * happens.
     */
    public void addItems(List<ContactVersionModel> cur) {
        if (cur != null && !cur.isEmpty()) {
            dataList.addAll(cur);
            notifyDataSetChanged();
        }
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ContactVersionModel item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        holder.version_text.setText(item.getVnumber());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
        R.layout.set_listview_item, null);
        ViewHolder holder = new ViewHolder();
        holder.version_text = (TextView) convertView
        .findViewById(R.id.set_listview_item_text);
        
        convertView.setTag(holder);
        return convertView;
    }

    static class ViewHolder {
        TextView version_text;
    }
}
