/*
 * Binds a list of ChannelPojo entries to rows of the item_group layout, reusing each row's child
 * views through a ViewHolder kept in the view tag. A row whose mId is empty gets a grey background
 * and its icon area hidden. Other rows show a white background, an icon and a do-not-disturb
 * marker. The icon is either a bundled drawable for channels IMCache reports as official, or an
 * image loaded by Fresco from the server's group icon path. The disturb marker is read from the
 * stored ChannelPojo row with the same cid. Callers replace the data with addAll and then call
 * notifyDataSet, which makes each bound icon drop its Fresco cache entries until the last position
 * has been bound.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.net.Uri;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.core.ImagePipeline;

import java.util.List;

public class GroupListAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Held by reference, not copied, so clear and addAll change the caller's own list.
     */
    private List<ChannelPojo> models;
    private Context context;
    /**
     * Set by notifyDataSet and cleared in getView when the last position is bound; while it is
     * true, each icon bind evicts that icon's URL from Fresco before loading it.
     */
    private boolean refresh = false;

    public GroupListAdapter(Context context, List<ChannelPojo> models) {
        // Each new adapter empties both of AvatarUtilwx's image loader caches before any row is
        // drawn.
        AvatarUtilwx.getImageLoader().clearDiskCache();
        AvatarUtilwx.getImageLoader().clearMemoryCache();
        inflater = LayoutInflater.from(context);
        this.models = models;
        this.context = context;
    }

    @Override
    public int getCount() {
        return models.size();
    }

    @Override
    public Object getItem(int position) {
        return models.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so it does not follow an item when the list is reordered.
        return position;
    }

    /**
     * Does not notify the view; a refresh call must follow.
     */
    public void clear() {
        models.clear();
    }

    /**
     * Unlike a plain notifyDataSetChanged, this also forces icons to be fetched again on the next
     * pass over the rows.
     */
    public void notifyDataSet() {
        refresh = true;
        notifyDataSetChanged();
    }

    /**
     * Replaces the contents in place without notifying, so call notifyDataSet or
     * notifyDataSetChanged afterwards.
     */
    public void addAll(List<ChannelPojo> list) {
        models.clear();
        models.addAll(list);
    }

    @SuppressWarnings("deprecation")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_group, null);
            holder = new ViewHolder();
            holder.icon = (SimpleDraweeView) convertView.findViewById(R.id.group_icon);
            holder.disturb = (ImageView) convertView.findViewById(R.id.disturbicon);
            holder.name = (TextView) convertView.findViewById(R.id.group_name);
            holder.item_main = (LinearLayout) convertView.findViewById(R.id.item_main);
            holder.img = (RelativeLayout) convertView.findViewById(R.id.img);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.name.setText(models.get(position).getChannelName());
        // TextUtils.isEmpty is true for both null and "", and either case takes the grey,
        // icon-less branch.
        if (TextUtils.isEmpty(models.get(position).getmId())) {
            holder.img.setVisibility(View.GONE);
            holder.item_main.setBackgroundColor(Color.parseColor("#E4E4E4"));
        } else {
            holder.img.setVisibility(View.VISIBLE);
            holder.item_main.setBackgroundColor(ContextCompat.getColor(context, cn.com.quarelor.oa.R.color.white));
            // Official channels use the local drawable, so their icon is never built from a URL or
            // evicted.
            if (IMCache.getInstance().isOfficial(models.get(position).getChannelId())) {
                AvatarUtilwx.displayGroupLoaclAvatar(R.drawable.icon_official, holder.icon);
            } else {
                if (!TextUtils.isEmpty(models.get(position).getIcon())) {
                    // The URL is the base URL plus the channel id. For example, base B and channel
                    // id 42 give B + "static/groupIcon/42.png".
                    String url = MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/"+ models.get(position).getChannelId() +".png";
                    Uri imgurl = Uri.parse(url);
                    // after a refresh request, drop the cached icon so the new one is loaded
                    if(refresh) {
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.evictFromMemoryCache(imgurl);
                        imagePipeline.evictFromDiskCache(imgurl);
                        imagePipeline.evictFromCache(imgurl);
                    }
                    holder.icon.setImageURI(imgurl);

                } else {
                    // Builds the same URL and applies the same eviction as the branch above, so an
                    // icon is requested even when the model's icon value is empty.
                    String url = MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/"+ models.get(position).getChannelId() +".png";
                    Uri imgurl = Uri.parse(url);
                    if(refresh) {
                        ImagePipeline imagePipeline = Fresco.getImagePipeline();
                        imagePipeline.evictFromMemoryCache(imgurl);
                        imagePipeline.evictFromDiskCache(imgurl);
                        imagePipeline.evictFromCache(imgurl);
                    }
                    holder.icon.setImageURI(imgurl);
                }
            }
            try {
                // Runs an ActiveAndroid query on every bind of a row with an mId, reading the
                // stored row by cid rather than the in-memory model.
                ChannelPojo channelPojo = new Select()
                        .from(ChannelPojo.class)
                        .where("cid=?", models.get(position).getChannelId())
                        .executeSingle();
                // The marker shows only when a stored row exists and its disturb value is exactly
                // 1; a missing row hides it.
                if (channelPojo != null && channelPojo.getdisturb() == 1) {
                    holder.disturb.setVisibility(View.VISIBLE);
                } else {
                    holder.disturb.setVisibility(View.GONE);
                }
            } catch (Exception e) {

            }
        }
        // the refresh flag applies to one full pass over the list
        if(models.size() > 0) {
            int pos = models.size()-1;
            // With 5 models, binding position 4 clears refresh, so later scrolling binds icons
            // from cache again.
            if (position == pos) {
                refresh = false;
            }
        }
        return convertView;
    }

    static class ViewHolder {
        SimpleDraweeView icon;
        ImageView disturb;
        TextView name;
        LinearLayout item_main;
        RelativeLayout img;

    }

    /**
     * Only delegates to BaseAdapter; it does not set refresh.
     */
    @Override
    public void notifyDataSetChanged() {
        super.notifyDataSetChanged();
    }
}
