package cn.com.quarelor.ldbook;

import android.app.Activity;
import android.net.TrafficStats;
import android.os.Bundle;
import android.os.Process;
import android.text.format.Formatter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.util.TitledScreen;

/**
 * "流量统计": data received and sent by this app and by the device's mobile network since boot.
 */
public class TrafficActivity extends Activity {
    private TextView appText;
    private TextView mobileText;
    private TextView totalText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout content = new LinearLayout(this);
        content.setOrientation(LinearLayout.VERTICAL);
        appText = TitledScreen.text(this, "", 16);
        mobileText = TitledScreen.text(this, "", 16);
        totalText = TitledScreen.text(this, "", 16);
        content.addView(appText);
        content.addView(mobileText);
        content.addView(totalText);
        setContentView(TitledScreen.wrap(this, "流量统计", content));
    }

    @Override
    protected void onResume() {
        super.onResume();
        int uid = Process.myUid();
        appText.setText("本应用：接收 " + size(TrafficStats.getUidRxBytes(uid)) + "，发送 " + size(TrafficStats.getUidTxBytes(uid)));
        mobileText.setText("移动网络：接收 " + size(TrafficStats.getMobileRxBytes()) + "，发送 " + size(TrafficStats.getMobileTxBytes()));
        totalText.setText("全部网络：接收 " + size(TrafficStats.getTotalRxBytes()) + "，发送 " + size(TrafficStats.getTotalTxBytes()));
    }

    private String size(long bytes) {
        if (bytes == TrafficStats.UNSUPPORTED || bytes < 0) {
            return "不支持";
        }
        return Formatter.formatFileSize(this, bytes);
    }
}
