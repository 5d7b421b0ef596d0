package cn.com.quarelor.oa.mail;

import java.io.Serializable;

/**
 * A mail shown from a task row: its subject, date, server message id and the other party's name.
 */
public class MailItem implements Serializable {

    public String title;
    public String date;
    public String messageId;
    public String otherName;
}
