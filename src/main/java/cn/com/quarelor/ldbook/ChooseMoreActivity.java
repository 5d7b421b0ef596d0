package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import cn.com.quarelor.ldbook.adapter.ChooseMoreAdapter;
import cn.com.quarelor.ldbook.model.ItemRow;
import cn.com.quarelor.ldbook.model.MergeMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.tools.QueryTools;
import cn.com.quarelor.ntrsj.R;

/**
 * Multi-select of a chat's messages (a tap checks a row) for deletion or a merged forward. Extras:
 * "moretitle", "ischannel", "chattype", "pid" (the chat target), "checkid" (message to pre-check),
 * "querycount" (messages loaded in the chat). Delete returns "deleteitems" (ArrayList of
 * SimpleMsgItem) and "toptime" (server time of the oldest message still loaded); the merged
 * forward hands a MergeMsgItem "title||count||id1;id2;..." to ForwardActivity.
 */
public class ChooseMoreActivity extends Activity {

    private ChooseMoreAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final String pid = getIntent().getStringExtra("pid");
        boolean isChannel = getIntent().getBooleanExtra("ischannel", false);
        long checkId = getIntent().getLongExtra("checkid", -1);
        int count = getIntent().getIntExtra("querycount", 20);
        String me = MyApp.getInstance().getAccount().getUserid();
        List<MessagePojo> rows = isChannel ? QueryTools.queryChannelMsg3(pid, 0, -1, Math.max(count, 20))
                : QueryTools.queryChatMsg2(me, pid, 0, -1, Math.max(count, 20));
        if (rows == null) {
            rows = new ArrayList<MessagePojo>();
        }

        LinearLayout root = new LinearLayout(this);
        root.setOrientation(LinearLayout.VERTICAL);
        LinearLayout bar = new LinearLayout(this);
        Button cancel = new Button(this);
        cancel.setText("取消");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setResult(RESULT_CANCELED);
                finish();
            }
        });
        TextView title = new TextView(this);
        title.setTextSize(18);
        title.setText(getIntent().getStringExtra("moretitle"));
        Button delete = new Button(this);
        delete.setText("删除");
        delete.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithChecked();
            }
        });
        Button merge = new Button(this);
        merge.setText("合并转发");
        merge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                forwardMerged();
            }
        });
        bar.addView(cancel);
        bar.addView(title, new LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1));
        bar.addView(merge);
        bar.addView(delete);
        root.addView(bar);
        ListView list = new ListView(this);
        list.setDivider(null);
        root.addView(list, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);

        adapter = new ChooseMoreAdapter(this, rows, pid, checkId, isChannel, 0);
        adapter.setListView(list);
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (!(adapter.getItem(position) instanceof SimpleMsgItem)) {
                    return;
                }
                Boolean checked = ChooseMoreAdapter.isCheckMap.get(position);
                boolean now = checked == null || !checked;
                adapter.configCheckMap(position, now);
                View box = view == null ? null : view.findViewById(R.id.check);
                if (box instanceof CheckBox) {
                    ((CheckBox) box).setChecked(now);
                }
            }
        });
        for (int i = 0; i < adapter.getCount(); i++) {
            ItemRow row = adapter.getItem(i);
            if (row != null && row.getId() == checkId) {
                adapter.configCheckMap(i, true);
                list.setSelection(i);
            }
        }
    }

    private ArrayList<SimpleMsgItem> checkedItems() {
        ArrayList<SimpleMsgItem> items = new ArrayList<SimpleMsgItem>();
        Map<Integer, Boolean> checks = ChooseMoreAdapter.isCheckMap;
        for (int i = 0; i < adapter.getCount(); i++) {
            ItemRow row = adapter.getItem(i);
            Boolean checked = checks != null ? checks.get(i) : null;
            if (row instanceof SimpleMsgItem && checked != null && checked) {
                items.add((SimpleMsgItem) row);
            }
        }
        return items;
    }

    private void forwardMerged() {
        StringBuilder ids = new StringBuilder();
        int count = 0;
        for (SimpleMsgItem item : checkedItems()) {
            if (!TextUtils.isEmpty(item.getServerId())) {
                ids.append(count == 0 ? "" : ";").append(item.getServerId());
                count++;
            }
        }
        if (count == 0) {
            Toast.makeText(this, "请选择消息", Toast.LENGTH_SHORT).show();
            return;
        }
        MergeMsgItem merged = new MergeMsgItem();
        merged.setType(MessagePojo.TYPE_MERGER);
        merged.setIsSend(true);
        merged.setMsg(getIntent().getStringExtra("moretitle") + "的聊天记录||" + count + "||" + ids);
        Intent intent = new Intent(this, ForwardActivity.class);
        intent.putExtra("model", "forward");
        intent.putExtra("checked", false);
        intent.putExtra("msg", merged);
        startActivity(intent);
        setResult(RESULT_CANCELED);
        finish();
    }

    private void finishWithChecked() {
        ArrayList<SimpleMsgItem> items = checkedItems();
        long topTime = -1;
        List<Long> removed = new ArrayList<Long>();
        for (SimpleMsgItem item : items) {
            removed.add(item.getId());
        }
        for (MessagePojo pojo : adapter.getSource()) {
            if (pojo.getId() != null && !removed.contains(pojo.getId())) {
                topTime = pojo.getCreateTime();
                break;
            }
        }
        Intent data = new Intent();
        data.putExtra("deleteitems", items);
        data.putExtra("toptime", topTime);
        setResult(RESULT_OK, data);
        finish();
    }

    @Override
    protected void onDestroy() {
        adapter.onDestory();
        super.onDestroy();
    }
}
