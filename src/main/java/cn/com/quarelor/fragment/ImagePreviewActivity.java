package cn.com.quarelor.fragment;

import android.os.Bundle;

import cn.com.quarelor.oa.activity.FragmentHostActivity;
import cn.com.quarelor.oa.fragment.ShowImageFragment;

/**
 * The picture viewer that a web page opens through WebActivity.showImg: ShowImageFragment, given
 * the intent's extras (imgUrl) as its arguments.
 */
public class ImagePreviewActivity extends FragmentHostActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle args = getIntent().getExtras();
        getIntent().putExtra(EXTRA_FRAGMENT, ShowImageFragment.class.getName()).putExtra(EXTRA_ARGS, args);
        super.onCreate(savedInstanceState);
    }
}
