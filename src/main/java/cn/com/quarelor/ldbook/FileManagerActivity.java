/*
 * Lists the files kept in the app's "files" and "logs" folders under FileUtil.getBasePath() and
 * lets the user open, forward, share or delete them. onCreate builds the view and then initData,
 * which scans both folders into the FileManagerAdapter and toggles between the list and an
 * empty-state layout. A long press raises a popup whose actions work on the pressed FileMsgItem,
 * and the title bar's right button clears everything after confirmation. Every removal path
 * deletes the file on disk, updates the adapter, restores the empty state when nothing remains and
 * calls FileDownloadManager.clearAll().
 */
package cn.com.quarelor.ldbook;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.content.ContextCompat;
import android.view.ContextMenu;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.adapter.EnhancedAdapter;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.loader.FileDownloadManager;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.util.FileSizeUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件管理器
 */
public class FileManagerActivity extends BaseActivity implements ConfigureTitleBar {
    /**
     * Static, so every row reuses one formatter when bindView turns a file's lastModified
     * milliseconds into a minute-precision time.
     */
    private final static SimpleDateFormat dateFormat = new SimpleDateFormat(
            "yyyy-MM-dd HH:mm", Locale.CHINA);
    /**
     * Holds one FileMsgItem per file found in the two folders; the delete and clear actions read
     * it to find which paths to remove.
     */
    private FileManagerAdapter adapter;
    private ListView listView;
    /**
     * Empty-state layout; it is shown, and the list hidden, whenever the adapter holds no items.
     */
    private LinearLayout nofileTV;
    /**
     * Rebuilt on every context menu request, so it always refers to the popup currently on screen.
     */
    private PopupWindow popupWindow;
    private View popupWindowView;

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        return getResources().getString(R.string.file_manage);
    }

    @Override
    public BarItem getRight() {

        // Returns null only while the right button is GONE; initData sets it to VISIBLE or
        // INVISIBLE, so after that a "clear" item wired to toRemoveAll is returned.
        BarItem barItem = null;
        if (findViewById(cn.com.quarelor.word.R.id.btn_right).getVisibility() == View.GONE)
            return null;
        else {
            barItem = new BarItem();
            barItem.title = getResources().getString(R.string.clear);
            barItem.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toRemoveAll();
                }
            };
        }
        return barItem;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.file_manager);
        initView();
        initData();
    }

    private void initView() {
        // Registering the activity as the context menu creator makes a long press on a row call
        // onCreateContextMenu.
        listView = (ListView) findViewById(android.R.id.list);
        listView.setOnCreateContextMenuListener(this);
        nofileTV = (LinearLayout) findViewById(R.id.status);
        // Hidden until initData knows whether any files exist.
        nofileTV.setVisibility(View.GONE);
    }

    private void initData() {
        adapter = new FileManagerAdapter(this);
        listView.setAdapter(adapter);

        // Both folders are created when absent so that the listing below has a directory to read.
        File baseFile = new File(FileUtil.getBasePath(), "files");
        File baseFile_log = new File(FileUtil.getBasePath(), "logs");
        if (!baseFile.exists()) {
            baseFile.mkdirs();
        }
        if (!baseFile_log.exists()) {
            baseFile_log.mkdirs();
        }
        File[] files = baseFile.listFiles();
        // listFiles returns null when the path is not a readable directory; an empty array lets
        // the length checks below treat that as "no files".
        if (files == null) {
            files = new File[0];
        }
        File[] logFiles = baseFile_log.listFiles();
        if (logFiles == null) {
            logFiles = new File[0];
        }
        // Items from "files" are added first and "logs" items after them, each group in the order
        // listFiles returns it.
        if (files.length > 0) {
            findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(
                    View.VISIBLE);
            for (File file : files) {
                FileMsgItem msgItem = new FileMsgItem();
                msgItem.setFileName(file.getName());
                msgItem.setCreateTime(file.lastModified());
                msgItem.setFileUri(file.getAbsolutePath());
                adapter.addItem(msgItem);
            }
        }
        if (logFiles.length > 0) {
            findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(
                    View.VISIBLE);
            for (File file : logFiles) {
                FileMsgItem msgItem = new FileMsgItem();
                msgItem.setFileName(file.getName());
                msgItem.setCreateTime(file.lastModified());
                msgItem.setFileUri(file.getAbsolutePath());
                adapter.addItem(msgItem);
            }
        }
        // One notify after both loops refreshes the list once, not once per file.
        adapter.notifyDataSetChanged();
        listView.setVisibility(View.VISIBLE);

        // Runs after the list was made visible, so with no files in either folder the empty state
        // wins and the clear button is hidden.
        if (logFiles.length == 0
                && files.length == 0) {
            findViewById(cn.com.quarelor.word.R.id.btn_right).setVisibility(
                    View.INVISIBLE);
            nofileTV.setVisibility(View.VISIBLE);
            listView.setVisibility(View.GONE);
        }

    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v,
                                    ContextMenu.ContextMenuInfo menuInfo) {
        // The menu info is cast to the adapter kind because the listener was registered on the
        // ListView, and position indexes the adapter directly.
        final AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
        final FileMsgItem msgItem = adapter.getItem(info.position);
        popupWindowView = LayoutInflater.from(this).inflate(
                R.layout.pick_window, null);
        // The popup fills the screen and is focusable; the empty BitmapDrawable background lets
        // outside touches and Back dismiss it.
        popupWindow = new PopupWindow(popupWindowView,
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setAnimationStyle(R.style.popupAnimation);
        Button button1 = (Button) popupWindowView.findViewById(R.id.button1);
        button1.setVisibility(View.VISIBLE);
        button1.setText(R.string.forward);
        Button button2 = (Button) popupWindowView.findViewById(R.id.button2);
        button2.setVisibility(View.VISIBLE);
        button2.setText(R.string.open_otherapp);
        Button button3 = (Button) popupWindowView.findViewById(R.id.button3);
        button3.setVisibility(View.VISIBLE);
        button3.setText(R.string.cancel);
        Button button4 = (Button) popupWindowView.findViewById(R.id.button4);
        button4.setVisibility(View.VISIBLE);
        button4.setText(R.string.delete);
        button3.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        // Delete removes the file from disk, then the adapter item, and flips to the empty state
        // when this was the last row. For example, with 2 rows, deleting one leaves the list
        // shown; deleting the second shows nofileTV.
        button4.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                File file = new File(msgItem.getFileUri());
                file.delete();
                adapter.remove(msgItem);
                adapter.notifyDataSetChanged();
                if (adapter.getCount() == 0) {
                    nofileTV.setVisibility(View.VISIBLE);
                    listView.setVisibility(View.GONE);
                    findViewById(cn.com.quarelor.word.R.id.btn_right)
                            .setVisibility(View.INVISIBLE);
                }
                FileDownloadManager.getInstance().clearAll();
            }
        });
        // Forward fills the item as a file message (sender label, message text set to the file
        // name, local path) and hands it to ForwardActivity as the "msg" extra.
        button1.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                msgItem.setType(MessagePojo.TYPE_FILE);
                msgItem.setSenderName(getResources().getString(
                        R.string.file_manager_forward));
                msgItem.setMsg(msgItem.getFileName());
                msgItem.setLocalFile(msgItem.getFileUri());
                // If the size cannot be read, the stack trace is printed and forwarding continues
                // without a size.
                try {
                    msgItem.setFileSize(FileSizeUtil
                            .getFileSize(new File(msgItem.getFileUri())));
                } catch (Exception e) {
                    e.printStackTrace();
                }
                Intent intent = new Intent(FileManagerActivity.this,
                        ForwardActivity.class);
                intent.putExtra("model", "forward");
                intent.putExtra("checked", false);
                intent.putExtra("filetype", "filemanager");
                intent.putExtra("msg", msgItem);
                startActivity(intent);
            }
        });
        // Open-with builds a chooser from the first targeted send intent, then turns the chooser
        // into a SEND of the file URI with any MIME type.
        button2.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                popupWindow.dismiss();
                Intent chooserIntent = Intent.createChooser(
                        gettargetintent().remove(0),
                        getResources().getString(R.string.sel_useapp));
                if (chooserIntent != null) {
                    Uri uri = Uri
                            .fromFile(new File(msgItem.getFileUri()));
                    chooserIntent.setAction(Intent.ACTION_SEND);
                    chooserIntent.setType("*/*");
                    chooserIntent.putExtra(Intent.EXTRA_STREAM, uri);
                    // A second call to gettargetintent builds a fresh list of per-app intents,
                    // offered as extra initial choices in the chooser.
                    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS,
                            gettargetintent()
                                    .toArray(new Parcelable[] {}));
                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        Toast.makeText(
                                FileManagerActivity.this,
                                getResources().getString(R.string.app_notfind),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
        // Anchored to a view inside the popup itself, centred with zero offset.
        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button1),
                Gravity.CENTER, 0, 0);
    }

    /**
     * Asks for confirmation; only the positive button deletes, and the negative button just closes
     * the dialog.
     */
    private void toRemoveAll() {
        new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(
                        getResources().getString(R.string.clear_all_localfiles))
                .setPositiveButton(R.string.ok,
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                                int which) {
                                // Every listed file is deleted before the adapter is cleared,
                                // because the paths are read from the adapter items.
                                for (int i = 0; i < adapter.getCount(); i++) {
                                    FileMsgItem msgItem = adapter.getItem(i);
                                    new File(msgItem.getFileUri()).delete();
                                }
                                adapter.clear();
                                adapter.notifyDataSetChanged();
                                nofileTV.setVisibility(View.VISIBLE);
                                listView.setVisibility(View.GONE);
                                findViewById(cn.com.quarelor.word.R.id.btn_right)
                                        .setVisibility(View.INVISIBLE);
                                // Called after local cleanup, matching the single-delete path.
                                FileDownloadManager.getInstance().clearAll();
                            }
                        }).setNegativeButton(R.string.cancel, null).create()
                .show();
    }

    /**
     * Binds each FileMsgItem to a row in the telep_record_item layout; newView creates a row and
     * its ViewHolder, and bindView fills it.
     */
    private class FileManagerAdapter extends EnhancedAdapter<FileMsgItem> {

        public FileManagerAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View itemView, Context context, int position) {
            FileMsgItem item = getItem(position);
            ViewHolder vHolder = (ViewHolder) itemView.getTag();
            // The displayed name drops everything up to and including the first underscore, e.g.
            // "123_report.pdf" shows as "report.pdf"; names without "_" show unchanged.
            if (item.getFileName().indexOf("_") != -1) {
                vHolder.nameView.setText(item.getFileName().substring(
                        item.getFileName().indexOf("_") + 1,
                        item.getFileName().length()));
            } else {
                vHolder.nameView.setText(item.getFileName());
            }
            vHolder.imgView.setImageResource(FileUtil.getFileDrawable(item
                    .getFileName()));
            vHolder.timeView.setText(dateFormat
                    .format(new Date(item.getCreateTime())));
            vHolder.btnView.setText("打开");
            // The item is stored as the button's tag so the shared openListener knows which file
            // was tapped.
            vHolder.btnView.setTag(item);
            vHolder.btnView.setOnClickListener(openListener);
        }

        @Override
        protected View newView(Context context, int position,
                               ViewGroup viewGroup) {
            View convertView = LayoutInflater.from(context).inflate(
                    R.layout.telep_record_item, null);
            ViewHolder holder = new ViewHolder();
            // The row's time-text view is reused as the blue "open" action, while the separate
            // time view shows the date.
            holder.btnView = (TextView) convertView
                    .findViewById(R.id.tri_text_time); // 操作
            holder.btnView.setTextColor(ContextCompat.getColor(getContext(), R.color.btn_file_blue));
            holder.timeView = (TextView) convertView
                    .findViewById(cn.com.quarelor.word.R.id.time); // 创建时间
            holder.nameView = (TextView) convertView
                    .findViewById(R.id.tri_text_name); // 文件名称

            // The number field of the shared row layout is not used by this list.
            convertView.findViewById(R.id.num).setVisibility(View.GONE);
            holder.imgView = (ImageView) convertView
                    .findViewById(cn.com.quarelor.word.R.id.icon);
            // The holder is stored as the row tag so bindView can reach the child views without
            // looking them up again.
            convertView.setTag(holder);
            return convertView;
        }

        private class ViewHolder {
            TextView nameView;
            TextView timeView;
            ImageView imgView;
            TextView btnView;
        }

    }

    /**
     * One listener serves every row; it reads the FileMsgItem from the tapped view's tag.
     */
    private View.OnClickListener openListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            FileMsgItem msgItem = (FileMsgItem) view.getTag();
            // Paths containing "/quarelorIM/files/" are reopened from the "files" folder; any
            // other path is taken to be in "logs". Both rebuild the File from the base path plus
            // the stored name.
            if (msgItem.getFileUri().indexOf("/quarelorIM/files/") != -1) {
                File baseFile = new File(FileUtil.getBasePath(), "files");
                UtilsHelper.openFile(FileManagerActivity.this,
                        msgItem.getFileName(),
                        new File(baseFile, msgItem.getFileName()));
            } else {
                File baseFile_log = new File(FileUtil.getBasePath(), "logs");
                UtilsHelper.openFile(FileManagerActivity.this,
                        msgItem.getFileName(),
                        new File(baseFile_log, msgItem.getFileName()));
            }

        }
    };

    /**
     * 转化文件大小
     *
     * @return 文件大小
     */
    public static String converFileSize(long fileS) {
        // Binary units: 1536 bytes gives "1.5 KB"; 153600 bytes gives f = 150, over 100, so "150
        // KB" with no decimal; 500 bytes stays "500 B".
        long KB = 1024L;
        long MB = KB * 1024L;
        long GB = MB * 1024L;
        String result;
        if (fileS >= GB) {
            result = String.format("%.1f GB", (float) fileS / GB);
        } else if (fileS >= MB) {
            float f = (float) fileS / MB;
            result = String.format((f > (float) 100) ? "%.0f MB" : "%.1f MB", f);
        } else if (fileS >= KB) {
            float f = (float) fileS / KB;
            result = String.format((f > (float) 100) ? "%.0f KB" : "%.1f KB", f);
        } else {
            result = String.format("%d B", fileS);
        }
        return result;
    }

    /**
     * 获取可以分享的Intent--原理根据manifest中配置的<intent-filter>识别。
     *
     * @return 返回所有可以分享数据的APP Intent列表
     */
    public List<Intent> gettargetintent() {
        // Queries every activity that accepts a SEND of any MIME type, then builds one explicit
        // intent per result.
        Intent shareIntent = new Intent(Intent.ACTION_SEND);
        Intent intent = null;
        shareIntent.setType("*/*");
        List<ResolveInfo> resinfo = getPackageManager().queryIntentActivities(
                shareIntent, 0);

        List<Intent> targetedShareIntents = new ArrayList<Intent>();

        if (targetedShareIntents != null && targetedShareIntents.size() > 0) {
            targetedShareIntents.clear();
        }
        if (!resinfo.isEmpty()) {
            for (ResolveInfo info : resinfo) {
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("*/*");
                ActivityInfo activityInfo = info.activityInfo;

                // Activities whose package name contains this fixed string are skipped; each
                // remaining one gets an intent pinned to its package and class.
                if (!activityInfo.packageName.contains("cn.com.quarelor.spbook")) {
                    intent.setPackage(activityInfo.packageName);
                    intent.setClassName(activityInfo.packageName,
                            activityInfo.name);
                    targetedShareIntents.add(intent);
                }
            }
        }

        return targetedShareIntents;

    }

}
