/*
 * Shows a contact's detail rows, each with a label, a value and call, SMS or email buttons, in
 * three view types. getItemViewType maps an item's type 0 to VIEW_RIGHT, 1 to VIEW_ALL and
 * anything else to VIEW_CENTER, and bindView sets icons and visibility per type. Buttons and the
 * value text carry the item in their tags, and the adapter itself handles clicks, dispatching by
 * view id to dialing, SMS or email, while a long press on the value copies it to the clipboard. A
 * msgDetail set before rows are built hides the call button and becomes the SMS body.
 */
package cn.com.quarelor.ldbook.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.quarelor.ldbook.model.ContactDetailItem;
import cn.com.quarelor.ntrsj.R;

import java.util.List;

/**
 * 联系人详情
 */
public class ContactDetailAdapter extends EnhancedAdapter<ContactDetailItem> implements View.OnClickListener,
View.OnLongClickListener {
    private static final int VIEW_RIGHT = 0;
    private static final int VIEW_ALL = 1;
    private static final int VIEW_CENTER = 2;
    /**
     * When non-empty, hides the call button in newly inflated rows and is sent as the SMS body.
     */
    private String msgDetail;

    public void setMsgDetail(String msg) {
        msgDetail = msg;
    }

    public ContactDetailAdapter(Context context, List<ContactDetailItem> list) {
        super(context);
        // Replaces the base list with the caller's list, so both share it.
        dataList = list;
    }

    @Override
    public int getItemViewType(int position) {
        // Falls back to VIEW_ALL when getItem returns null, since instanceof is false for null.
        int viewType = 1;
        ContactDetailItem row = getItem(position);
        if (row instanceof ContactDetailItem) {
            if (row.getType() == 0) {
                viewType = VIEW_RIGHT;
            } else if (row.getType() == 1) {
                viewType = VIEW_ALL;
            } else {
                viewType = VIEW_CENTER;
            }
        }
        return viewType;
    }

    @Override
    public int getViewTypeCount() {
        // Must match the number of distinct values getItemViewType returns, 0 through 2.
        return 3;
    }

    private class ViewHolder {
        TextView name;// name
        TextView number;// number
        ImageView call;// call
        ImageView sendBut;// 短息
        ImageView but_send_email;// 邮件
        ImageView email_logo;// 邮件logo
    }

    @Override
    protected void bindView(View view, Context context, int position) {
        final int type = getItemViewType(position);
        final ContactDetailItem contactDetailItem = dataList
        .get(position);
        ViewHolder holder = (ViewHolder) view.getTag();
        if (type == 0) {
            holder.sendBut.setVisibility(View.GONE);
            holder.call.setTag(contactDetailItem);
            holder.name.setText(contactDetailItem.getName() + ":");
            holder.number.setText(contactDetailItem.getValue());
            // Labels starting with the localized office or home text, such as a name beginning
            // with that word, get the phone icon and no email button; other type 0 rows get the
            // about icon.
            if (contactDetailItem.getName().startsWith(mContext.getResources().getString(R.string.office)) ||
            contactDetailItem.getName().startsWith(mContext.getResources().getString(R.string.home))) {
                holder.call.setBackgroundResource(R.drawable.phone58);
                holder.but_send_email.setVisibility(View.GONE);
            } else {
                holder.call.setBackgroundResource(R.drawable.about);
            }
            holder.number.setTag(contactDetailItem);
            // Number-like rows stay on one line, while the email-style branches allow wrapping.
            holder.number.setSingleLine(true);
            holder.email_logo.setVisibility(View.INVISIBLE);
        } else if (type == 1) {
            holder.call.setBackgroundResource(R.drawable.phone58);
            holder.but_send_email.setVisibility(View.GONE);
            holder.name.setText(contactDetailItem.getName() + ":");
            holder.number.setText(contactDetailItem.getValue());
            holder.sendBut.setTag(contactDetailItem);
            holder.call.setTag(contactDetailItem);
            holder.number.setTag(contactDetailItem);
            holder.number.setSingleLine(true);
            holder.email_logo.setVisibility(View.INVISIBLE);
        } else if (type == 3) {
            holder.but_send_email.setVisibility(View.VISIBLE);
            holder.but_send_email.setTag(contactDetailItem);
            holder.call.setVisibility(View.GONE);
            holder.sendBut.setVisibility(View.GONE);
            holder.but_send_email.setBackgroundResource(R.drawable.email_bg);
            holder.name.setText(contactDetailItem.getName() + ":");
            holder.number.setText(contactDetailItem.getValue());
            holder.number.setSingleLine(false);
            holder.email_logo.setVisibility(View.VISIBLE);
        } else {
            holder.but_send_email.setTag(contactDetailItem);
            holder.number.setTag(contactDetailItem);
            holder.call.setVisibility(View.GONE);
            holder.sendBut.setVisibility(View.GONE);
            holder.name.setText(contactDetailItem.getName() + ":");
            holder.number.setText(contactDetailItem.getValue());
            holder.number.setSingleLine(false);
            holder.email_logo.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected View newView(Context context, int position, ViewGroup parent) {
        View convertView = LayoutInflater.from(mContext).inflate(
        R.layout.contact_detail_item, parent, false);
        ViewHolder holder = new ViewHolder();
        holder.call = (ImageView) convertView.findViewById(R.id.call);
        holder.name = (TextView) convertView.findViewById(R.id.text_name);
        holder.number = (TextView) convertView.findViewById(R.id.text_number);
        holder.sendBut = (ImageView) convertView
        .findViewById(R.id.but_send_phone);
        holder.but_send_email = (ImageView) convertView
        .findViewById(R.id.but_send_email);
        holder.email_logo = (ImageView) convertView
        .findViewById(R.id.email_logo);

        // Checked only at inflation, so setting msgDetail later does not hide the call button on
        // rows already built.
        if (!TextUtils.isEmpty(msgDetail))
            holder.call.setVisibility(View.GONE);

        holder.call.setOnClickListener(this);
        holder.number.setOnLongClickListener(this);
        holder.sendBut.setOnClickListener(this);
        holder.but_send_email.setOnClickListener(this);
        convertView.setTag(holder);
        return convertView;
    }

    @Override
    public void onClick(View v) {
        ContactDetailItem detailItem = (ContactDetailItem) v.getTag();
        // Buttons whose row never tagged them have no item and are ignored.
        if (detailItem == null) {
            return;
        }

        // Dispatches on the view id because this one listener serves all three buttons in every
        // row.
        switch (v.getId()) {
            case R.id.call: {
                comm(detailItem.getValue());
                break;
            }
            case R.id.but_send_phone: {
                sendSMS(detailItem.getValue());
                break;
            }
            case R.id.but_send_email: {
                SendEmail(detailItem.getValue());
                break;
            }
            default:
                break;
        }
    }

    // 拨打电话
    private void comm(String text) {
        // ACTION_CALL dials at once instead of opening the dialer, which on Android needs the
        // CALL_PHONE permission.
        Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + text));
        mContext.startActivity(intent);
    }

    // 发短息
    private void sendSMS(String smsNumber) {
        Uri smsToUri = Uri.parse("smsto:" + smsNumber);
        Intent intent = new Intent(android.content.Intent.ACTION_SENDTO, smsToUri);
        // The sms_body extra pre-fills the message; it is set to empty when msgDetail is empty.
        if (!TextUtils.isEmpty(msgDetail))
            intent.putExtra("sms_body", msgDetail);
        else
            intent.putExtra("sms_body", "");
        mContext.startActivity(intent);
    }

    // 发邮件
    private void SendEmail(String email) {
        // If no app handles the mailto SENDTO intent, startActivity throws
        // ActivityNotFoundException and the catch opens a web mail page in a browser instead.
        try {
            Intent data = new Intent(Intent.ACTION_SENDTO);
            data.setData(Uri.parse("mailto:" + email));
            data.putExtra(Intent.EXTRA_SUBJECT, mContext.getResources().getString(R.string.title));
            data.putExtra(Intent.EXTRA_TEXT, mContext.getResources().getString(R.string.content));
            mContext.startActivity(data);
        } catch (Exception e) {
            Intent intent_email = new Intent();
            intent_email.setAction(Intent.ACTION_VIEW);
            Uri content_url = Uri.parse("http://mail.example");
            intent_email.setData(content_url);
            mContext.startActivity(intent_email);
        }
    }

    @Override
    public boolean onLongClick(View v) {
        // Returns false, leaving the long press unhandled, only when the view has no item tag;
        // every tagged view consumes it.
        ContactDetailItem detailItem = (ContactDetailItem) v.getTag();
        if (detailItem == null) {
            return false;
        }
        switch (v.getId()) {
            case R.id.text_number:

                // Uses the older android.text.ClipboardManager, which copies plain text through
                // setText.
                ClipboardManager clipboard = (ClipboardManager) mContext
                .getSystemService(Context.CLIPBOARD_SERVICE);
                clipboard.setText(detailItem.getValue());
                Toast.makeText(mContext, mContext.getResources().getString(R.string.copyed), Toast.LENGTH_SHORT).show();
                break;
            default:
                break;
        }
        return true;
    }

}
