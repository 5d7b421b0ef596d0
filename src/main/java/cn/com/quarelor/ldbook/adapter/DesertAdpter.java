package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.DesertJobPojo;
import cn.com.quarelor.ntrsj.R;

import java.util.ArrayList;
import java.util.List;

public class DesertAdpter extends BaseAdapter {
    private List<DesertJobPojo> models = new ArrayList<DesertJobPojo>();
    private LayoutInflater inflater;// 得到一个LayoutInfalter对象用来导入布局
    private Context context;

    public DesertAdpter(Context context, List<DesertJobPojo> models) {
        this.inflater = LayoutInflater.from(context);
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
        return position;
    }

    public void clear() {
        models.clear();
    }

    public void addAll(List<DesertJobPojo> list) {
        models.addAll(list);
    }

    public int getCurrentCount() {
        return models.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder holder;
        if (convertView == null) {
            view = inflater.inflate(R.layout.item_desertjob, null);
            holder = new ViewHolder();
            holder.item_desert_title = (TextView) view
                    .findViewById(R.id.item_desert_title);
            holder.item_desert_content = (TextView) view
                    .findViewById(R.id.item_desert_content);
            holder.item_desert_name = (TextView) view
                    .findViewById(R.id.item_desert_name);
            holder.item_desert_icon = (ImageView) view
                    .findViewById(R.id.item_desert_icon);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        holder.item_desert_name.setText(models.get(position).getJob());
        holder.item_desert_title.setText(models.get(position).getName());

        return view;
    }

    static class ViewHolder {
        TextView item_desert_title;
        TextView item_desert_content;
        TextView item_desert_name;
        ImageView item_desert_icon;
    }
}
