package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.activeandroid.query.Select;

import java.io.File;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import cn.com.quarelor.ldbook.adapter.MyForwardAdapter;
import cn.com.quarelor.ldbook.adapter.MyForwardAdapter2;
import cn.com.quarelor.ldbook.adapter.RecentAdapter;
import cn.com.quarelor.ldbook.event.GetGroupInfoSuccessEvent;
import cn.com.quarelor.ldbook.loader.ChatSender;
import cn.com.quarelor.ldbook.loader.FileUploadManager;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.FileMsgItem;
import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.model.VideoMsgItem;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * Picks people (and, when forwarding, groups) for several jobs, chosen by the "model" extra:
 * "forward" sends the message in "msg" to the picked chat; "atperson" returns the picked group
 * members ("personids", "names"); no model adds people to group "pid"; "delete" removes members;
 * "transfer" hands the group to a member; "createGroup" creates a group; "messagesearch" returns
 * the picked person as "targets". "checked" = several may be picked. A "forward" from a document
 * screen (sendType "OA", no msg) hands the picked chat back to it (broadcast cn.com.quarelor.word.forward).
 * The rows are the first commit's: RecentAdapter for a chat to forward to, MyForwardAdapter where
 * several are checked, MyForwardAdapter2 for one person.
 */
public class ForwardActivity extends Activity {

    private String model;
    private boolean multi;
    private String groupId;
    private Serializable msg;
    private final List<PersonPojo> all = new ArrayList<PersonPojo>();
    private final List<PersonPojo> shown = new ArrayList<PersonPojo>();
    private final Set<String> excluded = new HashSet<String>();
    private BaseAdapter adapter;
    private EditText search;
    private Button confirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent in = getIntent();
        model = in.getStringExtra("model");
        if (model == null) {
            model = "";
        }
        // a transfer picks one new owner, though its caller asks for a checked list
        multi = in.getBooleanExtra("checked", false) && !"transfer".equals(model);
        groupId = in.getStringExtra("pid");
        msg = in.getSerializableExtra("msg");
        if (msg == null && !TextUtils.isEmpty(in.getStringExtra("pdfurl"))) {
            File pdf = new File(in.getStringExtra("pdfurl"));
            FileMsgItem item = new FileMsgItem();
            item.setType(MessagePojo.TYPE_FILE);
            item.setFileName(pdf.getName());
            item.setMsg(pdf.getName());
            item.setLocalFile(pdf.getPath());
            item.setFileSize(pdf.length());
            msg = item;
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        LinearLayout bar = new LinearLayout(this);
        bar.setPadding(pad, pad, pad, pad);
        Button back = new Button(this);
        back.setText("返回");
        back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setText(titleText());
        title.setTextSize(18);
        title.setPadding(pad, 0, pad, 0);
        confirm = new Button(this);
        confirm.setText("确定");
        confirm.setVisibility(multi ? View.VISIBLE : View.GONE);
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onConfirm();
            }
        });
        bar.addView(back);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(confirm);
        root.addView(bar);
        search = new EditText(this);
        search.setHint("搜索");
        search.setSingleLine(true);
        root.addView(search);
        ListView list = new ListView(this);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        if (multi) {
            adapter = new MyForwardAdapter(this, true);
        } else if ("forward".equals(model)) {
            adapter = new RecentAdapter(this);
        } else {
            adapter = new MyForwardAdapter2(this, false);
        }
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                PersonPojo row = shown.get(position);
                if (multi) {
                    row.setChecked(!row.isChecked());
                    adapter.notifyDataSetChanged();
                } else {
                    onPicked(row);
                }
            }
        });
        search.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                filter();
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        load();
    }

    private String titleText() {
        switch (model) {
            case "forward":
                return "选择聊天";
            case "atperson":
                return "选择提醒的人";
            case "delete":
                return "删除成员";
            case "transfer":
                return "转让群主";
            case "createGroup":
                return "创建群组";
            case "messagesearch":
                return "选择联系人";
            default:
                return "添加成员";
        }
    }

    private void load() {
        PersonModel account = MyApp.getInstance().getAccount();
        String me = account.getUserid();
        String[] ids = getIntent().getStringArrayExtra("ids");
        all.clear();
        if ("delete".equals(model) || "transfer".equals(model)) {
            if (ids != null) {
                for (String id : ids) {
                    if (!id.equals(me)) {
                        addPerson(id);
                    }
                }
            }
        } else if ("atperson".equals(model)) {
            EventBus.getDefault().register(this);
            PushSDK.getInstance().sendData(this, SendRequest.UserGetGroupMemberInfo2(me, groupId));
        } else {
            if (ids != null) {
                excluded.addAll(Arrays.asList(ids));
            }
            if ("forward".equals(model)) {
                List<ChannelPojo> groups = new Select().from(ChannelPojo.class).orderBy("cname").execute();
                for (ChannelPojo g : groups) {
                    if (TextUtils.isEmpty(g.getChannelId())) {
                        continue;
                    }
                    PersonPojo row = new PersonPojo();
                    row.setPid(g.getChannelId());
                    row.setName(g.getChannelName());
                    row.setIcon(g.getIcon());
                    row.setChannel(true);
                    all.add(row);
                }
            }
            List<PersonPojo> persons = new Select().from(PersonPojo.class)
                    .where("cid = ? and vid = ?", account.getCid(), account.getVid()).execute();
            Set<String> seen = new HashSet<String>();
            for (PersonPojo p : persons) {
                if (p.getPid() == null || !seen.add(p.getPid()) || excluded.contains(p.getPid())) {
                    continue;
                }
                if (!"forward".equals(model) && p.getPid().equals(me)) {
                    continue;
                }
                all.add(p);
            }
        }
        filter();
    }

    private void addPerson(String id) {
        PersonPojo p = new Select().from(PersonPojo.class).where("pid = ?", id).executeSingle();
        if (p == null) {
            p = new PersonPojo();
            p.setPid(id);
            p.setName(id);
        }
        all.add(p);
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(GetGroupInfoSuccessEvent event) {
        Method.GroupInfo2 info = event.getGroupInfo();
        if (info == null || groupId == null || !groupId.equals(info.szGroupID)) {
            return;
        }
        all.clear();
        String me = MyApp.getInstance().getAccount().getUserid();
        for (String id : info.szGroupUserList) {
            if (!id.equals(me)) {
                addPerson(id);
            }
        }
        filter();
    }

    @Override
    protected void onDestroy() {
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this);
        }
        super.onDestroy();
    }

    private void filter() {
        String key = search.getText().toString().trim();
        shown.clear();
        for (PersonPojo row : all) {
            if (key.isEmpty() || (row.getName() != null && row.getName().contains(key))) {
                shown.add(row);
            }
        }
        if (adapter instanceof MyForwardAdapter) {
            ((MyForwardAdapter) adapter).addAll(shown);
        } else if (adapter instanceof RecentAdapter) {
            ((RecentAdapter) adapter).addAll(shown);
        } else {
            ((MyForwardAdapter2) adapter).addAll(shown);
        }
        adapter.notifyDataSetChanged();
    }

    private List<PersonPojo> checkedRows() {
        List<PersonPojo> rows = new ArrayList<PersonPojo>();
        for (PersonPojo row : all) {
            if (row.isChecked()) {
                rows.add(row);
            }
        }
        return rows;
    }

    private void onPicked(final PersonPojo row) {
        if ("messagesearch".equals(model)) {
            Intent data = new Intent();
            data.putExtra("targets", row.getPid());
            setResult(RESULT_OK, data);
            finish();
        } else if ("transfer".equals(model)) {
            confirmThen("将群组转让给" + row.getName() + "？", new Runnable() {
                @Override
                public void run() {
                    PushSDK.getInstance().sendData(ForwardActivity.this, SendRequest.GroupCreatorChange(groupId,
                            MyApp.getInstance().getAccount().getUserid(), row.getPid()));
                    finish();
                }
            });
        } else if ("forward".equals(model)) {
            confirmThen("发送给" + row.getName() + "？", new Runnable() {
                @Override
                public void run() {
                    forwardTo(row);
                }
            });
        } else {
            row.setChecked(!row.isChecked());
            adapter.notifyDataSetChanged();
        }
    }

    private void onConfirm() {
        List<PersonPojo> rows = checkedRows();
        if (rows.isEmpty()) {
            Toast.makeText(this, "请选择", Toast.LENGTH_SHORT).show();
            return;
        }
        String me = MyApp.getInstance().getAccount().getUserid();
        Method.StrList ids = new Method.StrList();
        ArrayList<String> names = new ArrayList<String>();
        for (PersonPojo row : rows) {
            ids.add(row.getPid());
            names.add(row.getName());
        }
        if ("atperson".equals(model)) {
            Intent data = new Intent();
            data.putStringArrayListExtra("personids", new ArrayList<String>(ids));
            data.putStringArrayListExtra("names", names);
            setResult(RESULT_OK, data);
            finish();
        } else if ("delete".equals(model)) {
            PushSDK.getInstance().sendData(this, SendRequest.DelGroupMember(me, groupId, ids));
            finish();
        } else if ("createGroup".equals(model)) {
            StringBuilder name = new StringBuilder(MyApp.getInstance().getAccount().getName());
            for (int i = 0; i < names.size() && name.length() < 10; i++) {
                name.append("、").append(names.get(i));
            }
            String groupName = name.length() > 10 ? name.substring(0, 10) : name.toString();
            ids.add(me);
            int cid = 0;
            try {
                cid = Integer.parseInt(MyApp.getInstance().getAccount().getCid());
            } catch (NumberFormatException e) {
                cid = 0;
            }
            PushSDK.getInstance().sendData(this, SendRequest.CreateGroup(me, groupName, ids, cid));
            setResult(RESULT_OK);
            finish();
        } else if ("forward".equals(model)) {
            for (PersonPojo row : rows) {
                forwardTo(row);
            }
        } else {
            PushSDK.getInstance().sendData(this, SendRequest.AddGroupMember2(me, groupId, ids));
            finish();
        }
    }

    private void confirmThen(String message, final Runnable action) {
        new AlertDialog.Builder(this).setMessage(message)
                .setNegativeButton("取消", null)
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        action.run();
                    }
                }).show();
    }

    /** Sends the message being forwarded to the chat of row, then closes. */
    private void forwardTo(final PersonPojo row) {
        if (msg == null) {
            if ("OA".equals(getIntent().getStringExtra("sendType"))) {
                sendBroadcast(new Intent("cn.com.quarelor.word.forward")
                        .putStringArrayListExtra("ids", new ArrayList<String>(Arrays.asList(row.getPid())))
                        .putExtra("chatType", row.isChannel() ? 1 : 0));
            }
            finish();
            return;
        }
        final int rowType = row.isChannel() ? 1 : 0;
        MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                final boolean ok = send(row.getPid(), row.getName(), rowType);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Toast.makeText(ForwardActivity.this, ok ? "已发送" : "发送失败", Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        });
    }

    private boolean send(String targetId, String targetName, int rowType) {
        int localType;
        String text;
        if (msg instanceof NoticeMsg) {
            NoticeMsg notice = (NoticeMsg) msg;
            localType = notice.getMsgType();
            text = !TextUtils.isEmpty(notice.getSendBody()) ? notice.getSendBody() : notice.getContent();
        } else if (msg instanceof SimpleMsgItem) {
            SimpleMsgItem item = (SimpleMsgItem) msg;
            localType = item.getType();
            text = null;
            if (item instanceof FileMsgItem && "filemanager".equals(getIntent().getStringExtra("filetype"))) {
                FileMsgItem file = (FileMsgItem) item;
                String path = file.getLocalFile().replace("||", "");
                String answer = FileUploadManager.getInstance().uploadNow(new File(path));
                if (answer == null || !answer.contains("||")) {
                    return false;
                }
                text = answer;
                localType = MessagePojo.TYPE_FILE;
            }
            if (text == null && item.getId() > 0) {
                MessagePojo pojo = new Select().from(MessagePojo.class).where("Id = ?", item.getId()).executeSingle();
                if (pojo != null && !TextUtils.isEmpty(pojo.getSendBody())) {
                    text = pojo.getSendBody();
                }
            }
            if (text == null) {
                text = bodyOf(item);
            }
        } else {
            return false;
        }
        if (TextUtils.isEmpty(text)) {
            return false;
        }
        Method.MessageType type = ChatSender.messageType(localType);
        ChatSender.sendNew(targetId, targetName, rowType, type, text, MessagePojo.preview(localType, text));
        return true;
    }

    private static String bodyOf(SimpleMsgItem item) {
        if (item instanceof ImageMsgItem) {
            ImageMsgItem image = (ImageMsgItem) item;
            return item.getMsg() + "||" + image.getBigImg();
        }
        if (item instanceof VideoMsgItem) {
            return item.getMsg() + "||" + ((VideoMsgItem) item).getVideoUrl();
        }
        if (item instanceof FileMsgItem) {
            FileMsgItem file = (FileMsgItem) item;
            String uri = file.getFileUri();
            if (uri == null) {
                String answer = FileUploadManager.getInstance().uploadNow(new File(file.getLocalFile()));
                return answer != null && answer.contains("||") ? answer : null;
            }
            String base = MyApp.getInstance().getFileBaseUrl(0) + "postdata/";
            String path = uri.startsWith(base) ? uri.substring(base.length()) : uri;
            return path + "||" + file.getFileName() + "||" + file.getFileSize();
        }
        if (item.getType() == MessagePojo.TYPE_MAP) {
            return item.getMsg() + "||map";
        }
        return item.getMsg();
    }
}
