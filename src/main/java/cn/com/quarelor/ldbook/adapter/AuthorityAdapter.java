/*
 * Shows employees as rows with name, job and an avatar whose style follows their instant-messaging
 * presence. For each row the employee's uname is looked up in the uname-to-pid map taken from
 * IMCache at construction. With a pid, OnlineCache decides between a coloured avatar for online
 * and a grey one for offline, each using the cached icon URL or a bundled drawable when that URL
 * is empty. Rows without a pid get the plain bundled icon. clear and addAll change the list
 * without notifying, so the list only redraws after notifyDataSetChanged.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.EmployeePojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ntrsj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AuthorityAdapter extends BaseAdapter {

    private List<EmployeePojo> models = new ArrayList<EmployeePojo>();
    private LayoutInflater inflater;
    private Context context;
    private Map<String, String> uNameMap;

    public AuthorityAdapter(Context context, List<EmployeePojo> models) {
        inflater = LayoutInflater.from(context);
        // Keeps the caller's list itself, so clear and addAll also change that list.
        this.models = models;
        this.context = context;
        // Fetched once; every getView looks pids up through this map reference.
        this.uNameMap = IMCache.getInstance().getUNameMap();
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
        // Uses the position as id, so ids do not stay with an employee when the list changes.
        return position;
    }

    public void clear(){
        models.clear();
    }

    public void addAll(List<EmployeePojo> list){
        models.addAll(list);
    }

    public int getCurrentCount() {
        return models.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means there is no row to recycle; otherwise the holder stored in its
        // tag avoids repeated findViewById calls.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_authority, null);
            holder = new ViewHolder();
            holder.item_auth_title = (TextView) convertView
                    .findViewById(R.id.item_auth_title);
            holder.item_auth_name = (TextView) convertView
                    .findViewById(R.id.item_auth_name);
            holder.item_auth_icon = (ImageView) convertView
                    .findViewById(R.id.item_auth_icon);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.item_auth_title.setText(models.get(position).getName());
        holder.item_auth_name.setText(models.get(position).getJob());

        // The avatar reflects online state when the employee's uname maps to a non-empty pid;
        // otherwise the layout's bundled drawable is shown.
        String pid = uNameMap.get(models.get(position).getUname());
        if (!TextUtils.isEmpty(pid)) {
            String iconUrl = IMCache.getInstance().getIcon(models.get(position).getUname());

            // A null terminal type means there is no presence entry for this pid, which selects
            // the grey offline avatars.
            Method.TerminalType terminalType = OnlineCache.getInstance().getCache(pid);
            if (terminalType != null) {
                //在线
                if (!TextUtils.isEmpty(iconUrl)) {
                    AvatarUtil.displayAvatar(iconUrl, holder.item_auth_icon);
                } else {
                    AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.item_auth_icon);
                }

            } else {
                //离线
                if (!TextUtils.isEmpty(iconUrl)) {
                    AvatarUtil.displayGreyAvatar(iconUrl, holder.item_auth_icon);
                } else {
                    AvatarUtil.displayGreyLoaclAvatar(R.drawable.people_icon_gray, holder.item_auth_icon);
                }
            }
        } else {
            // An employee with no pid, for example a uname absent from the map, gets the coloured
            // default icon.
            AvatarUtil.displayLoaclAvatar(R.drawable.people_icon, holder.item_auth_icon);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView item_auth_icon;
        TextView item_auth_title;
        TextView item_auth_name;
    }

}
