package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Base list adapter: subclasses create a row in newView and fill it in bindView; the rows are the
 * items of dataList.
 */
public abstract class EnhancedAdapter<T> extends BaseAdapter {

    protected Context mContext;
    protected List<T> dataList = new ArrayList<T>();

    public EnhancedAdapter(Context context) {
        mContext = context;
    }

    public Context getContext() {
        return mContext;
    }

    @Override
    public int getCount() {
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Returns null for a position outside the list.
     */
    @Override
    public T getItem(int position) {
        if (dataList == null || position < 0 || position >= dataList.size()) {
            return null;
        }
        return dataList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void addItem(T item) {
        dataList.add(item);
    }

    /**
     * Appends the items; subclasses that show a whole list at a time override this to replace.
     */
    public void addAll(List<T> items) {
        if (items != null) {
            dataList.addAll(items);
        }
    }

    public void removeItem(T item) {
        dataList.remove(item);
    }

    public void remove(T item) {
        dataList.remove(item);
    }

    public void clear() {
        dataList.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = newView(mContext, position, parent);
        }
        bindView(convertView, mContext, position);
        return convertView;
    }

    private boolean checked;

    /** Whether the list is in check (select/delete) mode. */
    public boolean isChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
        notifyDataSetChanged();
    }

    protected abstract void bindView(View view, Context context, int position);

    protected abstract View newView(Context context, int position, ViewGroup parent);
}
