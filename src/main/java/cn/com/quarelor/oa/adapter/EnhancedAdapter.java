package cn.com.quarelor.oa.adapter;

import android.content.Context;

/**
 * The OA side's name for the common row adapter base (cn.com.quarelor.ldbook.adapter
 * .EnhancedAdapter): rows are made in newView and filled in bindView from the items of dataList.
 */
public abstract class EnhancedAdapter<T> extends cn.com.quarelor.ldbook.adapter.EnhancedAdapter<T> {

    public EnhancedAdapter(Context context) {
        super(context);
    }
}
