/*
 * Shows the current user's saved work-group labels as rows built from the local database, and
 * keeps that list current as labels are added, edited or deleted. onCreateView inflates the
 * layout, and initview wires the back button and the add trigger, then calls getLabelListView,
 * which rebuilds every row from a query filtered by the account's user id. Long-pressing a row
 * deletes its record after confirmation and redraws the list. Tapping a row opens the editor for a
 * result. A bus event from the member chooser saves a new label and redraws. EventBus registration
 * is held from onCreate to onDestroy.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.quarelor.fragment.ChooseTreeFragment;
import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.event.ChooseBiaoQEvent;
import cn.com.quarelor.ldbook.model.NoticeList;
import cn.com.quarelor.ldbook.model.WorkGroupBiaoQianPojo;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ldbook.util.FragmentUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ldbook.workgroup.EditBiaoQianActivity2;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import java.util.List;

/**
 * 工作组标签
 * 
 */
public class LabelFragment extends Fragment implements
		android.view.View.OnClickListener {

	/**
	 * Holds the NoticeList from the latest ChooseBiaoQEvent; it is read only inside onUserEvent.
	 */
	private NoticeList targetNotice = null;
	private TextView add_label;
	private LinearLayout bfkjLinearContent;
	Button btn_left;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.label_layout, null);

		initview(view);
		return view;
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Paired with the unregister in onDestroy, so the fragment receives ChooseBiaoQEvent posts
		// for its whole lifetime.
		EventBus.getDefault().register(this);
	}

	public void initview(View view) {
		btn_left = (Button) view.findViewById(R.id.btn_left);
		btn_left.setVisibility(View.VISIBLE);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				getActivity().onBackPressed();
			}
		});

		bfkjLinearContent = (LinearLayout) view
				.findViewById(R.id.bfkjLinearContent);

		add_label = (TextView) view.findViewById(R.id.add_label);
		add_label.setOnClickListener(this);

		getLabelListView();
	}

	@SuppressLint("NewApi")
	private void getLabelListView() {
		// Clearing first makes every call a full rebuild; without it each refresh would append
		// duplicate rows.
		bfkjLinearContent.removeAllViews();

		// Only labels whose pid equals the logged-in user's id are listed; an empty result leaves
		// the container empty.
		List<WorkGroupBiaoQianPojo> datas = new Select()
				.from(WorkGroupBiaoQianPojo.class)
				.where("pid = ?", MyApp.getInstance().getAccount().getUserid())
				.execute();

		for (int i = 0; i < datas.size(); i++) {

			View itemView = LayoutInflater.from(getActivity()).inflate(
					R.layout.item_label_row, null);
			RelativeLayout gkRela = (RelativeLayout) itemView
					.findViewById(R.id.gkRela);
			ImageView view = (ImageView) itemView.findViewById(R.id.editImg); // 编辑图标
			ImageView bqImg = (ImageView) itemView.findViewById(R.id.bqImg); // 选中状态图标
			TextView titleText = (TextView) itemView.findViewById(R.id.title); // 标签名称
			TextView subTitleText = (TextView) itemView
					.findViewById(R.id.subtitle); // 标签成员

			WorkGroupBiaoQianPojo model = datas.get(i);

			if (model.isSelected()) {
				bqImg.setImageResource(R.drawable.imcheckseled);
			} else {
				bqImg.setImageResource(R.drawable.btn_im_uncheck);
			}

			// The member count comes from the comma-separated pids string, e.g. "a,b,c" splits
			// into 3 and the title becomes "Name(3)"; an empty or null string keeps 0.
			int size = 0;

			if (!TextUtils.isEmpty(model.getPids())) {
				size = model.getPids().split(",").length;
			}

			titleText.setText(model.getName() + "(" + size + ")");// 标签名称
			subTitleText.setText(model.getPnames()); // 标签成员
			bfkjLinearContent.addView(itemView);

			// The tag carries the label's cid, which both click handlers use to look the record up
			// again when clicked.
			gkRela.setTag(model.getCid());
			gkRela.setOnLongClickListener(new View.OnLongClickListener() {

				@Override
				public boolean onLongClick(final View view) {
					new TwDialogBuilder(getActivity())
							.setTitle(R.string.attention)
							.setMessage("是否删除此标签?")
							.setPositiveButton(R.string.ok,
									new DialogInterface.OnClickListener() {

										@Override
										public void onClick(
												DialogInterface dialog, int which) {
											// The record is fetched again by the tagged cid when
											// the user confirms, then the list is rebuilt so the
											// deleted row disappears.
											WorkGroupBiaoQianPojo m = new Select()
													.from(WorkGroupBiaoQianPojo.class)
													.where("cid=?",
															view.getTag())
													.executeSingle();
											m.delete();
											getLabelListView();
										}
									}).setNegativeButton(R.string.cancel, null)
							.create().show();
					return true;
				}
			});
			gkRela.setOnClickListener(new View.OnClickListener() {

				@SuppressLint("NewApi")
				@Override
				public void onClick(View view) {
					try {
						WorkGroupBiaoQianPojo model = new Select()
								.from(WorkGroupBiaoQianPojo.class)
								.where("cid = ?", (String) view.getTag())
								.executeSingle();
						Intent intent = new Intent(getActivity(), EditBiaoQianActivity2.class);
						// The cid travels as "id". The request code is 9, but onActivityResult
						// checks only the result code.
						intent.putExtra("id", (String) view.getTag());
						intent.putExtra("model", "label");
						intent.putExtra("modelname", model.getName());
						startActivityForResult(intent, 9);
					} catch (Exception e) {
						ToastUtil.showMessage(getActivity(), "编辑失败");
						e.printStackTrace();
					}
				}
			});
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.add_label:
			Bundle bundle = new Bundle();
			bundle.putString("model", "label");
			// Opens the chooser in "label" mode with no preselected members; the chosen members
			// come back through ChooseBiaoQEvent to onUserEvent, not as an activity result.
			bundle.putString("mmids", "");
			FragmentUtil.navigateToInNewFragment(getActivity(),
					ChooseTreeFragment.class, bundle);
			break;
		}
	}

	/***
	 * 返回跳转页面的标签返回参数
	 * 
	 * @param event
	 */
	@Subscribe(threadMode = ThreadMode.BackgroundThread)
	public void onUserEvent(ChooseBiaoQEvent event) {
		// Delivered on a background thread per the Subscribe annotation, so the database save
		// happens off the UI thread.
		NoticeList noticeList = event.noticeList;
		String name = event.biaoqian;
		boolean bq = event.hasBq;
		Logger.w("eeeeeee=====" + name + bq + noticeList);
		boolean hasBq = event.hasBq;
		String bqName = event.biaoqian;
		targetNotice = event.noticeList;
		if (targetNotice != null) {
			// Stripping brackets and double quotes turns a value such as ["1","2"] into 1,2, the
			// comma-separated form that getLabelListView splits to count members.
			String tmpSkykIdsStr = targetNotice.getTids().replace("[", "")
					.replace("]", "").replaceAll("\"", "");
			WorkGroupBiaoQianPojo bqPojo = new WorkGroupBiaoQianPojo();
			bqPojo.setPids(tmpSkykIdsStr);
			bqPojo.setPnames(targetNotice.getPersonNames());
			bqPojo.setPid(MyApp.getInstance().getAccount().getUserid());
			// The current time in milliseconds becomes the cid, the key later used for edit and
			// delete lookups.
			bqPojo.setCid(System.currentTimeMillis() + "");
			bqPojo.setName(bqName);
			bqPojo.setIsSelected(true);
			bqPojo.save();

			// View changes must run on the UI thread, so the rebuild is posted there instead of
			// running on the event thread.
			getActivity().runOnUiThread(new Runnable() {

				@Override
				public void run() {
					getLabelListView();
				}
			});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
	    // Only result code 9988 triggers a refresh; any other result, including a cancel, leaves
	    // the list as shown.
	    if(resultCode == 9988) {
	        getLabelListView();
	    }
	}
}
