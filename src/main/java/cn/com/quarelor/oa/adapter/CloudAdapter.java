/*
 * Binds cloud-file rows in one of two modes fixed at construction. At level 0 a row shows the
 * item's own icon, its title and a count badge. At any other level a row is either a folder, with
 * the folder icon and title only (item type 0), or a file, with an icon picked from its title and
 * a details line. addAll replaces the rows, newView inflates a row, and bindView fills it for its
 * position.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.models.FileItem;

/**
 * Rows of the cloud-file screens. Level 0 (type 0) lists the categories with their badge; deeper
 * levels list folders (item type 0) and files (item type 1) with uploader, time and size.
 */
public class CloudAdapter extends EnhancedAdapter<FileItem> {

    /**
     * Set once from the constructor's type argument: 0 selects the category layout, and any other
     * value selects the folder/file layout.
     */
    private final int level;

    public CloudAdapter(Context context, int type) {
        super(context);
        level = type;
    }

    /**
     * Replaces the rows.
     */
    @Override
    public void addAll(List<FileItem> items) {
        // Clearing first makes addAll replace the rows, so reloading a level does not leave the
        // previous entries above the new ones.
        dataList.clear();
        super.addAll(items);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        FileItem item = getItem(position);
        ImageView img = (ImageView) view.findViewById(R.id.img);
        TextView title = (TextView) view.findViewById(R.id.title);
        TextView text = (TextView) view.findViewById(R.id.text);
        TextView num = (TextView) view.findViewById(R.id.num);
        title.setText(item.getTitle());
        if (level == 0) {
            img.setImageResource(item.getIcon());
            text.setVisibility(View.GONE);
            // The badge shows only for a positive count. For zero or less it is hidden, though its
            // text is still set.
            num.setVisibility(item.getNum() > 0 ? View.VISIBLE : View.GONE);
            num.setText(String.valueOf(item.getNum()));
            return;
        }
        // Rows below level 0 never show the badge.
        num.setVisibility(View.GONE);
        if (item.getType() == 0) {
            img.setImageResource(R.drawable.oa_folder);
            text.setVisibility(View.GONE);
        } else {
            img.setImageResource(MailConstants.getFileTypeImg(item.getTitle()));
            text.setVisibility(View.VISIBLE);
            // Each part is added only when it is non-empty, followed by two spaces. trim drops the
            // trailing spaces when the size is missing: uploader "A" and time "T" with no size
            // give "A  T".
            StringBuilder sb = new StringBuilder();
            if (!TextUtils.isEmpty(item.getUploader())) {
                sb.append(item.getUploader()).append("  ");
            }
            if (!TextUtils.isEmpty(item.getUploadTime())) {
                sb.append(item.getUploadTime()).append("  ");
            }
            if (!TextUtils.isEmpty(item.getSize())) {
                sb.append(item.getSize());
            }
            text.setText(sb.toString().trim());
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.oa_cloud_item, parent, false);
    }
}
