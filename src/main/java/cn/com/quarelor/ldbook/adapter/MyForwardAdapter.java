/*
 * Shows a list of people for forwarding, with an optional check mark per row and a letter header
 * at the start of each letter group. getView binds the name, checked state and avatar, and shows
 * the header when a row's first letter differs from the one in the row above. notifyDataSetChanged
 * rebuilds alphaIndexer and the sorted sections array before the base refresh, and scrollToString
 * reads alphaIndexer, so the index goes stale after addAll until a notify. checkNum is a running
 * count of checked people, updated by the bulk check methods and by callers through addCheckNum
 * and reduceCheckNum.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

/**
 * 通多录-人员
 * 
 */

public class MyForwardAdapter extends BaseAdapter {
	protected List<PersonPojo> dataList = new ArrayList<>();
	private LayoutInflater inflater;
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private boolean checked;
	private Context mContext;
	private int checkNum;

	/**
	 * Returns the first list position stored for an exact key match, or -1 when the letter has no
	 * entry. The lookup is case-sensitive, because keys are stored as getFirstLatter returns them.
	 */
	public int scrollToString(String currentStr) {
		int position = -1;
		if (alphaIndexer.containsKey(currentStr))
			position = alphaIndexer.get(currentStr);

		return position;
	}

	public MyForwardAdapter(Context context, boolean checkedable) {
		this.inflater = LayoutInflater.from(context);
		this.alphaIndexer = new HashMap<>();
		this.mContext = context;
		this.checked = checkedable;
		this.checkNum = 0;
	}

	/**
	 * Replaces the whole list but does not notify, so the letter index and the view keep the old
	 * data until notifyDataSetChanged is called.
	 */
	public void addAll(Collection<PersonPojo> datas) {
		dataList.clear();
		dataList.addAll(datas);
	}

	@Override
	public int getCount() {
		return this.dataList.size();
	}

	@Override
	public Object getItem(int position) {
		return this.dataList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.item_persons, null);
			holder = new ViewHolder();
			holder.checkView = (ImageView) convertView.findViewById(R.id.check_load);
			holder.nameText = (TextView) convertView.findViewById(R.id.name);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.imageView = (SimpleDraweeView) convertView.findViewById(R.id.iv_status);
			// Check marks are made visible only when a view is first inflated, and recycled views
			// keep that setting.
			if (checked)
				holder.checkView.setVisibility(View.VISIBLE);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		PersonPojo row = this.dataList.get(position);
		holder.checkView.setSelected(row.isChecked());
		holder.nameText.setText(row.getName());

		String url = IMCache.getInstance().getContactsCache().get(row.getUname());

		// For channels: official ones get a fixed resource, those with an icon name get a png
		// built from the HTTP base URL, and the rest get another fixed resource.
		if (row.isChannel()) {
			if (IMCache.getInstance().isOfficial(row.getPid())) {
				Uri icon = Uri.parse("res:///2131165726");
				holder.imageView.setImageURI(icon);
			} else if (!TextUtils.isEmpty(row.getIcon())) {
				String iconUrl = MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" + row.getIcon() + ".png";
				Uri icon = Uri.parse(iconUrl);
				holder.imageView.setImageURI(icon);
			} else {
				Uri icon = Uri.parse("res:///2131165642");
				holder.imageView.setImageURI(icon);
			}
		} else {

			if (TextUtils.isEmpty(IMCache.getInstance().getIcon(row.getPid()))) {
				// People without a cached icon get a bitmap drawn from their name when the
				// IMG_WORDS setting is 1, and a fixed resource otherwise.
				if (Constant.getValue("IMG_WORDS", 0) == 1) {
					Bitmap bitmap = BitmapUtils.textAsBitmap(mContext, R.color.title_bg, row.getName(), 250);
					holder.imageView.setImageBitmap(bitmap);
				} else {
					Uri icon = Uri.parse("res:///2131166273");
					holder.imageView.setImageURI(icon);
				}
			} else {

				// While the remote icon loads, or if it fails to load, a bitmap drawn from the
				// name is shown.
				holder.imageView.getHierarchy().setFailureImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, row.getName(), 500)));
				holder.imageView.getHierarchy().setPlaceholderImage(new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext, R.color.title_bg, row.getName(), 500)));
				Uri icon = Uri.parse(IMCache.getInstance().getIcon(row.getPid()));
				holder.imageView.setImageURI(icon);
			}
		}

		String currentStr = row.getFirstLatter().toUpperCase();
		String previewStr = null;
		// The first row compares against " ", so it always shows a header unless its letter is a
		// space.
		if ((position - 1) >= 0)
			previewStr = this.dataList.get(position - 1).getFirstLatter();
		else
			previewStr = " ";

		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}

		return convertView;
	}

	public List<PersonPojo> getAll() {
		return dataList;
	}

	public void addCheckNum() {
		checkNum++;
	}

	public void reduceCheckNum() {
		checkNum--;
	}

	public int getCheckNum() {
		return checkNum;
	}

	/**
	 * Only people not yet checked are counted. For example, with 5 people and 2 already checked,
	 * num is 3 and checkNum rises by 3.
	 */
	public void checkAllPerson() {
		int num = 0;
		for (PersonPojo person : dataList) {
			if (!person.isChecked())
				num++;
			person.setChecked(true);
		}
		checkNum += num;
		MyForwardAdapter.this.notifyDataSetChanged();
	}

	/**
	 * 全部取消选中
	 */
	public void unCheckAllPerson() {
		// An empty list returns early, so neither the count nor the view changes.
		if (dataList.size() == 0)
			return;

		int num = 0;
		for (PersonPojo person : dataList) {
			if (person.isChecked())
				num++;
			person.setChecked(false);
		}

		checkNum -= num;
		MyForwardAdapter.this.notifyDataSetChanged();
	}

	/**
	 * 反选
	 */
	public void checkNotCheckedPerson() {
		if (dataList.size() == 0)
			return;

		// num is the net change. With 5 people and 3 checked, the 3 unchecks and 2 checks give -3
		// + 2 = -1 added to checkNum.
		int num = 0;
		for (PersonPojo person : dataList) {
			if (person.isChecked()) {
				person.setChecked(false);
				num--;
			} else {
				person.setChecked(true);
				num++;
			}
		}

		checkNum += num;
		MyForwardAdapter.this.notifyDataSetChanged();
	}

	@Override
	public void notifyDataSetChanged() {

		// Keeps the smallest position for each letter. For example, letters A, A, B map A to 0 and
		// B to 2. The letters are then sorted by string order into sections.
		alphaIndexer.clear();
		for (int i = 0; i < this.dataList.size(); i++) {
			String currentStr = dataList.get(i).getFirstLatter();

			if (!alphaIndexer.containsKey(currentStr)) {
				alphaIndexer.put(currentStr, i);
			}
		}

		Set<String> sectionLetters = alphaIndexer.keySet();
		ArrayList<String> sectionList = new ArrayList<>(sectionLetters);
		Collections.sort(sectionList);
		sections = new String[sectionList.size()];
		sectionList.toArray(sections);

		super.notifyDataSetChanged();
	}

	/**
	 * Caches the row's child views in the convertView tag, so recycled rows skip findViewById.
	 */
	private static class ViewHolder {
		TextView nameText;
		TextView alpha;
		SimpleDraweeView imageView;
		ImageView checkView;
	}
}
