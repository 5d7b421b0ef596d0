/*
 * Supplies the twelve keys of a telephone keypad to an adapter view. Each key is a KeyBoard
 * pairing the key label with its letters. The rows are built through EnhancedAdapter's split
 * between newView, which inflates key_item and stores a ViewHolder in the tag, and bindView, which
 * reads that tag back to fill in the two texts.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.KeyBoard;
import cn.com.quarelor.ntrsj.R;

public class KeyboardAdapter extends EnhancedAdapter<KeyBoard> {

    public KeyboardAdapter(Context context) {
        super(context);

        // Added in keypad reading order, so the position is the key: positions 0–8 are digits 1–9,
        // 9 is "*", 10 is "0" with "+", and 11 is "#".
        addItem(new KeyBoard("1", ""));
        addItem(new KeyBoard("2", "ABC"));
        addItem(new KeyBoard("3", "DEF"));
        addItem(new KeyBoard("4", "GHI"));
        addItem(new KeyBoard("5", "JKL"));
        addItem(new KeyBoard("6", "MNO"));
        addItem(new KeyBoard("7", "PQRS"));
        addItem(new KeyBoard("8", "TUV"));
        addItem(new KeyBoard("9", "WXYZ"));
        addItem(new KeyBoard("*", ""));
        addItem(new KeyBoard("0", "+"));
        addItem(new KeyBoard("#", ""));

    }

    @Override
    protected void bindView(View convertView, Context context, int position) {
        KeyBoard board = getItem(position);
        // The cast expects a view whose tag newView set; a view from elsewhere would fail here.
        ViewHolder vholder = (ViewHolder) convertView.getTag();
        vholder.titleView.setText(board.getKey());
        vholder.infoView.setText(board.getDesc());
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(R.layout.key_item, null);
        ViewHolder vholder = new ViewHolder();

        vholder.titleView = (TextView) view.findViewById(R.id.title);
        vholder.infoView = (TextView) view.findViewById(R.id.text_info);

        view.setTag(vholder);
        return view;
    }

    static class ViewHolder {
        TextView titleView;
        TextView infoView;
    }

}
