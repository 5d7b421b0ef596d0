/*
 * Displays image and sticker messages, and uploads pictures the user has just sent.
 * `createThumbImage` writes a downscaled JPEG, and `displayChatFavImg` shows the best available
 * source. For a sent message with a local file but no server path, `displayChatFavImg` starts
 * `upload`. `upload` posts the picture and then its thumbnail through `HttpUpload`, stores the
 * server paths on the item, and sends the "thumb||big" message through `ChatSender`. The
 * `uploading` set makes sure each message id has at most one upload running.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.TextUtils;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.util.HashSet;
import java.util.Set;

import cn.com.quarelor.ldbook.model.ImageMsgItem;
import cn.com.quarelor.ldbook.model.MessagePojo;
import cn.com.quarelor.ldbook.model.NoticeMsg;
import cn.com.quarelor.ldbook.util.FileUtil;
import cn.com.quarelor.ldbook.web.Method;

/**
 * Shows image and sticker messages, and uploads the ones just picked: the picture and its
 * thumbnail go to {file1}postdata?type=image, then the message "thumb||big" is sent.
 */
public class ImageLoaderPro {

    /** A thumbnail made for a picked picture: its size and file. */
    public static class LocalThumb implements Serializable {
        private static final long serialVersionUID = 1L;
        public int w;
        public int h;
        public String thumbPath;
    }

    private static final int THUMB_MAX = 240;
    private static ImageLoaderPro instance;

    /**
     * Ids of messages currently being uploaded; accessed only while synchronized on the set
     * itself.
     */
    private final Set<Long> uploading = new HashSet<Long>();

    public static synchronized ImageLoaderPro getInstance() {
        if (instance == null) {
            instance = new ImageLoaderPro();
        }
        return instance;
    }

    /**
     * Writes a JPEG thumbnail (longest side 240 px) of the picture; null when it cannot be read.
     */
    public static LocalThumb createThumbImage(String imagePath) {
        if (TextUtils.isEmpty(imagePath) || !new File(imagePath).exists()) {
            return null;
        }
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        // A bounds-only decode reads the picture size without allocating its pixels.
        BitmapFactory.decodeFile(imagePath, bounds);
        if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
            return null;
        }
        int sample = 1;
        // Doubles the sample size while half the longest side is still at least 240. For 4000x3000
        // this stops at 16, because 4000/32 = 125 < 240, so the decode is about 250 px on the long
        // side.
        while (Math.max(bounds.outWidth, bounds.outHeight) / (sample * 2) >= THUMB_MAX) {
            sample *= 2;
        }
        BitmapFactory.Options opts = new BitmapFactory.Options();
        opts.inSampleSize = sample;
        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, opts);
        if (bitmap == null) {
            return null;
        }
        // The scale is capped at 1, so pictures are never enlarged. A 250x188 decode scales by
        // 0.96 to 240x180; a 200x100 picture stays 200x100.
        float scale = Math.min(1f, (float) THUMB_MAX / Math.max(bitmap.getWidth(), bitmap.getHeight()));
        // Each side is at least 1 px, so very thin pictures still give a valid bitmap.
        int w = Math.max(1, Math.round(bitmap.getWidth() * scale));
        int h = Math.max(1, Math.round(bitmap.getHeight() * scale));
        Bitmap thumb = Bitmap.createScaledBitmap(bitmap, w, h, true);
        File dir = new File(FileUtil.getBasePath(), "thumb");
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The file name comes from the current time in milliseconds; a write failure returns null.
        File out = new File(dir, "thumb_" + System.currentTimeMillis() + ".jpg");
        try {
            FileOutputStream fos = new FileOutputStream(out);
            thumb.compress(Bitmap.CompressFormat.JPEG, 85, fos);
            fos.close();
        } catch (Exception e) {
            return null;
        }
        LocalThumb result = new LocalThumb();
        result.w = w;
        result.h = h;
        result.thumbPath = out.getAbsolutePath();
        return result;
    }

    public void displayChatImg(ImageMsgItem item, ImageView view, String tag, int kind) {
        displayChatFavImg(item, view, tag, kind);
    }

    /**
     * Shows the local thumbnail (or the picture) of a message being sent, otherwise the server
     * thumbnail; a sent message without a server path yet is uploaded and then sent.
     */
    public void displayChatFavImg(final ImageMsgItem item, ImageView view, String tag, int kind) {
        LocalThumb thumb = item.getLocalThumb();
        if (!TextUtils.isEmpty(item.getLocalPath()) && new File(item.getLocalPath()).exists()) {
            // While the local picture exists, its thumbnail is preferred when it is still on disk.
            if (thumb != null && !TextUtils.isEmpty(thumb.thumbPath) && new File(thumb.thumbPath).exists()) {
                ViewImages.show(view, thumb.thumbPath);
            } else {
                ViewImages.show(view, item.getLocalPath());
            }
        } else if (!TextUtils.isEmpty(item.getMsg())) {
            ViewImages.show(view, ViewImages.serverUrl(first(item.getMsg())));
        } else if (!TextUtils.isEmpty(item.getBigImg())) {
            ViewImages.show(view, ViewImages.serverUrl(item.getBigImg()));
        }
        // This check runs on every display. A message whose upload failed still has no big image,
        // so the next display tries again; the `uploading` set blocks duplicates while one is
        // running.
        if (item.getIsSend() && TextUtils.isEmpty(item.getBigImg()) && !TextUtils.isEmpty(item.getLocalPath())) {
            upload(item);
        }
    }

    private void upload(final ImageMsgItem item) {
        synchronized (uploading) {
            // Check and add happen under one lock, so two displays of the same row cannot both
            // start an upload.
            if (uploading.contains(item.getId())) {
                return;
            }
            uploading.add(item.getId());
        }
        cn.com.quarelor.ldbook.MyApp.getInstance().getExcutorService().submit(new Runnable() {
            @Override
            public void run() {
                try {
                    // The full picture goes first. If it fails, the message is marked unsuccessful
                    // and nothing is sent.
                    String big = first(HttpUpload.post("image", null, new File(item.getLocalPath())));
                    if (big == null) {
                        item.setSuccess(false);
                        return;
                    }
                    // When there is no thumbnail, or its upload fails, the big path also serves as
                    // the small one.
                    String small = big;
                    LocalThumb thumb = item.getLocalThumb();
                    if (thumb != null && !TextUtils.isEmpty(thumb.thumbPath)) {
                        String t = first(HttpUpload.post("image", null, new File(thumb.thumbPath)));
                        if (t != null) {
                            small = t;
                        }
                    }
                    item.setMsg(small);
                    item.setBigImg(big);
                    item.setSuccess(true);
                    boolean face = item.getType() == MessagePojo.TYPE_FACE;
                    // Stickers and images differ only in message type and summary label; the
                    // content is "small||big", and the big path is passed separately.
                    ChatSender.send(item.getId(), item.getSendTo(),
                            face ? Method.MessageType.MessageType_Face : Method.MessageType.MessageType_Image,
                            small + "||" + big, big, face ? "[表情信息]" : "[图片]");
                } finally {
                    // Runs on every path, including the early return, so a later display can
                    // retry.
                    synchronized (uploading) {
                        uploading.remove(item.getId());
                    }
                }
            }
        });
    }

    /**
     * Returns the text before the first "||", or the whole answer when there is no separator. For
     * example, "a.jpg||x" gives "a.jpg".
     */
    private static String first(String answer) {
        if (answer == null) {
            return null;
        }
        return answer.split("\\|\\|")[0];
    }

    /** Shows the picture of a notice-list message: the local copy or the uploaded one. */
    public void displayNoticeImg(Context context, NoticeMsg msg, ImageView view, String tag, int kind) {
        // The order is: local file, then stored file path, then the part of the content before
        // "||".
        if (!TextUtils.isEmpty(msg.getLocalPath()) && new File(msg.getLocalPath()).exists()) {
            ViewImages.show(view, msg.getLocalPath());
        } else if (!TextUtils.isEmpty(msg.getFilePath())) {
            ViewImages.show(view, ViewImages.serverUrl(msg.getFilePath()));
        } else if (!TextUtils.isEmpty(msg.getContent())) {
            ViewImages.show(view, ViewImages.serverUrl(msg.getContent().split("\\|\\|")[0]));
        }
    }
}
