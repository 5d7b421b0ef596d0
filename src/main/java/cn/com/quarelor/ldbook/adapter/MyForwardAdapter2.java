/*
 * Backs a list of people with an optional check mark per row and a letter header at the first row
 * of each initial-letter group. addAll loads the rows, and getView draws each one using display
 * text and avatars from the shared IMCache. The overridden notifyDataSetChanged rebuilds a
 * letter-to-first-position index, which scrollToString reads. The check helpers flip each
 * PersonPojo's checked flag and keep checkNum in step before refreshing. Callers should call
 * notifyDataSetChanged after addAll so the letter index matches the new rows.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ntrsj.R;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class MyForwardAdapter2 extends BaseAdapter {
	/**
	 * Rows in display order. getAll returns this same list, so changes a caller makes to it show
	 * up here on the next refresh.
	 */
	protected List<PersonPojo> dataList = new ArrayList<PersonPojo>();
	private LayoutInflater inflater;
	/**
	 * Whether rows show the check mark; it is fixed at construction.
	 */
	private boolean checked;
	/**
	 * Running count of checked rows, changed by the add/reduce helpers and by the bulk check
	 * methods. It stays correct only if each caller pairs its flag changes with those helpers.
	 */
	private int checkNum;
	private Context mContext;
	/**
	 * Maps a first letter, exactly as getFirstLatter returns it, to the position of the first row
	 * with that letter. It is rebuilt only in notifyDataSetChanged.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	
	/**
	 * Returns the first row position for a letter, or -1 when no row starts with it. For rows
	 * A,A,B it gives 0 for "A", 2 for "B" and -1 for "C". The key must match getFirstLatter
	 * exactly, case included.
	 */
	public int scrollToString(String str) {
		int selection = -1;
		if (alphaIndexer.containsKey(str)) {
			selection = alphaIndexer.get(str);
		}
		return selection;
	}

	public MyForwardAdapter2(Context context, boolean checkedable) {
		inflater = LayoutInflater.from(context);
		alphaIndexer = new HashMap<String, Integer>();
		this.mContext = context;
		checked = checkedable;
		checkNum = 0;
	}

	public void addAll(Collection<PersonPojo> conversations) {
		dataList.clear();
		dataList.addAll(conversations);
	}

	public int getCount() {
		return dataList.size();
	}

	public Object getItem(int position) {
		return dataList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	@SuppressWarnings("deprecation")
	public View getView(int position, View convertView,
			final ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater
					.inflate(R.layout.item_persons, null);

			holder = new ViewHolder();
			holder.checkView = (ImageView) convertView
					.findViewById(R.id.check_load);
			holder.nameText = (TextView) convertView
					.findViewById(cn.com.quarelor.word.R.id.name);
			holder.alpha=(TextView)convertView.findViewById(R.id.alpha);
			holder.imageView = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_status);
			holder.subText = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.text);
			if (checked) {
				holder.checkView.setVisibility(View.VISIBLE);
			}
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Set on every bind, not only when the row is inflated, so a recycled row always matches
		// the current mode.
		holder.checkView.setVisibility(checked ? View.VISIBLE : View.GONE);

		PersonPojo row = dataList.get(position);
		holder.checkView.setSelected(row.isChecked());
		holder.nameText.setText(row.getName());
		// The second line is the contact's cached text, keyed by user name. It is set to empty
		// when absent so a recycled row does not keep another person's text.
		String dp = IMCache.getInstance().getContactsCache().get(row.getUname());
		if (!TextUtils.isEmpty(dp)) {
			holder.subText.setText(dp);
		} else {
			holder.subText.setText("");
		}
		// A channel shows the official icon, else its own group icon if it has one, else the
		// default group drawable. A person shows a drawn name bitmap when IMCache has no icon for
		// the pid. Otherwise it loads the icon URI, with the name bitmap as placeholder and
		// failure image.
		if (row.isChannel()) {
			if (IMCache.getInstance().isOfficial(row.getPid())) {
				AvatarUtil.displayGroupLoaclAvatar(R.drawable.icon_official,
						holder.imageView);
			} else {
				if (!TextUtils.isEmpty(row.getIcon())) {
					AvatarUtil.displayGroupAvatar(row.getIcon(), holder.imageView);
				} else {
					AvatarUtil.displayGroupLoaclAvatar(R.drawable.group_icon, holder.imageView);
				}
			}
		} else {
			if (TextUtils.isEmpty(IMCache.getInstance().getIcon(row.getPid()))) {
				holder.imageView.setImageBitmap(BitmapUtils.textAsBitmap(
						mContext, R.color.title_bg, row.getName(), 250));
			} else {
				holder.imageView.getHierarchy().setFailureImage(
						new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, row.getName(), 500)));
				holder.imageView.getHierarchy().setPlaceholderImage(
						new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, row.getName(), 500)));
				Uri uri = Uri.parse(IMCache.getInstance().getIcon(row.getPid()));
				holder.imageView.setImageURI(uri);
			}
		}
		// The header shows when this row's letter differs from the row above. Position 0 compares
		// against " ", so the first row gets a header. Rows A,A,B show headers at positions 0 and
		// 2 only.
		String currentStr = row.getFirstLatter().toUpperCase();
		String previewStr;
		if (position-1>=0) {
			previewStr = dataList.get(position-1).getFirstLatter();
		} else {
			previewStr=" ";
		}
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}

		return convertView;
	}

	public List<PersonPojo> getAll() {
		return this.dataList;
	}
	/**
	 * 选中人数加一
	 */
	public void addCheckNum() {
		checkNum++;
	}
	/**
	 * 选中人数减一
	 */
	public void reduceCheckNum() {
		checkNum--;
	}
	public int getCheckNum() {
		return checkNum;
	}
	/**
	 * 所有人全选
	 */
	public void checkAllPerson() {
		// Only rows not yet checked add to checkNum, so 5 rows with 2 already checked raise it by
		// 3.
		for (PersonPojo pp : dataList) {
			if (!pp.isChecked()) {
				checkNum++;
			}
			pp.setChecked(true);
		}
		notifyDataSetChanged();
	}
	/**
	 * 所有人全不选
	 */
	public void unCheckAllPerson() {
		// An empty list returns at once, without a refresh.
		if (dataList.size() == 0) {
			return;
		}
		for (PersonPojo pp : dataList) {
			if (pp.isChecked()) {
				checkNum--;
			}
			pp.setChecked(false);
		}
		notifyDataSetChanged();
	}
	/**
	 * 未选中人选中，选中人不选
	 */
	public void checkNotCheckedPerson() {
		if (dataList.size() == 0) {
			return;
		}
		// Each checked row counts -1 and each unchecked row +1, so 5 rows with 2 checked change
		// checkNum by +1.
		int addNum = 0;
		for (PersonPojo pp : dataList) {
			if (pp.isChecked()) {
				pp.setChecked(false);
				addNum--;
			} else {
				pp.setChecked(true);
				addNum++;
			}
		}
		checkNum+=addNum;
		notifyDataSetChanged();
	}

	private static class ViewHolder {
		ImageView checkView;
		SimpleDraweeView imageView;
		TextView nameText;
		TextView subText;
		TextView alpha;
	}
	
	
	@Override
	public void notifyDataSetChanged() {
		// Walks the rows in order and keeps the first position for each letter. It then stores the
		// distinct letters, sorted, in sections before the base class redraws.
		alphaIndexer.clear();
		for (int i = 0; i < dataList.size(); i++) {
			String name = dataList.get(i).getFirstLatter();

			if (!alphaIndexer.containsKey(name)) {
				alphaIndexer.put(name, i);
			}
		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);
		super.notifyDataSetChanged();
	}
	
}
