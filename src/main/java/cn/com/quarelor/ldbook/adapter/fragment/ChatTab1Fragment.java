/*
 * Creates the fragment for one tab from a JSON array of tab descriptions held in Constant. The
 * customization ID and stored preferences choose which array is used. Each entry names the
 * fragment class by its full name and may name a separate class for tablets.
 */
package cn.com.quarelor.ldbook.adapter.fragment;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v4.app.Fragment;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.oa.tools.Constant;

import org.json.JSONArray;
import org.json.JSONObject;

public class ChatTab1Fragment extends Fragment{
	public static Fragment newInstance(int position) throws Exception {
		SharedPreferences zwtinfo = MyApp.getContext().getSharedPreferences("zwtinfo", Context.MODE_PRIVATE);

		// "gctx" builds switch to TAB_FRIEND when the friend flag is set; "lyg" builds switch to
		// TAB_SPECIAL unless specialPerson has been stored as false.
		String arrayString=Constant.getValue("TAB").toString().trim();
		if("gctx".equals(MyApp.getInstance().getCustomizedID())){
			if(IsFriend()){
				arrayString=Constant.getValue("TAB_FRIEND").toString().trim();
			}
		}
		if("lyg".equals(MyApp.getInstance().getCustomizedID())){
			if(zwtinfo.getBoolean("specialPerson", true)){
				arrayString=Constant.getValue("TAB_SPECIAL").toString().trim();
			}
		}
		JSONArray jsonArray = new JSONArray(arrayString);
		// A position past the end of the array throws JSONException, which the method passes to
		// its caller.
		JSONObject fragment =  jsonArray.getJSONObject(position);
		Class s = Class.forName(fragment.getString("itemFragment"));
		if (!fragment.isNull("itemFragmentPad")) {
			if(Constant.PAD_FLAG()){
				s = Class.forName(fragment.getString("itemFragmentPad"));
			}
		}
		// The named class must have a public no-argument constructor and be a Fragment, or this
		// throws.
		return (Fragment) s.newInstance();
	}
	public static boolean IsFriend() {
		SharedPreferences frend = MyApp.getContext().getSharedPreferences(
				"friend", Context.MODE_PRIVATE);
		return frend.getBoolean("isfrend", false);
	}
}
