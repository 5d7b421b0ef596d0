package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.adapter.MergedDetailAdapter;
import cn.com.quarelor.ldbook.listener.MergedMsgListener;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.push.AutostartServer;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;

/**
 * Shows the messages of a merged forward ("title||x||id1;id2;..." in "mergedcontent"): they are
 * fetched from the server by id (GetMergerTransMsg) and listed with MergedDetailAdapter.
 */
public class MergedDetailsActivity extends Activity implements MergedMsgListener {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<MessagePojo> rows = new ArrayList<MessagePojo>();
    private MergedDetailAdapter adapter;
    private ListView list;
    private TextView empty;
    private String conversationId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        String content = getIntent().getStringExtra("mergedcontent");
        String sender = getIntent().getStringExtra("mergedsender");
        int chatType = getIntent().getIntExtra("mergedchattype", 0);
        String[] parts = content == null ? new String[0] : content.split("\\|\\|");
        conversationId = sender != null ? sender : "";

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(parts.length > 0 ? parts[0] : "聊天记录");
        bar.addView(back);
        bar.addView(title);
        root.addView(bar);
        empty = new TextView(this);
        empty.setText("正在加载…");
        root.addView(empty);
        list = new ListView(this);
        list.setDivider(null);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        adapter = new MergedDetailAdapter(this, rows, conversationId);
        adapter.setListView(list);
        list.setAdapter(adapter);

        if (parts.length > 2) {
            Method.StrList ids = new Method.StrList();
            for (String id : parts[2].split(";")) {
                if (!id.isEmpty()) {
                    ids.add(id);
                }
            }
            Method.ChatType type = chatType == 1 ? Method.ChatType.Group_Chat
                    : chatType == 2 ? Method.ChatType.Meet_Chat : Method.ChatType.User_Chat;
            AutostartServer.mergedMsgListener = this;
            String me = MyApp.getInstance().getAccount().getUserid();
            PushSDK.getInstance().sendData(this, SendRequest.GetMergerTransMsg(me, conversationId, ids, type));
        } else {
            empty.setText("没有消息");
        }
    }

    @Override
    public void getMergedMsgSuccess(String szSrcUserID, String szDstUserID, Method.ChatType eChatType,
                                    Method.UserMsgInfoList2 users, Method.GroupMsgInfoList4 groups) {
        final List<MessagePojo> result = new ArrayList<MessagePojo>();
        String me = MyApp.getInstance().getAccount().getUserid();
        if (users != null) {
            for (Method.UserMsgInfo2 info : users) {
                result.add(MessagePojo.unsaved(info.szText, info.typeMsg, info.szSrcUserID, info.szDstUserID,
                        info.ulMsgTime, me.equals(info.szSrcUserID) ? 1 : 0, info.szMsgID));
            }
        }
        if (groups != null) {
            for (Method.GroupMsgInfo4 info : groups) {
                result.add(MessagePojo.unsaved(info.szText, info.typeMsg, info.szSrcUserID, info.szDstGroupID,
                        info.ulMsgTime, me.equals(info.szSrcUserID) ? 1 : 0, info.szMsgID));
            }
        }
        handler.post(new Runnable() {
            @Override
            public void run() {
                adapter.clear();
                adapter.addLastContents(result);
                adapter.notifyDataSetChanged();
                empty.setVisibility(result.isEmpty() ? View.VISIBLE : View.GONE);
                empty.setText("没有消息");
            }
        });
    }

    @Override
    protected void onDestroy() {
        if (AutostartServer.mergedMsgListener == this) {
            AutostartServer.mergedMsgListener = null;
        }
        adapter.onDestory();
        super.onDestroy();
    }
}
