/*
 * Hosts any support Fragment named by class in the intent. onCreate reads the class name and title
 * extras, creates the fragment by reflection, gives it the EXTRAS_BUNDLE bundle as arguments, and
 * puts it in R.id.frame in place of any current content. Activity results for requests this
 * activity started itself are passed on to that fragment.
 */
package cn.com.quarelor.ldbook;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.tools.Logger;
import cn.com.quarelor.ntrsj.R;

/***
 *  initializeFragment  to add Fragment 
 */
public class ArbitraryFragmentActivity extends BaseActivity implements ConfigureTitleBar{

	public static final String EXTRAS_FRAGMENT_CLASS_NAME = "ArbitraryFragmentActivity.EXTRAS_FRAGMENT_CLASS_NAME", EXTRAS_BUNDLE = "ArbitraryFragmentActivity.EXTRAS_BUNDLE";
	public static final String EXTRAS_TITLE_NAME = "ArbitraryFragmentActivity.TITLE_NAME";
	private String title;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.activity_fragment_base);
		// getExtras() must be non-null, so the starting intent has to carry at least the class
		// name extra.
		String fragmentToLoad = getIntent().getExtras().getString(EXTRAS_FRAGMENT_CLASS_NAME);
		title = getIntent().getExtras().getString(EXTRAS_TITLE_NAME);
		initializeFragment(fragmentToLoad);
		
	}

	public void initializeFragment(String fragmentName){
		try {
			// The class must be a public Fragment subclass with a public no-argument constructor.
			// Any failure, including a null name or a wrong type, is only logged and leaves the
			// frame empty.
			Fragment fragmentToLoad = (Fragment) Class.forName(fragmentName).newInstance();
			fragmentToLoad.setArguments(getIntent().getBundleExtra(EXTRAS_BUNDLE));
			getSupportFragmentManager().beginTransaction().replace(R.id.frame, fragmentToLoad).commit();
		} catch (Exception e) {
			e.printStackTrace();
			Logger.e( e.getMessage());
		}

	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		Fragment fragment = getSupportFragmentManager().findFragmentById(R.id.frame);
		// Request codes with bits above the low 16 are skipped, because FragmentActivity uses
		// those upper bits for requests started from fragments and routes them itself. For
		// example, 5 >> 16 is 0, so 5 is forwarded; 0x10005 >> 16 is 1, so 0x10005 is not.
		if (fragment != null && (requestCode >> 16) == 0) {
			fragment.onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	public BarItem getLeft() {
		BarItem item = new BarItem();
		item.drawable = R.drawable.back;
		return item;
	}

	@Override
	public String getBarTitle() {
		return title;
	}

	@Override
	public BarItem getRight() {
		return null;
	}
	

	
}
