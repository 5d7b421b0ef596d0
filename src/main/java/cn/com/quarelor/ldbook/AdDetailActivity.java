/*
 * Shows an advertisement passed in as the serialized "pojo" extra. Its image is loaded
 * asynchronously by the universal image loader. An image URL containing "download" shows the icon
 * section; any other URL shows the main section with a call button. Fixed QR and banner images
 * come from drawables, and the title bar shows a back icon and the ad title.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.widget.AdBannerView;
import cn.com.quarelor.ntrsj.R;

import com.nostra13.universalimageloader.core.ImageLoader;

public class AdDetailActivity extends BaseActivity implements ConfigureTitleBar{
	private AdBannerView.AdModel adModel;
	private ImageView qr_download_image;
	private ImageView banner_img;

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return getResources().getString(R.string.adtitle);
	}

	@Override
	public BarItem getRight() {
		return null;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ad_detail);
		
		// The "pojo" extra is required; without it, the imgUrl reads below throw.
		adModel = (AdBannerView.AdModel) getIntent().getSerializableExtra("pojo");
		ImageView imgView = (ImageView) findViewById(R.id.img);
		ImageLoader.getInstance().displayImage(adModel.imgUrl, imgView);
		
		if(adModel.imgUrl.contains("download")){
			findViewById(R.id.icon).setVisibility(View.VISIBLE);
			findViewById(R.id.main).setVisibility(View.GONE);
		} else {
			findViewById(R.id.icon).setVisibility(View.GONE);
			findViewById(R.id.main).setVisibility(View.VISIBLE);
			findViewById(R.id.call).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					callClick(v);
				}
			});
		}
		
		qr_download_image = (ImageView) findViewById(R.id.qr_download_image);
		banner_img = (ImageView) findViewById(R.id.banner_img);
		qr_download_image.setImageResource(R.drawable.qr_download);
		banner_img.setImageResource(R.drawable.banner_img);
	}

	public void knowMoreClick(View view){
		Intent intent = new Intent();
		intent.setAction("android.intent.action.VIEW");
		// Hands detailUrl to whatever app handles a VIEW intent for that URI.
		Uri content_url = Uri.parse(adModel.detailUrl);
		intent.setData(content_url);
		startActivity(intent);
	}
	
	public void callClick(View view){
		String number = getResources().getString(R.string.company_call);
		// Hyphens are removed, so "010-1234" dials "0101234". ACTION_CALL places the call directly
		// and needs the CALL_PHONE permission.
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + number.replace("-", "")));
		startActivity(intent);
	}

}
