/*
 * An image view that rotates through ads parsed from a JSON array, using the injected Handler with
 * itself as the Runnable. showAD stores the list and calls toShow. toShow loads the current image
 * with Universal Image Loader and schedules run after that ad's delay. run advances the index and
 * calls toShow again, forming the loop. setHandler must be called before a non-empty list is
 * shown; detaching or calling onDestroy removes the pending step. A click opens AdDetailActivity
 * for the ad on screen.
 */
package cn.com.quarelor.ldbook.widget;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.AdDetailActivity;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ntrsj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 广告展示
 *
 */
public class AdBannerView extends ImageView implements OnClickListener, Runnable {

	private Handler handler;
	private List<AdModel> ads = new ArrayList<AdModel>();
	private int currentIndex = 0;
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private DisplayImageOptions imgOptions;
	
	public AdBannerView(Context context) {
		super(context);
		setOnClickListener(this);
	}

	public AdBannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOnClickListener(this);
		// A placeholder image is used for an empty URL or a failed load, and images are cached
		// both in memory and on disk.
		imgOptions = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.loading_img)
		.showImageOnFail(R.drawable.loading_img)
		.cacheInMemory(true)
		.cacheOnDisc(true).build();
	}
	
	public void setHandler(Handler handler){
		this.handler = handler;
	}
	
	public void showAD(String json){
		// A null or empty string hides the banner; an empty array or a parse error leaves the
		// current ads and visibility as they were.
		if(TextUtils.isEmpty(json)){
			setVisibility(View.GONE);
		}else{
			try {
				JSONArray adJSONArray = new JSONArray(json);
				//json字符串格式:[{"imgUrl":"图片地址","adUrl":"详情地址","delay":3000}, ...]
				if(adJSONArray.length() > 0){
					// Entries go into a fresh list that replaces ads only after every entry
					// parses, so a missing key keeps the old list.
					List<AdModel> parsed = new ArrayList<AdModel>();
					for (int i = 0; i < adJSONArray.length(); i++) {
						JSONObject jObject = adJSONArray.getJSONObject(i);
						AdModel adModel = new AdModel();
						adModel.imgUrl = jObject.getString("imgUrl");
						adModel.detailUrl = jObject.getString("adUrl");
						adModel.delay = jObject.getInt("delay");
						parsed.add(adModel);
					}
					ads = parsed;
					currentIndex = 0;
					setVisibility(View.VISIBLE);
					toShow();
				}
			} catch (JSONException e) {
				e.printStackTrace();Logger.e(e.getMessage());
			}
		}
	}
	
	private void toShow(){
		// Removing pending callbacks before posting keeps only one rotation scheduled, even when
		// showAD is called again mid-cycle.
		handler.removeCallbacks(this);
		AdModel adModel = ads.get(currentIndex);
		imageLoader.displayImage(adModel.imgUrl, this, imgOptions);
		handler.postDelayed(this, adModel.delay);
	}
	
	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if(handler != null)
			handler.removeCallbacks(this);
	}
	
	/**
	 * Serializable so that an ad can travel as the "pojo" Intent extra.
	 */
	public static class AdModel implements Serializable {

		private static final long serialVersionUID = 1L;

		public String imgUrl;
		public String detailUrl;
		public int delay;
	}

	@Override
	public void onClick(View v) {
		if(ads.isEmpty())
			return;
		AdModel adModel = ads.get(currentIndex);
		Intent intent = new Intent(getContext(), AdDetailActivity.class);
		intent.putExtra("pojo", adModel);
		getContext().startActivity(intent);
	}
	
	public void onDestroy(){
		handler.removeCallbacks(this);
	}
	
	@Override
	public void run() {
		// Wraps at the last entry: with 3 ads the index goes 0, 1, 2, 0; with 1 ad it stays 0 and
		// reloads the same image after each delay.
		if (currentIndex >= ads.size() - 1){
			currentIndex = 0;
		}else{
			currentIndex++;
		}
		toShow();
	}
	
}
