package cn.com.quarelor.oa.adapter;

import android.content.Context;

import java.util.List;

/**
 * The OA side's name for the common row adapter base (cn.com.quarelor.ldbook.adapter
 * .EnhancedAdapter): rows are made in newView and filled in bindView from the items of dataList.
 * Its screens hand over a whole list at a time, so addAll replaces the rows; addItem appends.
 */
public abstract class EnhancedAdapter<T> extends cn.com.quarelor.ldbook.adapter.EnhancedAdapter<T> {

    public EnhancedAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<T> items) {
        clear();
        super.addAll(items);
    }
}
