/*
 * Turns a JSON array of task records into TaskModel rows and draws each row as a list item with an
 * icon, a styled title, a favourite marker, a status button and a time line. parseTaskData copies
 * each record's fields into a model and gives every model the same list type. bindView then uses
 * that type, the model's string flags and Constant settings to pick what each child view shows.
 * newView inflates the row, stores its child views in a ViewHolder tag and attaches the favourite
 * listener, so setFavListener must be called before rows are created. The get-back and status
 * listeners are attached on each bind, and every clickable view carries its model as the tag so a
 * listener can tell which task was tapped.
 */
package cn.com.quarelor.oa.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.models.TaskModel;
import cn.com.quarelor.oa.tools.Constant;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TaskCenterAdapter extends EnhancedAdapter<TaskModel> {
	private int currentType;
	/**
	 * When true, bindView hides the row icon even if ITEM_ICON is non-zero.
	 */
	private boolean hideIcon;

	/**
	 * getBackListener is attached to button1 for type 1 rows, statusListener to the status label
	 * and favListener to the favourite icon when a row is inflated.
	 */
	private View.OnClickListener getBackListener,statusListener,favListener;

	public void setGetBackListener(View.OnClickListener getBackListener) {
		this.getBackListener = getBackListener;
	}

	public void setStatusListener(View.OnClickListener statusListener) {
		this.statusListener = statusListener;
	}

	/**
	 * Only rows inflated after this call get the listener, because newView is the only place
	 * favView receives it.
	 */
	public void setFavListener(View.OnClickListener favListener) {
		this.favListener = favListener;
	}

	public TaskCenterAdapter(Context context) {
		super(context);
	}

	public void setHideIcon(boolean hideIcon) {
		this.hideIcon = hideIcon;
	}

	public void setCurrentType(int type) {
		currentType = type;
	}

	/**
	 * Replaces the current rows with the given list; no change notification is issued here.
	 */
	public void addAll(List<TaskModel> list) {
		dataList.clear();
		dataList.addAll(list);
	}

	/**
	 * Appends to the existing rows without clearing them; no change notification is issued here
	 * either.
	 */
	public void addmore(List<TaskModel> list) {
		dataList.addAll(list);
	}

	@Override
	protected void bindView(View view, Context context, int position) {
		TaskModel model = getItem(position);
		// The holder is the one newView stored as the view's tag, so its fields are already looked
		// up.
		ViewHolder holder = (ViewHolder) view.getTag();
		
		// button1 is hidden first and is shown again only for type 1 take-back cases or type 0
		// rows with a node name, so an earlier bind's button does not carry over.
		holder.button1.setVisibility(View.GONE);
		
		// The icon appears only when ITEM_ICON is non-zero and hideIcon is false; otherwise it is
		// set to GONE in the else branch.
		if (Constant.ITEM_ICON() != 0 && !hideIcon) {
			holder.icon.setVisibility(View.VISIBLE);
			if (Constant.ITEM_ICON() == 0) {
				holder.icon.setVisibility(View.GONE);
			} else {
				// For type 0 the drawable depends on message_type: "2" gives the finish icon and
				// anything else gives the do icon. When STYLE_FRAGMENT is 1, the drawable with the
				// trailing 1 is used.
				if(model.getType() == 0){
					if("2".equals(model.getMessage_type())){
						if(Constant.getValue("STYLE_FRAGMENT", 0) == 1){
							holder.icon.setImageResource(R.drawable.oa_icon_finish1);
						}else{
							holder.icon.setImageResource(R.drawable.oa_icon_finish);
						}
					}else{
						if(Constant.getValue("STYLE_FRAGMENT", 0) == 1){
							holder.icon.setImageResource(R.drawable.oa_icon_do1);
						}else{
							holder.icon.setImageResource(R.drawable.oa_icon_do);
						}
					}
				}else if(model.getType() == 1 || model.getType() == 15){
					if(Constant.getValue("STYLE_FRAGMENT", 0) == 1){
						holder.icon.setImageResource(R.drawable.oa_icon_done1);
					}else{
						holder.icon.setImageResource(R.drawable.oa_icon_done);
					}
				}else if(model.getType() == 3){
					if(Constant.getValue("STYLE_FRAGMENT", 0) == 1){
						holder.icon.setImageResource(R.drawable.oa_icon_fav1);
					}else{
						holder.icon.setImageResource(R.drawable.oa_icon_fav);
					}
				}else if(model.getType() == 7){
					if(Constant.getValue("STYLE_FRAGMENT", 0) == 1){
						holder.icon.setImageResource(R.drawable.oa_icon_db);
					}else{
						holder.icon.setImageResource(R.drawable.oa_icon_db);
					}
				}else if(model.getType() == 6){
					if(Constant.getValue("STYLE_FRAGMENT", 0) == 1){
						holder.icon.setImageResource(R.drawable.oa_icon_had_recv1);
					}else{
						holder.icon.setImageResource(R.drawable.oa_icon_had_recv);
					}
				}else if(model.getType() == -1){
					if(Constant.getValue("STYLE_FRAGMENT", 0) == 1){
						holder.icon.setImageResource(R.drawable.oa_icon_bq);
					}else{
						holder.icon.setImageResource(R.drawable.oa_icon_bq);
					}
				}else if(model.getType() == 8 || model.getType() == 2 || model.getType() == 13 || model.getType() ==20){
					holder.icon.setImageResource(R.drawable.oa_icon_wait_recv);
				}else if(model.getType() == 9 || model.getType() == 10 || model.getType() == 21){
					holder.icon.setImageResource(R.drawable.oa_icon_had_recv);
				}else if(model.getType() == 11 || model.getType() == 26){
					holder.icon.setImageResource(R.drawable.oa_icon_do_read);
				}else if(model.getType() == 12){
					holder.icon.setImageResource(R.drawable.oa_icon_done_read);
				}else if(model.getType() == 16){
					holder.icon.setImageResource(R.drawable.oa_icon_dc);
				}else{
					if(Constant.getValue("STYLE_FRAGMENT", 0) == 1){
						holder.icon.setImageResource(R.drawable.oa_icon_finish1);
					}else{
						holder.icon.setImageResource(R.drawable.oa_icon_finish);
					}
				}
			}
		} else {
			holder.icon.setVisibility(View.GONE);
		}

		// For type 1, isForceBack "1" wins. Otherwise the second label is used when status is "0"
		// or "10" and isBack is "3". Example: isForceBack "", status "10", isBack "3" gives the
		// second label. Both labels use getBackListener, which reads the model from the tag set
		// further down.
		if(model.getType() == 1 ){
			if("1".equals(model.getIsForceBack())){
				holder.button1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.button1.setVisibility(View.VISIBLE);
				holder.button1.setEnabled(true);
				holder.button1.setText("拿回");
				holder.button1.setBackgroundResource(R.drawable.oa_btn_yellow);
				if(getBackListener != null){
					holder.button1.setOnClickListener(getBackListener);
				}
			}else if(("0".equals(model.getStatus()) || "10".equals(model.getStatus())) && "3".equals(model.getIsBack())){
				holder.button1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.button1.setVisibility(View.VISIBLE);
				holder.button1.setEnabled(true);
				holder.button1.setText("收回");
				holder.button1.setBackgroundResource(R.drawable.oa_btn_yellow);
				if(getBackListener != null){
					holder.button1.setOnClickListener(getBackListener);
				}
			}
		}

		SpannableStringBuilder builder;
		// A prefix, urgency icon and colour spans are built only when the task type is non-empty;
		// otherwise the raw title is shown.
		if (!TextUtils.isEmpty(model.getTaskType())) {
			String frontTitle = "";
			String typeName = "";
			// When APP_NAME contains this substring, the bracketed type is left out of the title
			// and is added to the time line further down instead.
			if(!Constant.getValue("APP_NAME").contains("高淳")){
				typeName = "[" + model.getTaskType() + "]";
			}
			if(!TextUtils.isEmpty(model.getEntrustUserName())){
				frontTitle  = "[代" + model.getEntrustUserName() + "]";
			}
			// The prefix is type plus entrust marker plus one space. Example: type "A" and entrust
			// "B" give "[A][代B] " of length 8, so the type span covers 0 to 3 and the entrust span
			// covers 3 to 8.
			String itemTitle = typeName + frontTitle + " ";
			builder = new SpannableStringBuilder(itemTitle);

			// Urgency "1" gives level_h2 when APP contains the substring and level_h otherwise.
			// "2" and "3" give an icon only when it does not. Any other urgency leaves rid at 0
			// and no icon is shown.
			int rid = 0;
			if("1".equals(model.getUrgency()) && Constant.APP().contains("连云港")){
				//急件
				rid = R.drawable.level_h2;
			}else if("1".equals(model.getUrgency()) && !Constant.APP().contains("连云港")){
				rid = R.drawable.level_h;
			}else if("2".equals(model.getUrgency()) && !Constant.APP().contains("连云港")){
				rid = R.drawable.level_m;
			}else if("3".equals(model.getUrgency()) && !Constant.APP().contains("连云港")){
				rid = R.drawable.level_l;
			}

			if (rid != 0) {
				// The icon is drawn only on type 0 rows. Two spaces are appended and the ImageSpan
				// covers the first one at itemTitle.length(), so the image takes that character's
				// place and the second space separates it from the title.
				if(model.getType() == 0) {
					builder.append("  ");
					Drawable d = getContext().getResources().getDrawable(rid);
					// An ImageSpan needs bounds on its drawable; the intrinsic size is used here.
					d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
					ImageSpan span = new ImageSpan(d, ImageSpan.ALIGN_BASELINE);
					builder.setSpan(span, itemTitle.length(), itemTitle.length() + 1,
							Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
				}
			}
			// The title starts after the prefix and the optional icon spaces, which is why the
			// title colour spans start at itemTitle.length().
			builder.append(model.getTitle());


			// Unread type 0 rows (isRead "0") colour everything after the prefix red, including
			// the icon placeholder.
			if(model.getType() == 0 && "0".equals(model.getIsRead())){
				builder.setSpan(new ForegroundColorSpan(Color.RED), itemTitle.length(), builder.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

			//我的待办“[公文处理]”字体颜色为 深蓝 (第一种)
			builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
					R.color.oa_title_bg)), 0, typeName.length(),
					Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			// The entrust colour covers typeName.length() to itemTitle.length(), which includes
			// the trailing space. When typeName is empty it starts at 0.
			if(!TextUtils.isEmpty(frontTitle)){
				//我的待办“[代编号]”字体颜色为 红色 （第二种）
				builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(getContext(),
						R.color.oa_color_red_normal)), typeName.length(), itemTitle.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			//标题颜色

			if((model.getType() == 11 || model.getType() == 26) && "0".equals(model.getIsCyRead())){
				//未阅第三方传阅的信息,字体更改为红色
				builder.setSpan(new ForegroundColorSpan(Color.RED), itemTitle.length(), builder.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}else if(model.getType() == 7 && !TextUtils.isEmpty(model.getColor())){
				//传阅采用红色（1），橙色（2），绿色（3），其他为黑色
				int color = Color.BLACK;
				// The model's colour string is compared with the literal codes; any other
				// non-empty value keeps the black default.
				if("1".equals(model.getColor())){
					color = Color.RED;
				}else if("2".equals(model.getColor())){
					color = Color.parseColor("#FFB400");
				}else if("3".equals(model.getColor())){
					color = Color.parseColor("#50B866");
				}
				// The span covers the whole title part after the prefix, the same range as the
				// unread spans above.
				builder.setSpan(new ForegroundColorSpan(color), itemTitle.length(), builder.length(),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}

		} else {
			// Without a task type there is no prefix, icon or colour span, so unread or coloured
			// types also show plain text here.
			builder = new SpannableStringBuilder(model.getTitle());
		}
		holder.titleView.setText(builder);

		// The status label is hidden first; branches that set no visibility, such as type 13 with
		// an unmatched status, leave it hidden.
		holder.statusView.setVisibility(View.GONE);
		// With ZWT_FAV_OVER set to 1, types 1, 3 and 4 share the messageId and RDZW check, and
		// every other type follows SHOW_FAV_FINISH. Otherwise only types 1 and 3 get the check,
		// type 4 follows SHOW_FAV_FINISH and all other types hide the icon.
		if(Constant.getValue("ZWT_FAV_OVER", 0) == 1){
			//收藏图标在标题左侧（没有底部的收藏按钮）
			if(model.getType() == 1 || model.getType() == 3 || model.getType() == 4){
				// The favourite icon is offered only when there is no messageId and RDZW is not 1.
				// INVISIBLE, unlike GONE, keeps its space when APP contains the substring and the
				// task is entrusted.
				if(TextUtils.isEmpty(model.getMessageId()) && Constant.getValue("RDZW", 0) != 1){
					if(Constant.APP().contains("市委") && !TextUtils.isEmpty(model.getEntrustUserName())){
						holder.favView.setVisibility(View.INVISIBLE);
					}else{
						holder.favView.setVisibility(View.VISIBLE);
						// The filled or outline drawable reflects isFav, which parseTaskData sets
						// from isfavourite.
						if(model.isFav()){
							holder.favView.setImageResource(R.drawable.oa_fav_pressed);
						}else{
							holder.favView.setImageResource(R.drawable.oa_fav_normal);
						}
					}

				}else{
					holder.favView.setVisibility(View.GONE);
				}
			}else {
				if(Constant.getValue("SHOW_FAV_FINISH", 0) == 1){
					holder.favView.setVisibility(View.VISIBLE);
				}else{
					holder.favView.setVisibility(View.GONE);
				}
			}

		}else{
			if(model.getType() == 1 || model.getType() == 3){
				// Same rule as the ZWT_FAV_OVER branch above, applied here only to types 1 and 3.
				if(TextUtils.isEmpty(model.getMessageId()) && Constant.getValue("RDZW", 0) != 1){
					if(Constant.APP().contains("市委") && !TextUtils.isEmpty(model.getEntrustUserName())){
						holder.favView.setVisibility(View.INVISIBLE);
					}else{
						holder.favView.setVisibility(View.VISIBLE);
						if(model.isFav()){
							holder.favView.setImageResource(R.drawable.oa_fav_pressed);
						}else{
							holder.favView.setImageResource(R.drawable.oa_fav_normal);
						}
					}
				}else{
					holder.favView.setVisibility(View.GONE);
				}
			}else if(model.getType() == 4){
				if(Constant.getValue("SHOW_FAV_FINISH", 0) == 1){
					holder.favView.setVisibility(View.VISIBLE);
				}else{
					holder.favView.setVisibility(View.GONE);
				}
			}else{
				holder.favView.setVisibility(View.GONE);
			}
		}


		// The label is reset to wrap_content in both directions because the type 11 and RDZW
		// branches below switch its height to MATCH_PARENT, and that height would otherwise stay
		// for a later bind.
		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		holder.statusView.setLayoutParams(param);// 大小为wrap_content
		// message_type "2" is checked before any type, so such rows always get the grey,
		// non-clickable wait label. The listener is cleared so a tap does nothing.
		if ("2".equals(model.getMessage_type())) {
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.oa_wait_view);
			holder.statusView.setBackgroundColor(Color.TRANSPARENT);
			holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			holder.statusView.setOnClickListener(null);
		} else if(20 == model.getType() || 8 == model.getType() || 2 == model.getType() || model.getType() == 24){
			//发文  待收  收文 发文为已拒收 字体颜色为灰色 并且不需要点击事件
			if("4".equals(model.getStatus())){
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已拒收");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			}else if("1".equals(model.getStatus()) && "1".equals(model.getJrdb())){
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已办理，收取办理");
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));
				holder.statusView.setOnClickListener(statusListener);
			}else if("1".equals(model.getStatus()) && !"1".equals(model.getJrdb())){
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已收，再办");
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));
				holder.statusView.setOnClickListener(statusListener);
			}else{
				//可点击接收
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.oa_recv);
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));
				holder.statusView.setOnClickListener(statusListener);
			}

		} else if(9 == model.getType() || 21 == model.getType() || model.getType() == 25){
			//收文/阅件
			if("3".equals(model.getStatus())){
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已删");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			}else if("0".equals(model.getStatus())){
				if(Constant.getValue("RDZW", 0) == 0){
					holder.statusView.setVisibility(View.VISIBLE);
					holder.statusView.setText(R.string.oa_operation);
					holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
					holder.statusView.setOnClickListener(statusListener);
					holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));
				}
			}else{
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已转");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			}

		}else if(10 == model.getType() && "0".equals(model.getJrdb()) && !TextUtils.isEmpty(model.getFormId())){
			holder.statusView.setVisibility(View.VISIBLE);
			holder.statusView.setText(R.string.oa_operation);
			holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
			holder.statusView.setOnClickListener(statusListener);
			holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));

		}else if(model.getType() == 13){
			// Only statuses "4", "0" and "1" are handled for type 13; any other value keeps the
			// label hidden.
			if("4".equals(model.getStatus())){
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已拒收");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			}else if("0".equals(model.getStatus())){
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(R.string.oa_operate);
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView.setOnClickListener(statusListener);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));
			}else if("1".equals(model.getStatus()) && "1".equals(model.getJrdb())){
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已办理");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			}else if("1".equals(model.getStatus()) && !"1".equals(model.getJrdb())){
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("再办");
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView.setOnClickListener(statusListener);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));
			}
		} else if (model.getType() == 11) {
			//第三方操作
			String read = Constant.getValue("OPERATE_READ");
			if(!TextUtils.isEmpty(read)){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				holder.statusView.setLayoutParams(params);// 宽度wrap_content，高度填满
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText(read);
				holder.statusView.setBackgroundResource(R.drawable.oa_btn_yellow);
				holder.statusView.setOnClickListener(statusListener);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_white));
			}
		}else {
			// This branch covers every other type, plus type 10 rows that failed the test above. A
			// grey done label appears only when RDZW is 1 and status is "1".
			holder.statusView.setVisibility(View.GONE);
			if(Constant.getValue("RDZW", 0) == 1 && "1".equals(model.getStatus()) ){
				LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT);
				holder.statusView.setLayoutParams(params);// 宽度wrap_content，高度填满
				holder.statusView.setVisibility(View.VISIBLE);
				holder.statusView.setText("已办理");
				holder.statusView.setOnClickListener(null);
				holder.statusView.setBackgroundColor(Color.TRANSPARENT);
				holder.statusView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
			}
		}
		// Tags are set on every bind so the favourite and status listeners get the model shown in
		// this row, even though favListener was attached once in newView.
		holder.favView.setTag(model);
		holder.statusView.setTag(model);
		// FAV_FALG 0 overrides every favourite decision made above.
		if(Constant.FAV_FALG() == 0){
			holder.favView.setVisibility(View.GONE);
		}

		String time = "";
		// This matches the title rule above: under that APP_NAME the task type moves from the
		// title to the start of the time line.
		if(Constant.getValue("APP_NAME").contains("高淳") && !TextUtils.isEmpty(model.getTaskType())){
			time = " ["+ model.getTaskType() +"]";
		}

		// Example: postName "P" and time "T" give "P   T"; with an empty postName only "T" is
		// shown.
		if(TextUtils.isEmpty(model.getPostName())){
			time = time + model.getTime();
		}else{
			time = time + model.getPostName() + "   " + model.getTime();
		}

		// When a stayuserId is present, a second line with the holder label and that id is added.
		// Under that APP_NAME it starts with one space, like the first line.
		if (!TextUtils.isEmpty(model.getStayuserId())) {
			time = time + "\n" + (Constant.getValue("APP_NAME").contains("高淳") ? " ":"")+ context.getString(R.string.oa_holder) +model.getStayuserId();
		}
		// Types 11, 12, 26 and 27 get one more line with sender name and send time. Example:
		// sender "S" and send time "U" append "\nS U".
		if((model.getType() == 11 || model.getType() == 12 || model.getType() == 26 || model.getType() == 27)){
			time = time + "\n" + model.getSenderName() + " " + model.getSendTime();
		}

		holder.timeView.setText(time);


		// button1 carries the model so getBackListener can read the task.
		holder.button1.setTag(model);

		// For type 0 the button becomes a yellow text label showing the node name, with a
		// transparent background. No listener is set here.
		if(model.getType() == 0){
			if(!TextUtils.isEmpty(model.getNodeName())){
				holder.button1.setVisibility(View.VISIBLE);
				holder.button1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
				holder.button1.setText(model.getNodeName());
				holder.button1.setTextColor(ContextCompat.getColor(getContext(),R.color.yellow));
				holder.button1.setBackgroundColor(android.graphics.Color.TRANSPARENT);
			}else{
				holder.button1.setVisibility(View.GONE);
			}
		}
		// Only isInvalid "0" shows the fixed label; any other value, including "" when the key is
		// missing, hides it.
		if("0".equals(model.getIsInvalid())){
			holder.descView.setVisibility(View.VISIBLE);
			holder.descView.setText("作废");
			holder.descView.setBackgroundColor(Color.TRANSPARENT);
			holder.descView.setTextColor(ContextCompat.getColor(getContext(),R.color.oa_divide_line));
		}else{
			holder.descView.setVisibility(View.GONE);
		}
	}

	@Override
	protected View newView(Context context, int position, ViewGroup parent) {
		// Each row is created from oa_task_item, and its children are looked up once and kept in
		// the holder for bindView.
		View view = LayoutInflater.from(context).inflate(R.layout.oa_task_item,
				null);
		ViewHolder holder = new ViewHolder();
		holder.icon = (ImageView) view.findViewById(R.id.img);
		holder.titleView = (TextView) view.findViewById(R.id.title);
		holder.timeView = (TextView) view.findViewById(R.id.time);
		holder.favView = (ImageView) view.findViewById(R.id.fav);
		holder.button1 = (TextView) view.findViewById(R.id.button1);
		holder.statusView = (TextView) view.findViewById(R.id.status);
		holder.descView = (TextView) view.findViewById(R.id.desc);
		// favListener is read at inflation time; a later setFavListener call does not reach rows
		// already created.
		holder.favView.setOnClickListener(favListener);
		view.setTag(holder);
		return view;
	}

	/**
	 * Holds the row's child views so bindView avoids repeated findViewById calls.
	 */
	private static class ViewHolder {
		ImageView icon;
		TextView button1,descView;
		ImageView favView;
		TextView titleView;
		TextView timeView;
		TextView statusView;
	}

	/**
	 * 解析任务列表数据
	 *
	 * @param result
	 * @param listType 列表类型
	 * @return
	 * @throws JSONException
	 */
	public List<TaskModel> parseTaskData(JSONArray result,int listType) throws JSONException {
		// A new list is returned each time; the adapter's rows are not changed until addAll or
		// addmore is called.
		List<TaskModel> datalist = new ArrayList<TaskModel>();
		int len = result.length();
		// getJSONObject and getString("title") throw JSONException if an element is not an object
		// or has no title, which ends the whole parse. Most other keys are checked with has() and
		// default to "".
		for (int i = 0; i < len; i++) {
			JSONObject item = result.getJSONObject(i);
			TaskModel model = new TaskModel();
			String isfavourite = "";
			if (item.has("isfavourite")) {
				isfavourite = item.getString("isfavourite");
			}

			// Only the string "1" counts as a favourite; a missing key or any other value gives
			// false.
			if ("1".equals(isfavourite)) {
				model.setIsFav(true);
			} else {
				model.setIsFav(false);
			}
			// Every parsed row takes listType, which selects the icon, buttons and status
			// handling in bindView.
			model.setType(listType);
			model.setTitle(item.getString("title"));
			// time first takes "date" and is later replaced by "time" when that key exists.
			// Example: date "D" and time "T" leave "T"; date alone leaves "D".
			String time = "";//date 和 time  字段共用
			if(item.has("date")){
				time = item.getString("date");
			}
			model.setTime(time);


			String pid = "";
			if (item.has("processId")) {
				pid = item.getString("processId");
			}
			model.setPid(pid);

			if(item.has("time")){
				time = item.getString("time");
				model.setTime(time);
			}


			String cmt = "";
			if(item.has("commentJson")){
				cmt = item.getString("commentJson");
			}
			model.setCommentJson(cmt);

			String pdfPath = "";
			if(item.has("pdfPath")){
				pdfPath = item.getString("pdfPath");
			}
			model.setPdfPath(pdfPath);

			String workFlowId = "";
			if(item.has("workFlowId")){
				workFlowId = item.getString("workFlowId");
			}
			model.setWorkFlowId(workFlowId);

			String processId = "";
			if(item.has("processId")){
				processId = item.getString("processId");
			}
			model.setProcessId(processId);

			String alProcessId = "";
			if(item.has("nowProcessId")){
				alProcessId = item.getString("nowProcessId");
			}
			model.setNowProcessId(alProcessId);

			String color = "";
			//type为7的传阅列表颜色 1红色；2橙色；3绿色
			if(item.has("color")){
				color = item.getString("color");
			}
			model.setColor(color);

			//具体接收人员
			if(item.has("stayuserId")){
				model.setStayuserId(item.getString("stayuserId"));
			}

			if (item.has("allInstanceId")) {
				model.setAllId(item.getString("allInstanceId"));
			}



			if(item.has("message_type")){
				model.setMessage_type(item.getString("message_type"));
			}

			if(item.has("messageId")){
				model.setMessageId(item.getString("messageId"));
			}

			// isNull treats both a missing key and a JSON null as absent, so extend is not set in
			// either case.
			if(!item.isNull("extend")){
				model.setExtend(item.getString("extend"));
			}


			if(item.has("sendtime")){
				model.setSendTime(item.getString("sendtime"));
			}




			String instanceId = "";
			if(item.has("instanceId")){
				instanceId = item.getString("instanceId");
			}
			model.setInstanceId(instanceId);

			String itemId = "";
			if(item.has("itemId")){
				itemId = item.getString("itemId");
			}
			model.setItemId(itemId);

			String nodeId = "";
			if(item.has("nodeId")){
				nodeId = item.getString("nodeId");
			}
			model.setNodeId(nodeId);


			String formId = "";
			if(item.has("formId")){
				formId = item.getString("formId");
			}
			model.setFormId(formId);


			String userId = "";
			if(item.has("userId")){
				userId = item.getString("userId");
			}
			model.setUserId(userId);


			String isRead = "";
			if(item.has("isRead")){
				isRead = item.getString("isRead");
			}
			model.setIsRead(isRead);


			String nodeName = "";
			if(item.has("nodeName")){
				nodeName = item.getString("nodeName");
			}
			model.setNodeName(nodeName);


			// owner is stored twice, and the postName copy is what bindView puts before the time.
			String owner = "";
			if(item.has("owner")){
				owner = item.getString("owner");
				model.setOwner(owner);
				model.setPostName(owner);
			}

			// itemName becomes the task type, which decides whether bindView builds the title
			// prefix and colour spans.
			String itemName = "";
			if(item.has("itemName")){
				itemName = item.getString("itemName");
				model.setTaskType(itemName);
			}

			String ismaster = "";
			if(item.has("isMaster")){
				ismaster = item.getString("isMaster");
			}
			model.setMaster(ismaster);



			String commentJson = "";
			if(item.has("commentJson")){
				commentJson = item.getString("commentJson");
			}
			model.setCommentJson(commentJson);



			// urgency feeds bindView's priority icon for type 0 rows; only "1", "2" and "3" give
			// an icon.
			String urgency = "";
			if(item.has("urgency")){
				urgency = item.getString("urgency");
			}
			model.setUrgency(urgency);


			String stepIndex = "";
			if(item.has("stepIndex")){
				stepIndex = item.getString("stepIndex");
			}
			model.setStepIndex(stepIndex);


			// isBack, isForceBack, status and jrdb are compared as strings by bindView to choose
			// the type 1 button and the status label.
			String isBack = "";
			if(item.has("isBack")){
				isBack = item.getString("isBack");
			}
			model.setIsBack(isBack);


			String isInvalid = "";
			if(item.has("isInvalid")){
				isInvalid = item.getString("isInvalid");
			}
			model.setIsInvalid(isInvalid);


			String status = "";
			if(item.has("status")){
				status = item.getString("status");
			}
			model.setStatus(status);

			// itemList defaults to an empty array, so a model never holds a null list from this
			// method. getJSONArray throws if the value is not an array.
			JSONArray itemList = new JSONArray();

			if(item.has("itemList")){
				itemList = item.getJSONArray("itemList");
			}
			model.setItemList(itemList);


			String isForceBack = "";
			if(item.has("isForceBack")){
				isForceBack = item.getString("isForceBack");
			}
			model.setIsForceBack(isForceBack);

			String wh = "";
			if(item.has("wh")){
				wh = item.getString("wh");
			}
			model.setWh(wh);

			String fwdw = "";
			if(item.has("fwdw")){
				fwdw = item.getString("fwdw");
			}
			model.setFwdw(fwdw);

			String itemType = "";
			if(item.has("itemType")){
				itemType = item.getString("itemType");
			}
			model.setItemType(itemType);


			String uid = "";
			if (item.has("u_Id")) {
				uid = item.getString("u_Id");
			}
			// A non-empty u_Id takes over processId, and uid takes the record's processId.
			// Example: u_Id "U" and processId "P" give processId "U" and uid "P". Here processId
			// must exist, or getString throws.
			if (!TextUtils.isEmpty(uid)) {
				model.setProcessId(uid);
				model.setUid(item.getString("processId"));
			}

			String entrustUserName = "";
			if(item.has("entrustUserName")){
				entrustUserName = item.getString("entrustUserName");
			}
			// A non-empty entrust name adds the marked prefix to the title in bindView and, under
			// the APP substring rule, makes the favourite icon INVISIBLE.
			model.setEntrustUserName(entrustUserName);

			String id = "";
			if(item.has("id")){
				id = item.getString("id");
			}
			model.setId(id);

			String jrdb = "";
			if(item.has("jrdb")){
				jrdb = item.getString("jrdb");
			}
			model.setJrdb(jrdb);

			String senderName = "";
			if(item.has("senderName")){
				senderName = item.getString("senderName");
			}
			model.setSenderName(senderName);

			String isCyRead = "";
			if(item.has("isCyRead")){
				//第三方传阅是否已阅
				isCyRead = item.getString("isCyRead");
			}
			model.setIsCyRead(isCyRead);

			String cirStatues = "";
			if(item.has("cirStatues")){
				cirStatues = item.getString("cirStatues");
			}
			model.setCirStatues(cirStatues);

			String govDep = "";
			if(item.has("govDep")){
				govDep = item.getString("govDep");
			}
			model.setGovDep(govDep);

			String dpSuperviseId = "";
			if(item.has("dpSuperviseId")){
				// optString returns the value as a string without throwing, unlike getString used
				// elsewhere.
				dpSuperviseId = item.optString("dpSuperviseId");
			}
			model.setDpSuperviseId(dpSuperviseId);


			// Models keep the array order, so rows display in server order.
			datalist.add(model);
		}
		return datalist;
	}

}
