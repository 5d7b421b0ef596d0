/*
 * Lists BellItem entries, each row showing the title and, when the item is selected, a selected
 * label in a second TextView. newView inflates item_bell and caches both views in a ViewHolder tag
 * that bindView reads; the two view ids come from R classes of other packages.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.BellItem;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

/**
 * <p>
 *    铃声adapter
 * </p>
 */
public class BellsAdapter extends EnhancedAdapter<BellItem> {

    public BellsAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        BellItem item = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();

        holder.name.setText(item.getTitle());

        if (item.isSelect()) {
            holder.selectView.setText(R.string.seled);
        } else {
            // Clearing the label matters because rows are recycled and a reused view may still
            // show a previous selected marker.
            holder.selectView.setText("");
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
        R.layout.item_bell, null);
        ViewHolder holder = new ViewHolder();
        holder.name = (TextView) convertView
        .findViewById(cn.com.quarelor.word.R.id.name);
        holder.selectView = (TextView) convertView
        .findViewById(cn.com.quarelor.oa.R.id.btn_switch);

        convertView.setTag(holder);
        return convertView;
    }

    /**
     * 获取所有配置
     * @return
     */
    public List<BellItem> getAll(){
        // Returns the backing list itself, so changes made through it change what the adapter
        // shows.
        return dataList;
    }

    static class ViewHolder {
        TextView name;
        TextView selectView;
    }
}
