/*
 * Lists one contact's labelled numbers, one ContactDetailItem per row, as a label and a value. The
 * whole row and its call button both carry the row's item as tag and share the single listener
 * given at construction. That listener can tell a row tap from a call tap by the clicked view's
 * id, and it reads the item from the tag.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.List;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.ContactDetailItem;

/**
 * Rows of an OA contact's numbers: label and number; tapping the call button (tagged with the
 * row's item) goes to the listener.
 */
public class ContactDetailAdapter extends EnhancedAdapter<ContactDetailItem> {

    private final View.OnClickListener listener;

    public ContactDetailAdapter(Context context, View.OnClickListener listener) {
        super(context);
        this.listener = listener;
    }

    /**
     * Replaces the rows.
     */
    @Override
    public void addAll(List<ContactDetailItem> items) {
        // The rows are replaced, then the list is told to redraw.
        dataList.clear();
        super.addAll(items);
        notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ContactDetailItem item = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.getName());
        ((TextView) view.findViewById(R.id.text)).setText(item.getValue());
        View call = view.findViewById(R.id.button1);
        // The tag is set on every bind, so a click always reports the item now shown in that row,
        // not one bound earlier.
        call.setTag(item);
        call.setOnClickListener(listener);
        view.setTag(item);
        view.setOnClickListener(listener);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.oa_contact_detail_item, parent, false);
    }
}
