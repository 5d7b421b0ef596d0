/*
 * Requests one page of a group's announcements through PushSDK and receives the answer later as a
 * NotifyMsgEvent on EventBus. onUserEvent keeps page and totalPages from each answer, resets the
 * adapter on the first page and appends the converted rows. onRowClick asks for the next page when
 * the last row is tapped. The activity stays registered with EventBus from onCreate until
 * onDestroy.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;

import com.activeandroid.query.Select;

import java.util.ArrayList;
import java.util.List;

import cn.com.quarelor.ldbook.adapter.NotifyAdapter;
import cn.com.quarelor.ldbook.event.NotifyMsgEvent;
import cn.com.quarelor.ldbook.model.NotifyItem;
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
 * GetNoticeMessageByGroupID (the server numbers its pages from 1; 0 asks for the first) and shown
 * with NotifyAdapter; a tap on the last row loads the next page.
 */
public class NotifyActivity extends SimpleListActivity {

    private TalkerRow group;
    private int page;
    private int totalPages = 1;
    private NotifyAdapter notifyAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        group = (TalkerRow) getIntent().getSerializableExtra("user");
        titleView.setText((group != null ? group.getName() : "") + " 群公告");
        emptyView.setText("正在加载…");
        notifyAdapter = new NotifyAdapter(this);
        listView.setAdapter(notifyAdapter);
        // Registration comes before the first request so that its answer can reach onUserEvent.
        EventBus.getDefault().register(this);
        request(0);
    }

    private void request(int p) {
        // Without a group no request is sent, and the list keeps its loading text.
        if (group == null) {
            return;
        }
        PushSDK.getInstance().sendData(this, SendRequest.GetNoticeMessageByGroupID(
                MyApp.getInstance().getAccount().getUserid(), group.getPid(), p));
    }

    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(NotifyMsgEvent event) {
        // Events for other groups arrive on the same shared bus and are ignored.
        if (group == null || !group.getPid().equals(event.getGroupId())) {
            return;
        }
        page = event.getmNum();
        // A page holds 15 items, rounded up: 31 items give (31+14)/15 = 3 pages, and 0 items still
        // count as one page.
        totalPages = Math.max(1, (event.getTotalNum() + 14) / 15);
        // The first page replaces the list; later pages are appended to it.
        if (page <= 1) {
            notifyAdapter.clear();
        }
        List<NotifyItem> items = new ArrayList<NotifyItem>();
        Method.NoticeMsgInfoList list = event.getInfoList();
        if (list != null) {
            for (Method.NoticeMsgInfo info : list) {
                NotifyItem item = new NotifyItem();
                item.setTitle(info.szTitle);
                item.setContent(info.szText);
                item.setSzImgUrl(info.szImgUrl);
                item.setSzMsgTime(info.szMsgTime);
                item.setiSrcUserID(info.szSrcUserID);
                item.setNoticeId(info.szNoticeID);
                // The sender's name comes from the local people table by pid, falling back to the
                // raw sender id.
                PersonPojo person = new Select().from(PersonPojo.class).where("pid = ?", info.szSrcUserID).executeSingle();
                item.setName(person != null ? person.getName() : info.szSrcUserID);
                items.add(item);
            }
        }
        notifyAdapter.addAllMsg(items);
        notifyAdapter.notifyDataSetChanged();
        emptyView.setText("暂无公告");
        emptyView.setVisibility(notifyAdapter.getCount() == 0 ? android.view.View.VISIBLE : android.view.View.GONE);
    }

    @Override
    protected void onRowClick(int position) {
        // Only a tap on the last row loads more, and only while pages are left; on page 2 of 3 it
        // requests page 3.
        if (position == notifyAdapter.getCount() - 1 && page < totalPages) {
            request(page + 1);
        }
    }

    @Override
    protected void onDestroy() {
        EventBus.getDefault().unregister(this);
        super.onDestroy();
    }
}
