/*
 * Lists every stored MeetingPojo, newest start first, as two-line rows of name and start time. The
 * rows are built in the same order as meetings, so onRowClick maps a tapped position straight back
 * to its meeting.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.model.MeetingPojo;

/**
 * The meetings of the account. With "model" = "messagesearch" a tap returns RESULT_OK with
 * "targets" = the meeting id; otherwise it opens the meeting's details.
 */
public class NetMeetingListActivity extends SimpleListActivity {

    private List<MeetingPojo> meetings = new ArrayList<MeetingPojo>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("网络会议");
        meetings = new Select().from(MeetingPojo.class).orderBy("start_time DESC").execute();
        List<String> rows = new ArrayList<String>();
        for (MeetingPojo m : meetings) {
            rows.add(m.getMeetingName() + "\n"
                    + android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", m.getStartTime() * 1000L));
        }
        showLines(rows);
    }

    @Override
    protected void onRowClick(int position) {
        MeetingPojo m = meetings.get(position);
        if ("messagesearch".equals(getIntent().getStringExtra("model"))) {
            Intent data = new Intent();
            data.putExtra("targets", m.getMeetId());
            setResult(RESULT_OK, data);
            finish();
        } else {
            Intent intent = new Intent(this, MeetingDetailActivity.class);
            // The details screen gets the local record id from getId, not the server meeting id
            // that search mode returns.
            intent.putExtra("mId", m.getId());
            startActivity(intent);
        }
    }
}
