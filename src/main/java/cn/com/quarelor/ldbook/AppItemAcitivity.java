/*
 * Builds a settings screen that lists app entries, each with an on/off switch whose state is read
 * from and written back to DragIconInfo, keyed by the entry's drawable resource id. onCreate
 * inflates the layout and prepares the adapter and item list before initView runs. initView builds
 * every SettingItem and seeds its switch from DragIconInfo.getType, where 0 means on. It then
 * attaches a click listener that flips the view's selected flag and stores 0 or 1 through
 * updateType, and finally picks which items to show from the customized ID held by MyApp. The
 * title bar's back item posts an ApplicationEvent on the default EventBus and then closes the
 * screen.
 */
package cn.com.quarelor.ldbook;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ListView;

import cn.com.quarelor.ldbook.adapter.SettingAdapter;
import cn.com.quarelor.ldbook.event.ApplicationEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.DragIconInfo;
import cn.com.quarelor.ldbook.model.SettingItem;
import cn.com.quarelor.ntrsj.R;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

/**
 * Supplies the title bar's left item, title and right item through the three ConfigureTitleBar
 * methods at the end of the class.
 */
public class AppItemAcitivity extends BaseActivity implements
		ConfigureTitleBar {

	/**
	 * Looked up in initView and given the adapter only after every item has been added.
	 */
	private ListView listView;
	/**
	 * Created in onCreate before initView runs, filled once at the end of initView and then
	 * attached to listView.
	 */
	private SettingAdapter adapter;
	/**
	 * One field per app entry, 29 in all, and initView builds and wires every one of them even
	 * when the customized ID shows fewer. Each entry is keyed in DragIconInfo by its drawable id,
	 * so that id must be identical in the constructor, the getType check and both updateType calls
	 * of its block.
	 */
	private SettingItem swtichItem_jsb,swtichItem_zwwz,swtichItem_code, swtichItem_qchc,swtichItem_lltj,swtichItem_dwkq,swtichItem_jjyxjd,swtichItem_tsg,
	swtichItem_zwwg,swtichItem_wjgl,swtichItem_xcsp,swtichItem_xmnrgl,swtichItem_xmtjfx,swtichItem_wdgj,swtichItem_qxmx,
	swtichItem_bddhp,swtichItem_sdbh,swtichItem_drtxldbj,swtichItem_zwjk,swtichItem_kjg,swtichItem_hjzs,swtichItem_lq,
	swtichItem_360,swtichItem_hbsjgj,swtichItem_jtydzs,swtichItem_hyqd,swtichItem_lwwj,swtichItem_xxjs,swtichItem_gzq;
	/**
	 * Ordered list handed to the adapter; the order of the add calls in initView is the order of
	 * the rows on screen.
	 */
	private List<SettingItem> items;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before initView, because findViewById only finds the ListView once this layout
		// is inflated; otherwise listView would be null and setAdapter would throw.
		setContentView(R.layout.app_item);
		adapter = new SettingAdapter(this, 0);
		// Created before initView, which appends to it; calling initView first would add to a null
		// list.
		items = new ArrayList<SettingItem>();
		initView();
	}
	
	private void initView(){
		// The layout must hold a ListView with the platform id android.R.id.list; if it is missing
		// this returns null, and if the view has another type the cast fails.
		listView = (ListView) findViewById(android.R.id.list);
		swtichItem_zwwg = new SettingItem(R.drawable.zwwg_new, "示例文稿");
		// The switch starts on only when the stored type is exactly 0; any other value, not just
		// 1, shows it as off.
		if (DragIconInfo.getType(R.drawable.zwwg_new)==0) {
			swtichItem_zwwg.setSwtich(true);
		}else {
			swtichItem_zwwg.setSwtich(false);
		}
		// The listener takes the view's own selected flag as the current state, so that flag has
		// to start out matching the switch set above. Each tap flips the flag and persists the new
		// state: selected stores type 0, deselected stores type 1. Example: a switch shown on
		// (type 0) is tapped, isSelected is true, so the view is deselected and updateType(1,
		// R.drawable.zwwg_new) is stored; a second tap stores 0 again.
		swtichItem_zwwg.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.zwwg_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.zwwg_new);
				}
			}
		});
		// Same read, seed and listen pattern as the block above; only the drawable id and the
		// label change, and every block below repeats it.
		swtichItem_wjgl = new SettingItem(R.drawable.wjgl_new, "文件管理");
		if (DragIconInfo.getType(R.drawable.wjgl_new)==0) {
			swtichItem_wjgl.setSwtich(true);
		}else {
			swtichItem_wjgl.setSwtich(false);
		}
		swtichItem_wjgl.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.wjgl_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.wjgl_new);
				}
			}
		});
		swtichItem_bddhp = new SettingItem(R.drawable.bddhb_new, "本地电话簿");
		if (DragIconInfo.getType(R.drawable.bddhb_new)==0) {
			swtichItem_bddhp.setSwtich(true);
		}else {
			swtichItem_bddhp.setSwtich(false);
		}
		swtichItem_bddhp.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.bddhb_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.bddhb_new);
				}
			}
		});
		// The field is named code, but its key is R.drawable.sys_new; the drawable id, not the
		// field name, ties this switch to its stored type.
		swtichItem_code = new SettingItem(R.drawable.sys_new, "扫一扫");
		if (DragIconInfo.getType(R.drawable.sys_new)==0) {
			swtichItem_code.setSwtich(true);
		}else {
			swtichItem_code.setSwtich(false);
		}
		swtichItem_code.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.sys_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.sys_new);
				}
			}
		});
		// Listed for cdzwtx, gztx and the default branch, but not for ntsw.
		swtichItem_dwkq = new SettingItem(R.drawable.dwkq_new, "定位考勤");
		if (DragIconInfo.getType(R.drawable.dwkq_new)==0) {
			swtichItem_dwkq.setSwtich(true);
		}else {
			swtichItem_dwkq.setSwtich(false);
		}
		swtichItem_dwkq.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.dwkq_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.dwkq_new);
				}
			}
		});
		swtichItem_xcsp = new SettingItem(R.drawable.xcsp_new, "宣传视频");
		if (DragIconInfo.getType(R.drawable.xcsp_new)==0) {
			swtichItem_xcsp.setSwtich(true);
		}else {
			swtichItem_xcsp.setSwtich(false);
		}
		swtichItem_xcsp.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.xcsp_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.xcsp_new);
				}
			}
		});
		swtichItem_jtydzs = new SettingItem(R.drawable.jtydzs_new, "交通拥堵指数");
		if (DragIconInfo.getType(R.drawable.jtydzs_new)==0) {
			swtichItem_jtydzs.setSwtich(true);
		}else {
			swtichItem_jtydzs.setSwtich(false);
		}
		swtichItem_jtydzs.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.jtydzs_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.jtydzs_new);
				}
			}
		});
		// Listed only for gztx and the default branch.
		swtichItem_jsb = new SettingItem(R.drawable.jsb_new, "记事本");
		if (DragIconInfo.getType(R.drawable.jsb_new)==0) {
			swtichItem_jsb.setSwtich(true);
		}else {
			swtichItem_jsb.setSwtich(false);
		}
		swtichItem_jsb.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.jsb_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.jsb_new);
				}
			}
		});
		swtichItem_hbsjgj = new SettingItem(R.drawable.hbsjgj_new, "环保数据管家");
		if (DragIconInfo.getType(R.drawable.hbsjgj_new)==0) {
			swtichItem_hbsjgj.setSwtich(true);
		}else {
			swtichItem_hbsjgj.setSwtich(false);
		}
		swtichItem_hbsjgj.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.hbsjgj_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.hbsjgj_new);
				}
			}
		});
		swtichItem_zwwz = new SettingItem(R.drawable.zwwz_new, "示例网站");
		if (DragIconInfo.getType(R.drawable.zwwz_new)==0) {
			swtichItem_zwwz.setSwtich(true);
		}else {
			swtichItem_zwwz.setSwtich(false);
		}
		swtichItem_zwwz.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.zwwz_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.zwwz_new);
				}
			}
		});
		swtichItem_jjyxjd = new SettingItem(R.drawable.jjjd_new, "经济运行解读");
		if (DragIconInfo.getType(R.drawable.jjjd_new)==0) {
			swtichItem_jjyxjd.setSwtich(true);
		}else {
			swtichItem_jjyxjd.setSwtich(false);
		}
		swtichItem_jjyxjd.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.jjjd_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.jjjd_new);
				}
			}
		});
		// Keyed by R.drawable.setsg_new, which does not match the field name, so trace its stored
		// state by the drawable id.
		swtichItem_tsg = new SettingItem(R.drawable.setsg_new, "少儿图书馆");
		if (DragIconInfo.getType(R.drawable.setsg_new)==0) {
			swtichItem_tsg.setSwtich(true);
		}else {
			swtichItem_tsg.setSwtich(false);
		}
		swtichItem_tsg.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.setsg_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.setsg_new);
				}
			}
		});
		swtichItem_xmnrgl = new SettingItem(R.drawable.xmnrgl_new, "项目内容管理");
		if (DragIconInfo.getType(R.drawable.xmnrgl_new)==0) {
			swtichItem_xmnrgl.setSwtich(true);
		}else {
			swtichItem_xmnrgl.setSwtich(false);
		}
		swtichItem_xmnrgl.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.xmnrgl_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.xmnrgl_new);
				}
			}
		});
		swtichItem_xmtjfx = new SettingItem(R.drawable.xmtjfx_new, "项目统计分析");
		if (DragIconInfo.getType(R.drawable.xmtjfx_new)==0) {
			swtichItem_xmtjfx.setSwtich(true);
		}else {
			swtichItem_xmtjfx.setSwtich(false);
		}
		swtichItem_xmtjfx.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.xmtjfx_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.xmtjfx_new);
				}
			}
		});
		// Keyed by R.drawable.qj_new and listed only by the default branch.
		swtichItem_360 = new SettingItem(R.drawable.qj_new, "360全景");
		if (DragIconInfo.getType(R.drawable.qj_new)==0) {
			swtichItem_360.setSwtich(true);
		}else {
			swtichItem_360.setSwtich(false);
		}
		swtichItem_360.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.qj_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.qj_new);
				}
			}
		});
		swtichItem_hjzs = new SettingItem(R.drawable.hjzs_new, "环境指数");
		if (DragIconInfo.getType(R.drawable.hjzs_new)==0) {
			swtichItem_hjzs.setSwtich(true);
		}else {
			swtichItem_hjzs.setSwtich(false);
		}
		swtichItem_hjzs.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.hjzs_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.hjzs_new);
				}
			}
		});
		swtichItem_kjg = new SettingItem(R.drawable.kjg_new, "科技馆");
		if (DragIconInfo.getType(R.drawable.kjg_new)==0) {
			swtichItem_kjg.setSwtich(true);
		}else {
			swtichItem_kjg.setSwtich(false);
		}
		swtichItem_kjg.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.kjg_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.kjg_new);
				}
			}
		});
		swtichItem_zwjk = new SettingItem(R.drawable.zwjk_new, "示例健康");
		if (DragIconInfo.getType(R.drawable.zwjk_new)==0) {
			swtichItem_zwjk.setSwtich(true);
		}else {
			swtichItem_zwjk.setSwtich(false);
		}
		swtichItem_zwjk.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.zwjk_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.zwjk_new);
				}
			}
		});
		// Listed for gztx and the default branch only.
		swtichItem_sdbh = new SettingItem(R.drawable.sdbh_new, "手动拨号");
		if (DragIconInfo.getType(R.drawable.sdbh_new)==0) {
			swtichItem_sdbh.setSwtich(true);
		}else {
			swtichItem_sdbh.setSwtich(false);
		}
		swtichItem_sdbh.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.sdbh_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.sdbh_new);
				}
			}
		});
		// Every branch below starts with the same three rows in the same order: qchc, lltj, then
		// this one.
		swtichItem_drtxldbj = new SettingItem(R.drawable.drtxldbj_new, "导出通讯到本机");
		if (DragIconInfo.getType(R.drawable.drtxldbj_new)==0) {
			swtichItem_drtxldbj.setSwtich(true);
		}else {
			swtichItem_drtxldbj.setSwtich(false);
		}
		swtichItem_drtxldbj.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.drtxldbj_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.drtxldbj_new);
				}
			}
		});
		swtichItem_lltj = new SettingItem(R.drawable.lltj_new, "流量统计");
		if (DragIconInfo.getType(R.drawable.lltj_new)==0) {
			swtichItem_lltj.setSwtich(true);
		}else {
			swtichItem_lltj.setSwtich(false);
		}
		swtichItem_lltj.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.lltj_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.lltj_new);
				}
			}
		});
		// Added first in every branch, so it is always the top row.
		swtichItem_qchc = new SettingItem(R.drawable.qchc_new, "清除缓存");
		if (DragIconInfo.getType(R.drawable.qchc_new)==0) {
			swtichItem_qchc.setSwtich(true);
		}else {
			swtichItem_qchc.setSwtich(false);
		}
		swtichItem_qchc.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.qchc_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.qchc_new);
				}
			}
		});
		// Listed for gztx and the default branch.
		swtichItem_qxmx = new SettingItem(R.drawable.qxmx_new, "权限明细");
		if (DragIconInfo.getType(R.drawable.qxmx_new)==0) {
			swtichItem_qxmx.setSwtich(true);
		}else {
			swtichItem_qxmx.setSwtich(false);
		}
		swtichItem_qxmx.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.qxmx_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.qxmx_new);
				}
			}
		});
		// Appears only in the default branch.
		swtichItem_lq = new SettingItem(R.drawable.lq_new, "零钱");
		if (DragIconInfo.getType(R.drawable.lq_new)==0) {
			swtichItem_lq.setSwtich(true);
		}else {
			swtichItem_lq.setSwtich(false);
		}
		swtichItem_lq.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.lq_new);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.lq_new);
				}
			}
		});
		
		// This entry and the four after it use drawable ids without the _new suffix. The key is
		// exactly the id passed here, so it must match the id used in getType and in both
		// updateType calls.
		swtichItem_wdgj = new SettingItem(R.drawable.wdgj, "我的轨迹");
		if (DragIconInfo.getType(R.drawable.wdgj)==0) {
			swtichItem_wdgj.setSwtich(true);
		}else {
			swtichItem_wdgj.setSwtich(false);
		}
		swtichItem_wdgj.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.wdgj);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.wdgj);
				}
			}
		});
		// Listed for gztx and the default branch.
		swtichItem_hyqd = new SettingItem(R.drawable.hyqd, "会议签到");
		if (DragIconInfo.getType(R.drawable.hyqd)==0) {
			swtichItem_hyqd.setSwtich(true);
		}else {
			swtichItem_hyqd.setSwtich(false);
		}
		swtichItem_hyqd.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.hyqd);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.hyqd);
				}
			}
		});
		// Keyed by R.drawable.come_file; shown for gztx and the default branch only.
		swtichItem_lwwj = new SettingItem(R.drawable.come_file, "来往文件");
		if (DragIconInfo.getType(R.drawable.come_file)==0) {
			swtichItem_lwwj.setSwtich(true);
		}else {
			swtichItem_lwwj.setSwtich(false);
		}
		swtichItem_lwwj.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.come_file);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.come_file);
				}
			}
		});
		// Keyed by R.drawable.message_search; shown for gztx and the default branch only.
		swtichItem_xxjs = new SettingItem(R.drawable.message_search, "消息检索");
		if (DragIconInfo.getType(R.drawable.message_search)==0) {
			swtichItem_xxjs.setSwtich(true);
		}else {
			swtichItem_xxjs.setSwtich(false);
		}
		swtichItem_xxjs.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.message_search);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.message_search);
				}
			}
		});
		// Listed only by the default branch, so for ntsw, cdzwtx and gztx it is built and wired
		// but never added to items.
		swtichItem_gzq = new SettingItem(R.drawable.share_work, "工作圈");
		if (DragIconInfo.getType(R.drawable.share_work)==0) {
			swtichItem_gzq.setSwtich(true);
		}else {
			swtichItem_gzq.setSwtich(false);
		}
		swtichItem_gzq.setSwtichListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				if(v.isSelected()){
					v.setSelected(false);
					DragIconInfo.updateType(1,R.drawable.share_work);
				}else{
					v.setSelected(true);
					DragIconInfo.updateType(0,R.drawable.share_work);
				}
			}
		});
		// the set of listed apps depends on the customized build
		if ("ntsw"
				.equals(MyApp.getInstance().getCustomizedID())) {
			// ntsw gets six rows. Each test calls equals on the literal, so a null ID from
			// getCustomizedID matches none of the named builds and falls into the default branch
			// without a NullPointerException.
			items.add(swtichItem_qchc);
			items.add(swtichItem_lltj);
			items.add(swtichItem_drtxldbj);
			items.add(swtichItem_code);
			items.add(swtichItem_bddhp);
			items.add(swtichItem_wjgl);
		}else if ("cdzwtx".equals(MyApp.getInstance().getCustomizedID())) {
			items.add(swtichItem_qchc);
			items.add(swtichItem_lltj);
			items.add(swtichItem_drtxldbj);
			items.add(swtichItem_dwkq);
			items.add(swtichItem_code);
			items.add(swtichItem_bddhp);
			items.add(swtichItem_wjgl);
			items.add(swtichItem_wdgj);
		}else if ("gztx".equals(MyApp.getInstance().getCustomizedID())) {
			items.add(swtichItem_qchc);
			items.add(swtichItem_lltj);
			items.add(swtichItem_drtxldbj);
			items.add(swtichItem_jsb);
			items.add(swtichItem_code);
			items.add(swtichItem_bddhp);
			items.add(swtichItem_wjgl);
			items.add(swtichItem_sdbh);
			items.add(swtichItem_dwkq);
			items.add(swtichItem_qxmx);
			items.add(swtichItem_wdgj);
			items.add(swtichItem_hyqd);
			items.add(swtichItem_lwwj);
			items.add(swtichItem_xxjs);
		}else {
			// Any other ID, including null, lists all 29 items, so a newly added item appears here
			// only if it is also appended here.
			items.add(swtichItem_qchc);
			items.add(swtichItem_lltj);
			items.add(swtichItem_drtxldbj);
			items.add(swtichItem_jsb);
			items.add(swtichItem_code);
			items.add(swtichItem_bddhp);
			items.add(swtichItem_wjgl);
			items.add(swtichItem_sdbh);
			items.add(swtichItem_zwjk);
			items.add(swtichItem_kjg);
			items.add(swtichItem_hjzs);
			items.add(swtichItem_360);
			items.add(swtichItem_xmtjfx);
			items.add(swtichItem_xmnrgl);
			items.add(swtichItem_tsg);
			items.add(swtichItem_jjyxjd);
			items.add(swtichItem_zwwz);
			items.add(swtichItem_hbsjgj);
			items.add(swtichItem_jtydzs);
			items.add(swtichItem_xcsp);
			items.add(swtichItem_dwkq);
			items.add(swtichItem_zwwg);
			items.add(swtichItem_qxmx);
			items.add(swtichItem_lq);
			items.add(swtichItem_wdgj);
			items.add(swtichItem_hyqd);
			items.add(swtichItem_lwwj);
			items.add(swtichItem_xxjs);
			items.add(swtichItem_gzq);
		}
		// Fills the adapter before attaching it to the list, so the first layout pass already sees
		// every row.
		adapter.addItems(items);
		listView.setAdapter(adapter);
	}

	/**
	 * Builds the back item of the title bar. On each tap a new ApplicationEvent is posted on the
	 * default EventBus and then the activity finishes. The post happens on every back tap, whether
	 * or not any switch changed, and this code sets no fields on the event.
	 */
	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		item.listener = new OnClickListener() {
			@Override
			public void onClick(View v) {
				ApplicationEvent event =new ApplicationEvent();
				EventBus.getDefault().post(event);
				AppItemAcitivity.this.finish();
			}
		};
		return item;
	}

	/**
	 * Fixed title text, the same for every customized ID.
	 */
	@Override
	public String getBarTitle() {
		return "应用设置";
	}

	/**
	 * Returns null instead of a BarItem, so this screen supplies no right-hand bar item.
	 */
	@Override
	public BarItem getRight() {
		return null;
	}

}
