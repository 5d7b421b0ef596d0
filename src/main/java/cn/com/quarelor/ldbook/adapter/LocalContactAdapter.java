/*
 * Shows ContactModel entries as rows with a name, a photo loaded by contact id through
 * PhotoLoader, an optional check marker and a section header letter. The header appears when a
 * row's uppercased sort key differs from the previous row's. The override of notifyDataSetChanged
 * rebuilds alphaIndexer, the map from each sort key to its first index, and scrollToString looks
 * positions up in that map. Because of this, the list must be refreshed through that method after
 * it changes. checkNum is a counter that callers keep in step by hand; it is not computed from the
 * models' checked flags.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.loader.PhotoLoader;
import cn.com.quarelor.ldbook.model.ContactModel;
import cn.com.quarelor.ntrsj.R;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class LocalContactAdapter extends BaseAdapter {

	private List<ContactModel> models;
	private LayoutInflater inflater;
	private boolean isShowIcon = true;
	/**
	 * Keys are the raw sort keys, not uppercased, so lookups are case-sensitive. For example, if a
	 * model with key "a" sits at index 3, scrollToString("a") returns 3 while "A" returns -1
	 * unless some model's key is "A".
	 */
	private HashMap<String, Integer> alphaIndexer;
	private boolean isCheckModel;
	/**
	 * Has no bounds, so calling reduceCheckNum more often than addCheckNum makes it negative.
	 */
	private int checkNum = 0;
	private PhotoLoader photoLoader;

	public LocalContactAdapter(Context context, List<ContactModel> models, boolean isCheckModel) {
		this.isCheckModel = isCheckModel;
		this.models = models;
		this.inflater = LayoutInflater.from(context);
		alphaIndexer = new HashMap<String, Integer>();
		photoLoader = new PhotoLoader(context, new Handler());
	}

	public int getCount() {
		return models.size();
	}

	public Object getItem(int position) {
		return models.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView,  ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = inflater.inflate(R.layout.local_contact_item, null);
			holder = new ViewHolder();
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.name = (TextView) convertView.findViewById(cn.com.quarelor.word.R.id.name);
			holder.image = (ImageView) convertView.findViewById(cn.com.quarelor.word.R.id.image);
			// checkView is looked up only in check mode and stays null otherwise; every later use
			// is guarded by the same flag.
			if (isCheckModel) {
				convertView.findViewById(R.id.check_load).setVisibility(View.VISIBLE);
				holder.checkView = (ImageView)convertView.findViewById(R.id.check_load);
			}
			// isShowIcon is read only when a row is first inflated, so calling setShowIcon after
			// rows exist does not change recycled rows.
			holder.image.setVisibility(isShowIcon() ? View.VISIBLE : View.GONE);
			
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		ContactModel ps = models.get(position);
		if (isCheckModel) {
			if (ps.isChecked()) {
				holder.checkView.setSelected(true);
			} else {
				holder.checkView.setSelected(false);
			}
		}
		// A name that is the literal text "null", is null, or is empty is shown as blank.
		if (!"null".equals(ps.getPname()) && ps.getPname() != null && ps.getPname().length() > 0) {
			holder.name.setText(ps.getPname());
		} else {
			holder.name.setText("");
		}
		// show the section letter only on the first entry of each group
		String currentStr = ps.getPsort_key().toUpperCase();
		String previewStr;
		// Row 0 is compared with " ", so it shows a header unless its key is a single space. With
		// keys "A", "A", "B", headers appear at rows 0 and 2.
		if ((position - 1) >= 0) {
			previewStr = models.get(position - 1).getPsort_key().toUpperCase();
		} else {
			previewStr = " ";
		}
		if (!previewStr.equals(currentStr)) {
			holder.alpha.setVisibility(View.VISIBLE);
			holder.alpha.setText(currentStr);
		} else {
			holder.alpha.setVisibility(View.GONE);
		}

		photoLoader.DisplayImage(""+ps.getPid(), holder.image, 0);
		return convertView;
	}

	private class ViewHolder {
		TextView alpha;
		ImageView image;
		TextView name;
		ImageView checkView;
	}

	/**
	 * Returns -1 when the key is absent, including before notifyDataSetChanged has ever run.
	 */
	public int scrollToString(String s) {
		int result = -1;
		if (alphaIndexer.containsKey(s)) {
			result = alphaIndexer.get(s);
		}
		return result;
	}

	private String[] sections;

	public void notifyDataSetChanged() {
		alphaIndexer.clear();
		// The first occurrence of each key is kept, so a key points to the top of its group when
		// rows with equal keys are contiguous.
		for (int i = 0; i < models.size(); i++) {
			String name = models.get(i).getPsort_key();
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
	
	public void addCheckNum() {
		checkNum++;
	}
	
	public void reduceCheckNum() {
		checkNum--;
	}
	
	public int getCheckNum() {
		return checkNum;
	}

	public boolean isShowIcon() {
		return isShowIcon;
	}

	public void setShowIcon(boolean showIcon) {
		this.isShowIcon = showIcon;
	}
}
