/*
 * Lets the user pick one of three font scales on a slider and save it. init reads the stored "dex"
 * index from the "sharedziti" preferences, maps it to a scale and positions the slider. Each
 * slider move updates dex and ztSize and applies the scale to this activity at once. Save writes
 * both values, posts FontSizeEvent and closes every activity in ActivityCollector.
 */
package cn.com.quarelor.ldbook;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Toast;

import cn.com.quarelor.ldbook.event.FontSizeEvent;
import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.util.ActivityCollector;
import cn.com.quarelor.ldbook.util.SetTextSizeView;
import cn.com.quarelor.ntrsj.R;

import de.greenrobot.event.EventBus;

public class FontSizeActivity extends BaseActivity implements ConfigureTitleBar {

	SetTextSizeView setSize;
	public int fontSzie;
	/** 字体大小的比例 */
	private float ztSize = 1.0f;
	/** 拖动按钮的位置 */
	private int dex = 1;
	private final static String fileName = "sharedziti";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_fontsize);
		setSize = (SetTextSizeView) findViewById(R.id.set_size);

		ActivityCollector.addActivity(this);
		init();
	}


	private void init() {
		
		SharedPreferences sharedPreferences = getApplication()
				.getSharedPreferences(fileName, Context.MODE_PRIVATE);

		dex = sharedPreferences.getInt("dex", 1);
		// Index to scale: 0 gives 0.8, 2 gives 1.2, and 1 or any other value gives 1.0.
		ztSize = dex == 0 ? 0.8f : dex == 2 ? 1.2f : 1.0f;
		
		setSize.setcurrentProgress(dex);
		
		setSize.setOnPointResultListener(new SetTextSizeView.OnPointResultListener() {
			
			@Override
			public void onPointResult(int position) {
				
				// Slider positions 0 to 2 become 1 to 3; e.g. position 2 gives fontSzie 3 and
				// ztSize 1.2. Any other position still updates dex but leaves ztSize as it was.
				fontSzie = position + 1;
				dex = position;
				
				if (fontSzie == 1) {
					ztSize = 0.8f;
				} else if (fontSzie == 2) {
					ztSize = 1.0f;
				} else if (fontSzie == 3) {
					ztSize = 1.2f;
				}

				initFontScale();
			}
		});
	}


	private void initFontScale() {
		Configuration configuration = getResources().getConfiguration();
		configuration.fontScale = ztSize;
		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
		// Scaled density is fontScale times density; with density 2.0 and scale 1.2 it becomes
		// 2.4, so sp text grows by 20%.
		metrics.scaledDensity = configuration.fontScale * metrics.density;
		getBaseContext().getResources().updateConfiguration(configuration,
				metrics);

	}

	@Override
	public BarItem getLeft() {
		BarItem barItem = new BarItem();
		barItem.drawable = R.drawable.back;
		return barItem;
	}

	@Override
	public String getBarTitle() {
		return "设置字体大小";
	}


	@Override
	public BarItem getRight() {
		BarItem barItem = new BarItem();
		barItem.title = "保存";
		barItem.listener = new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {

				// ztSize is 0.8, 1.0 or 1.2 after init and each slider change, so this branch is
				// reached only if it becomes 0.
				if(ztSize==0){
					Toast.makeText(FontSizeActivity.this, "请设置字体大小", Toast.LENGTH_SHORT).show();
				}else{
					float zt = ztSize;
					SharedPreferences spCount = getApplication()
							.getSharedPreferences("sharedziti",
									Context.MODE_PRIVATE);
					SharedPreferences.Editor editCount = spCount.edit();
					editCount.putFloat("zt", zt);
					editCount.putInt("dex", dex);
					editCount.commit();
					EventBus.getDefault().post(new FontSizeEvent());
					// Closing every collected activity, this one included, means screens are
					// opened again under the new scale.
					ActivityCollector.finishAll();
				}
			}
		};
		return barItem;
	}

}
