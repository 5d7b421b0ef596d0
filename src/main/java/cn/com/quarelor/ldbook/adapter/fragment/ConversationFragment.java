package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Delete;
import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import cn.com.quarelor.ldbook.FollowTipActivity;
import cn.com.quarelor.ldbook.MainTabActivity;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.SystemNotificaActivity;
import cn.com.quarelor.ldbook.adapter.ConversationAdapter;
import cn.com.quarelor.ldbook.event.ActionUserEvent;
import cn.com.quarelor.ldbook.event.ConnectStatusEvent;
import cn.com.quarelor.ldbook.event.FollowTipEvent;
import cn.com.quarelor.ldbook.event.GetLastNoticeEvent;
import cn.com.quarelor.ldbook.event.IsReadEvent;
import cn.com.quarelor.ldbook.event.NewUserEvent;
import cn.com.quarelor.ldbook.event.ReceiveMsgEvent;
import cn.com.quarelor.ldbook.event.RefreshConverEvent;
import cn.com.quarelor.ldbook.event.UserNotifyEvent;
import cn.com.quarelor.ldbook.event.WorkBoxEvent;
import cn.com.quarelor.ldbook.model.ConversationPojo;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ntrsj.R;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Conversation tab: the recent chats of the account (ConversationPojo rows through
 * QueryTools.queryConversations) with their unread counts; a tap opens the chat, the system
 * notices or the follow tips. It keeps the list current from the IM service's events and
 * broadcasts and hands an arriving message to the open chat ("im_receive_msg").
 */
public class ConversationFragment extends Fragment {

    /** A message time below this is in seconds, one at or above it in milliseconds. */
    public static final long COMPARE_LONG = 1000000000000L;

    private final Map<String, TalkerRow> conversationRow = new HashMap<String, TalkerRow>();
    private final List<TalkerRow> rows = new ArrayList<TalkerRow>();
    private ConversationAdapter adapter;
    private ListView listView;
    private TextView emptyView;
    private TextView statusView;
    /** The system or follow row last opened; IsReadEvent marks it read. */
    private String openedNoticeId;

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("zwtx_action_reconnect".equals(action)) {
                showStatus(null);
            }
            load();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.conversation_fragment, container, false);
        listView = (ListView) view.findViewById(R.id.conversation_list);
        emptyView = (TextView) view.findViewById(R.id.conversation_empty);
        statusView = (TextView) view.findViewById(R.id.conversation_status);
        adapter = new ConversationAdapter(getActivity(), rows);
        adapter.setRemoveListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                togglePin((TalkerRow) v.getTag());
            }
        });
        adapter.setDeleteListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                delete((TalkerRow) v.getTag());
            }
        });
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View item, int position, long id) {
                open((TalkerRow) adapter.getItem(position));
            }
        });
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        IntentFilter filter = new IntentFilter();
        filter.addAction("zwtx_action_refersh_conversation");
        filter.addAction("zwtx_action_load");
        filter.addAction("zwtx_action_reconnect");
        filter.addAction("zwtx_action_refersh_group_name");
        filter.addAction("zwtx_action_update_icon");
        filter.addAction("im_online_msg");
        getActivity().registerReceiver(receiver, filter);
        EventBus.getDefault().register(this);
        if (!MyApp.getInstance().isConnected()) {
            showStatus(getString(R.string.conversation_connecting));
        }
        load();
    }

    @Override
    public void onResume() {
        super.onResume();
        load();
    }

    @Override
    public void onDestroyView() {
        EventBus.getDefault().unregister(this);
        getActivity().unregisterReceiver(receiver);
        super.onDestroyView();
    }

    /** Reads the conversations off the main thread and shows them. */
    public void load() {
        if (MyApp.getInstance().getAccount() == null) {
            return;
        }
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                final List<TalkerRow> list;
                try {
                    list = QueryTools.queryConversations(conversationRow);
                } catch (RuntimeException e) {
                    return;
                }
                FragmentActivity activity = getActivity();
                if (activity == null) {
                    return;
                }
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        show(list);
                    }
                });
            }
        });
    }

    private void show(List<TalkerRow> list) {
        if (adapter == null || getActivity() == null) {
            return;
        }
        adapter.addAll(list);
        adapter.notifyDataSet();
        emptyView.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        int total = 0;
        for (TalkerRow row : list) {
            total += Math.max(0, row.getIsRead());
        }
        if (getActivity() instanceof MainTabActivity) {
            ((MainTabActivity) getActivity()).setUnreadCount(total);
        }
    }

    /** Person, group and meeting rows open their chat; type 3 the system notices, type 4 the follow tips. */
    private void open(TalkerRow row) {
        if (row == null) {
            return;
        }
        if (row.getRowType() == 3 || row.getRowType() == 4) {
            openedNoticeId = row.getPid();
            Class<?> screen = row.getRowType() == 3 ? SystemNotificaActivity.class : FollowTipActivity.class;
            startActivity(new Intent(getActivity(), screen));
            getActivity().overridePendingTransition(R.anim.push_left_in, R.anim.push_left_out);
            return;
        }
        markRead(row.getPid());
        row.setIsRead(0);
        row.setIsAtmessage(0);
        EventBus.getDefault().post(new ActionUserEvent(row, ""));
        show(new ArrayList<TalkerRow>(rows));
    }

    private static ConversationPojo find(String tid) {
        return new Select().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?",
                MyApp.getInstance().getAccount().getUserid(), tid,
                MyApp.getInstance().getAccount().getCid()).executeSingle();
    }

    private static void markRead(String tid) {
        ConversationPojo conversation = find(tid);
        if (conversation != null && (conversation.getIsRead() != 0 || conversation.getIsatmsg() != 0)) {
            conversation.setIsRead(0);
            conversation.setIsatmsg(0);
            conversation.updateCancel(true, tid);
        }
    }

    /** "消息置顶" / "取消置顶": a pinned row keeps its pin time and sorts first. */
    private void togglePin(TalkerRow row) {
        if (row == null) {
            return;
        }
        String key = row.getPid() + "shanghai";
        boolean pinned = !PreferencesUtils.getBoolean(getActivity(), key, false);
        PreferencesUtils.putBoolean(getActivity(), key, pinned);
        ConversationPojo conversation = find(row.getPid());
        if (conversation != null) {
            conversation.setTopTime(pinned ? String.valueOf(System.currentTimeMillis()) : null);
            conversation.updateCancel(false, row.getPid());
        }
        load();
    }

    /** Removes the conversation from the list, here and on the server; the messages stay. */
    private void delete(TalkerRow row) {
        if (row == null) {
            return;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        new Delete().from(ConversationPojo.class).where("pid = ? and tid = ? and cid = ?", me, row.getPid(),
                MyApp.getInstance().getAccount().getCid()).execute();
        PreferencesUtils.putBoolean(getActivity(), row.getPid() + "shanghai", false);
        conversationRow.remove(row.getPid());
        adapter.removeAtRow(row);
        show(new ArrayList<TalkerRow>(rows));
        final byte[] request = SendRequest.RemoveRecentChatMsg(me, row.getPid());
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                PushSDK.getInstance().sendData(MyApp.getContext(), request);
            }
        });
    }

    private void showStatus(String text) {
        if (statusView == null) {
            return;
        }
        statusView.setText(text);
        statusView.setVisibility(TextUtils.isEmpty(text) ? View.GONE : View.VISIBLE);
    }

    /** A message arrived over TCP (stored by the IM service): the list is read again and the open chat gets it. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ReceiveMsgEvent event) {
        MessagePojo message = event.getMessage();
        if (message != null && message.getId() != null && getActivity() != null) {
            String chat = message.getTalker();
            if (chat != null && chat.equals(MyApp.getInstance().getCurrentConversationId())) {
                Intent intent = new Intent("im_receive_msg");
                intent.putExtra("messageid", message.getId().longValue());
                getActivity().sendBroadcast(intent);
            }
        }
        load();
    }

    /** A message was sent from a chat: its row shows it as the last message, read, at the top. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(final RefreshConverEvent event) {
        if (TextUtils.isEmpty(event.getTargetId())) {
            return;
        }
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                ConversationPojo conversation = find(event.getTargetId());
                if (conversation == null) {
                    conversation = new ConversationPojo();
                    conversation.setcType(event.getRowType());
                }
                conversation.setIsRead(0);
                conversation.setIsatmsg(0);
                conversation.setLastMsg(event.getContent());
                conversation.update(true, event.getTargetId());
                load();
            }
        });
    }

    /** The system-notice count changed (LOGIN_PREFERENCE iMsgCount): the system row shows it. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(WorkBoxEvent event) {
        setNoticeCount(3, event.getNum(), false);
    }

    /**
     * Back from the system notices or follow tips: type 1 is one notice opened (one fewer
     * unread), any other type leaves the screen and the opened row is read.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(IsReadEvent event) {
        if (event.type == 1) {
            setNoticeCount(3, -1, true);
        } else if (openedNoticeId != null) {
            markRead(openedNoticeId);
            openedNoticeId = null;
            load();
        }
    }

    private void setNoticeCount(final int cType, final int value, final boolean relative) {
        MyApp.getInstance().getExcutorService().execute(new Runnable() {
            @Override
            public void run() {
                ConversationPojo conversation = new Select().from(ConversationPojo.class)
                        .where("pid = ? and cid = ? and conversation_type = ?",
                                MyApp.getInstance().getAccount().getUserid(),
                                MyApp.getInstance().getAccount().getCid(), cType).executeSingle();
                if (conversation != null) {
                    int count = relative ? conversation.getIsRead() + value : value;
                    conversation.setIsRead(Math.max(0, count));
                    conversation.updateCancel(true, conversation.getTid());
                }
                load();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(FollowTipEvent event) {
        load();
    }

    /** The contacts were synchronised: names of people in the list are known now. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetLastNoticeEvent event) {
        load();
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(ConnectStatusEvent event) {
        if (event.getStatus() == ConnectStatusEvent.ConnectStatus.NO_NETWORK) {
            showStatus(getString(R.string.conversation_no_network));
        } else if (event.getStatus() == ConnectStatusEvent.ConnectStatus.RECEIVING) {
            showStatus(event.getMsg());
        } else {
            showStatus(null);
            load();
        }
    }

    /** Someone came online or the online list arrived: the rows are drawn again. */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(UserNotifyEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(NewUserEvent event) {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }
}
