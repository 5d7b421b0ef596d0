/*
 * Keeps a static application context, set by the constructor, and uses it for the connectivity
 * check and for toasts. The other helpers work only on their arguments: regex checks on text,
 * pinyin conversion, and opening a file through an ACTION_VIEW intent whose MIME type comes from
 * the name's extension. Until an instance has been constructed the context is null, so
 * haveInternet returns false and showToast shows nothing.
 */
package cn.com.quarelor.ldbook.util;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;

import java.io.File;
import java.util.Locale;
import java.util.regex.Pattern;

/**
 * Process-wide helpers; MyApp creates it once with the application context.
 */
public class UtilsHelper {

    /**
     * The anchored lookahead needs a digit anywhere, then 8 to 16 non-whitespace characters must
     * fill the whole string. For example, "abcdefg1" matches, "abcdefgh" fails for lack of a
     * digit, and "abc 1234" fails on the space.
     */
    private static final Pattern PASSWORD = Pattern.compile("^(?=.*[0-9])\\S{8,16}$");
    /**
     * DOTALL lets the wildcards span line breaks, so a digit on any line of the text matches.
     */
    private static final Pattern NUMBER = Pattern.compile(".*[0-9].*", Pattern.DOTALL);

    private static Context mContext;

    public UtilsHelper(Context context) {
        // Prefers the application context so the static field does not keep an activity alive, and
        // falls back to the given context when that is null.
        mContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    public static Context getContext() {
        return mContext;
    }

    /**
     * Whether an active network is connected.
     */
    public static boolean haveInternet() {
        if (mContext == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * Password rule: 8 to 16 characters without whitespace, with at least one digit and one letter.
     */
    public static boolean checkPassword(String password) {
        return password != null && PASSWORD.matcher(password).matches();
    }

    public static boolean isContainNumber(String text) {
        return text != null && NUMBER.matcher(text).matches();
    }

    public static void showToast(String msg) {
        ToastUtil.showMessage(mContext, msg);
    }

    /**
     * Lower-case pinyin of every Chinese character, other characters kept as they are.
     */
    public static String getFullSpell(String text) {
        if (TextUtils.isEmpty(text)) {
            return "";
        }
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (char c : text.toCharArray()) {
            // Only characters from U+4E00 to U+9FA5 are converted; letters, digits and punctuation
            // are appended unchanged.
            if (Character.toString(c).matches("[\\u4E00-\\u9FA5]")) {
                try {
                    String[] pinyin = PinyinHelper.toHanyuPinyinStringArray(c, format);
                    if (pinyin != null && pinyin.length > 0) {
                        // A character with several readings contributes only its first one.
                        sb.append(pinyin[0]);
                        continue;
                    }
                } catch (Exception e) {
                    // falls through to keep the character
                }
            }
            sb.append(c);
        }
        return sb.toString();
    }

    /**
     * Opens a local file with an app that handles its MIME type (from the name's extension).
     */
    public static void openFile(Context context, String fileName, File file) {
        // With a null context ToastUtil ignores the message, so the call just returns.
        if (context == null || file == null || !file.exists()) {
            ToastUtil.showMessage(context, "文件不存在");
            return;
        }
        // The display name picks the MIME type, while the File itself supplies the URI.
        String name = TextUtils.isEmpty(fileName) ? file.getName() : fileName;
        String mime = getMimeType(name);
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // Needed because the given context need not be an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        Uri uri;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            try {
                // The authority is the package name plus ".fileprovider". If FileProvider rejects
                // the file, a plain file URI is used instead, without the read grant.
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                uri = Uri.fromFile(file);
            }
        } else {
            uri = Uri.fromFile(file);
        }
        intent.setDataAndType(uri, mime);
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            ToastUtil.showMessage(context, "没有可以打开该文件的应用");
        }
    }

    public static String getMimeType(String fileName) {
        String mime = null;
        int dot = fileName == null ? -1 : fileName.lastIndexOf('.');
        // Needs a dot that is not the last character. For example, "a.PDF" gives the lookup key
        // "pdf", while "a." and "README" both yield the wildcard type.
        if (dot >= 0 && dot < fileName.length() - 1) {
            String ext = fileName.substring(dot + 1).toLowerCase(Locale.US);
            mime = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext);
        }
        return mime == null ? "*/*" : mime;
    }
}
