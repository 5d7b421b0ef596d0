package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.DraftCache;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.DraftPojo;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.util.DateUtil;
import cn.com.quarelor.ldbook.util.PreferencesUtils;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.daimajia.swipe.SwipeLayout;
import com.daimajia.swipe.adapters.BaseSwipeAdapter;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 最近联系人列表适配器
 *
 */

public class ConversationAdapter extends BaseSwipeAdapter {
    List<TalkerRow> dataList = new ArrayList<>();
    public Context mContext;
    private View.OnClickListener removeListener;
    private View.OnClickListener deleteListener;
    private int textColor;
    private ConversationComparator comparator;

    private boolean refresh = false;
    SharedPreferences spCount;

    public ConversationAdapter(Context context, List<TalkerRow> dataListII) {
        super();
        this.dataList = dataListII;
        mContext = context;
        sort();
        comparator = new ConversationComparator();

        // 加载缓存数据
        DraftCache.getInstance().getDraftCache();

        spCount = context.getSharedPreferences("sharedziti", Context.MODE_PRIVATE);

    }

    public void sort() {
        try {
            if (dataList.size() > 0) {
                comparator.sort(dataList);
            }
        } catch (Exception e) {
        }
    }

    public TalkerRow findRow(String pid) {
        for (TalkerRow row : dataList) {
            if (pid.equals(row.getPid())) {
                return row;
            }
        }
        return null;
    }

    public void addItem(TalkerRow t) {
        dataList.add(t);
    }

    public void remove(TalkerRow t) {
        dataList.remove(t);
    }

    public void addAll(List<TalkerRow> DataListII) {
        dataList.clear();
        dataList.addAll(DataListII);

    }

    public void notifyDataSet() {
        refresh = true;
        notifyDataSetChanged();
    }

    public void setRefresh() {
        refresh = false;
    }

    public void setRemoveListener(View.OnClickListener removeListener) {
        this.removeListener = removeListener;
    }

    public void setDeleteListener(View.OnClickListener deleteListener) {
        this.deleteListener = deleteListener;
    }

    private BitmapDrawable nullDrawable = new BitmapDrawable();

    private static class ViewHolder {
        SimpleDraweeView iv_status;
        TextView numView;
        TextView atmsgView;
        TextView nameView;
        TextView msgView;
        TextView timeText;
        TextView removeBtn;
        TextView deleteBtn;

        LinearLayout iv_group;
        View overlay;
        SwipeLayout swipeLayout;
        TextView disturbView;// 免扰标识
    }

    public void setTextColor(int textColor) {
        this.textColor = textColor;
        this.notifyDataSetChanged();
    }

    private void showContactAvatar(TalkerRow person, final SimpleDraweeView imageView, View overlay) {
        if(!TextUtils.isEmpty(IMCache.getInstance().getIcon(person.getPid()))) {
            imageView.getHierarchy().setFailureImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, person.getName(), 500)));
            imageView.getHierarchy().setPlaceholderImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, person.getName(), 500)));

            Uri uri = Uri.parse(IMCache.getInstance().getIcon(person.getPid()));
            if (refresh) {
                ImagePipeline imagePipeline = Fresco.getImagePipeline();
                imagePipeline.evictFromMemoryCache(uri);
                imagePipeline.evictFromDiskCache(uri);
                imagePipeline.evictFromCache(uri);
            }

            imageView.setImageURI(uri);
        }else{
            if (Constant.getValue("IMG_WORDS", 0) == 1) {
                imageView.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, person.getName(), 250));
            } else {
                Uri uri = Uri.parse("res:///" + R.drawable.default_avatar2);
                imageView.setImageURI(uri);
            }
        }

    }

    @Override
    public int getSwipeLayoutResourceId(int position) {
        return R.id.swipe;
    }

    @Override
    public View generateView(int position, ViewGroup parent) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.conversation_row, null);
        SwipeLayout swipeLayout = (SwipeLayout) v.findViewById(getSwipeLayoutResourceId(position));
        swipeLayout.setShowMode(SwipeLayout.ShowMode.LayDown);

        ViewHolder holder = new ViewHolder();
        holder.overlay = v.findViewById(R.id.overlay);
        holder.msgView = (TextView) v.findViewById(R.id.msg);
        holder.nameView = (TextView) v.findViewById(cn.com.quarelor.word.R.id.name);
        holder.disturbView = (TextView) v.findViewById(cn.com.quarelor.word.R.id.time);
        holder.iv_status = (SimpleDraweeView) v.findViewById(cn.com.quarelor.word.R.id.icon);
        holder.numView = (TextView) v.findViewById(R.id.num);
        holder.atmsgView = (TextView) v.findViewById(R.id.attext);
        holder.timeText = (TextView) v.findViewById(R.id.timeText);
        holder.removeBtn = (TextView) v.findViewById(cn.com.quarelor.word.R.id.remove);
        holder.deleteBtn = (TextView) v.findViewById(R.id.delete_btn);
        holder.removeBtn.setOnClickListener(removeListener);
        holder.deleteBtn.setOnClickListener(deleteListener);

        holder.swipeLayout = swipeLayout;
        v.setTag(holder);
        return v;
    }

    @Override
    public void fillValues(int position, View view) {
        final TalkerRow conversation = dataList.get(position);
        if (conversation == null)
            return;

        final ViewHolder holder = (ViewHolder) view.getTag();
        holder.overlay.setVisibility(View.GONE);
        ColorMatrix cm = new ColorMatrix();
        ColorMatrixColorFilter colorMatrixColorFilter = new ColorMatrixColorFilter(cm);
        holder.iv_status.getHierarchy().setActualImageColorFilter(colorMatrixColorFilter);

        if (TextUtils.isEmpty(conversation.getLastMsg())) {
            holder.msgView.setVisibility(View.GONE);
        } else {
            holder.msgView.setVisibility(View.VISIBLE);

            if (conversation.getLastMsg().contains(":[" + MyApp.getContext().getResources().getString(R.string.quarelor_redbg) + "]")) {
                String msgs = conversation.getLastMsg().substring(0, conversation.getLastMsg().indexOf(":[" + MyApp.getContext().getResources().getString(R.string.quarelor_redbg) + "]") + 7);
                holder.msgView.setText(msgs);
            } else if (!(TextUtils.isEmpty(conversation.getLastMsg()))) {
                holder.msgView.setText(getChinese(conversation.getLastMsg(), conversation.getRowType()));
            } else {
                holder.msgView.setText("");
            }

            if (conversation.getLastMsg().startsWith(MyApp.getContext().getResources().getString(R.string.last_login) + ":")) {
                holder.msgView.setText("");
            }

        }

        if (conversation.getIsRead() == 0) {
            holder.numView.setVisibility(View.GONE);
        } else {
            holder.numView.setVisibility(View.VISIBLE);
            if(conversation.getIsRead() >99){
                holder.numView.setText("N+");
            }else if (conversation.getIsRead() > 0) {
                holder.numView.setText(conversation.getIsRead() + "");
            } else {
                holder.numView.setVisibility(View.GONE);
            }

        }
        holder.nameView.setText(conversation.getName());
        holder.disturbView.setVisibility(View.GONE);
        if (conversation.getRowType() == 1) {
            //做了一次判断，群ID是否是消息助手，如果是加载本地图片

            if (IMCache.getInstance().isOfficial(conversation.getPid())) {
                Uri uri = Uri.parse("res:///" + R.drawable.chat_logo);
                holder.iv_status.setImageURI(uri);
            } else {
                holder.iv_status.getHierarchy().setFailureImage(R.drawable.group_icon);
                holder.iv_status.getHierarchy().setPlaceholderImage(R.drawable.group_icon);
                Uri imgurl = Uri.parse(MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" + conversation.getPid() + ".png");
                if (refresh) {
                    ImagePipeline imagePipeline = Fresco.getImagePipeline();
                    imagePipeline.evictFromMemoryCache(imgurl);
                    imagePipeline.evictFromDiskCache(imgurl);
                    imagePipeline.evictFromCache(imgurl);
                }

                holder.iv_status.setImageURI(imgurl);
            }


            if (ChannelPojo.disturb(conversation.getPid()) == 1) {
                holder.disturbView.setVisibility(View.VISIBLE);
            } else {
                holder.disturbView.setVisibility(View.GONE);
            }

            if (conversation.getIsAtmessage() > 0 && conversation.getIsRead() > 0) {
                holder.atmsgView.setVisibility(View.VISIBLE);
            } else {
                holder.atmsgView.setVisibility(View.GONE);
            }

        } else if (conversation.getRowType() == 2) {
            holder.atmsgView.setVisibility(View.GONE);
            if (OnlineCache.getInstance().isMeeting(conversation.getPid())) {
                Uri uri = Uri.parse("res:///" + R.drawable.icon_meeting);
                holder.iv_status.setImageURI(uri);
            } else {
                Uri uri = Uri.parse("res:///" + R.drawable.icon_button_off);
                holder.iv_status.setImageURI(uri);
            }

        } else if (conversation.getRowType() == 0) {
            holder.atmsgView.setVisibility(View.GONE);
            showContactAvatar(conversation, holder.iv_status, holder.overlay);
        } else if (conversation.getRowType() == 3) {
            holder.nameView.setText(MyApp.getContext().getResources().getString(R.string.system_info));
            try {
                if (!TextUtils.isEmpty(conversation.getLastMsg())) {
                    JSONObject jsonObject = new JSONObject(conversation.getLastMsg());
                    holder.msgView.setText(jsonObject.getString("text"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AvatarUtilwx.displayLoaclAvatar(R.drawable.ic_sys_notify, holder.iv_status);

        } else if (conversation.getRowType() == 4) {
            holder.nameView.setText(MyApp.getContext().getResources().getString(R.string.follow_tip));
            try {
                if (!TextUtils.isEmpty(conversation.getLastMsg())) {
                    JSONObject jsonObject = new JSONObject(conversation.getLastMsg());
                    holder.msgView.setText(jsonObject.getString("text"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            AvatarUtilwx.displayLoaclAvatar(R.drawable.guanzhu, holder.iv_status);

        }


        if (DraftCache.getInstance().isOfficial(conversation.getPid()) && conversation.getRowType() != 3) {
            String content = DraftCache.getInstance().getDraftCache().get(conversation.getPid()).getContent();
            SpannableStringBuilder style = new SpannableStringBuilder("[" + MyApp.getContext().getResources().getString(R.string.draft) + "]" + content);
            String lastmsg = "[" + MyApp.getContext().getResources().getString(R.string.draft) + "]" + content;
            int bstart = lastmsg.indexOf("[" + MyApp.getContext().getResources().getString(R.string.draft) + "]");
            int bend = bstart + ("[" + MyApp.getContext().getResources().getString(R.string.draft) + "]").length();

            style.setSpan(new ForegroundColorSpan(Color.RED), bstart, bend, Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            holder.msgView.setText(style);

            if (holder.atmsgView != null) {
                holder.atmsgView.setVisibility(View.GONE);
            }
        }

        String realtime;
        try {
            realtime = dataList.get(position).getTime();
            holder.timeText.setVisibility(View.VISIBLE);
            if (TextUtils.isEmpty(realtime) || realtime == null) {
                realtime = String.valueOf(System.currentTimeMillis());
            } else {
                if (realtime.equals("0")) {
                    holder.timeText.setVisibility(View.GONE);
                }
            }
        } catch (Exception e) {
            realtime = String.valueOf(System.currentTimeMillis());
        }
        holder.timeText.setText(DateUtil.getTimestampString(new Date(Utils.getTrueTime(Long.valueOf(realtime)))));

        if (textColor != 0) {
            holder.nameView.setTextColor(textColor);
        }


        if (PreferencesUtils.getBoolean(mContext, dataList.get(position).getPid() + "shanghai", false)) {
            holder.removeBtn.setText("取消置顶");
        } else {
            holder.removeBtn.setText("消息置顶");
        }
        holder.removeBtn.setTag(conversation);

        holder.deleteBtn.setTag(conversation);
        holder.swipeLayout.close(true);

        float zt = spCount.getFloat("zt", 1.0f);
        holder.removeBtn.setTextSize(16 * zt);
        holder.deleteBtn.setTextSize(16 * zt);
        holder.nameView.setTextSize(16 * zt);
        holder.atmsgView.setTextSize(14 * zt);
        holder.timeText.setTextSize(12 * zt);
        holder.msgView.setTextSize(14 * zt);

        if (dataList.size() > 0) {
            int pos = dataList.size() - 1;
            if (position == pos) {
                refresh = false;
            }
        }


    }

    @Override
    public int getCount() {
        return this.dataList.size();
    }

    @Override
    public Object getItem(int position) {
        TalkerRow t = null;
        if (position >= 0 && position < getCount()) {
            t = dataList.get(position);
        }
        return t;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    public void removeAtRow(TalkerRow talkerRow) {
        for (int i = 0; i < dataList.size(); i++) {
            TalkerRow talkerRowd = dataList.get(i);
            if (talkerRowd.getPid().equals(talkerRow.getPid())) {
                dataList.remove(i);
            }
        }
    }


    @Override
    public void notifyDataSetChanged() {
        try {
            sort();
            super.notifyDataSetChanged();
        } catch (Exception e) {
        }
    }

    //上线提示
    public void getOnline(TalkerRow talkerRow) {
        for (int i = 0; i < dataList.size(); i++) {
            TalkerRow talkerRowd = dataList.get(i);
            if (talkerRow == talkerRowd) {
                if (talkerRow.isOnLine()) {
                    talkerRow.setOnLine(false);
                } else {
                    talkerRow.setOnLine(true);
                }
            }
        }
        this.notifyDataSetChanged();
    }

    //更新最后一条消息的时间
    public void getLastTime(TalkerRow talkerRow) {
        for (int i = 0; i < dataList.size(); i++) {
            TalkerRow talkerRowd = dataList.get(i);
            if (talkerRow == talkerRowd) {
                dataList.get(i).setTime(talkerRow.getTime());
            }

        }
    }

    //消息数量提示
    public int getISread() {
        int isread = 0;
        super.notifyDataSetChanged();
        for (int i = 0; i < dataList.size(); i++) {
            TalkerRow talkerRow = dataList.get(i);
            isread = isread + talkerRow.getIsRead();
        }
        return isread;
    }

    //转换
    public String getChinese(String message, int type) {

        String lastMessage = message;
        String lastMessage_person = "";

        if (message.contains("[文件信息]")) { //消息内容是文件信息，列表显示为 [文件信息]
            if (type == 1) {
                if (!(TextUtils.isEmpty(message))) {
                    String[] message_group = message.split(":");
                    lastMessage_person = message_group[0] + ":";
                }
            }
            lastMessage = "[" + mContext.getResources().getString(R.string.mfileinfo) + "]";
        } else if (message.contains("[位置信息]")) {
            if (type == 1) {
                if (!(TextUtils.isEmpty(message))) {
                    String[] message_group = message.split(":");
                    lastMessage_person = message_group[0] + ":";
                }
            }
            lastMessage = "[" + mContext.getResources().getString(R.string.mlocationinfo) + "]";
        } else if (message.contains("[签到信息]")) {
            return message;

        } else if (message.contains("longitude") && message.contains("latitude")) {
            lastMessage = MyApp.getInstance().getAccount().getName() + ":[签到信息]";
        } else if (message.contains("[表情信息]")) {
            if (type == 1) {
                if (!(TextUtils.isEmpty(message))) {
                    String[] message_group = message.split(":");
                    lastMessage_person = message_group[0] + ":";
                }
            }
            lastMessage = "[表情信息]";
        } else if (message.contains("[图片信息]")) {
            if (type == 1) {
                if (!(TextUtils.isEmpty(message))) {
                    String[] message_group = message.split(":");
                    lastMessage_person = message_group[0] + ":";
                }
            }
            lastMessage = "[" + mContext.getResources().getString(R.string.mimageinfo) + "]";
        } else if (message.contains("[图文混合]")) {
            if (type == 1) {
                if (!(TextUtils.isEmpty(message))) {
                    String[] message_group = message.split(":");
                    lastMessage_person = message_group[0] + ":";
                }
            }
            lastMessage = "[" + mContext.getResources().getString(R.string.mimageandmsg) + "]";
        } else if (message.contains("[语音信息]")) {
            if (type == 1) {
                if (!(TextUtils.isEmpty(message))) {
                    String[] message_group = message.split(":");
                    lastMessage_person = message_group[0] + ":";
                }
            }
            lastMessage = "[" + mContext.getResources().getString(R.string.maudioinfo) + "]";
        } else if (message.contains("[文件共享]")) {
            if (type == 1) {
                if (!(TextUtils.isEmpty(message))) {
                    String[] message_group = message.split(":");
                    lastMessage_person = message_group[0] + ":";
                }
            }
            lastMessage = "[" + mContext.getResources().getString(R.string.mfileshare) + "]";
        } else if (message.contains("[中威红包]")) {
            if (type == 1) {
                if (!(TextUtils.isEmpty(message))) {
                    String[] message_group = message.split(":");
                    lastMessage_person = message_group[0] + ":";
                }
            }
            lastMessage = "[" + mContext.getResources().getString(R.string.mtrueredbag) + "]";

        } else if (message.contains("[公告标题]")) {
            if (type == 1) {
                if (!(TextUtils.isEmpty(message))) {
                    String[] message_group = message.split(":");
                    lastMessage = message_group[1];
                    lastMessage_person = message_group[0] + ":";
                }
            }

            if (message.contains("$#!@$#")) {
                // 分隔符按字面匹配，取其前面的部分
                String[] text = message.split(Pattern.quote("$#!@$#"));
                lastMessage = text[0];
            }

        }
        message = lastMessage_person + lastMessage;

        return message;
    }


}
