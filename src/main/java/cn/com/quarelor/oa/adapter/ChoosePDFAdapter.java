/*
 * Holds file picker rows as a plain list and renders each one as a single TextView: a kind mark
 * followed by the name. Rows stay in the order add was called; the adapter doesn't sort, so the
 * caller must add the parent entry, folders and files in that sequence. Both clear and add refresh
 * the list immediately.
 */
package cn.com.quarelor.oa.adapter;

import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.quarelor.word.model.ChoosePDFItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the file picker: the way up, then folders, then files. Each row shows a mark of its kind
 * and the name.
 */
public class ChoosePDFAdapter extends BaseAdapter {

    private final List<ChoosePDFItem> mItems = new ArrayList<ChoosePDFItem>();
    /**
     * Used only to reach a Context for building rows.
     */
    private final LayoutInflater mInflater;

    public ChoosePDFAdapter(LayoutInflater inflater) {
        mInflater = inflater;
    }

    public void clear() {
        mItems.clear();
        notifyDataSetChanged();
    }

    public void add(ChoosePDFItem item) {
        mItems.add(item);
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public ChoosePDFItem getItem(int position) {
        return mItems.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * PARENT and DIR get their own marks; every other type falls to the default mark.
     */
    private static String mark(ChoosePDFItem.Type type) {
        switch (type) {
            case PARENT:
                return "\u2191  ";
            case DIR:
                return "\uD83D\uDCC1  ";
            default:
                return "\uD83D\uDCC4  ";
        }
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view;
        // A recycled row is reused only if it is a TextView. Otherwise a new one is built with 12
        // dp padding and 16 sp text, filling the row width.
        if (convertView instanceof TextView) {
            view = (TextView) convertView;
        } else {
            view = new TextView(mInflater.getContext());
            int padding = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 12,
                    mInflater.getContext().getResources().getDisplayMetrics());
            view.setPadding(padding, padding, padding, padding);
            view.setGravity(Gravity.CENTER_VERTICAL);
            view.setTextColor(Color.DKGRAY);
            view.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
            view.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                    AbsListView.LayoutParams.WRAP_CONTENT));
        }
        ChoosePDFItem item = mItems.get(position);
        // The text is set on every call, since a recycled row still shows its previous item.
        view.setText(mark(item.getType()) + item.getName());
        return view;
    }
}
