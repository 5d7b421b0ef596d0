/*
 * Lists file and picture messages as RecyclerView rows whose views are built in code. Each
 * message's text is split on "||" into path, name and size; the name picks the icon and title, and
 * the sub line joins size, sender and time. A tap opens a picture in ImageViewActivity or
 * downloads other files through DownloadUtil. Download callbacks post back through the handler set
 * by setShowSubFlag, which then opens the file or shows a toast.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;

import cn.com.quarelor.ldbook.ImageViewActivity;
import cn.com.quarelor.ldbook.adapter.fragment.CollectionFragment;
import cn.com.quarelor.ldbook.util.DownloadUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.TimeUtils;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;

/**
 * The files found among a person's messages (text "path||name||size"): icon, name, size, sender
 * and time. A tap shows a picture, or downloads a file and opens it (back on the screen's handler).
 */
public class FromFileAdapter extends RecyclerView.Adapter<FromFileAdapter.Holder> {

    /**
     * Holds direct references to the row's icon and two text views, so binding needs no view
     * lookups.
     */
    static class Holder extends RecyclerView.ViewHolder {
        final ImageView icon;
        final TextView name;
        final TextView sub;

        Holder(LinearLayout view, ImageView icon, TextView name, TextView sub) {
            super(view);
            this.icon = icon;
            this.name = name;
            this.sub = sub;
        }
    }

    private Method.UserMsgInfoList3 list;
    private final Context context;
    private Handler handler;

    public FromFileAdapter(Method.UserMsgInfoList3 list, Context context) {
        // A null list becomes an empty one, so getItemCount never dereferences null.
        this.list = list != null ? list : new Method.UserMsgInfoList3();
        this.context = context;
    }

    public void reSet(Method.UserMsgInfoList3 newList) {
        this.list = newList != null ? newList : new Method.UserMsgInfoList3();
        // Every row is rebound, since the whole list may have changed.
        notifyDataSetChanged();
    }

    public void setShowSubFlag(Handler handler) {
        this.handler = handler;
    }

    @Override
    public Holder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Sizes are scaled by screen density; for example, 10dp at density 2.0 gives 20 pixels.
        int pad = (int) (10 * context.getResources().getDisplayMetrics().density);
        LinearLayout row = new LinearLayout(context);
        row.setPadding(pad, pad, pad, pad);
        row.setBackgroundColor(0xffffffff);
        row.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        ImageView icon = new ImageView(context);
        int size = (int) (40 * context.getResources().getDisplayMetrics().density);
        row.addView(icon, new LinearLayout.LayoutParams(size, size));
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(LinearLayout.VERTICAL);
        texts.setPadding(pad, 0, 0, 0);
        TextView name = new TextView(context);
        name.setTextSize(16);
        name.setTextColor(0xff333333);
        TextView sub = new TextView(context);
        sub.setTextSize(12);
        sub.setTextColor(0xff888888);
        texts.addView(name);
        texts.addView(sub);
        row.addView(texts);
        return new Holder(row, icon, name, sub);
    }

    @Override
    public void onBindViewHolder(Holder holder, int position) {
        final Method.UserMsgInfo3 info = list.get(position);
        // The separator is escaped because split takes a regex. "a/b.pdf||b.pdf||2048" gives path,
        // name and size, while text with no separator yields one part used as both path and name.
        final String[] parts = info.szText.split("\\|\\|");
        final String name = parts.length > 1 ? parts[1] : parts[0];
        holder.icon.setImageResource(FileUtil.getFileDrawable(name));
        holder.name.setText(name);
        // Without a third part the size stays blank.
        String size = parts.length > 2 ? FileUtil.getFileLengthString(parts[2]) : "";
        holder.sub.setText(size + "  " + info.szSrcUserName + "  " + TimeUtils.formatPhotoDate(info.ulMsgTime));
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (info.typeMsg == Method.MessageType.MessageType_Image) {
                    // Pictures build their URL from the last part and pass it as the "avatar"
                    // extra.
                    context.startActivity(new Intent(context, ImageViewActivity.class)
                            .putExtra("avatar", CollectionFragment.getDownloadUrl(parts[parts.length - 1])));
                    return;
                }
                // Other files are fetched from the first part's URL into the "download" folder
                // under the displayed name.
                DownloadUtil.get().download(CollectionFragment.getDownloadUrl(parts[0]), name, "download",
                        new DownloadUtil.OnDownloadListener() {
                            @Override
                            public void onDownloadSuccess() {
                                // The file is opened from the download folder of external storage
                                // under the same name. The call is posted through the handler, so
                                // it runs on that handler's thread.
                                handler.post(() -> UtilsHelper.openFile(context, name,
                                        new File(new File(Environment.getExternalStorageDirectory(), "download"), name)));
                            }

                            @Override
                            public void onDownloading(int progress) {
                            }

                            @Override
                            public void onDownloadFailed() {
                                handler.post(() -> ToastUtil.showMessage(context, "下载失败"));
                            }
                        });
            }
        });
    }

    @Override
    public int getItemCount() {
        return list.size();
    }
}
