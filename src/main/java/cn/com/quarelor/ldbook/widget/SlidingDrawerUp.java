/*
 * Builds its views in code: a collapsible content area with the file list and two buttons, above a
 * text handle that toggles it. The file list, title, state and creator id arrive through setters,
 * each of which refreshes the handle text or the button visibility. The adapter reads the shared
 * files field directly, so setData notifies it after swapping the list. User actions go to the
 * SlidingCallback, and permission checks compare the logged-in account's user id with the uploader
 * and the creator.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.web.Method;

/**
 * The meeting panel above a meeting chat: a handle with the meeting title that opens a list of
 * the meeting's files (long press to delete one's own), and buttons to upload a file and, for
 * the creator of a running meeting, to end it.
 */
public class SlidingDrawerUp extends LinearLayout {

    public interface SlidingCallback {
        void uploadFile();

        void delete(Method.AttachFile attach);

        void endMeeting();
    }

    private final TextView handle;
    private final LinearLayout content;
    private final ListView list;
    private final Button upload;
    private final Button end;
    private final FileAdapter adapter = new FileAdapter();
    private SlidingCallback callback;
    /**
     * Never null: setData swaps in an empty list for null, so the adapter and the handle can
     * always call size.
     */
    private Method.AttachFileList files = new Method.AttachFileList();
    private String title = "";
    private String createId = "";
    private int state;
    private boolean open;

    public SlidingDrawerUp(Context context) {
        this(context, null);
    }

    public SlidingDrawerUp(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        setBackgroundColor(0xfff5f5f5);
        // 8 dp in pixels; the list below is fixed at 200 dp tall.
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        content = new LinearLayout(context);
        content.setOrientation(VERTICAL);
        content.setVisibility(GONE);
        list = new ListView(context);
        list.setAdapter(adapter);
        content.addView(list, new LayoutParams(LayoutParams.MATCH_PARENT,
                (int) (200 * getResources().getDisplayMetrics().density)));
        LinearLayout buttons = new LinearLayout(context);
        buttons.setGravity(Gravity.END);
        upload = new Button(context);
        upload.setText("上传文件");
        upload.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.uploadFile();
                }
            }
        });
        end = new Button(context);
        end.setText("结束会议");
        end.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (callback != null) {
                    callback.endMeeting();
                }
            }
        });
        buttons.addView(upload);
        buttons.addView(end);
        content.addView(buttons);
        // The content is added before the handle, so it opens above the handle, which stays at the
        // bottom.
        addView(content, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        handle = new TextView(context);
        handle.setPadding(pad, pad, pad, pad);
        handle.setGravity(Gravity.CENTER);
        handle.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (open) {
                    close();
                } else {
                    open();
                }
            }
        });
        addView(handle, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        list.setOnItemLongClickListener(new android.widget.AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(android.widget.AdapterView<?> parent, View view, int position, long id) {
                // Only the uploader or the meeting creator may delete; returning false for anyone
                // else leaves the long press unhandled.
                Method.AttachFile file = files.get(position);
                String me = MyApp.getInstance().getAccount().getUserid();
                if (callback != null && (me.equals(file.szUpUserID) || me.equals(createId))) {
                    callback.delete(file);
                    return true;
                }
                return false;
            }
        });
        updateHandle();
    }

    public void setCallback(SlidingCallback callback) {
        this.callback = callback;
    }

    public void setData(Method.AttachFileList data) {
        // The adapter keeps no copy of its own and reads files on each call, hence the notify.
        files = data != null ? data : new Method.AttachFileList();
        adapter.notifyDataSetChanged();
        updateHandle();
    }

    public void setTitle(String title, long startMillis) {
        // The start time is shown to the minute on a 24-hour clock after two spaces.
        this.title = (title == null ? "" : title) + "  "
                + DateFormat.format("yyyy-MM-dd HH:mm", startMillis);
        updateHandle();
    }

    /** 0 = ended; other values = running. */
    public void setState(int state) {
        this.state = state;
        updateButtons();
        updateHandle();
    }

    public void setCreateID(String createId) {
        // Null is stored as an empty string so the equals checks never receive null.
        this.createId = createId == null ? "" : createId;
        updateButtons();
    }

    private void updateButtons() {
        String me = MyApp.getInstance().getAccount().getUserid();
        // End appears only for the creator of a running meeting; upload appears for anyone while
        // it runs.
        end.setVisibility(state != 0 && me.equals(createId) ? VISIBLE : GONE);
        upload.setVisibility(state != 0 ? VISIBLE : GONE);
    }

    private void updateHandle() {
        // Title, file count, an ended marker when state is 0, and an arrow showing whether the
        // panel is open.
        handle.setText(title + "  (" + files.size() + "个文件)" + (state == 0 ? " 已结束" : "") + (open ? " ▲" : " ▼"));
    }

    public void open() {
        open = true;
        content.setVisibility(VISIBLE);
        updateHandle();
    }

    public void close() {
        open = false;
        content.setVisibility(GONE);
        updateHandle();
    }

    public void destory() {
        // With no callback, button clicks do nothing and long presses go unhandled.
        callback = null;
    }

    private class FileAdapter extends BaseAdapter {
        @Override
        public int getCount() {
            return files.size();
        }

        @Override
        public Object getItem(int position) {
            return files.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Reuses a recycled TextView when one is given, otherwise creates a new one.
            TextView tv = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
            int pad = (int) (8 * getResources().getDisplayMetrics().density);
            tv.setPadding(pad, pad, pad, pad);
            Method.AttachFile file = files.get(position);
            // Each row shows the file name and its size as formatted by FileUtil.
            tv.setText(file.szFileName + "  " + FileUtil.getFileLengthString(file.ulFileSize));
            return tv;
        }
    }
}
