/*
 * Binds PedometerPersonModel entries to rows of pedometer_mainlist_item. Each row shows the user's
 * steps, rank, the champion's name and avatar, a date and a weekday label. getView reuses rows
 * through a ViewHolder stored as the view tag, and looks up the champion in the local PersonPojo
 * table each time a row is bound.
 */
package cn.com.quarelor.ldbook.pedometer.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.pedometer.models.PedometerPersonModel;
import cn.com.quarelor.ldbook.pedometer.tools.NameKeyStorage;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;

import java.util.List;

/**
 * 步数排名 适配器
 *
 *
 */

public class PedometerMainAdapter extends BaseAdapter{
    /**
     * The caller's list is kept by reference. Changes made to it show once notifyDataSetChanged is
     * called.
     */
    private List<PedometerPersonModel> listDatas;
    private Context context;
    private NameKeyStorage nks = new NameKeyStorage();
    
    public PedometerMainAdapter(List<PedometerPersonModel> listDatas, Context context) {
        this.listDatas = listDatas;
        this.context = context;
    }

    @Override
    public int getCount() {
        return listDatas.size();
    }

    @Override
    public Object getItem(int i) {
        return listDatas.get(i);
    }

    @Override
    public long getItemId(int i) {
        // The row position doubles as the id, so ids follow positions rather than data.
        return i;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder = null;
        // A new row is inflated and its child views are cached in a ViewHolder set as the tag. A
        // recycled row reads that holder back instead of searching its views again.
        if(convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.pedometer_mainlist_item, null);
            holder = new ViewHolder();
            holder.text_bs = (TextView)convertView.findViewById(R.id.text_bs);
            holder.text_mc = (TextView)convertView.findViewById(R.id.text_mc);
            holder.text_champion = (TextView)convertView.findViewById(R.id.text_champion);
            holder.text_sj = (TextView)convertView.findViewById(R.id.text_sj);
            holder.text_topsj = (TextView)convertView.findViewById(R.id.text_topsj);
            holder.bsphImg = (ImageView)convertView.findViewById(R.id.txImg);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        PedometerPersonModel unit = listDatas.get(position);
        // The avatar is matched by champion nick name. With no match the image is cleared, so a
        // recycled row does not keep the previous avatar.
        PersonPojo person = new Select().from(PersonPojo.class).where("nick_name=?", unit.getChampion_name()).executeSingle();
        if(person != null) {
        	AvatarUtil.displayGreyAvatar(person.getIcon(), holder.bsphImg);
        } else {
        	holder.bsphImg.setImageDrawable(null);
        }
        holder.text_bs.setText(String.valueOf(unit.getWalks()));
        // Zero steps shows "- -" instead of the rank. For example, walks 0 gives "- -", while
        // walks 5230 with user_seq 4 gives "4".
        if(unit.getWalks() == 0) {
            holder.text_mc.setText("- -");
        } else {
        	holder.text_mc.setText(String.valueOf(unit.getUser_seq()));
        }
        
        // The champion name is followed by the localized today-champion label.
        holder.text_champion.setText(unit.getChampion_name()+" "+MyApp.getContext().getResources().getString(R.string.today_chaimp));
        holder.text_sj.setText(unit.getDate());
        // The weekday label is derived from the same date string shown above it.
        holder.text_topsj.setText(NameKeyStorage.getWeekOfDate(unit.getDate()));
        return convertView;
    }

    private class ViewHolder {
    	ImageView bsphImg;
        TextView text_mc;
        TextView text_bs;
        TextView text_champion;
        TextView text_sj;
        TextView text_topsj;
    }
}
