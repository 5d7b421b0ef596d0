/*
 * Shows people grouped by department in an expandable list. The group rows are the keys array in
 * order, and each group's children are the list stored in map under that key; both are taken from
 * the DepartItem at construction. Selection lives in each SimpleDepartItem's checked flag, while
 * checkNum is a separate counter that callers keep in step through addCheckNum and reduceCheckNum
 * and that the bulk methods reset. Each child row passes the shared click listener its main view,
 * tagged with that row's person.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.model.SimpleDepartItem;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ntrsj.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SimpleDepartExpandableListAdapter extends BaseExpandableListAdapter {
	private Context mContext = null;
	private LayoutInflater inflate = null;
	/**
	 * Every entry in keys must be a key of map, since group and child lookups go through
	 * map.get(keys[i]).
	 */
	private Map<String, List<SimpleDepartItem>> map;
	private String[] keys;
	/**
	 * Shows or hides the check marks. setChecked itself does not redraw, so the change appears on
	 * the next bind.
	 */
	private boolean isCheck;
	/**
	 * Not computed from the flags. It is only correct if callers adjust it on every single toggle.
	 */
	private int checkNum;
	private View.OnClickListener listener;

	public SimpleDepartExpandableListAdapter(Context context, SimpleDepartItem.DepartItem departItem, View.OnClickListener listener) {
		super();
		mContext = context;
		inflate = LayoutInflater.from(mContext);
		map = departItem.map;
		keys = departItem.keys;
		this.listener = listener;
	}

	public void setChecked(boolean isCheck)
	{
		this.isCheck = isCheck;
	}
	
	public void addCheckNum()
	{
		checkNum++;
	}
	
	public void reduceCheckNum()
	{
		checkNum--;
	}


	@Override
	public SimpleDepartItem getChild(int groupPosition, int childPosition) {
		// The group index selects a key, the key selects a list, and the child index selects the
		// person in that list.
		return map.get(keys[groupPosition]).get(childPosition);
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		// The id is the position within the group, so children of different groups share ids.
		return childPosition;
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		return map.get(keys[groupPosition]).size();
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
		// 重用view
		ViewWorkHolder holder = null;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.cit_department_list_item, null);
			holder = new ViewWorkHolder();
			holder.name = (TextView) convertView.findViewById(R.id.cit_department_list_name);
			holder.depart = (TextView) convertView.findViewById(R.id.cit_department_list_depart);

			holder.importCheck = (ImageView) convertView.findViewById(R.id.check_load);
			holder.image = (ImageView) convertView.findViewById(cn.com.quarelor.word.R.id.image);
			holder.mainView = convertView.findViewById(R.id.main);
			convertView.setTag(holder);
		} else {
			holder = (ViewWorkHolder) convertView.getTag();
		}

		// The listener and the tag (set below) are renewed on each bind, so a recycled row reports
		// its current person.
		holder.mainView.setOnClickListener(listener);
		SimpleDepartItem ps = getChild(groupPosition, childPosition);
		holder.name.setText(ps.getName());
		holder.depart.setText(ps.getDepartName());
		AvatarUtil.displayLoaclAvatar(R.drawable.people_light,holder.image);
		// The check image mirrors the flag even when it is hidden.
		holder.importCheck.setSelected(ps.isChecked());
		if(isCheck)
		{
			holder.importCheck.setVisibility(View.VISIBLE);
		}
		else
		{
			holder.importCheck.setVisibility(View.GONE);
		}
		holder.mainView.setTag(ps);
		return convertView;
	}

	@Override
	public String getGroup(int groupPosition) {
		return keys[groupPosition];
	}

	@Override
	public int getGroupCount() {
		// Null keys mean no groups.
		return keys==null? 0:keys.length;
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		ViewPersonHolder holder = null;
		if (convertView == null) {
			convertView = inflate.inflate(R.layout.cit_department_list_work, null);
			holder = new ViewPersonHolder();
			holder.name =  (TextView) convertView.findViewById(R.id.cit_department_list_work);
			holder.icon =  (ImageView) convertView.findViewById(cn.com.quarelor.word.R.id.icon);
			holder.num =  (TextView) convertView.findViewById(R.id.num);
			convertView.setTag(holder);
		} else {
			holder = (ViewPersonHolder) convertView.getTag();
		}
		
		String ps = this.getGroup(groupPosition);
		holder.name.setText(ps);
		// The child count is shown in brackets, for example "(3)" for a group of three people.
		holder.num.setText("(" + getChildrenCount(groupPosition) + ")");
		// Collapsed groups get a fixed light-grey background and a down arrow; expanded groups get
		// the list_bg colour and an up arrow.
		if (!isExpanded) {
			convertView.setBackgroundColor(0xfff6f7f6);
			holder.icon.setImageResource(R.drawable.arror_down);
		}else{
			convertView.setBackgroundColor(ContextCompat.getColor(mContext,R.color.list_bg));
			holder.icon.setImageResource(R.drawable.arror_up);
		}

		return convertView;

	}

	@Override
	public boolean hasStableIds() {
		return true;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return true;
	}
	
	/**
	 * Checks everyone and sets checkNum to the total across all groups; groups of 3 and 2 give 5.
	 */
	public void checkAllPerson()
	{
		int i = 0;
		for(List<SimpleDepartItem> dataList : map.values())
		{
			i += dataList.size();
			for(SimpleDepartItem unit : dataList)
			{
				unit.setChecked(true);
			}
		}
		
		checkNum = i;
		notifyDataSetChanged();
		
	}
	
	/**
	 * Inverts every flag and counts only the people who became checked, which equals the new
	 * checked total. With 5 people and 2 checked, 3 end up checked and checkNum becomes 3.
	 */
	public void checkNotCheckedPerson()
	{
		int i = 0;
		for(List<SimpleDepartItem> dataList : map.values())
		{
			for(SimpleDepartItem person : dataList)
			{
				if(person.isChecked())
				{
					person.setChecked(false);
				}
				else
				{
					person.setChecked(true);
					i++;
				}
			}
		}
		
		checkNum = i;
		notifyDataSetChanged();
		
	}
	
	/**
	 * Collects the pids of checked people. The order follows the map's value iteration, not the
	 * order of keys.
	 */
	public ArrayList<String> findChecked()
	{
		ArrayList<String> ids = new ArrayList<String>();
		for(List<SimpleDepartItem> dataList : map.values())
		{
			for(SimpleDepartItem person : dataList)
			{
				if(person.isChecked())
				{
					ids.add(person.getPid());
				}
			}
		}
		
		return ids;
		
	}
	
	public int getCheckNum()
	{
		return checkNum;
	}

	private class ViewPersonHolder {
		TextView name;
		ImageView icon;
		TextView num;
	}
	
	private class ViewWorkHolder {
		View mainView;
		ImageView image;
		TextView name;
		TextView depart;
		ImageView importCheck;
	}

}
