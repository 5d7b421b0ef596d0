package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.DepartmentModel;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

public class DepartmentAdapter extends EnhancedAdapter<DepartmentModel> {

    public DepartmentAdapter(Context context) {
        super(context);
    }

    @Override
    public void addAll(List<DepartmentModel> dataList) {
        if (this.dataList != null) {
            this.dataList.clear();
        }
        this.dataList.addAll(dataList);
        this.notifyDataSetChanged();
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        ViewHolder holder = (ViewHolder) view.getTag();
        DepartmentModel model = getItem(position);
        holder.item_choose_tongxun.setVisibility(View.GONE);
        holder.item_choose_title.setText(model.getColumnName());
        if (model.isCheck()) {
            holder.item_choose_img.setSelected(true);
        } else {
            holder.item_choose_img.setSelected(false);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View view = LayoutInflater.from(context).inflate(
                R.layout.item_choose, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.item_choose_title = (TextView) view
                .findViewById(R.id.item_choose_title);
        holder.item_choose_tongxun = (TextView) view
                .findViewById(R.id.item_choose_tongxun);
        holder.item_choose_img = (ImageView) view
                .findViewById(R.id.item_choose_img);
        view.setTag(holder);
        return view;
    }

    private class ViewHolder {
        TextView item_choose_title;
        TextView item_choose_tongxun;
        ImageView item_choose_img;
    }
}
