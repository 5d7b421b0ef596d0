/*
 * Shows saved messages in a swipeable list where each row reveals delete and forward buttons.
 * generateView inflates collect_row for each new row view and attaches the current delete and
 * forward listeners. fillValues then fills the row for a position: it picks which parts to show
 * from the item's getTypeMsg value, keeps only the part of the message text after "||", and tags
 * both buttons with the item so the listeners can read it back through getTag. Images and videos
 * load through getDownloadUrl, and getLastRow reports the ultime of the last item.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.SimpleMsgItem;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.widget.TextViewEx;
import cn.com.quarelor.ntrsj.R;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONObject;

public class CollectionAdapter extends BaseSwipeAdapter {
    /**
     * Replaced by the constructor's list, so the adapter and the caller share one list; addItem,
     * remove and addAll change it without calling notifyDataSetChanged.
     */
    List<SimpleMsgItem> dataList = new ArrayList<SimpleMsgItem>();
    public Context mContext;

    public CollectionAdapter(Context mContext, List<SimpleMsgItem> dataList) {
        this.mContext = mContext;
        this.dataList = dataList;
    }

    public void addItem(SimpleMsgItem t) {
        dataList.add(t);
    }

    public void remove(SimpleMsgItem t) {
        dataList.remove(t);
    }

    public void addAll(List<SimpleMsgItem> items) {
        dataList.addAll(items);
    }

    /**
     * Captured by generateView when a row is built, so it must be set before rows are generated;
     * setting it later leaves already built rows with the old listener.
     */
    private View.OnClickListener deleteListener;

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private View.OnClickListener forwordListener;

    public void setForWordListener(View.OnClickListener forwordListener) {
        this.forwordListener = forwordListener;
    }

    private static class ViewHolder {
        SimpleDraweeView iv_status;
        SimpleDraweeView file_icon;
        TextViewEx file_name;
        TextView nameView;
        TextView timeText;

        TextView deleteBtn;
        TextView forword;

        LinearLayout file_layout;
        RelativeLayout image_relative;
        View play;//视频播放图标
        SwipeLayout swipeLayout;
    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        // The SwipeLayout id inside collect_row; generateView uses it to find the layout.
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.collect_row, null);
        SwipeLayout swipeLayout = (SwipeLayout) convertView.findViewById(getSwipeLayoutResourceId(position));
        // LayDown mode reveals the buttons lying under the row as the surface slides away.
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);
        ViewHolder holder = new ViewHolder();
        holder.nameView = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);
        holder.iv_status = (SimpleDraweeView) convertView.findViewById(cn.com.quarelor.word.R.id.icon);
        holder.timeText = (TextView) convertView.findViewById(R.id.timeText);

        holder.deleteBtn = (TextView) convertView.findViewById(R.id.delete_btn);
        holder.image_relative = (RelativeLayout) convertView.findViewById(R.id.image_relative);
        holder.forword = (TextView) convertView.findViewById(R.id.forword);
        holder.play = convertView.findViewById(R.id.play);
        holder.file_layout = (LinearLayout) convertView.findViewById(R.id.file_layout);
        holder.file_icon = (SimpleDraweeView) convertView.findViewById(R.id.file_icon);
        holder.file_name = (TextViewEx) convertView.findViewById(cn.com.quarelor.word.R.id.file_name);
        holder.deleteBtn.setOnClickListener(deleteListener);
        holder.forword.setOnClickListener(forwordListener);
        holder.swipeLayout = swipeLayout;
        convertView.setTag(holder);
        return convertView;
    }

    /**
     * Maps the numeric message type to Method.MessageType: text and notice text become Text, file
     * and group file become File, and TYPE_MAP and every unlisted type fall through to Image.
     */
    public Method.MessageType getMessageType(SimpleMsgItem msgItem) {
        Method.MessageType messageType;
        // 判断消息类型 0文本类型，2:声音，3为文件，4为图片,5 微视频
        if (msgItem.getType() == MessagePojo.TYPE_TEXT || msgItem.getType() == MessagePojo.TYPE_NOTICE_TEXT)
            messageType = Method.MessageType.MessageType_Text;
        else if (msgItem.getType() == MessagePojo.TYPE_SOUND)
            messageType = Method.MessageType.MessageType_Sound;
        else if (msgItem.getType() == MessagePojo.TYPE_FILE || msgItem.getType() == MessagePojo.TYPE_GROUP_FILE)
            messageType = Method.MessageType.MessageType_File;
        else if (msgItem.getType() == MessagePojo.TYPE_MAP)
            messageType = Method.MessageType.MessageType_Image;
        else if (msgItem.getType() == MessagePojo.TYPE_FACE)// 表情类型
            messageType = Method.MessageType.MessageType_Face;
        else if (msgItem.getType() == MessagePojo.TYPE_VIDEO) {
            messageType = Method.MessageType.MessageType_MicroVideo;
        } else if (msgItem.getType() == MessagePojo.TYPE_MERGER)
            messageType = Method.MessageType.MessageType_Merger;
        else if (msgItem.getType() == MessagePojo.TYPE_ARTICLE) {
            messageType = Method.MessageType.MessageType_Article;
        } else
            messageType = Method.MessageType.MessageType_Image;

        return messageType;
    }

    public static String getDownloadUrl(String imagePath) {
        // The server base URL from getFileBaseUrl(0) is joined in front of "postdata/%s", so a
        // base of B and a path of a.jpg give Bpostdata/a.jpg.
        return String.format(MyApp.getInstance().getFileBaseUrl(0) + "postdata/%s", imagePath);
    }

    @Override
    public void fillValues(int position, View convertView) {
        SimpleMsgItem item = dataList.get(position);

        if (item != null) {
            ViewHolder holder = (ViewHolder) convertView.getTag();

            String messageContent = item.getMsg();
            // The limit of -1 keeps trailing empty strings, so "x||" yields ["x", ""] and index 1
            // exists; text without "||" is used whole.
            if (!TextUtils.isEmpty(item.getMsg()) && item.getMsg().contains("||")) {
                messageContent = item.getMsg().split("\\|\\|", -1)[1];
            }

            if (item.getTypeMsg() == Method.MessageType.MessageType_Text) {// 文本消息
                holder.image_relative.setVisibility(View.GONE);
                holder.file_layout.setVisibility(View.VISIBLE);
                holder.iv_status.setVisibility(View.GONE);
                holder.file_icon.setVisibility(View.GONE);
                holder.file_name.setGifText(messageContent);
            } else if (item.getTypeMsg() == Method.MessageType.MessageType_Sound) {// 语音
                holder.file_icon.setVisibility(View.VISIBLE);
                holder.image_relative.setVisibility(View.GONE);
                holder.iv_status.setVisibility(View.GONE);
                holder.file_layout.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse("res:///2131166368");
                holder.file_icon.setImageURI(uri);
                holder.file_name.setText(messageContent);

            } else if (item.getTypeMsg() == Method.MessageType.MessageType_File) {
                holder.file_icon.setVisibility(View.VISIBLE);
                holder.image_relative.setVisibility(View.GONE);
                holder.iv_status.setVisibility(View.GONE);
                holder.file_layout.setVisibility(View.VISIBLE);
                int id = FileUtil.getFileDrawable(messageContent);
                Uri uri = Uri.parse("res:///" + id);
                holder.file_icon.setImageURI(uri);
                holder.file_name.setText(messageContent);

            } else if (item.getTypeMsg() == Method.MessageType.MessageType_Image) {
                holder.image_relative.setVisibility(View.VISIBLE);
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.file_layout.setVisibility(View.GONE);
                // The play overlay is hidden for still images and shown for videos, since recycled
                // rows may carry either state.
                holder.play.setVisibility(View.GONE);
                Uri uri = Uri.parse(getDownloadUrl(messageContent));// 下载地址前缀
                holder.iv_status.setImageURI(uri);
            } else if (item.getTypeMsg() == Method.MessageType.MessageType_MicroVideo) {
                // Videos use the segment before "||" instead of the one after it; for "a||b" the
                // image loads from a.
                messageContent = item.getMsg().split("\\|\\|")[0];
                holder.image_relative.setVisibility(View.VISIBLE);
                holder.iv_status.setVisibility(View.VISIBLE);
                holder.file_layout.setVisibility(View.GONE);
                holder.play.setVisibility(View.VISIBLE);
                Uri uri = Uri.parse(getDownloadUrl(messageContent));// 下载地址前缀
                holder.iv_status.setImageURI(uri);
            } else if (item.getTypeMsg() == Method.MessageType.MessageType_Article) {// 文章
                holder.file_icon.setVisibility(View.VISIBLE);
                holder.image_relative.setVisibility(View.GONE);
                holder.iv_status.setVisibility(View.GONE);
                holder.file_layout.setVisibility(View.VISIBLE);
                // Title and icon are reset first so a recycled row shows nothing stale when the
                // JSON lacks a field or fails to parse.
                holder.file_name.setText("");
                holder.file_icon.setImageURI((Uri) null);
                // Parse failures are swallowed, leaving the row with the cleared title and icon.
                try {
                    JSONObject jsonObject = new JSONObject(messageContent);
                    // isNull is true both for a missing key and for a JSON null, so either case
                    // keeps the blank title.
                    if (!jsonObject.isNull("title")) {
                        String title = jsonObject.getString("title");
                        holder.file_name.setText(title);
                    }
                    if (!jsonObject.isNull("imageUrl")) {
                        String imgpath = jsonObject.getString("imageUrl");
                        Uri uri_1;
                        // An empty imageUrl falls back to a bundled drawable given by its numeric
                        // resource id.
                        if (TextUtils.isEmpty(imgpath)) {
                            uri_1 = Uri.parse("res:///2131166428");
                        } else {
                            uri_1 = Uri.parse(imgpath);
                        }
                        holder.file_icon.setImageURI(uri_1);
                    }
                } catch (Exception e) {

                }
            } else {
                // Any other message type shows a blank file row.
                holder.image_relative.setVisibility(View.GONE);
                holder.iv_status.setVisibility(View.GONE);
                holder.file_layout.setVisibility(View.VISIBLE);
                holder.play.setVisibility(View.GONE);
                holder.file_icon.setVisibility(View.GONE);
                holder.file_name.setText("");
            }

            holder.nameView.setText(item.getrName());
            // The stored ultime is converted with Utils.getTrueTime before being formatted for
            // display.
            holder.timeText.setText(DateUtil.getTimestampString(new Date(Utils.getTrueTime(item.getUltime()))));
            // The listeners receive the clicked button, so the item is stored in its tag for them
            // to read.
            holder.forword.setTag(item);
            holder.deleteBtn.setTag(item);
            // Closing without animation makes a recycled row that was swiped open show closed
            // again.
            holder.swipeLayout.close(true);
        }

    }

    @Override
    public int getCount() {
        return dataList.size();
    }

    @Override
    public Object getItem(int position) {
        // Out-of-range positions return null instead of throwing.
        SimpleMsgItem t = null;
        if (position >= 0 && position < getCount()) {
            t = dataList.get(position);
        }
        return t;
    }

    public long getLastRow() {
        // Returns 0 for an empty list, otherwise the last item's ultime.
        return isEmpty() ? 0 : dataList.get(getCount() - 1).getUltime();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }
}
