package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.text.TextUtils;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.model.MeetingPojo;
import cn.com.quarelor.ldbook.model.PersonPojo;

/**
 * The details of a meeting ("mId" = the MeetingPojo row id): title, start, creator, state,
 * conclusion and members.
 */
public class MeetingDetailActivity extends SimpleListActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        titleView.setText("会议详情");
        long id = getIntent().getLongExtra("mId", -1);
        MeetingPojo meeting = new Select().from(MeetingPojo.class).where("Id = ?", id).executeSingle();
        List<String> rows = new ArrayList<String>();
        if (meeting != null) {
            rows.add("会议主题\n" + meeting.getMeetingName());
            rows.add("开始时间\n" + android.text.format.DateFormat.format("yyyy-MM-dd HH:mm", meeting.getStartTime() * 1000L));
            rows.add("发起人\n" + nameOf(meeting.getCreaterId()));
            rows.add("状态\n" + (meeting.getStatus() == 0 ? "已结束" : "进行中"));
            if (!TextUtils.isEmpty(meeting.getComment())) {
                rows.add("会议结论\n" + meeting.getComment());
            }
            StringBuilder members = new StringBuilder();
            if (!TextUtils.isEmpty(meeting.getEmployeeIDs())) {
                for (String pid : meeting.getEmployeeIDs().split(",")) {
                    if (!pid.trim().isEmpty()) {
                        if (members.length() > 0) {
                            members.append("、");
                        }
                        members.append(nameOf(pid.trim()));
                    }
                }
            }
            rows.add("参会人员\n" + members);
        }
        showLines(rows);
    }

    private static String nameOf(String pid) {
        PersonPojo p = new Select().from(PersonPojo.class).where("pid = ?", pid).executeSingle();
        return p != null ? p.getName() : pid;
    }
}
