/*
 * Binds call-log rows to list item views, showing the number with an icon chosen by call type, a
 * display name, the time and a photo looked up by number. newView inflates each row and keeps its
 * child views in a ViewHolder stored as the view's tag, and bindView casts that tag back, so every
 * view it binds must have come from newView. The name falls back from the call's own name to the
 * shared phone map from IMCache, then to a fixed unknown-person string. The constructor copies the
 * given calls into dataList, addAllData replaces them, and deleteRecord removes one and refreshes
 * the list.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.PhotoLoader;
import cn.com.quarelor.ldbook.model.Call;
import cn.com.quarelor.ntrsj.R;

import java.util.List;
import java.util.Map;

/**
 * 电话记录的适配器
 */

public class TelepRecordAdapter extends EnhancedAdapter<Call> {

    private PhotoLoader photoLoader;
    /**
     * Fetched from the IMCache singleton once, when the adapter is created; bindView only reads
     * it, for calls that carry no name.
     */
    private Map<String, String> phoneMap = IMCache.getInstance().getPhoneMap();

    public TelepRecordAdapter(Context context, List<Call> list, Handler mHandler) {
        super(context);
        dataList.addAll(list);
        // The caller's Handler is passed on to the PhotoLoader that loads the row photos.
        photoLoader = new PhotoLoader(context, mHandler);
    }

    /**
     * Clears and refills dataList without calling notifyDataSetChanged, so the caller must refresh
     * the list afterwards for the new rows to show.
     */
    public void addAllData(List<Call> list) {
        dataList.clear();
        dataList.addAll(list);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        Call newcall = getItem(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        // Only types "1", "2" and "3" set an icon. Any other value clears the drawable left by the
        // row that last used this recycled view.
        if (newcall.type.equals("1")) {
            holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.record_type_1, 0, 0, 0);
        } else if (newcall.type.equals("2")) {
            holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.record_type_2, 0, 0, 0);
        } else if (newcall.type.equals("3")) {
            holder.numberView.setCompoundDrawablesWithIntrinsicBounds(
                    R.drawable.record_type_3, 0, 0, 0);
        } else {
            holder.numberView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        }
        holder.numberView.setText(newcall.number);
        // For example, a call with an empty name whose number is a key in phoneMap shows the
        // mapped name, while a number missing from the map shows unknown_person.
        if (TextUtils.isEmpty(newcall.name)) {
            if (phoneMap.containsKey(newcall.number)) {
                holder.name.setText(phoneMap.get(newcall.number));
            } else {
                holder.name.setText(R.string.unknown_person);
            }
        } else {
            holder.name.setText(newcall.name);
        }
        holder.timeView.setText(newcall.time);
        if (photoLoader != null) {
            // The photo is keyed by the call's number, so rows with the same number get the same
            // picture.
            photoLoader.DisplayImage(newcall.number, holder.iconView, 1);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(context)
                .inflate(R.layout.telep_record_item, null);
        ViewHolder holder = new ViewHolder();
        holder.numberView = (TextView) convertView.findViewById(R.id.num);
        holder.name = (TextView) convertView.findViewById(R.id.tri_text_name);
        holder.timeView = (TextView) convertView
                .findViewById(R.id.tri_text_time);
        // The shared row layout has a time view and a progress view that this list does not use,
        // so both are removed from layout once when the row is created.
        convertView.findViewById(cn.com.quarelor.word.R.id.time).setVisibility(View.GONE);
        convertView.findViewById(R.id.progress).setVisibility(View.GONE);
        holder.iconView = (ImageView) convertView.findViewById(cn.com.quarelor.word.R.id.icon);
        convertView.setTag(holder);
        return convertView;
    }

    private class ViewHolder {
        TextView numberView;
        TextView name;
        TextView timeView;
        ImageView iconView;
    }

    /**
     * List.remove drops only the first element equal to call, and notifyDataSetChanged redraws the
     * list at once.
     */
    public void deleteRecord(Call call) {
        dataList.remove(call);
        notifyDataSetChanged();
    }
}
