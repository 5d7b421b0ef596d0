/*
 * Loads device contact photos into ImageViews on a two-thread pool shared by all instances.
 * Results go into a static cache keyed by mode and key; misses are stored as a sentinel bitmap so
 * they are not looked up again. Each view remembers the last key it was asked to show, and a
 * finished load is applied on the handler's thread only if that key still matches. This keeps a
 * recycled list row from showing an older contact's photo.
 */
package cn.com.quarelor.ldbook.loader;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Handler;
import android.provider.ContactsContract;
import android.widget.ImageView;

import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Loads device address-book photos into ImageViews off the UI thread. The key is a device
 * contact id (mode 0) or a phone number (mode 1). Photos are cached by key; a view keeps its
 * current image when the contact has no photo. A recycled view only receives the photo of the
 * key it was last asked to show.
 */
public class PhotoLoader {

    public static final int MODE_CONTACT_ID = 0;
    public static final int MODE_PHONE_NUMBER = 1;

    private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(2);
    /**
     * The cache is static and never evicts, so a photo or a miss is remembered for the life of the
     * process.
     */
    private static final Map<String, Bitmap> CACHE = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * A 1x1 placeholder that marks "no photo"; it is compared by identity and never put on a view.
     */
    private static final Bitmap NO_PHOTO = Bitmap.createBitmap(1, 1, Bitmap.Config.ALPHA_8);

    private final ContentResolver resolver;
    private final Handler handler;
    /**
     * Weak keys let views that are no longer used be collected; the value is the last cache key
     * requested for that view.
     */
    private final Map<ImageView, String> requested = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());

    public PhotoLoader(Context context, Handler handler) {
        this.resolver = context.getContentResolver();
        // Without a handler, results are posted to the main looper.
        this.handler = handler != null ? handler : new Handler(context.getMainLooper());
    }

    public void DisplayImage(final String key, final ImageView imageView, final int mode) {
        if (key == null || imageView == null) {
            return;
        }
        // The mode prefix keeps id 15 and number 15 apart: "0:15" and "1:15".
        final String cacheKey = mode + ":" + key;
        requested.put(imageView, cacheKey);
        Bitmap cached = CACHE.get(cacheKey);
        if (cached != null) {
            // A cached miss returns without changing the view, so any image it already shows
            // stays.
            if (cached != NO_PHOTO) {
                imageView.setImageBitmap(cached);
            }
            return;
        }
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Bitmap bitmap = null;
                try {
                    // In contact-id mode a non-numeric key throws `NumberFormatException`, and a
                    // missing contacts permission throws `SecurityException`. Both are caught and
                    // end as no photo.
                    long contactId = mode == MODE_PHONE_NUMBER ? contactIdOfNumber(key) : Long.parseLong(key);
                    if (contactId > 0) {
                        bitmap = loadPhoto(contactId);
                    }
                } catch (NumberFormatException e) {
                    bitmap = null;
                } catch (SecurityException e) {
                    bitmap = null;
                }
                // Failures are cached as well, so a denied permission is not retried for the same
                // key until the process restarts.
                CACHE.put(cacheKey, bitmap != null ? bitmap : NO_PHOTO);
                final Bitmap result = bitmap;
                if (result == null) {
                    return;
                }
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        // Applies the bitmap only if this view's latest request is still this key.
                        if (cacheKey.equals(requested.get(imageView))) {
                            imageView.setImageBitmap(result);
                        }
                    }
                });
            }
        });
    }

    private long contactIdOfNumber(String number) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
        Cursor cursor = resolver.query(uri, new String[]{ContactsContract.PhoneLookup._ID}, null, null, null);
        if (cursor == null) {
            return -1;
        }
        try {
            // Takes the id of the first matching contact, or -1, which the caller skips.
            return cursor.moveToFirst() ? cursor.getLong(0) : -1;
        } finally {
            cursor.close();
        }
    }

    private Bitmap loadPhoto(long contactId) {
        Uri contactUri = ContentUris.withAppendedId(ContactsContract.Contacts.CONTENT_URI, contactId);
        InputStream in = ContactsContract.Contacts.openContactPhotoInputStream(resolver, contactUri);
        if (in == null) {
            return null;
        }
        try {
            // May return null for undecodable data, which the caller caches as no photo.
            return BitmapFactory.decodeStream(in);
        } finally {
            try {
                in.close();
            } catch (java.io.IOException ignored) {
            }
        }
    }
}
