/*
 * Binds mail attachments into oa_mail_file_item rows. Folders get the folder icon and no size
 * line. Files get an icon chosen from the name by MailConstants and a size formatted from their
 * size string.
 */
package cn.com.quarelor.oa.mail;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.tools.Utils;

/**
 * Rows of mail attachments (files or folders): icon, name and size.
 */
public class AttachFileAdapter extends EnhancedAdapter<MailContent.Attachment> {

    public AttachFileAdapter(Context context) {
        super(context);
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        MailContent.Attachment item = getItem(position);
        ((TextView) view.findViewById(R.id.title)).setText(item.getName());
        TextView sub = (TextView) view.findViewById(R.id.subTitle);
        if (item.isFolder()) {
            sub.setVisibility(View.GONE);
            ((ImageView) view.findViewById(R.id.img)).setImageResource(R.drawable.oa_folder);
        } else {
            sub.setVisibility(View.VISIBLE);
            // The size arrives as a string; null or non-numeric gives 0, e.g. "2048" is shown as
            // 2048 bytes while "" shows a size of 0.
            long size = 0;
            try {
                size = Long.parseLong(item.getSize());
            } catch (Exception e) {
                size = 0;
            }
            sub.setText(Utils.formatFileSize(size));
            ((ImageView) view.findViewById(R.id.img)).setImageResource(MailConstants.getFileTypeImg(item.getName()));
        }
        // Hidden on every row, files and folders alike.
        view.findViewById(R.id.btn_right).setVisibility(View.GONE);
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        return LayoutInflater.from(context).inflate(R.layout.oa_mail_file_item, parent, false);
    }
}
