package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;

import java.io.File;
import java.util.ArrayList;

/**
 * Full-screen pictures of a chat, swiped one by one. "bigurl" lists them (entries ending in
 * "LocalPath" are local files, others server paths under postdata/); "current" is the one to
 * show first. A tap closes it.
 */
public class ImageViewPagerActivity extends Activity {

    private static final String LOCAL = "LocalPath";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final ArrayList<String> urls = new ArrayList<String>();
        ArrayList<String> given = getIntent().getStringArrayListExtra("bigurl");
        String current = getIntent().getStringExtra("current");
        if (given != null) {
            urls.addAll(given);
        }
        int start = 0;
        for (int i = 0; i < urls.size(); i++) {
            String u = urls.get(i);
            String plain = u.endsWith(LOCAL) ? u.substring(0, u.length() - LOCAL.length()) : u;
            if (current != null && (plain.equals(current) || current.endsWith(plain) || plain.endsWith(current))) {
                start = i;
            }
        }
        if (urls.isEmpty() && current != null) {
            urls.add(current.startsWith("/") ? current + LOCAL : current);
        }
        ViewPager pager = new ViewPager(this);
        pager.setBackgroundColor(0xff000000);
        pager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return urls.size();
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                SimpleDraweeView image = new SimpleDraweeView(ImageViewPagerActivity.this);
                image.getHierarchy().setActualImageScaleType(
                        com.facebook.drawee.drawable.ScalingUtils.ScaleType.FIT_CENTER);
                image.setImageURI(uriOf(urls.get(position)));
                image.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        finish();
                    }
                });
                container.addView(image, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                        ViewGroup.LayoutParams.MATCH_PARENT));
                return image;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                container.removeView((View) object);
            }
        });
        setContentView(pager);
        pager.setCurrentItem(start);
    }

    private static Uri uriOf(String entry) {
        if (entry.endsWith(LOCAL)) {
            return Uri.fromFile(new File(entry.substring(0, entry.length() - LOCAL.length())));
        }
        if (entry.startsWith("/")) {
            return Uri.fromFile(new File(entry));
        }
        if (entry.startsWith("http")) {
            return Uri.parse(entry);
        }
        return Uri.parse(MyApp.getInstance().getFileBaseUrl(0) + "postdata/" + entry);
    }
}
