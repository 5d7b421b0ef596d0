/*
 * Requests one high-accuracy location fix with address through the AMap client, then shows the
 * place and the current time. The sign button is enabled only after a successful fix. Each
 * locate() clears the previous result and disables the button until onLocationChanged stores a new
 * one, so toSecond forwards the latest successful fix. The client is created once in onCreate and
 * released in onDestroy.
 */
package cn.com.quarelor.ldbook.kqgl;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;

import java.text.SimpleDateFormat;
import java.util.Date;

import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ntrsj.R;

/**
 * Location sign-in, first step: locates the device once, shows the place and time, and goes on
 * to {@link SignSecondActivity} with the place (title, desc), coordinates (latitude,
 * "lontitude") and city. "Locate again" repeats the fix.
 */
public class SignFirstActivity extends Activity implements AMapLocationListener {
    private AMapLocationClient locationClient;
    private TextView placeView;
    private TextView timeView;
    private TextView signButton;
    /**
     * The last successful fix. It is null while locating or after a failure, and toSecond checks
     * for that.
     */
    private AMapLocation lastLocation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_first);
        ((TextView) findViewById(R.id.textTitle)).setText(R.string.sign_first_title);
        findViewById(R.id.btnBack).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        placeView = (TextView) findViewById(R.id.place);
        // The time view's id comes from the cn.com.quarelor.word resource class, not from this
        // app's R.
        timeView = (TextView) findViewById(cn.com.quarelor.word.R.id.time);
        signButton = (TextView) findViewById(R.id.btnSign);
        // The time is shown as HH:mm before any fix and is refreshed when a fix arrives.
        timeView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        signButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toSecond();
            }
        });
        findViewById(R.id.btnRelocate).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                locate();
            }
        });

        locationClient = new AMapLocationClient(getApplicationContext());
        AMapLocationClientOption option = new AMapLocationClientOption();
        option.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
        // Once mode gives one result per startLocation call, so "locate again" simply starts the
        // client again.
        option.setOnceLocation(true);
        option.setNeedAddress(true);
        locationClient.setLocationOption(option);
        locationClient.setLocationListener(this);
        // The first fix starts only after the option and the listener are set on the client.
        locate();
    }

    private void locate() {
        lastLocation = null;
        // The button stays disabled until a fix succeeds, which keeps toSecond from using a
        // cleared location.
        signButton.setEnabled(false);
        placeView.setText(R.string.sign_locating);
        locationClient.startLocation();
    }

    @Override
    public void onLocationChanged(AMapLocation location) {
        // Error code 0 means success. On failure the button stays disabled and lastLocation stays
        // null, as set by locate().
        if (location == null || location.getErrorCode() != 0) {
            placeView.setText(R.string.sign_locate_failed);
            return;
        }
        lastLocation = location;
        timeView.setText(new SimpleDateFormat("HH:mm").format(new Date()));
        // For example, POI "Central Station" with address "1 Main St" shows as "Central Station,1
        // Main St".
        placeView.setText(placeTitle(location) + "," + location.getAddress());
        signButton.setEnabled(true);
    }

    /**
     * Falls back from POI name to street to district. The district is returned as is, even when
     * empty.
     */
    private static String placeTitle(AMapLocation location) {
        if (!TextUtils.isEmpty(location.getPoiName())) {
            return location.getPoiName();
        }
        if (!TextUtils.isEmpty(location.getStreet())) {
            return location.getStreet();
        }
        return location.getDistrict();
    }

    private void toSecond() {
        if (lastLocation == null) {
            ToastUtil.showMessage(this, getString(R.string.sign_locate_failed));
            return;
        }
        Intent intent = new Intent(this, SignSecondActivity.class);
        intent.putExtra("title", placeTitle(lastLocation));
        intent.putExtra("desc", lastLocation.getAddress());
        intent.putExtra("latitude", String.valueOf(lastLocation.getLatitude()));
        // The key is spelled "lontitude". Both coordinates are sent as decimal strings from
        // String.valueOf(double).
        intent.putExtra("lontitude", String.valueOf(lastLocation.getLongitude()));
        intent.putExtra("city", lastLocation.getCity());
        startActivity(intent);
        // Finishing here means Back from the second step does not return to this screen.
        finish();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (locationClient != null) {
            // Location is stopped before the client is destroyed.
            locationClient.stopLocation();
            locationClient.onDestroy();
        }
    }
}
