/*
 * Shows the files of a ZipModel in a full-screen popup list. The constructor wires the close
 * button and the content view to dismiss the popup. List item clicks go to the supplied item
 * listener. Each row's edit icon calls the shared onClick listener with the row's AttachObject as
 * the view tag. bindData fills the adapter before show(). find looks up a listed file by the name
 * at the end of a path.
 */
package cn.com.quarelor.oa.widgets;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.adapter.EnhancedAdapter;
import cn.com.quarelor.oa.mail.MailConstants;
import cn.com.quarelor.oa.models.ZipModel;
import cn.com.quarelor.word.shapes.AttachObject;

public class OfficeListWindow {
    private LayoutInflater inflater;
    private PopupWindow popupWindow;
    private View popupWindowView;
    /**
     * Shared by every row's edit icon; the icon's tag tells the listener which file was tapped.
     */
    private View.OnClickListener onClick;
    private ItemAdapter adapter;
    public void dismiss(){
        popupWindow.dismiss();
    }
    public OfficeListWindow(Context mContext,View.OnClickListener onClick,AdapterView.OnItemClickListener onItemClick){
        inflater = LayoutInflater.from(mContext);
        popupWindowView = inflater.inflate(R.layout.oa_list_window, null);
        popupWindow = new PopupWindow(popupWindowView, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindowView.findViewById(R.id.button3).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                popupWindow.dismiss();
            }
        });
        ListView lv = (ListView) popupWindowView.findViewById(R.id.listView);
        adapter = new ItemAdapter(mContext);
        lv.setAdapter(adapter);
        lv.setOnItemClickListener(onItemClick);
        this.onClick = onClick;
        popupWindow.getContentView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
    }
    public void bindData(ZipModel data) {
        adapter.addAll(data.getFiles());
        adapter.notifyDataSetChanged();
    }

    public void show () {
        // The button only provides the window token for showing the popup. The popup itself is
        // centred with no offset.
        popupWindow.showAtLocation((View) popupWindowView.findViewById(R.id.button3), Gravity.CENTER, 0, 0);
    }

    /**
     * Compares names without case. The file name after the last "/" must end the given path, so
     * "a/Report.DOC" matches "/tmp/report.doc" and also "/tmp/oldreport.doc". The first match in
     * list order wins, and null is returned when nothing matches.
     */
    public AttachObject find(String path) {
        for (int i = 0; i < adapter.getCount(); i ++) {
            AttachObject f = adapter.getItem(i);
            String name = f.getFilepath().substring(f.getFilepath().lastIndexOf("/") + 1, f.getFilepath().length()).toLowerCase();
            if(path.toLowerCase().endsWith(name))
                return f;
        }
        return null;
    }

    private class ItemAdapter extends EnhancedAdapter<AttachObject> {

        public ItemAdapter(Context context) {
            super(context);
        }

        @Override
        protected void bindView(View view, Context context, int position) {
            ViewHolder viewHolder = (ViewHolder) view.getTag();
            AttachObject item = getItem(position);
            viewHolder.titleView.setText(item.getFilename());
            // The item is stored on the icon so the shared listener can identify the file. The
            // icon is shown only for file type "1", which overrides the visible state set in
            // newView.
            viewHolder.editView.setTag(item);
            viewHolder.editView.setVisibility("1".equals(item.getFiletype())?View.VISIBLE:View.GONE);
            viewHolder.iconView.setImageResource(MailConstants.getFileTypeImg(item.getFilename()));
        }

        @Override
        protected View newView(Context context, int position,
                               ViewGroup parent) {
            // Views are built once per row with their holder attached as the tag, and bindView
            // reads that holder on reuse.
            View view = inflater.inflate(R.layout.oa_mail_file_item, parent,
                    false);
            ViewHolder viewHolder = new ViewHolder();
            viewHolder.titleView = (TextView) view.findViewById(R.id.title);
            viewHolder.iconView = (ImageView) view.findViewById(R.id.img);
            view.findViewById(R.id.subTitle).setVisibility(View.GONE);
            viewHolder.editView = (ImageView) view.findViewById(R.id.btn_right);
            viewHolder.editView.setImageResource(R.drawable.oa_diary_edit);
            viewHolder.editView.setVisibility(View.VISIBLE);
            viewHolder.editView.setOnClickListener(onClick);
            view.setTag(viewHolder);
            return view;
        }

    }


    private class ViewHolder{
        TextView titleView;
        ImageView iconView;
        ImageView editView;
    }
}
