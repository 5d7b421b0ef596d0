/*
 * Shows files and images taken from the logged-in account's messages, in a list with three tabs:
 * all, documents and images. onCreate shows a loading dialog, arms a 15-second timeout that
 * dismisses it, and sends a GetMsgByUserID request through PushSDK on the app executor. The reply
 * arrives as a GetMsgByUserIDEvent on the main thread, where onUserEvent sorts the messages into
 * the all, doc and img lists and builds the adapter for the tab held in check. Tab clicks restyle
 * the headers and swap the adapter's list.
 */
package cn.com.quarelor.ldbook;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.adapter.FromFileAdapter;
import cn.com.quarelor.ldbook.event.GetMsgByUserIDEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

public class FromFileActivity extends BaseActivity implements ConfigureTitleBar,
        View.OnClickListener {

    /**
     * Description : 此class描述的是：
     * <p>
     * FromFile 中的所有文件
     * </p>
     */

    public EditText cit_search;
    public LinearLayout all_line;
    public LinearLayout txt_line;
    public LinearLayout image_line;
    public TextView file_all;
    public TextView file_txt;
    public TextView file_image;
    @Bind(R.id.rv_files)
    RecyclerView rvFiles;

    private FromFileAdapter adapter = null;

    private Dialog dialog;
    /**
     * Passed as the last argument of the single GetMsgByUserID request built in onCreate.
     */
    private static final int LIMIT = 30;
    /**
     * Selected tab: 0 all, 1 documents, 2 images. onUserEvent reads it to choose which list the
     * new adapter shows.
     */
    private int check = 0;
    /**
     * Filled by onUserEvent and handed to the adapter by tab clicks through reSet.
     */
    private Method.UserMsgInfoList3 all = new Method.UserMsgInfoList3();
    private Method.UserMsgInfoList3 doc = new Method.UserMsgInfoList3();
    private Method.UserMsgInfoList3 img = new Method.UserMsgInfoList3();
    private Handler mHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fromfile_layout);
        ButterKnife.bind(this);
        mHandler = new Handler();
        // After 15000 ms the timeout only dismisses the dialog. timeOut is a field initializer, so
        // it already exists when posted here.
        mHandler.postDelayed(timeOut, 15000);
        // Called on the main thread, runOnUiThread runs the block at once, so dialog exists before
        // onCreate returns and before the timeout or the event can dismiss it.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                dialog = new TwDialogBuilder(FromFileActivity.this)
                        .setTitle(R.string.attention).setMessage("加载中")
                        .setRotate().create();
                dialog.show();
            }
        });
        // Registering before the request is sent ensures the subscriber is in place when the reply
        // event is posted.
        EventBus.getDefault().register(this);
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                // Building and sending the request runs on the app executor, off the main thread.
                // The data comes back only through GetMsgByUserIDEvent, not as a return value.
                byte[] bytes = SendRequest.GetMsgByUserID(MyApp.getInstance().getAccount().getUserid(), 0L, 4, LIMIT);
                PushSDK.getInstance().sendData(FromFileActivity.this, bytes);
            }
        });
        initView();
    }

    public void initView() {
        file_all = (TextView) findViewById(R.id.file_all);
        file_txt = (TextView) findViewById(R.id.file_txt);
        file_image = (TextView) findViewById(R.id.file_image);
        file_all.setOnClickListener(this);
        file_txt.setOnClickListener(this);
        file_image.setOnClickListener(this);
        all_line = (LinearLayout) findViewById(R.id.all_line);
        txt_line = (LinearLayout) findViewById(R.id.txt_line);
        image_line = (LinearLayout) findViewById(R.id.image_line);

        LinearLayoutManager l1 = new LinearLayoutManager(this);
        l1.setOrientation(LinearLayoutManager.VERTICAL);
        rvFiles.setLayoutManager(l1);
        rvFiles.addItemDecoration(new RecyclerView.ItemDecoration() {
            @Override
            public void getItemOffsets(Rect outRect, View view,
                                       RecyclerView parent, RecyclerView.State state) {
                // One pixel above and below each item leaves a two-pixel gap between neighbours.
                outRect.set(0, 1, 0, 1);
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.file_all:
                check = 0;
                // The chosen tab gets blue text and a blue underline, rgb(58, 148, 214); the other
                // two get near-black text and a white line, and every case follows this pattern.
                file_all.setTextColor(Color.rgb(58, 148, 214));
                all_line.setBackgroundColor(Color.rgb(58, 148, 214));
                file_txt.setTextColor(Color.rgb(3, 3, 3));
                txt_line.setBackgroundColor(Color.rgb(255, 255, 255));
                file_image.setTextColor(Color.rgb(3, 3, 3));
                image_line.setBackgroundColor(Color.rgb(255, 255, 255));
                // Before the first event arrives adapter is still null, so reSet throws and the
                // catch swallows it. The new value of check still applies when onUserEvent later
                // builds the adapter.
                try {
                    adapter.reSet(all);
                } catch (Exception e) {

                }
                break;
            case R.id.file_txt:
                check = 1;
                file_txt.setTextColor(Color.rgb(58, 148, 214));
                txt_line.setBackgroundColor(Color.rgb(58, 148, 214));
                file_all.setTextColor(Color.rgb(3, 3, 3));
                all_line.setBackgroundColor(Color.rgb(255, 255, 255));
                file_image.setTextColor(Color.rgb(3, 3, 3));
                image_line.setBackgroundColor(Color.rgb(255, 255, 255));
                try {
                    adapter.reSet(doc);
                } catch (Exception e) {

                }
                break;
            case R.id.file_image:
                check = 2;
                file_image.setTextColor(Color.rgb(58, 148, 214));
                image_line.setBackgroundColor(Color.rgb(58, 148, 214));
                file_all.setTextColor(Color.rgb(3, 3, 3));
                all_line.setBackgroundColor(Color.rgb(255, 255, 255));
                file_txt.setTextColor(Color.rgb(3, 3, 3));
                txt_line.setBackgroundColor(Color.rgb(255, 255, 255));
                try {
                    adapter.reSet(img);
                } catch (Exception e) {

                }
                break;
        }
    }

    @Override
    public BarItem getLeft() {
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        item.listener = new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Back dismisses the dialog, cancels the pending timeout and clears the static
                // AutostartServer.fileListener before finishing.
                dialog.dismiss();
                mHandler.removeCallbacks(timeOut);
                AutostartServer.fileListener = null;
                finish();
            }
        };
        return item;
    }

    @Override
    public String getBarTitle() {
        return getString(R.string.from_file);
    }

    @Override
    public BarItem getRight() {
        return null;
    }

    /**
     * Receives the message list on the main thread, closes the loading dialog, sorts the messages,
     * then builds a fresh adapter for the current tab and attaches it.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetMsgByUserIDEvent event) {
        dialog.dismiss();
        Method.UserMsgInfoList3 data = event.getvUserMsgInfoList3();
        for (int i = 0; i < data.size(); i++) {
            Method.UserMsgInfo3 info = data.get(i);
            if (info.typeMsg == Method.MessageType.MessageType_Image) {
                // Image messages whose text contains "map" are left out of both img and all.
                if (!info.szText.contains("map")) {
                    img.add(info);
                    all.add(info);
                }
            } else if (info.typeMsg == Method.MessageType.MessageType_File) {
                // Every file message goes into all; only those whose text contains one of these
                // extensions also go into doc. For example, report.pdf goes to both, while
                // archive.zip goes only to all.
                if (info.szText.contains(".doc") || info.szText.contains(".xls")
                        || info.szText.contains(".ppt") || info.szText.contains(".txt")
                        || info.szText.contains(".pdf")) {
                    doc.add(info);
                }
                all.add(info);
            }
        }
        if (check == 0) {
            adapter = new FromFileAdapter(all, FromFileActivity.this);
        } else if (check == 1) {
            adapter = new FromFileAdapter(doc, FromFileActivity.this);
        } else {
            adapter = new FromFileAdapter(img, FromFileActivity.this);
        }

        // The adapter receives the activity's handler along with the list.
        adapter.setShowSubFlag(mHandler);
        rvFiles.setAdapter(adapter);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        // Removing the pending timeout stops it from touching the dialog after the activity is
        // gone.
        if (timeOut != null) {
            mHandler.removeCallbacks(timeOut);
        }
    }

    /**
     * Dismisses the loading dialog if no reply has closed it within 15 seconds; the list then
     * stays empty.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            dialog.dismiss();
        }
    };
}
