package cn.com.quarelor.oa.mail;

import cn.com.quarelor.oa.tools.ApiUtil;
import cn.com.quarelor.oa.tools.Constant;

/**
 * Addresses of the mail server (all under Constant.MAIL_BASE_URL()) and the icon of an attachment.
 */
public class MailConstants {

    /** Marks a received mail as read: POST {"messageId"}; the reply is "success". */
    public static final String READ_MAIL_URL = Constant.MAIL_BASE_URL() + "mail_readMailForMobile.do";

    /**
     * A page of a mail box: POST form userId, box ("0" received, "1" sent), pageNum; replies an
     * array of {messageId, title, date, otherName, isRead}.
     */
    public static String MAIL_LIST_URL() {
        return Constant.MAIL_BASE_URL() + "mail_getMailListForMobile.do";
    }

    /** Base of the attachment paths the mail server hands out; relative paths are appended to it. */
    public static String MAIL_ATTACH_URL() {
        return Constant.MAIL_BASE_URL() + "mailAttachment/";
    }

    /** Upload of an attachment (multipart field "file"); replies {success, tmpFileName}. */
    public static String UPLOAD_ATTACH_URL() {
        return Constant.MAIL_BASE_URL() + "mail_uploadAttachmentForMobile.do";
    }

    /** Starts the PDF conversion of an office attachment (%s: its url); replies {success, tmpFileName}. */
    public static String CONVERT_OFFICE_TO_PDF() {
        return Constant.MAIL_BASE_URL() + "mail_convertOfficeToPdf.do?url=%s";
    }

    /** Asks whether a conversion is done (%s: tmpFileName); replies {success, data: pdf path}. */
    public static String CHECK_OFFICE_TO_PDF() {
        return Constant.MAIL_BASE_URL() + "mail_checkOfficeToPdf.do?tmpFileName=%s";
    }

    /** The person picker page (%s: userId); the same page as ApiUtil.PERSON_MAIL(). */
    public static String PERSON_MAIL() {
        return ApiUtil.PERSON_MAIL();
    }

    /** The icon of a file by its extension. */
    public static int getFileTypeImg(String name) {
        return cn.com.quarelor.ldbook.util.FileUtil.getFileDrawable(name == null ? "" : name);
    }
}
