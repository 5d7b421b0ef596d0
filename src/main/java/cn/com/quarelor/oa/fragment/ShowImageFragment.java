/*
 * Shows one image, given by the "imgUrl" argument, in a PhotoView under an action bar whose back
 * icon closes the screen. onCreate reads the URL, onCreateView inflates the layout, and
 * onViewCreated loads the image through Universal Image Loader. Values that do not start with
 * "http" are treated as local file paths. An empty URL displays nothing.
 */
package cn.com.quarelor.oa.fragment;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import cn.com.quarelor.oa.R;
import cn.com.quarelor.oa.widgets.ActionBar;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import org.apache.cordova.core.PhotoView;

public class ShowImageFragment extends BaseFragment {
    private String imgUrl;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // getArguments() must be non-null here; a missing key yields "", which skips loading.
        imgUrl = getArguments().getString("imgUrl","");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view=inflater.inflate(R.layout.oa_show_img,container,false);
        setHomeAction(new ActionBar.Action() {
            @Override
            public int getDrawable() { return R.drawable.oa_icon_back; }

            @Override
            public void performAction(View view) { finish(); }

            @Override
            public String getTitle() { return null; }

            @Override
            public String getTitleMsg() { return getString(R.string.oa_img_viewer); }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onViewCreated(View rootView, Bundle savedInstanceState) {
        PhotoView photoView = (PhotoView)rootView.findViewById(R.id.image);
       if (!TextUtils.isEmpty(imgUrl)) {
           if (!imgUrl.startsWith("http")){
               ImageLoader.getInstance().displayImage("file://" + imgUrl, photoView,
                       getSimpleImageOptions());
           } else {
               ImageLoader.getInstance().displayImage(imgUrl, photoView,
                       getSimpleImageOptions());
           }
        }
    }

    /**
     * Builds new options on each call: a placeholder while loading, caching in memory and on disk,
     * and a reset view before each load. RGB_565 uses 2 bytes per pixel instead of ARGB_8888's 4
     * and drops alpha. The 500 ms value is the fade-in duration.
     */
    public DisplayImageOptions getSimpleImageOptions(){
        DisplayImageOptions options = new DisplayImageOptions.Builder()
                .showImageOnLoading(R.drawable.word_attach_pic)//设置图片在下载期间显示的图片
                .cacheInMemory(true)//设置图片下载后保存在内存
                .cacheOnDisk(true)//设置下载的图片是否保存在SD卡中
                .bitmapConfig(Bitmap.Config.RGB_565)
                .displayer(new FadeInBitmapDisplayer(500))//是否图片加载后渐入的动画时间
                .resetViewBeforeLoading(true)//设置图片在下载之前是否重置，复位
                .build();//构建完成
        return options;
    }
}
