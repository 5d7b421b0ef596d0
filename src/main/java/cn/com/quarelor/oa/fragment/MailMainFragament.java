/*
 * Shows one mail box as a searchable list on top of SimpleListFragment. onCreate reads the box
 * number and the unread count. request() posts userId, box and page 0 to the mail list URL, and
 * parse() turns the JSON reply into Mail rows. The base class then filters those rows and draws
 * them through the row* methods. Requests are tagged with this fragment so onDestroy can cancel
 * them, and every return to the screen after the first reloads the list.
 */
package cn.com.quarelor.oa.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.activity.MailEditActivity;
import cn.com.quarelor.oa.activity.MyOAApp;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.mail.MailItem;
import cn.com.quarelor.oa.models.PersonModel;
import cn.com.quarelor.oa.tools.FragmentUtil;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.loopj.android.http.MyJsonHttpResponseHandler;
import com.zhy.http.okhttp.OkHttpUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Inner mail: the received box (argument "box" 0, the default) or the sent box (1), loaded from
 * MailConstants.MAIL_LIST_URL. The title shows the unread count of argument "mail_count" when
 * above 0. A mail opens MailDetailFragment; the right actions write a mail (MailEditActivity) and,
 * from the received box, open the sent box. Unread mails are marked "未读".
 */
public class MailMainFragament extends SimpleListFragment<MailMainFragament.Mail> {

    /**
     * Pairs the server's MailItem with the read flag that parse() derives; the flag only drives
     * the "[未读] " prefix of the row title.
     */
    static class Mail {
        MailItem item;
        boolean unread;
    }

    /**
     * 0 is the received box; any other value is treated as the sent box by rowText and rowIcon.
     */
    private int box;
    /**
     * False until the first onResume, so that resume can be told apart from later ones.
     */
    private boolean shown;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        box = args.getInt("box", 0);
        int count = args.getInt("mail_count", 0);
        // The count is appended to the title that super.onCreate read from argument "title", e.g.
        // "收件箱" with mail_count 3 becomes "收件箱(3)"; 0 or a missing count leaves it unchanged.
        if (count > 0) {
            title = title + "(" + count + ")";
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = super.onCreateView(inflater, container, savedInstanceState);
        addRightAction(textAction("写信", new Runnable() {
            @Override
            public void run() {
                startActivity(new Intent(getActivity(), MailEditActivity.class));
            }
        }));
        // Only the received box offers the sent-box shortcut, so the sent box opened from here
        // shows just "写信".
        if (box == 0) {
            addRightAction(textAction("已发送", new Runnable() {
                @Override
                public void run() {
                    Bundle args = new Bundle();
                    args.putString("title", "已发送");
                    args.putInt("box", 1);
                    // The sent box is a new instance in its own activity; no mail_count is passed,
                    // so its title carries no count.
                    FragmentUtil.navigateToInNewActivity(getActivity(), MailMainFragament.class, args);
                }
            }));
        }
        return root;
    }

    /**
     * Wraps a Runnable as a text-only action bar entry: drawable 0, the given text as title and no
     * title message.
     */
    private static ActionBar.Action textAction(final String text, final Runnable action) {
        return new ActionBar.Action() {
            @Override
            public void performAction(View view) {
                action.run();
            }

            @Override
            public int getDrawable() {
                return 0;
            }

            @Override
            public String getTitle() {
                return text;
            }

            @Override
            public String getTitleMsg() {
                return null;
            }
        };
    }

    @Override
    public void onResume() {
        super.onResume();
        // onCreateView already calls request() for the first display, so the first resume is
        // skipped. Later resumes, e.g. back from MailDetailFragment or MailEditActivity, reload so
        // new mails and read flags show.
        if (shown) {
            request();
        }
        shown = true;
    }

    @Override
    protected boolean searchable() {
        // The search then matches the row title, including any unread prefix, and the sender or
        // recipient line.
        return true;
    }

    @Override
    protected void request() {
        PersonModel account = MyOAApp.getInstance().getAccount();
        Map<String, String> params = new HashMap<String, String>();
        params.put("userId", account == null || account.getUserId() == null ? "" : account.getUserId());
        params.put("box", String.valueOf(box));
        // Only page 0 is requested; nothing here asks for further pages.
        params.put("pageNum", "0");
        OkHttpUtils.post().url(MailConstants.MAIL_LIST_URL()).params(params).tag(this).build()
                .execute(new MyJsonHttpResponseHandler() {
                    // The reply may be a bare array or an object holding the array under "data";
                    // both go through parse(), and a missing "data" yields an empty list.
                    @Override
                    public void onSuccess(JSONArray array) {
                        showItems(parse(array));
                    }

                    @Override
                    public void onSuccess(JSONObject object) {
                        showItems(parse(object.optJSONArray("data")));
                    }

                    @Override
                    public void onFailure(Throwable throwable) {
                        showFailure();
                    }
                });
    }

    /**
     * Entries that are not JSON objects are skipped, and optString gives "" for missing keys.
     */
    private static List<Mail> parse(JSONArray array) {
        List<Mail> list = new ArrayList<Mail>();
        if (array == null) {
            return list;
        }
        for (int i = 0; i < array.length(); i++) {
            JSONObject obj = array.optJSONObject(i);
            if (obj == null) {
                continue;
            }
            Mail mail = new Mail();
            mail.item = new MailItem();
            mail.item.messageId = obj.optString("messageId");
            mail.item.title = obj.optString("title");
            mail.item.date = obj.optString("date");
            mail.item.otherName = obj.optString("otherName");
            // Only an explicit isRead of 0 marks a mail unread; a missing key defaults to 1, so
            // {"isRead":0} is unread while {} and {"isRead":1} are read.
            mail.unread = obj.optInt("isRead", 1) == 0;
            list.add(mail);
        }
        return list;
    }

    @Override
    protected String rowTitle(Mail mail) {
        return (mail.unread ? "[未读] " : "") + mail.item.title;
    }

    @Override
    protected String rowText(Mail mail) {
        // Both boxes read otherName: the sender for received mail, the recipient for sent mail.
        return (box == 0 ? "发件人：" : "收件人：") + mail.item.otherName;
    }

    @Override
    protected String rowNote(Mail mail) {
        return mail.item.date;
    }

    @Override
    protected int rowIcon(Mail mail) {
        return box == 0 ? R.drawable.oa_mail_icon_rec : R.drawable.oa_mail_icon_sent;
    }

    @Override
    protected void onRowClick(Mail mail) {
        // Clears the flag on the shared Mail object so the prefix is gone when the row is next
        // drawn; the reload on resume then brings the server's state.
        mail.unread = false;
        Bundle args = new Bundle();
        args.putInt("drawable", rowIcon(mail));
        // The key is used as spelled here and is true only when opened from the received box.
        args.putBoolean("refersh", box == 0);
        args.putSerializable("model", mail.item);
        FragmentUtil.navigateTo(getFragmentManager(), new MailDetailFragment(), args);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Cancels list requests still in flight that carry this fragment as their tag.
        OkHttpUtils.getInstance().cancelTag(this);
    }
}
