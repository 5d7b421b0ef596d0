/*
 * Builds a packet's claim screen entirely in code from the launching intent's extras. It shows a
 * header with the sender's name (looked up in the local PersonPojo table), the packet text and the
 * viewer's own share, then a summary line of what has been claimed, then a ListView of the claims.
 * The largest claim is found here and handed to RedBagListAdapter. The adapter is told to mark it
 * only when every packet is claimed and more than one person claimed.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.activeandroid.query.Select;

import java.text.DecimalFormat;
import java.util.ArrayList;

import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.RedBugInfo;
import cn.com.quarelor.ldbook.zwhb.adapter.RedBagListAdapter;

/**
 * Who took how much of a red packet. Extras: "list" (ArrayList of RedBugInfo), "count" (number
 * of packets), "total" (the viewer's share, cents), "senderId", "szPacketText", "iPacketMenoy"
 * (packet amount, cents), "curRedBarTotalMonel" (amount taken so far, cents). When all packets
 * are taken the best luck is marked.
 */
public class RedBagListActivity extends Activity {

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing list is replaced by an empty one, so the counts below read 0 instead of
        // failing.
        ArrayList<RedBugInfo> list = (ArrayList<RedBugInfo>) getIntent().getSerializableExtra("list");
        if (list == null) {
            list = new ArrayList<RedBugInfo>();
        }
        int count = getIntent().getIntExtra("count", 0);
        int mine = getIntent().getIntExtra("total", 0);
        int amount = getIntent().getIntExtra("iPacketMenoy", 0);
        int taken = getIntent().getIntExtra("curRedBarTotalMonel", 0);
        String senderId = getIntent().getStringExtra("senderId");
        String text = getIntent().getStringExtra("szPacketText");
        DecimalFormat df = new DecimalFormat("0.00");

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
        bar.addView(back);
        root.addView(bar);
        LinearLayout head = new LinearLayout(this);
        head.setOrientation(LinearLayout.VERTICAL);
        head.setGravity(Gravity.CENTER_HORIZONTAL);
        head.setBackgroundColor(0xffd84e43);
        // Converts 12 density-independent pixels to pixels; for example, 24 px at density 2.0.
        int pad = (int) (12 * getResources().getDisplayMetrics().density);
        head.setPadding(pad, pad, pad, pad);
        PersonPojo sender = new Select().from(PersonPojo.class).where("pid = ?", senderId).executeSingle();
        // An unknown sender leaves only the suffix.
        head.addView(line((sender != null ? sender.getName() : "") + "的红包", 18));
        head.addView(line(text == null ? "" : text, 14));
        // The share line appears only when the viewer got something; a share of 0 or a missing
        // extra hides it.
        if (mine > 0) {
            head.addView(line(df.format(mine / 100f) + " 元", 28));
        }
        root.addView(head);
        // Amounts are cents divided by 100. With 2 of 5 claimed and 350 taken of 1000, this reads
        // 2/5 and 3.50/10.00.
        root.addView(line("已领取" + list.size() + "/" + count + "个，共" + df.format(taken / 100f)
                + "/" + df.format(amount / 100f) + "元", 14));
        // This is false whenever count is 0 or missing, so no best luck is marked in that case.
        boolean finished = count > 0 && list.size() >= count;
        String best = "";
        // Starting below zero means the first entry is always taken, even a zero claim. The strict
        // comparison keeps the earliest of equal claims: amounts of 50, 120, 120 pick the second
        // entry's user. An empty list leaves best empty.
        int bestMoney = -1;
        for (RedBugInfo info : list) {
            if (info.getiPacketMoney() > bestMoney) {
                bestMoney = info.getiPacketMoney();
                best = info.getSzUserID();
            }
        }
        ListView listView = new ListView(this);
        listView.setAdapter(new RedBagListAdapter(list, this, finished && list.size() > 1, best));
        // Height 0 with weight 1 lets the list fill the space left under the header lines.
        root.addView(listView, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        setContentView(root);
    }

    private TextView line(String text, int size) {
        TextView tv = new TextView(this);
        tv.setText(text);
        tv.setTextSize(size);
        // This padding is in raw pixels, unlike the header's density-scaled padding.
        tv.setPadding(12, 8, 12, 8);
        return tv;
    }
}
