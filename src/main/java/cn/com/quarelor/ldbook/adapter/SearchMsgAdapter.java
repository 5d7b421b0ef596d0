/*
 * Renders search-result message rows with an avatar, a name, a time and the message text,
 * colouring the first occurrence of the search keyword in the text. getView inflates
 * item_searchmsg only when no recycled view is passed in, and caches the child views in a
 * ViewHolder stored as the view's tag, so later binds only read that tag. The model list is the
 * caller's own list object, held by reference, so clear empties the caller's list as well.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.Html;
import android.text.Spanned;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.SearchMsgInfo;
import cn.com.quarelor.ntrsj.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class SearchMsgAdapter extends BaseAdapter {
    private LayoutInflater inflater; // 视图容器
    private List<SearchMsgInfo> models;
    private Context context;
    /**
     * Fixed for the adapter's lifetime. An empty keyword matches every non-null message at index
     * 0, so the coloured span is empty and the whole text is escaped as plain text.
     */
    private String mKeyWord;

    public SearchMsgAdapter(Context context, List<SearchMsgInfo> models,String mKeyWord) {
        this.inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
        this.mKeyWord = mKeyWord;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the row position, so ids shift when earlier items are removed.
        return position;
    }

    /**
     * Only empties the list; the rows redraw once notifyDataSetChanged is called.
     */
    public void clear() {
        models.clear();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // 图片和文字
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_searchmsg, null);
            holder = new ViewHolder();
            holder.icon = (SimpleDraweeView) convertView.findViewById(cn.com.quarelor.word.R.id.icon);
            holder.name = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);
            holder.msg = (TextView) convertView.findViewById(R.id.msg);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeText);
            convertView.setTag(holder);
        } else {
            // A recycled row already carries the holder made when it was first inflated.
            holder = (ViewHolder) convertView.getTag();
        }

        SearchMsgInfo person = models.get(position);
        // A null or empty icon falls back to a fixed resource URI, so a recycled row never keeps
        // the previous person's avatar.
        if (!TextUtils.isEmpty(person.getIcon())) {
            Uri uri = Uri.parse(person.getIcon());
            holder.icon.setImageURI(uri);
        } else {
            Uri uri = Uri.parse("res:///2131166273");
            holder.icon.setImageURI(uri);
        }
        holder.name.setText(person.getName());
        holder.timeText.setText(person.getTime());

        String textContent = person.getMsg();
        if (textContent!= null && textContent.contains(mKeyWord)) {
            // contains() has already succeeded, so index is at least 0 and index + len never
            // exceeds the length, which keeps all three substring calls in bounds.
            int index = textContent.indexOf(mKeyWord);
            int len = mKeyWord.length();
            // Only the first match is coloured, and the text is HTML-escaped before parsing. For example,
            // text "abcab" with keyword "ab" becomes "<font color=#e9a43f>ab</font>cab".
            Spanned temp = Html.fromHtml(TextUtils.htmlEncode(textContent.substring(0, index)) + "<font color=#e9a43f>"
                    + TextUtils.htmlEncode(textContent.substring(index, index + len)) + "</font>"
                    + TextUtils.htmlEncode(textContent.substring(index + len, textContent.length())));
            holder.msg.setText(temp);
        } else {
            // Text without a match, or a null message, is set as is, with no HTML parsing or
            // escaping.
            holder.msg.setText(textContent);
        }

        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView icon;
        TextView name; // 视图TextView
        TextView msg;
        TextView timeText;
    }

}
