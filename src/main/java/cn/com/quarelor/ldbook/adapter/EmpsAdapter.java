/*
 * Binds EmpRow entries into list items that show an avatar, a name, a subtitle, an optional
 * first-letter section header and an optional check mark. notifyDataSetChanged runs calc first.
 * calc may sort dataList and, when alpha headers are on, rebuilds the map from each first letter
 * to its first row, which scrollToString reads. bindView shows a header by comparing a row's
 * letter with the row above, so it relies on the order calc left. Department counts come from the
 * "data_dept" preferences keyed by department id, and avatars come from IMCache by uname.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.EmpRow;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.facebook.drawee.view.SimpleDraweeView;

import java.text.Collator;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

/**
 * 联系人adapter
 * 
 */
public class EmpsAdapter extends EnhancedAdapter<EmpRow> {
	/**
	 * Maps a first letter to the index of its first row in dataList; only calc fills it, while
	 * showAlpha is on, and it holds until the next such calc.
	 */
	private HashMap<String, Integer> alphaIndexer;
	private String[] sections;
	private boolean showAlpha;
	private boolean isChecked;
	private boolean search;
	private Locale mLocale;
	
	private Map<String, String> uNameMap;

	public EmpsAdapter(Context context, boolean showAlpha, boolean checked, boolean search) {
		super(context);
		
		this.showAlpha = showAlpha;
		this.isChecked = checked;
		this.search = search;
		alphaIndexer = new HashMap<String, Integer>();
		// If the given context cannot supply the preferences, the application instance opens the
		// same files instead.
		try {
			deptCountShare = context.getSharedPreferences("data_dept", Context.MODE_PRIVATE);
			deptnameShare = context.getSharedPreferences("dept_name", Context.MODE_PRIVATE);
		} catch (Exception e) {
			deptCountShare = MyApp.getInstance().getSharedPreferences("data_dept", Context.MODE_PRIVATE);
			deptnameShare = MyApp.getInstance().getSharedPreferences("dept_name", Context.MODE_PRIVATE);
		}
		uNameMap = IMCache.getInstance().getUNameMap();
	}

	 public void showAlpha(boolean show) {
	        this.showAlpha = show;;
	    }
		public boolean isShowAlpha() {
			return showAlpha;
		}
	
	/**
	 * Replaces the rows without sorting or redrawing; callers then need notifyDataSetChanged for
	 * calc and the redraw.
	 */
	public void addAll(List<EmpRow> emps) {
		dataList.clear();
		dataList.addAll(emps);
	}
	
	public void allCheck(){
		for(EmpRow er : dataList){
			er.setCheckd(true);
		}
		notifyDataSetChanged() ;
		
	}
	
	/**
	 * Flips each row's checked state, so checked rows become unchecked and unchecked rows checked,
	 * then notifyDataSetChanged resorts and redraws.
	 */
	public void allUnCheck(){
		for(EmpRow er : dataList){
			if(er.isCheckd()){
				er.setCheckd(false);
			}else{
				er.setCheckd(true);
			}
			
		}notifyDataSetChanged() ;
	}	
	@Override
	protected void bindView(View view, Context context, int position) {
		if (mLocale == null) {
			mLocale = mContext.getResources().getConfiguration().locale;
		}

		EmpRow row = getItem(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.name.setText(row.getName());
		// With no subtitle, non-type-0 rows show a stored count in parentheses: "(12)" when
		// data_dept holds 12 for the row's department id, or "(0)" when there is no entry. Type 0
		// rows end up with an empty subtitle.
		if (TextUtils.isEmpty(row.getSubtitle()))
		{
			if (row.getType() != 0 && deptCountShare.contains(row.getDepartId()))
			{
				holder.subTitle.setText("(" + deptCountShare.getInt(row.getDepartId(), 0) + ")");
			}
			else if (row.getType() != 0 && !deptCountShare.contains(row.getDepartId()))
			{
				holder.subTitle.setText("(" + 0 + ")");
			}
			else
			{
				holder.subTitle.setText("");
				holder.subTitle.setText(row.getSubtitle());
			}
		}
		else
		{
			holder.subTitle.setText(row.getSubtitle());
		}

		if (row.getType() == 0) {

			// A new ColorMatrix is the identity, so this clears any gray filter left on a recycled
			// view before a new avatar is chosen.
			ColorMatrix matrix = new ColorMatrix();  
	        ColorMatrixColorFilter colorFilter = new ColorMatrixColorFilter(matrix);  
	        holder.image.getHierarchy().setActualImageColorFilter(colorFilter);  
			
			Uri uri;
			String pid = uNameMap.get(row.getUname());
			// A uname with a pid mapping gets its cached icon; with no icon it falls back to a
			// name bitmap when IMG_WORDS is 1, or else to a bundled resource.
			if(!TextUtils.isEmpty(pid)){//如果uname字段和pid字段能对应上

				String iconUrl = IMCache.getInstance().getIcon(row.getUname());
				OnlineCache.getInstance().getCache(pid);
				
				if(TextUtils.isEmpty(iconUrl)){	
					if(Constant.getValue("IMG_WORDS", 0) ==1){
						holder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, row.getName(), 250));
					}
					else{
						uri = Uri.parse("res:///2131166274");
						holder.image.setImageURI(uri);
					}
				}else{
					uri = Uri.parse(iconUrl);
					holder.image.setImageURI(uri);
				}
			}else{//如果uname字段和pid字段匹配不上，走缓存里组织机构的头像uri

				String iconUrl = IMCache.getInstance().getIcon(row.getUname());
				
				// Without a pid mapping, version type 5 uses the same fallbacks; other versions
				// draw the fallback in gray or show the real icon desaturated.
				if(MyApp.getInstance().getVersionType() == 5){					
					if(TextUtils.isEmpty(iconUrl)){
						if(Constant.getValue("IMG_WORDS", 0) ==1){
							holder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.title_bg, row.getName(), 250));
						}
						else{
							uri = Uri.parse("res:///2131166274");
							holder.image.setImageURI(uri);
						}
					}else{
						uri = Uri.parse(iconUrl);
						holder.image.setImageURI(uri);
					}					
				}else{
					if(TextUtils.isEmpty(iconUrl)){					
						if(Constant.getValue("IMG_WORDS", 0) ==1){
							holder.image.setImageBitmap(BitmapUtils.textAsBitmap(mContext, R.color.gray_2, row.getName(), 250));
						}
						else{
							uri = Uri.parse("res:///2131166276");
							holder.image.setImageURI(uri);
						}
					}
					else{
						ColorMatrix matrix2 = new ColorMatrix();
						matrix2.setSaturation(0);	//置灰头像
						ColorMatrixColorFilter colorFilter2 = new ColorMatrixColorFilter(matrix2);  
				        holder.image.getHierarchy().setActualImageColorFilter(colorFilter2);  
				        
						uri = Uri.parse(iconUrl);
						holder.image.setImageURI(uri);
					}
				}
			}
			
		} else if(row.getType() == 2){
			Uri uri = Uri.parse("res:///2131165642");
			holder.image.setImageURI(uri);
			// Type 2 rows clear the subtitle set above.
			holder.subTitle.setText("");
		} else {
			Uri uri = Uri.parse("res:///2131165458");
			holder.image.setImageURI(uri);
		}
		//顶部展示字母索引
		if (!showAlpha) {
			holder.alpha.setVisibility(View.GONE);
		} else {
			// 当前联系人的拼音字母
			String currentStr = "";
			if (row.getFirstLetter() != null)
			{
				currentStr = row.getFirstLetter().toUpperCase(mLocale);
			}
			// 上一个联系人的拼音字母
			String previewStr;
			if ((position - 1) >= 0) {
				previewStr = getItem(position - 1).getFirstLetter();
				if (previewStr == null) {
					previewStr = "";
				}
				previewStr = previewStr.toUpperCase(mLocale);
			} else {
				// A single space never equals the empty string, so the first row shows a header
				// unless its own letter is a space.
				previewStr = " ";
			}
			// Example: for letters A, A, B the header appears on rows 0 and 2; an empty letter
			// gets the department label instead.
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				if (TextUtils.isEmpty(currentStr))
				{
					holder.alpha.setText(R.string.department) ;
				}
				else
				{
					holder.alpha.setText(currentStr);
				}
			} else {
				holder.alpha.setVisibility(View.GONE);
			}
		}
		
		if(isChecked){
			
			// In check mode, type 1 rows hide the check mark; visibility and selection are set
			// again on each bind because views are recycled.
			if(row.getType() ==1)
				holder.checkImgView.setVisibility(View.GONE);
			else
				holder.checkImgView.setVisibility(View.VISIBLE);

			if(row.isCheckd()){
				
				holder.checkImgView.setSelected(true) ;
			}else{
				holder.checkImgView.setSelected(false) ;
			}
		}
		
		// Zero means no color has been set, so the layout's own color stays.
		if(textColor!=0)
		{
			holder.name.setTextColor(textColor);
		}
		
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {

		ViewHolder holder = new ViewHolder();

		LayoutInflater factory = LayoutInflater.from(mContext);
		View v = factory.inflate(R.layout.contact_depart_item, parent, false);
		
		holder.name = (TextView) v.findViewById(R.id.contact_index_item_text_name);
		holder.image = (SimpleDraweeView) v.findViewById(cn.com.quarelor.word.R.id.image);
		holder.subTitle = (TextView) v.findViewById(R.id.contact_index_item_text_number);
		holder.alpha = (TextView) v.findViewById(R.id.cit_alpha_list_alpha);
		holder.checkImgView = (ImageView) v.findViewById(R.id.check_load);
		holder.rightView = v.findViewById(R.id.right) ;
		
		// Check mode shows the mark and hides the right-side view; bindView then sets the mark's
		// visibility by row type.
		if(isChecked){
			holder.checkImgView.setVisibility(View.VISIBLE);
			holder.rightView.setVisibility(View.INVISIBLE);
		}else{
			holder.checkImgView.setVisibility(View.GONE);
		}
		
		v.setTag(holder);
		return v;
	}
	
	/**
	 * Returns the first row index for the letter as recorded by the last calc that ran with alpha
	 * on, or -1 if the letter is not there.
	 */
	public int scrollToString(String LeftTitle) {
		int position = -1;
		if (alphaIndexer.containsKey(LeftTitle)) {
			position = alphaIndexer.get(LeftTitle);
		}
		return position;
	}

	private class ViewHolder {
		SimpleDraweeView image;
		TextView name;
		TextView subTitle;
		TextView alpha;
		ImageView checkImgView;
		View rightView;
	}
	SharedPreferences deptCountShare,deptnameShare;

	private int textColor;

	private String VALUE =MyApp.getInstance().getCustomizedID();

	// 等级或者设置树结构排序器
	Comparator<EmpRow> levelComparator = new Comparator<EmpRow>() {

		@Override
		public int compare(EmpRow lhs, EmpRow rhs) {
			// Orders by type, then by user index, both ascending.
			int flag = lhs.getType() - rhs.getType();
			if (flag == 0) {
				flag = lhs.getUserIndex() - rhs.getUserIndex();
			}
			return flag;
		}
	};
	// 根据中文姓名排序器
	Comparator<EmpRow> worldComparator = new Comparator<EmpRow>() {

		@Override
		public int compare(EmpRow lhs, EmpRow rhs) {
			int flag = lhs.getType() - rhs.getType();
			if (flag == 0) {
				// Ties on type compare getAllLatter with the collator for Locale.CHINA.
				flag = Collator.getInstance(Locale.CHINA).compare(
						lhs.getAllLatter(), rhs.getAllLatter());
			}
			return flag;
		}
	};

	public void calc() {

		// 设置排序器
		if (showAlpha) {
			// The gctx and tztx customizations keep the incoming order; the others sort by type,
			// then by collated letters.
			if("gctx".equals(MyApp.getInstance().getCustomizedID())||"tztx".equals(
					MyApp.getInstance().getCustomizedID())){
				
			}else{
				Collections.sort(dataList, worldComparator);
			}
			alphaIndexer.clear();
			for (int i = 0; i < dataList.size(); i++) {
				String name = dataList.get(i).getFirstLetter();

				if (name != null && !alphaIndexer.containsKey(name)) {
					alphaIndexer.put(name, i);
				}
			}

			Set<String> sectionLetters = alphaIndexer.keySet();

			// create a list from the set to sort
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);

			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		} else {
			// 设置排序器
			if (MyApp.getInstance().getShowOrder()
					||"gctx".equals(MyApp.getInstance().getCustomizedID())||"tztx".equals(
							MyApp.getInstance().getCustomizedID())) {
			} else {
				// Without alpha headers, the show-order setting or either of the two
				// customizations keeps the incoming order; otherwise rows sort by type, then by
				// user index.
				Collections.sort(dataList, levelComparator);
			}
		}
	}

	@Override
	public void notifyDataSetChanged() {
		// Every refresh goes through calc, so the order and the letter index are redone before the
		// list redraws.
		calc();
		super.notifyDataSetChanged();
	}

	public void notifyDataSetChanged1() {
		// Redraws without calc, keeping the current order and letter index.
		super.notifyDataSetChanged();
	}

	/**
	 * @return 记录选中的人数
	 */
	public int getCheckedContacts() {
		int i = 0;
		for (EmpRow rowItem : dataList) {
			if(rowItem.isCheckd())i++;
		}
		return i;
	}
	public void setTextColor(int color)
	{
		textColor = color;
		// Setting a color also resorts through calc, because it calls the overriding
		// notifyDataSetChanged.
		notifyDataSetChanged();
	}
}
