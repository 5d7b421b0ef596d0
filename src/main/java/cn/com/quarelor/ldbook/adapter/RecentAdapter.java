/*
 * Lists recent conversations with a name and an avatar, using the EnhancedAdapter newView/bindView
 * split. A channel shows a bundled icon when IMCache marks it official. Otherwise it fetches an
 * image from the server's static/groupIcon path by pid, with the group drawable as placeholder and
 * failure image. A contact row for the signed-in user shows as "my computer"; any other contact
 * goes through showContactAvatar.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.loader.IMCache;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AvatarUtilwx;
import cn.com.quarelor.ldbook.util.BitmapUtils;
import cn.com.quarelor.ntrsj.R;
import cn.com.quarelor.oa.tools.Constant;

import com.facebook.drawee.view.SimpleDraweeView;

import java.util.List;

public class RecentAdapter extends EnhancedAdapter<PersonPojo> {
	/**
	 * Set by setHadLoad and never cleared.
	 */
	private boolean hadLoad;

	public void setHadLoad() {
		this.hadLoad = true;
	}

	public RecentAdapter(Context context) {
		super(context);
	}

	@Override
	public void addAll(List<PersonPojo> conversations) {
		dataList.clear();
		dataList.addAll(conversations);
	}

	/**
	 * With a cached icon URI, the image loads over a drawn name bitmap used as placeholder and
	 * failure image. Without one, the IMG_WORDS setting decides: 1 gives a drawn name bitmap, any
	 * other value a bundled resource.
	 */
	private void showContactAvatar(PersonPojo person, SimpleDraweeView imageView) {
		if (!TextUtils.isEmpty(IMCache.getInstance().getIcon(person.getPid()))) {
			imageView.getHierarchy().setFailureImage(
					new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext,
							R.color.title_bg, person.getName(), 500)));
			imageView.getHierarchy().setPlaceholderImage(
					new BitmapDrawable(BitmapUtils.textAsBitmap2(mContext,
							R.color.title_bg, person.getName(), 500)));
			Uri uri = Uri.parse(IMCache.getInstance().getIcon(person.getPid()));
			imageView.setImageURI(uri);
		} else {
			if (Constant.getValue("IMG_WORDS", 0) == 1) {
				imageView.setImageBitmap(BitmapUtils.textAsBitmap(mContext,
						R.color.title_bg, person.getName(), 250));
			} else {
				Uri uri = Uri.parse("res:///2131166273");
				imageView.setImageURI(uri);
			}
		}
	}

	@SuppressWarnings("deprecation")
	@Override
	protected void bindView(View view, Context context, int position) {
		PersonPojo item = getItem(position);
		MsgHolder holder = (MsgHolder) view.getTag();
		holder.nameView.setText(item.getName());

		if (item.isChannel()) {
			if (IMCache.getInstance().isOfficial(item.getPid())) {
				Uri uri = Uri.parse("res:///2131165726");
				holder.imageView.setImageURI(uri);
			} else {
				// Both branches request static/groupIcon/<pid>.png from the HTTP base URL. The
				// item's icon field only picks the branch and is not used as the address.
				if (!TextUtils.isEmpty(item.getIcon())) {
					holder.imageView
							.getHierarchy()
							.setFailureImage(R.drawable.group_icon);
					holder.imageView
							.getHierarchy()
							.setPlaceholderImage(R.drawable.group_icon);
					
					String url = MyApp.getInstance().getHttpBaseUrl()
							+ "static/groupIcon/" + item.getPid() + ".png";
					Uri imgurl = Uri.parse(url);
					holder.imageView.setImageURI(imgurl);
				} else {
					holder.imageView
							.getHierarchy()
							.setFailureImage(R.drawable.group_icon);
					holder.imageView
							.getHierarchy()
							.setPlaceholderImage(R.drawable.group_icon);
					String url = MyApp.getInstance().getHttpBaseUrl()
							+ "static/groupIcon/" + item.getPid() + ".png";
					Uri imgurl= Uri.parse(url);
					holder.imageView.setImageURI(imgurl);
				}
			}
		} else {
			if (hadLoad) {
				String dp = IMCache.getInstance().getContactsCache()
						.get(item.getUname());
			}
			// The row whose pid equals the signed-in user id gets the computer avatar. Its name is
			// replaced by the mycomputer string.
			if (item.getPid().equals(
					MyApp.getInstance().getAccount().getUserid())) {
				AvatarUtilwx.displayLoaclAvatar(R.drawable.my_pc,
						holder.imageView);
				holder.nameView.setText(R.string.mycomputer);
			} else {
				showContactAvatar(item, holder.imageView);
			}
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		// Uses the item_persons layout but binds only the avatar and the name.
		View view = LayoutInflater.from(context).inflate(R.layout.item_persons,
				null);

		MsgHolder holder = new MsgHolder();
		holder.imageView = (SimpleDraweeView) view.findViewById(R.id.iv_status);
		holder.nameView = (TextView) view.findViewById(cn.com.quarelor.word.R.id.name);
		view.setTag(holder);
		return view;
	}

	private static class MsgHolder {
		SimpleDraweeView imageView;
		TextView nameView;
	}
}
