/*
 * Lets the user send a red packet to a group chat, with amounts kept as whole hundredths. onCreate
 * shows a blocking loading dialog with a 30 second timeout, sends a group member request through
 * PushSDK and listens on one broadcast action. That one receiver handles both the member count
 * reply and the send result. Text watchers keep the count, amount and message fields within
 * limits, and the commit button is enabled only when count and amount are both filled. toCommit
 * checks the inputs against memberCount and the stored balance before it sends the packet request.
 */
package cn.com.quarelor.ldbook.zwhb;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import cn.com.quarelor.ldbook.MyApp;
import cn.com.quarelor.ldbook.model.PersonModel;
import cn.com.quarelor.ldbook.model.TalkerRow;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.UtilsHelper;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import java.text.DecimalFormat;

public class RedBagSendActivity extends Activity implements View.OnClickListener {
    @Bind(R.id.btnBack)
    ImageView btnBack;
    @Bind(R.id.rgCountEdit)
    EditText rgCountEdit;
    @Bind(R.id.rgAmountEdit)
    EditText rgAmountEdit;
    @Bind(R.id.msgEdit)
    EditText msgEdit;
    @Bind(R.id.textTitle)
    TextView textTitle;
    @Bind(R.id.btn_commit)
    Button btnCommit;
    @Bind(R.id.button1)
    TextView amountTV;
    @Bind(R.id.button2)
    TextView groupTV;
    @Bind(cn.com.quarelor.word.R.id.text)
    TextView myPacketTV;

    /**
     * Loading dialog shown while a server reply is awaited. It is set to null once dismissed, so
     * the timeout and the receiver each dismiss it at most once.
     */
    private Dialog loadDialog;
    /**
     * Chat row passed in under the user extra. Its pid and name identify the group in both
     * requests.
     */
    private TalkerRow row;
    private Handler handler;
    /**
     * Member count from the server reply. It stays 0 until the reply arrives, so until then
     * toCommit rejects every count above zero.
     */
    private int memberCount;
    
    /**
     * Built once when the class loads, using MyApp's context. showGroupCount fills the %s with the
     * member count.
     */
    private static final String GROUP_COUNT = MyApp.getContext().getResources().getString(R.string.bqg) + "%s" + MyApp.getContext().getResources().getString(R.string.person);
    
    /**
     * Label prefix for the balance. Its length marks where showPacket's colored span begins.
     */
    private static final String MY_PACKET = MyApp.getContext().getResources().getString(R.string.dqlqye) + " : ";
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The handler must exist before showDialog runs, because showDialog posts the timeout to
        // it.
        handler = new Handler();
        setContentView(R.layout.redbag_send);
        IntentFilter filter = new IntentFilter("cn.com.quarelor.ldbook.send_red_bag_action");
        // Registered before the request goes out so that its reply broadcast is not missed.
        // onDestroy unregisters it.
        registerReceiver(commitReceiver, filter);
        // Binding has to come before initData, which uses the bound views.
        ButterKnife.bind(this);
        row = (TalkerRow) getIntent ().getSerializableExtra("user");
        showDialog();
        // Asks the server for the group's member info. The reply comes back through
        // commitReceiver.
        byte[] data  = SendRequest.UserGetGroupMemberInfo2(MyApp.getInstance().getAccount().getUserid(), row.getPid());
        PushSDK.getInstance().sendData(this, data);
        initData();
    }

    /**
     * Runs 30 seconds after showDialog unless commitReceiver removes it first. It closes the
     * dialog and shows a failure toast but leaves the screen open.
     */
    private Runnable timeOut = new Runnable() {
        @Override
        public void run() {
            if (RedBagSendActivity.this.loadDialog != null) {
                RedBagSendActivity.this.loadDialog.dismiss();
                RedBagSendActivity.this.loadDialog = null;
            }
            UtilsHelper.showToast(RedBagSendActivity.this.getResources().getString(R.string.qqsb)+"!");
        }
    };
    
    /**
     * Handles every broadcast on the send action, whether it is a send result or a member count
     * reply. It first closes the dialog and cancels the timeout.
     */
    private BroadcastReceiver commitReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (RedBagSendActivity.this.loadDialog != null) {
                RedBagSendActivity.this.loadDialog.dismiss();
                RedBagSendActivity.this.loadDialog = null;
            }
            handler.removeCallbacks(timeOut);
            boolean flag = intent.getBooleanExtra("flag", false);
            // A true flag means the packet was sent, so the balance label is refreshed and the
            // screen closes.
            if (flag) {
                showPacket();
                RedBagSendActivity.this.finish();
            } else {
                // With no flag, a count that is missing or -1 means no member info came back, and
                // a toast is shown instead.
                int count = intent.getIntExtra("count", -1);
                if (count != -1) {
                    memberCount = count;
                    showGroupCount(memberCount);
                } else {
                    UtilsHelper.showToast(RedBagSendActivity.this.getResources().getString(R.string.hbslhjebpp));
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver (commitReceiver);
    }

    private void showPacket () {
        // The stored balance is in hundredths, so 1234 becomes 12.34. The #.## pattern drops
        // trailing zeros, so 1200 shows as 12.
        final float mMoney =  myPacket() / 100f;
        DecimalFormat fnum = new DecimalFormat("#.##");
        SpannableString ss = new SpannableString(MY_PACKET+fnum.format(mMoney)+"元");
        // Only the text after the MY_PACKET prefix, the number and its unit, gets the color.
        ss.setSpan(new ForegroundColorSpan(ContextCompat.getColor(RedBagSendActivity.this, R.color.dialog_title)), MY_PACKET.length(),
                ss.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        myPacketTV.setText(ss);
    }
    private void showGroupCount (int count) {
        groupTV.setText(String.format(GROUP_COUNT, count));
    }
    private void initData() {
        showPacket();
        btnBack.setOnClickListener(this);
        btnCommit.setOnClickListener(this);
        rgCountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
                // A lone 0 is cleared at once, so the count field never holds just zero. The
                // setText call runs this watcher again with empty text.
                if (s.toString().equals("0")) {
                    rgCountEdit.setText("");
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

                changeEnable();

            }
        });
        msgEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = msgEdit.getText().toString();
                // Keeps the message to 20 characters and moves the cursor to the end. The setText
                // call re-enters this watcher, which then finds 20 characters and stops.
                if(editable.length()>20){
                    msgEdit.setText(editable.substring(0,20));
                    msgEdit.setSelection(msgEdit.getText().toString().length());
                }
            }
        });
        rgAmountEdit.addTextChangedListener(new TextWatcher() {

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String editable = rgAmountEdit.getText().toString();
                if (!TextUtils.isEmpty(editable)) {
                    int index = editable.indexOf(".");
                    if (index != -1) {
                        // Digits beyond two after the point are cut off. For 12.345 the point is
                        // at index 2 and the length is 6, so the text becomes 12.34.
                        if ((editable.length()) - index > 3) {
                            rgAmountEdit.setText(editable.substring(0, index
                                    + 3));
                            rgAmountEdit.setSelection(rgAmountEdit.getText()
                                    .toString().length());
                        }
                    }

                    // The preview mirrors the field and adds .00 when there is no point, so 12
                    // shows as ￥12.00.
                    if (rgAmountEdit.getText().toString().contains(".")) {
                        amountTV.setText("￥"
                                + rgAmountEdit.getText().toString());
                    } else {
                        amountTV.setText("￥"
                                + rgAmountEdit.getText().toString() + ".00");
                    }

                } else {
                    amountTV.setText("￥" + "0.00");
                }
                changeEnable();

            }
        });
    }

    /**
     * Commit is enabled only when both count and amount are non-empty. toCommit checks their
     * values later.
     */
    private void changeEnable() {
        if (!TextUtils.isEmpty(rgAmountEdit.getText().toString())
                && !TextUtils.isEmpty(rgCountEdit.getText().toString())) {
            btnCommit.setEnabled(true);
        } else {
            btnCommit.setEnabled(false);
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        switch (id) {
            case R.id.btnBack:
                finish();
                break;
            case R.id.btn_commit:
                toCommit();
                break;
            default:
                break;
        }
    }

    private void showDialog() {
        loadDialog = new TwDialogBuilder(this)
                .setTitle(R.string.attention)
                .setMessage(R.string.request_server)
                .setRotate().setCancelable(false).create();
        loadDialog.show();
        // Arms the timeout. commitReceiver removes it when any reply arrives.
        handler.postDelayed(timeOut, 30*1000);
    }
    private void toCommit() {
        if (!TextUtils.isEmpty(rgCountEdit.getText().toString())) {
            // Values beyond the int range are rejected here, before Integer.parseInt would throw
            // on them.
            if(Double.valueOf(rgCountEdit.getText().toString()) > 2147483647){
                UtilsHelper.showToast(getResources().getString(R.string.hbsetd));
                return ;
            }
            int total = Integer.parseInt(rgCountEdit.getText().toString());
            if(total <= 0){
                UtilsHelper.showToast(getResources().getString(R.string.hbbxdyl));
                return ;
            }
            if (total > memberCount) {
                UtilsHelper.showToast(getResources().getString(R.string.hbsbndyqrs));
                return ;
            }

            int money;
            try {
                // Converts the amount to whole hundredths, so 12.34 gives 1234. Text that does not
                // parse becomes 0, which the zero check below rejects.
                money = Math.round(Float.parseFloat(rgAmountEdit.getText().toString()) * 100);
            } catch (NumberFormatException e) {
                money = 0;
            }
            int mTotalMoney = myPacket();
            // The amount may not exceed the stored balance, and both are in hundredths.
            if (money > mTotalMoney) {
                UtilsHelper.showToast(getResources().getString(R.string.lqbz));
                return;
            }
            if(money == 0){
                UtilsHelper.showToast(getResources().getString(R.string.jesrbzq));
                return;
            }
            // Ten or more packets need at least 100 hundredths in total.
            if(total>=10&&money<100){
                UtilsHelper.showToast(getResources().getString(R.string.ntxql));
                return;
            }
            // Each packet must get at least 0.01. For example, 5 hundredths over 6 packets is
            // about 0.0083 each, so it is rejected.
            if(money/100.0/total<0.01){
                UtilsHelper.showToast(getResources().getString(R.string.ntxql));
                return;
            }
            PersonModel account = MyApp.getInstance().getAccount();

            // Sends the group packet request. The result comes back through commitReceiver, which
            // closes the screen on success.
            byte[] data = SendRequest.SendRedPacket(Method.ChatType.Group_Chat, account.getUserid(), row.getPid(), row.getName(), account.getName(), money, total, msgEdit.getText().toString());
            PushSDK.getInstance().sendData(RedBagSendActivity.this, data);

        }
    }

    /**
     * Reads the balance in hundredths from the private login preferences, returning 0 when it is
     * absent.
     */
    private int myPacket () {
        return  MyApp.getContext().getSharedPreferences(
                "LOGIN_PREFERENCE", Context.MODE_PRIVATE).getInt(
                "money", 0);
    }

}
