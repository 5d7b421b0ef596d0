package cn.com.quarelor.ldbook.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorMatrix;
import android.graphics.ColorMatrixColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.widget.ImageView;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ntrsj.R;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;
import com.nostra13.universalimageloader.core.process.BitmapProcessor;

/**
 * 圆角头像显示
 */
public class AvatarUtilwx {

    /**
     * Corner radius in pixels for the RoundedBitmapDisplayers built from this field. Display
     * methods also pass it as cornerRadiusPixels, but the displayers read the field itself.
     */
    private static final int defaultAvatarRadiusPixels = 5;
    /**
     * geryOption and groupOption are built once on first use and then reused, so the
     * defaultAvatar of the first caller stays the empty-URI and failure image for all later
     * callers. lightOption is rebuilt whenever a different defaultAvatar is passed.
     */
    private static DisplayImageOptions lightOption;
    /**
     * Placeholder resource id that the cached lightOption was built with; each request's
     * defaultAvatar is compared against it. The null check, not this value, forces the first
     * build.
     */
    private static int lightOptionAvatar;
    private static DisplayImageOptions geryOption;

    private static DisplayImageOptions groupOption;
    // 根据图片宽高调整
    public static Bitmap zoomImg(Bitmap bm, int newHeight) {
        // 获得图片的宽高
        int width = bm.getWidth();
        int height = bm.getHeight();

        float scale;
        // This is integer division, so only strips at least 11 times wider than they are tall take
        // this branch. Such a strip keeps scale 1 and its left half, so 1100x100 becomes 550x100.
        // Any other image scales uniformly by newHeight/height, so 200x100 with newHeight 50
        // becomes 100x50.
        if (width / height > 10) {
            scale = 1;
            width /= 2;
        } else {
            // 计算宽高缩放率
            scale = ((float) newHeight) / height;
        }

        // 创建操作图片用的matrix对象
        Matrix matrix = new Matrix();
        // 缩放图片动作
        matrix.postScale(scale, scale);
        // Cuts the rectangle (0,0,width,height) from the source, applies the scale, and filters
        // while scaling; the source bitmap is left unchanged.
        return Bitmap.createBitmap(bm, 0, 0, width, height, matrix, true);
    }

    public static Bitmap zoomAndRoundCorner(Bitmap source, int newHeight) {
        // Delegates entirely to zoomImg, with the same size rules.
        return zoomImg(source, newHeight);
    }

    public static ImageLoader getImageLoader() {
        // UIL requires this singleton to be initialised with a configuration before the first
        // displayImage call made through these helpers.
        return ImageLoader.getInstance();
    }

    public static DisplayImageOptions getAvatarImageOptions(int defaultAvatar, int cornerRadiusPixels) {
        // Alternating placeholders cause rebuilds: displayAvatar, then displaySystemAvatar, then
        // displayAvatar again builds three option objects. Loads already handed an earlier object
        // keep it, because displayImage receives the reference on each call.
        if (lightOption == null || lightOptionAvatar != defaultAvatar) {
            lightOptionAvatar = defaultAvatar;
            lightOption = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(defaultAvatar)
                    .displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels)).showImageOnFail(defaultAvatar)
                    .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        }
        return lightOption;
    }

    public static DisplayImageOptions getGroupImageOptions(int defaultAvatar, int cornerRadiusPixels) {
        // First call wins. Both group display methods pass group_icon, so every caller in this
        // class gets the placeholder it asks for.
        if (groupOption == null) {
            groupOption = new DisplayImageOptions.Builder()
                    .showImageForEmptyUri(defaultAvatar)
                    .displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels)).showImageOnFail(defaultAvatar)
                    .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).build();
        }
        return groupOption;
    }

    public static DisplayImageOptions getLocalImageOptions(int defaultAvatar, int cornerRadiusPixels) {
        // Built on each call, so the given placeholder always applies. EXACTLY_STRETCHED lets UIL
        // scale the image up or down to the view's target size.
        return new DisplayImageOptions.Builder()
                .showImageForEmptyUri(defaultAvatar)
                .displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels)).showImageOnFail(defaultAvatar)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .build();
    }

    /* 置灰 */
    public static DisplayImageOptions getGreyAvatarImageOptions(int defaultAvatar, int cornerRadiusPixels) {
        // First call wins; its only caller passes people_icon_gray. postProcessor sends each
        // displayed bitmap through bitmapProcessor and then grey().
        if (geryOption == null) {
            geryOption = new DisplayImageOptions.Builder().showImageForEmptyUri(defaultAvatar)
                    .showImageOnFail(defaultAvatar).cacheInMemory(true).cacheOnDisk(true)
                    .bitmapConfig(Bitmap.Config.RGB_565).displayer(new RoundedBitmapDisplayer(defaultAvatarRadiusPixels))
                    .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).postProcessor(bitmapProcessor).build();
        }
        return geryOption;
    }

    /**
     * 根据url，显示头像
     */
    public static void displayAvatar(String url, ImageView imageView) {
        // TODO 将多余的options封装成统一的方法
        getImageLoader()
                .displayImage(url, imageView,
                        AvatarUtilwx.getAvatarImageOptions(R.drawable.people_icon, defaultAvatarRadiusPixels));
    }

    /**
     * 根据url，显示群组头像
     */
    public static void displayGroupAvatar(String url, ImageView imageView) {
        // TODO 将多余的options封装成统一的方法
        getImageLoader()
                .displayImage(MyApp.getInstance().getFileBaseUrl(0) + String.format("postdata/%s", url), imageView,
                        AvatarUtilwx.getGroupImageOptions(R.drawable.group_icon, defaultAvatarRadiusPixels));
    }

    /**
     * The address is the HTTP base URL, then "static/groupIcon/", then pid; pid "42" gives an
     * address ending in static/groupIcon/42.
     */
    public static void displayGroup9Avatar(String pid, ImageView imageView) {
        getImageLoader()
                .displayImage(MyApp.getInstance().getHttpBaseUrl() + "static/groupIcon/" + pid, imageView,
                        AvatarUtilwx.getGroupImageOptions(R.drawable.group_icon, defaultAvatarRadiusPixels));
    }

    /**
     * Uses the cached grey set, so the image is desaturated before it is shown.
     */
    public static void displayGreyAvatar(String url, ImageView imageView) {
        getImageLoader()
                .displayImage(url, imageView,
                        AvatarUtilwx.getGreyAvatarImageOptions(R.drawable.people_icon_gray, defaultAvatarRadiusPixels));
    }

    // region 显示系统头像

    /**
     * 根据url，显示系统头像
     */
    public static void displaySystemAvatar(String url, ImageView imageView) {
        // Shares the cached lightOption, which is rebuilt with ic_sys_notify as the placeholder
        // when it was built for another image.
        getImageLoader()
                .displayImage(url, imageView,
                        AvatarUtilwx.getAvatarImageOptions(R.drawable.ic_sys_notify, defaultAvatarRadiusPixels));
    }

    /**
     * 根据本地 图片 显示头像
     */
    public static void displayLoaclAvatar(int imgId, ImageView imageView) {
        getImageLoader()
                .displayImage("drawable://" + imgId, imageView,
                        AvatarUtilwx.getAvatarImageOptions(R.drawable.people_icon, defaultAvatarRadiusPixels));
        // The direct set runs right after displayImage returns, so the view shows the drawable
        // without waiting for the loader.
        imageView.setImageResource(imgId);
    }

    /**
     * 根据本地 图片 显示群组头像
     */
    public static void displayGroupLoaclAvatar(int drawableId, ImageView imageView) {
        // With no options passed, the loader's configured defaults apply, so there is no rounding
        // or placeholder from this class.
        getImageLoader().displayImage("drawable://" + drawableId, imageView);
    }

    /**
     * getAvatarImageOptions has no post-processor, so the image keeps its colours; only the
     * placeholder is the grey icon.
     */
    public static void displayGreyLoaclAvatar(int imgId, ImageView imageView) {
        // lightOption is rebuilt with the grey placeholder when it was built for another image.
        getImageLoader()
                .displayImage("drawable://" + imgId, imageView,
                        AvatarUtilwx.getAvatarImageOptions(R.drawable.people_icon_gray, defaultAvatarRadiusPixels));
        // Shows the drawable immediately, as in displayLoaclAvatar.
        imageView.setImageResource(imgId);
    }

    public static void displayLoginLocalIcon(ImageView imageView) {
        // Loads login_small_icon with the loader's default options.
        getImageLoader().displayImage("drawable://" + R.drawable.login_small_icon, imageView);
    }

    public static void displayLoginIcon(String url, ImageView imageView) {
        // Fresh options with base_avatar as placeholder; the displayer's radius comes from
        // defaultAvatarRadiusPixels, which is also 5 here.
        getImageLoader().displayImage(url, imageView, AvatarUtilwx.getLocalImageOptions(R.drawable.base_avatar, 5));
    }

    public static void displaySettingLocalIcon(ImageView imageView) {
        // Loads setting_logo with the loader's default options.
        getImageLoader().displayImage("drawable://" + R.drawable.setting_logo, imageView);
    }

    public static void displaySettingIcon(String url, ImageView imageView) {
        // Although 0 is passed as cornerRadiusPixels, the displayer still rounds by
        // defaultAvatarRadiusPixels, so corners get 5 pixels.
        getImageLoader()
                .displayImage(url, imageView,
                        AvatarUtilwx.getLocalImageOptions(R.drawable.people_icon, 0));
    }

    public static void displayNotifyImg12(String url, ImageView imageView) {
        // loading_img is shown while the load runs, and no empty-URI or failure image is set; the
        // radius 5 here is a literal rather than the field.
        DisplayImageOptions options = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.loading_img)
                .cacheInMemory(true).cacheOnDisk(true).bitmapConfig(Bitmap.Config.RGB_565)
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED).displayer(new RoundedBitmapDisplayer(5)).build();
        getImageLoader().displayImage(url, imageView, options);
    }// endregion

    // region 置灰
    private static BitmapProcessor bitmapProcessor = new BitmapProcessor() {
        // There's where you change your image

        @Override
        public Bitmap process(Bitmap bitmap) {
            // UIL runs this after memory caching and before display, so the cached bitmap stays in
            // colour and greying repeats on each display. Static initialisation sets the field
            // before getGreyAvatarImageOptions can first read it.
            return grey(bitmap);
        }
    };

    /**
     * @param bitmap 原图
     * @return 灰度化后的图片
     */
    public static Bitmap grey(Bitmap bitmap) {
        int width = bitmap.getWidth();
        int height = bitmap.getHeight();
        // RGB_565 drops alpha, so transparent source areas end up on the new bitmap's black.
        Bitmap faceIconGreyBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.RGB_565);
        Canvas canvas = new Canvas(faceIconGreyBitmap);
        Paint paint = new Paint();
        ColorMatrix colorMatrix = new ColorMatrix();
        // With saturation 0 each pixel becomes R*0.213 + G*0.715 + B*0.072 in all channels; pure
        // red comes out near (54,54,54).
        colorMatrix.setSaturation(0);
        ColorMatrixColorFilter colorMatrixFilter = new ColorMatrixColorFilter(colorMatrix);
        paint.setColorFilter(colorMatrixFilter);
        // The output matches the source's size; the source is neither changed nor recycled.
        canvas.drawBitmap(bitmap, 0, 0, paint);
        return faceIconGreyBitmap;
    }// endregion
}
