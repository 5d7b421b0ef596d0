/*
 * Lists contacts as PersonPojo rows with optional first-letter section headers. Each row gets a
 * name, an online flag from OnlineCache, and an avatar. The avatar is either a fixed local image
 * for the current user's special entries or one resolved through IMCache. When hadindexer is set,
 * notifyDataSetChanged rebuilds a map from each first letter to the first row that has it. getView
 * uses the same letters to decide where a header appears, and scrollToString reads the map. Font
 * size scales by the "zt" value in the "sharedziti" preferences.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Color;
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
import cn.com.quarelor.ldbook.loader.OnlineCache;
import cn.com.quarelor.ldbook.model.BaseListModel;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtil;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ContactLikeListAdapter extends BaseAdapter {
	private Context mContext;
	private List<BaseListModel> models;
	/**
	 * Filled only inside notifyDataSetChanged while hadindexer is true; otherwise it stays empty
	 * and scrollToString returns -1.
	 */
	private HashMap<String, Integer> alphaIndexer;// 存放存在的汉语拼音首字母和与之对应的列表位置
	private String[] sections;// 存放存在的汉语拼音首字母
	private LayoutInflater inflater;
	SharedPreferences spCount;
	private boolean hadindexer;
	SharedPreferences groupname = null;

	private int versionType;

	/**
	 * 0 means keep the layout's colors. Any other value also makes the header background
	 * transparent.
	 */
	private int textColor;
	private boolean hadLoad;//是否已加载联系人缓存

	public ContactLikeListAdapter(Context context, List<BaseListModel> models) {
		this.models = models;
		this.inflater = LayoutInflater.from(context);
		this.alphaIndexer = new HashMap<String, Integer>();
		groupname = MyApp.getContext().getSharedPreferences("persongroupid",
				context.MODE_PRIVATE);
		mContext = context;
		spCount = mContext.getSharedPreferences("sharedziti",
				Context.MODE_PRIVATE);
	}

	private String VALUE = MyApp.getInstance().getCustomizedID();


	public void setHadLoad() {
		this.hadLoad = true;
	}

	public void setHadindexer(boolean hadindexer) {
		this.hadindexer = hadindexer;
	}

	/**
	 * Neither clear nor addAll notifies, so the caller must call notifyDataSetChanged to redraw
	 * and to rebuild the letter index.
	 */
	public void clear() {
		models.clear();
	}

	public void addAll(List<BaseListModel> models) {
		this.models.clear();
		this.models.addAll(models);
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

	/**
	 * One shared empty drawable, used to blank the online text's background for offline rows.
	 */
	private BitmapDrawable nullDrawable = new BitmapDrawable();

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

		ViewHolder holder;

		if (convertView == null) {
			convertView = inflater.inflate(R.layout.list_item, null);
			holder = new ViewHolder();
			holder.overlay = convertView.findViewById(R.id.overlay);
			holder.alpha = (TextView) convertView.findViewById(R.id.alpha);
			holder.nameText = (TextView) convertView
					.findViewById(cn.com.quarelor.word.R.id.name);
			holder.onlineText = (TextView) convertView
					.findViewById(cn.com.quarelor.word.R.id.time);
			holder.iv_status = (SimpleDraweeView) convertView
					.findViewById(R.id.iv_status);
			holder.disturb = (ImageView) convertView
					.findViewById(R.id.disturbicon);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		BaseListModel baseListModel = models.get(position);
		// The cast means every model must be a PersonPojo, or getView throws ClassCastException.
		PersonPojo person = (PersonPojo) baseListModel;
		holder.overlay.setVisibility(View.GONE);
		holder.nameText.setText(person.getName());

		if (!person.isChannel()) {
			Method.TerminalType type = OnlineCache.getInstance().getCache(
					person.getPid());

			if (hadLoad) {
				String disturb = IMCache.getInstance().getContactsCache()
						.get(person.getUname());
			}
			// A person is marked offline when OnlineCache has no terminal type for them or when
			// they are the logged-in user. The flag is written onto the model itself.
			if (type == null|| person.getPid().equals(MyApp.getInstance().getAccount().getUserid())) {

				person.setOnlineFlag(false);
				holder.onlineText.setBackgroundDrawable(nullDrawable);

			} else {
				person.setOnlineFlag(true);

			if (type == Method.TerminalType.TerminalType_Android)
				 {
				} else if (type == Method.TerminalType.TerminalType_Iphone)
					{
				}

			}
			if(person.getPid().equals(MyApp.getInstance().getAccount().getUserid()))
				{

				}
			holder.iv_status.setTag(person);

			// The current user's id paired with one of the fixed entry names (my computer, groups
			// and so on) gets a fixed local image. All other rows go to showContactAvatar.
			if (person.getPid()
					.equals(MyApp.getInstance().getAccount().getUserid())
					&& mContext.getResources().getString(R.string.mycomputer)
					.equals(person.getName())) {

				AvatarUtil.displayLoaclAvatar(R.drawable.my_pc1,
						holder.iv_status);

				Long last_time = MyApp.getContext()
						.getSharedPreferences("LOGIN_PREFERENCE",
								Context.MODE_PRIVATE)
						.getLong("pc_lastlogin_time", 0);
				holder.onlineText.setBackgroundResource(0);

			} else if (person.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())
					&& MyApp.getContext()
					.getResources()
					.getString(R.string.groups_str)
					.equals(person.getName())) {

				AvatarUtil.displayLoaclAvatar(R.drawable.channel1,
						holder.iv_status);
				holder.onlineText.setBackgroundResource(0);

			} else if (person.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())
					&& MyApp.getContext()
					.getResources()
					.getString(R.string.groups_bq)
					.equals(person.getName())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.meeting1,
						holder.iv_status);
				holder.onlineText.setBackgroundResource(0);

			} else if (person.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())
					&& MyApp.getContext()
					.getResources()
					.getString(R.string.groups_zz)
					.equals(person.getName())) {
				AvatarUtil.displayLoaclAvatar(R.drawable.leave_person1,

						holder.iv_status);
				holder.onlineText.setBackgroundResource(0);

			} else {

				showContactAvatar(person, holder.iv_status,
						holder.overlay);
			}
			holder.disturb.setVisibility(View.GONE);
		}

		// A header is shown when this row's letter differs from the previous row's. Row 0 is
		// compared with " ", so it always gets a header. For example, letters A, A, B give headers
		// at rows 0 and 2.
		String currentStr = baseListModel.getFirstLatter().toUpperCase();
		String previewStr;
		if ((position - 1) >= 0) {
			previewStr = models.get(position - 1).getFirstLatter();
		} else
			previewStr = " ";

		if(hadindexer){
			if (!previewStr.equals(currentStr)) {
				holder.alpha.setVisibility(View.VISIBLE);
				holder.alpha.setText(currentStr);
			} else
				holder.alpha.setVisibility(View.GONE);
			if (textColor != 0) {
				holder.alpha.setTextColor(textColor);
				holder.alpha.setBackgroundColor(Color.parseColor("#00000000"));
				holder.nameText.setTextColor(textColor);
			}

			// The scale defaults to 1.0. With zt = 1.25, names render at 20 and headers at 17.5.
			float zt = spCount.getFloat("zt", (float) 1.0);
			holder.nameText.setTextSize(16 * zt);
			holder.alpha.setTextSize(14 * zt);
		}
		else{
			holder.alpha.setVisibility(View.GONE);
		}

		return convertView;
	}

	/**
	 * Returns the first row for an exact letter key, or -1 when that letter is absent.
	 */
	public int scrollToString(String str) {
		int position = -1;
		if (alphaIndexer.containsKey(str)) {
			position = alphaIndexer.get(str);
		}
		return position;
	}

	@Override
	public void notifyDataSetChanged() {
		if(hadindexer){
			alphaIndexer.clear();
			// Only the first row for each letter is stored. In a list sorted by letter, that row
			// is the start of the section.
			for (int i = 0; i < models.size(); i++) {
				String name = models.get(i).getFirstLatter();
				if (!alphaIndexer.containsKey(name)) {
					alphaIndexer.put(name, i);
				}
			}
			Set<String> sectionLetters = alphaIndexer.keySet();
			ArrayList<String> sectionList = new ArrayList<String>(sectionLetters);
			// Section letters are sorted for the sections array, independent of the order the rows
			// are in.
			Collections.sort(sectionList);
			sections = new String[sectionList.size()];
			sectionList.toArray(sections);
		}
		super.notifyDataSetChanged();
	}

	private static class ViewHolder {
		View overlay;
		TextView alpha;
		SimpleDraweeView iv_status;
		TextView nameText;
		TextView onlineText;
		ImageView disturb;

	}

	private void showContactAvatar(PersonPojo person,
								   SimpleDraweeView imageView, View overlay) {
		Uri uri;
		// With a cached icon, the URI is loaded through the drawee. A bitmap of the name's text
		// serves as both the placeholder and the failure image. Without a cached icon, the
		// IMG_WORDS setting picks between a text bitmap and a fixed resource URI.
		if (!TextUtils.isEmpty(IMCache.getInstance().getIcon(person.getPid()))) {
			imageView.getHierarchy().setFailureImage(
					new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext,
							R.color.title_bg, person.getName(), 500)));
			imageView.getHierarchy().setPlaceholderImage(
					new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext,
							R.color.title_bg, person.getName(), 500)));
			uri = Uri.parse(IMCache.getInstance().getIcon(person.getPid()));
			imageView.setImageURI(uri);

		} else if (Constant.getValue("IMG_WORDS", 0) == 1) {
				imageView.setImageBitmap(BitmapUtils.textAsBitmap(mContext,
						R.color.title_bg, person.getName(), 250));
		} else {
				uri = Uri.parse("res:///2131166274");
				imageView.setImageURI(uri);
		}
	}

	/**
	 * The color is only applied inside getView's indexer branch, so it has no effect while
	 * hadindexer is false.
	 */
	public void setTextColor(int textColor) {
		this.textColor = textColor;
		notifyDataSetChanged();
	}
}
