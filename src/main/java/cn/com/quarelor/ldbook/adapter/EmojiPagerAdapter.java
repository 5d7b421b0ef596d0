/*
 * Drives a ViewPager of emoji pages and keeps a row of tab views and a CircleIndicator in step
 * with it. Pages at or past a threshold become FavEmojiFragment and earlier ones EmojiFragment,
 * each given the shared EmojiListener. A tab click jumps the pager to its EmojiGroup's first page,
 * and each page change resets the indicator and tab selection from the group that holds the page.
 * POSITION_NONE and the swap in instantiateItem make favourite pages come back as fresh fragments.
 */
package cn.com.quarelor.ldbook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.adapter.fragment.EmojiFragment;
import cn.com.quarelor.ldbook.adapter.fragment.FavEmojiFragment;
import cn.com.quarelor.ldbook.listener.EmojiListener;
import cn.com.quarelor.ldbook.model.EmojiGroup;
import cn.com.quarelor.ldbook.util.Smilies;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.widget.CircleIndicator;

public class EmojiPagerAdapter extends FragmentPagerAdapter implements View.OnClickListener, ViewPager.OnPageChangeListener{
    
	FragmentManager fm;
	
	/**
	 * Set once from Smilies when the adapter is built, so getCount does not follow later changes
	 * in the page count.
	 */
	private int mCount;
	
	private int selectedItem;
	private CircleIndicator circleIndicator;
    private EmojiListener listener;
    private ViewPager mPager;
    private LinearLayout tabView;
	public int getSelectedItem() {
		return selectedItem;
	}

	public void setSelectedItem(int selectedItem) {
		this.selectedItem = selectedItem;
	}
	
    public EmojiPagerAdapter(FragmentManager fm, EmojiListener listener, ViewPager pager, LinearLayout tabView, CircleIndicator circleIndicator, int selectedItem) {
        super(fm);
        this.selectedItem = selectedItem;
        this.fm = fm;
        this.mCount = Smilies.getEmojisPages();
        this.mPager = pager;
        this.listener = listener;
        this.circleIndicator = circleIndicator;
        this.tabView = tabView;
                
        // The dot total starts from group 0 while the current dot is selectedItem; onPageSelected
        // resets both from the matching group on each page change.
        circleIndicator.setTotal(Smilies.getEmojiGroup(0).getTotal());
        circleIndicator.setCurrentItem(selectedItem);
        
        for (int i=0; i<tabView.getChildCount(); i++)
        {
        	View view = tabView.getChildAt(i);
        	if (i==selectedItem)
        	{
        		view.setSelected(true);
        	}
        	// Each tab's id becomes its child index so onClick can switch on it; only ids 0 and 1
        	// act there.
        	view.setId(i);
        	view.setOnClickListener(this);
        }
        
        pager.setOnPageChangeListener(this);
        
    }

    public Fragment getItem(int position) {
    	int num = 8;
    	if (Utils.isTablet(MyApp.getContext()))
    		num = 4;
    	// Example: on a phone the threshold is 8, so positions 0 to 7 are EmojiFragment and
    	// position 8 onward FavEmojiFragment.
    	if (position >= num) // if it is favEmo
    		return FavEmojiFragment.newInstance(position, listener);
    	else
    		return EmojiFragment.newInstance(position, listener);
    }

    @Override
    public int getCount() {
        return mCount;
    }
    
    public void upadateFav()
    {
    }

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case 0:
			mPager.setCurrentItem(Smilies.getEmojiGroup(0).getPosition(), false);
			break;
		case 1:
			mPager.setCurrentItem(Smilies.getEmojiGroup(1).getPosition(), false);
			break;

		default:
			break;
		}			
	}
	
	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		
	}

	@Override
	public void onPageScrolled(int postion, float offset, int pxels) {
		
	}
	
	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		Fragment fragment = (Fragment)super.instantiateItem(container, position);
		
		int num = 8;
    	if (Utils.isTablet(MyApp.getContext()))
    		num = 4;
    	// Only a favourite fragment still registered under its tag is replaced; the new one keeps
    	// the same tag so the superclass finds it again at this position next time.
    	if (position >= num && fm.findFragmentByTag(fragment.getTag()) == fragment) { // if it is favEmo
    		String tag = fragment.getTag();

            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            fragment = FavEmojiFragment.newInstance(position, listener);
            ft.add(container.getId(), fragment, tag);
            ft.attach(fragment);
            ft.commit();

    	}
		return fragment;
	}

	@Override
	public void onPageSelected(int postion) {
		// Only the first two groups are checked, so tabView needs at least two children. Example:
		// if group 1 starts at page 8 and page 10 is selected, the indicator shows group 1's total
		// with dot 2.
		for (int i=0; i<2; i++)
        {
        	EmojiGroup egb = Smilies.getEmojiGroup(i);        	
        	if(egb.isIn(postion))
        	{
        		circleIndicator.setTotal(egb.getTotal());
        		circleIndicator.setCurrentItem(postion-egb.getPosition());
        		tabView.getChildAt(i).setSelected(true);
        	}
        	else
        		tabView.getChildAt(i).setSelected(false);
        }
	}

}
