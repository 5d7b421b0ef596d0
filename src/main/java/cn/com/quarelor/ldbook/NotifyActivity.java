package cn.com.quarelor.ldbook;

import android.os.Bundle;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

/**
 * The announcements of a group ("user" = the group's TalkerRow), fetched page by page with
 * GetNoticeMessageByGroupID; a tap on the last row loads the next page.
 */
public class NotifyActivity extends SimpleListActivity {

    private TalkerRow group;
    private int page;
    private int totalPages = 1;
    private final List<String> texts = new ArrayList<String>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = (TalkerRow) getIntent().getSerializableExtra("user");
        titleView.setText((group != null ? group.getName() : "") + " 群公告");
        emptyView.setText("正在加载…");
        EventBus.getDefault().register(this);
        request(0);
    }

    private void request(int p) {
        if (group == null) {
            return;
        }
        PushSDK.getInstance().sendData(this, SendRequest.GetNoticeMessageByGroupID(
                MyApp.getInstance().getAccount().getUserid(), group.getPid(), p));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(NotifyMsgEvent event) {
        if (group == null || !group.getPid().equals(event.getGroupId())) {
            return;
        }
        page = event.getmNum();
        totalPages = Math.max(1, (event.getTotalNum() + 14) / 15);
        if (page == 0) {
            texts.clear();
        }
        Method.NoticeMsgInfoList list = event.getInfoList();
        if (list != null) {
            for (Method.NoticeMsgInfo info : list) {
                PersonPojo person = new Select().from(PersonPojo.class).where("pid = ?", info.szSrcUserID).executeSingle();
                texts.add(info.szTitle + "\n" + info.szText + "\n"
                        + (person != null ? person.getName() : info.szSrcUserID) + "  " + info.szMsgTime);
            }
        }
        showLines(texts);
        emptyView.setText("暂无公告");
    }

    @Override
    protected void onRowClick(int position) {
        if (position == lines.size() - 1 && page + 1 < totalPages) {
            request(page + 1);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
