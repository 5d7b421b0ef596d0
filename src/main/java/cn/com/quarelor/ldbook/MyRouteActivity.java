/*
 * Shows one person's movements for a chosen day on an AMap map, with a date picker in the header
 * to change the day. Choosing a date (today at start) makes getData fetch located stops over HTTP
 * into lng_all and then, in each outcome, send a signed-message request through PushSDK.
 * onUserEvent, run on the main thread by EventBus, appends check-in points parsed from
 * MyRouteEvent messages and re-sorts them. Each load ends in init, which clears the map and draws
 * one marker per entry, and in setUpMap, which joins neighbouring entries with dotted lines.
 * lng_all, baseLa and baseLng are the state these paths share, and render reads back the fields
 * that init packs into each marker title.
 */
package cn.com.quarelor.ldbook;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.quarelor.ldbook.event.MyRouteEvent;
import cn.com.quarelor.ldbook.model.ChannelPojo;
import cn.com.quarelor.ldbook.model.LngInfo;
import cn.com.quarelor.ldbook.push.PushSDK;
import cn.com.quarelor.ldbook.util.C;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.util.Utils;
import cn.com.quarelor.ldbook.web.Method;
import cn.com.quarelor.ldbook.web.SendRequest;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.model.Polyline;
import com.amap.api.maps2d.model.PolylineOptions;
import com.loopj.android.http.AsyncHttpClient;

import de.greenrobot.event.EventBus;
import de.greenrobot.event.Subscribe;
import de.greenrobot.event.ThreadMode;

import http.MyAsyncHttpResponseHandler;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own info window adapter, click listener and map listener, so marker, tap and button
 * handling all come back to the methods below.
 */
public class MyRouteActivity extends BaseActivity implements AMap.InfoWindowAdapter,
        View.OnClickListener, AMap.OnMarkerClickListener,
        AMap.OnMapClickListener {
    private MapView mapView;
    private AMap aMap;
    private Polyline polyline;
    String title;

    private TextView nameText;
    private TextView timeText;
    private ImageView btn_left;

    private String[] lng = new String[]{"31.927,120.949", "31.955,120.895",
            "31.986,120.927", "32.010,120.891", "32.021,120.866",
            "32.023,120.856"};
    private long[] lngtime = new long[]{1479724200, 1479735000, 1479774600, 1479789000, 1479810600, 1481181384};
    private String[] address = new String[]{"南通开发区星湖101广场3D电影院",
            "南通市狼山风景区4A", "南通市世纪花城3期", "南通市易交桥新村圆融广场", "南通市环西广场",
            "南通市第一人民医院"};

    /**
     * Points of the current day, sorted by datetime before drawing; only an HTTP reply that parses
     * as a JSON array clears it, so check-in points from events pile up on top of it.
     */
    private List<LngInfo> lng_all = new ArrayList<LngInfo>();

    /**
     * One client is kept for the activity's lifetime and reused for each date the user picks.
     */
    private AsyncHttpClient client = new AsyncHttpClient();

    /**
     * Orders entries by ascending datetime; since datetime is the begin time with its separators
     * removed, numeric order is time order. Equal values compare as 0 and Collections.sort is
     * stable, so tied entries keep the order they were added in.
     */
    private Comparator<LngInfo> compareSpecial = new Comparator<LngInfo>() {
        @Override
        public int compare(LngInfo lhs, LngInfo rhs) {
            return lhs.getDatetime() > rhs.getDatetime() ? 1 : lhs
                    .getDatetime() < rhs.getDatetime() ? -1 : 0;
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.myroute_activity);
        title = getString(R.string.zbgj);
        mapView = (MapView) findViewById(R.id.map);
        // The MapView must get onCreate before initView, because initView starts a load whose
        // callback calls mapView.getMap.
        mapView.onCreate(savedInstanceState);// 此方法必须重写
        initView();

        EventBus.getDefault().register(this);
    }

    /**
     * Turns each group message into a check-in point. szText must be JSON with latitude, longitude
     * and detaillocation, or the outer catch skips that message alone.
     */
    @Subscribe(threadMode = ThreadMode.MainThread)
    public void onUserEvent(MyRouteEvent event) {
        Method.GroupMsgInfoList5 vGroupMsgInfoList = event.getvGroupMsgInfoList();
        for (int i = 0; i < vGroupMsgInfoList.size(); i++) {
            Method.GroupMsgInfo5 msg = vGroupMsgInfoList.get(i);

            try {
                JSONObject jsonObject = new JSONObject(msg.szText);

                LngInfo entity = new LngInfo();
                // The latitude string is kept as sent while the longitude goes through Double, so
                // "120.90" is stored as 120.9; init later parses both halves back with
                // Double.valueOf.
                entity.setRoute(jsonObject.getString("latitude") + ","
                        + Double.valueOf(jsonObject.getString("longitude")));
                entity.setTime(msg.ulMsgTime);

                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                // ulMsgTime passes through Utils.getTrueTime before it is formatted as yyyy-MM-dd
                // HH:mm:ss, the layout the digit stripping below turns into a sort key.
                String timeDate = simpleDateFormat.format(new Date(Utils.getTrueTime(msg.ulMsgTime)));

                entity.setAddress(jsonObject.getString("detaillocation"));
                entity.setBeginTime(timeDate);
                // The end time "999" marks a check-in entry; render tests title field 1 for it and
                // switches to the check-in layout.
                entity.setEndTime("999");

                // Looks up the group by its id in the local database and puts its name in the slot
                // that server stops use for stay time; a missing row gives a fixed notice instead.
                ChannelPojo channel = new Select().from(ChannelPojo.class).where("cid=?", msg.szDstGroupID).executeSingle();

                if (channel != null) {
                    entity.setTlsj(channel.getChannelName());
                }else {
                    entity.setTlsj("群组已经不存在");
                }

                try {
                    // Removing '-', ':' and ' ' leaves the 14 digits yyyyMMddHHmmss, so a time of
                    // 09:05:07 ends in 090507 and later times give larger numbers. If this fails,
                    // the entry is still added with whatever datetime LngInfo holds by default.
                    entity.setDatetime(Long.valueOf(timeDate
                            .replaceAll("-", "")
                            .replaceAll(":", "")
                            .replaceAll(" ", "")));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Each message overwrites the centre point, so the last message processed decides
                // where init points the camera.
                baseLa = Double.valueOf(jsonObject.getString("latitude"));
                baseLng = Double.valueOf(jsonObject.getString("longitude"));

                lng_all.add(entity);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Nothing clears lng_all here, so these points merge with the HTTP points already loaded
        // before everything is sorted and redrawn.
        sort(lng_all);
    }

    /**
     * Sorts in place and then redraws, so callers need not call init themselves.
     */
    public void sort(List<LngInfo> list) {
        Collections.sort(list, compareSpecial);
        init();
    }

    /**
     * The selected day, with mMonth zero-based as Calendar gives it; every date string adds 1, so
     * MONTH 0 is written as 1.
     */
    private int mYear;
    private int mMonth;
    private int mDay;

    /**
     * Loads the stops of the user whose id came in the mmid extra. Only a reply that parses as a
     * JSON array replaces lng_all and redraws; a parse error or HTTP failure leaves the earlier
     * points on screen.
     */
    private void getData(String date) {
        String url = C.NEW_BASE_URL + "trueMoments/location/getAllLocations?userid=" + getIntent().getStringExtra("mmid")
                + "&datetime=" + date;

        client.get(url, new MyAsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, String responseString) {
                super.onSuccess(statusCode, headers, responseString);
                try {
                    JSONArray jsa = new JSONArray(responseString);
                    lng_all.clear();
                    for (int i = 0; i < jsa.length(); i++) {
                        JSONObject js = jsa.getJSONObject(i);
                        LngInfo entity = new LngInfo();
                        entity.setBeginTime(js.getString("begin_time"));
                        entity.setEndTime(js.getString("end_time"));
                        // Stored as "lat,lng" so that init and setUpMap can split it on the comma.
                        entity.setRoute(js.getDouble("latitude") + "," + js.getDouble("longitude"));
                        entity.setTime(js.getLong("time"));
                        entity.setAddress(js.getString("locationTxt"));
                        // residence_time fills the slot that render shows as stay time for stops
                        // that are not check-ins.
                        entity.setTlsj(js.getString("residence_time"));

                        try {
                            entity.setDatetime(Long.valueOf(js
                                    .getString("begin_time")
                                    .replaceAll("-", "")
                                    .replaceAll(":", "")
                                    .replaceAll(" ", "")));
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        lng_all.add(entity);

                        // As with events, the last stop in the reply sets the camera centre.
                        baseLa = js.getDouble("latitude");
                        baseLng = js.getDouble("longitude");
                    }

                    // The day is written without zero padding, so day 5 is "5", the same form
                    // getData sent in its URL.
                    byte[] param = SendRequest.GetUserSignedMsg(MyApp.getInstance().getAccount().getUserid(),
                            getIntent().getStringExtra("mmid"), mYear + "-" + (mMonth + 1) + "-" + mDay);

                    PushSDK.getInstance().sendData(MyRouteActivity.this, param);

                    // Drawing happens only after the push request is sent; the catch below also
                    // sends it but does not redraw.
                    init();
                } catch (Exception e) {

                    byte[] param = SendRequest.GetUserSignedMsg(MyApp.getInstance().getAccount().getUserid(),
                            getIntent().getStringExtra("mmid"), mYear + "-" + (mMonth + 1) + "-" + mDay);

                    PushSDK.getInstance().sendData(MyRouteActivity.this, param);

                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, String responseString, Throwable throwable) {
                super.onFailure(statusCode, headers, responseString, throwable);
                ToastUtil.showMessage(MyRouteActivity.this, "获取路线失败,请联系管理人员");

                // An HTTP failure still sends the same push request, after the toast.
                byte[] param = SendRequest.GetUserSignedMsg(MyApp.getInstance().getAccount().getUserid(),
                        getIntent().getStringExtra("mmid"), mYear + "-" + (mMonth + 1) + "-" + mDay);

                PushSDK.getInstance().sendData(MyRouteActivity.this, param);
            }
        });
    }

    /**
     * Camera centre, 0.0 until a point is loaded; each new point overwrites it and clearing
     * lng_all does not reset it.
     */
    double baseLa, baseLng;

    /**
     * Rebuilds the whole map from lng_all, with markers here and connecting lines in setUpMap.
     * Repeated calls do not stack markers because aMap.clear removes the old markers and lines
     * first.
     */
    private void init() {
        if (aMap == null) {
            aMap = mapView.getMap();// 地图实例的取得
        }

        aMap.setOnMarkerClickListener(this);
        aMap.setOnMapClickListener(this);

        // A coordinate under 1.0, such as the default 0.0 before any data, falls back to a fixed
        // point. Tilt and bearing stay at 30, but setUpMap later replaces zoom 18 with 14.
        if (baseLa < 1.0 || baseLng < 1.0) {
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(31.986, 120.927), 18, 30, 30)));
        } else {
            changeCamera(CameraUpdateFactory.newCameraPosition(new CameraPosition(new LatLng(baseLa, baseLng), 18, 30, 30)));
        }

        aMap.clear();
        // The first entry gets the start icon, the last the end icon and the rest the plain one;
        // with a single entry only the start icon is used. Each title packs begin%end%tlsj%address
        // for render to split.
        for (int i = 0; i < lng_all.size(); i++) {
            String[] lng = lng_all.get(i).getRoute().split(",");
            if (i == 0) {
                aMap.addMarker(new MarkerOptions()
                        .position(
                                new LatLng(Double.valueOf(lng[0]), Double
                                        .valueOf(lng[1])))
                        .title(lng_all.get(i).getBeginTime() + "%"
                                + lng_all.get(i).getEndTime() + "%"
                                + lng_all.get(i).getTlsj() + "%"
                                + lng_all.get(i).getAddress())
                        .snippet(lng_all.get(i).getAddress())
                        .icon(BitmapDescriptorFactory
                                .fromResource(R.drawable.startlocation))
                        .draggable(true));
            } else {
                if (i == (lng_all.size() - 1)) {
                    aMap.addMarker(new MarkerOptions()
                            .position(
                                    new LatLng(Double.valueOf(lng[0]), Double
                                            .valueOf(lng[1])))
                            .title(lng_all.get(i).getBeginTime() + "%"
                                    + lng_all.get(i).getEndTime() + "%"
                                    + lng_all.get(i).getTlsj() + "%"
                                    + lng_all.get(i).getAddress())
                            .snippet(lng_all.get(i).getAddress())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.endlocation))
                            .draggable(true));
                } else {
                    aMap.addMarker(new MarkerOptions()
                            .position(
                                    new LatLng(Double.valueOf(lng[0]), Double
                                            .valueOf(lng[1])))
                            .title(lng_all.get(i).getBeginTime() + "%"
                                    + lng_all.get(i).getEndTime() + "%"
                                    + lng_all.get(i).getTlsj() + "%"
                                    + lng_all.get(i).getAddress())
                            .snippet(lng_all.get(i).getAddress())
                            .icon(BitmapDescriptorFactory
                                    .fromResource(R.drawable.maplocal))
                            .draggable(true));
                }
            }
        }

        aMap.setInfoWindowAdapter(this);
        setUpMap();
    }

    /**
     * Finds the header views and starts the first load for today through updateDisplay.
     */
    public void initView() {
        btn_left = (ImageView) findViewById(cn.com.quarelor.word.R.id.btn_left);
        btn_left.setOnClickListener(this);
        nameText = (TextView) findViewById(R.id.username);
        nameText.setText(getIntent().getStringExtra("name"));

        timeText = (TextView) findViewById(R.id.time_now);

        final Calendar calendar = Calendar.getInstance();
        mYear = calendar.get(Calendar.YEAR);
        mMonth = calendar.get(Calendar.MONTH);
        mDay = calendar.get(Calendar.DAY_OF_MONTH);

        updateDisplay();

        timeText.setOnClickListener(this);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    /**
     * 方法必须重写
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    /**
     * 改变相机
     *
     * @param update
     */
    private void changeCamera(CameraUpdate update) {
        aMap.moveCamera(update);
    }

    /**
     * 设置Map
     */
    private void setUpMap() {
        // Replaces the zoom 18 chosen in init and keeps its centre.
        aMap.moveCamera(CameraUpdateFactory.zoomTo(14));

        // Draws a dotted segment from each entry to the next in sorted, and so time, order. At the
        // last index get(i+1) throws and the empty catch ends that pass without a line; it does
        // the same for any point that fails to parse.
        for (int i = 0; i < lng_all.size(); i++) {
            String[] lng1 = lng_all.get(i).getRoute().split(",");
            try {
                String[] lng2 = lng_all.get(i + 1).getRoute().split(",");
                PolylineOptions polylineOptions = new PolylineOptions()
                        .add(new LatLng(Double.valueOf(lng1[0]),
                                Double.valueOf(lng1[1])),
                                new LatLng(Double.valueOf(lng2[0]),
                                        Double.valueOf(lng2[1])))
                        .color(Color.rgb(39, 127, 199)).width(3)
                        .setDottedLine(true);
                aMap.addPolyline(polylineOptions);
            } catch (Exception e) {
            }
        }
    }

    /**
     * Formats a time given in milliseconds since the epoch as yyyy-MM-dd HH:mm:ss.
     */
    public String DateLong(long time) {
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date date = new Date(time);
        return format.format(date);
    }

    /**
     * Both adapter methods inflate and fill the same layout, so the bubble looks the same
     * whichever one the map asks for.
     */
    @Override
    public View getInfoWindow(Marker marker) {
        View infoContent = getLayoutInflater().inflate(R.layout.routedialog,
                null);
        render(marker, infoContent);
        return infoContent;
    }

    @Override
    public View getInfoContents(Marker marker) {
        View infoWindow = getLayoutInflater().inflate(R.layout.routedialog,
                null);
        render(marker, infoWindow);
        return infoWindow;
    }

    public void render(Marker marker, View view) {
        // This local title shadows the field of the same name and holds the packed marker title.
        String title = marker.getTitle();
        TextView address = ((TextView) view.findViewById(R.id.address));
        TextView titleText = ((TextView) view.findViewById(com.facebook.stetho.R.id.title));
        TextView ddmc = ((TextView) view.findViewById(R.id.ddmc));
        TextView starttime = ((TextView) view.findViewById(R.id.starttime));
        TextView endtime = ((TextView) view.findViewById(R.id.endtime));
        TextView stoptime = ((TextView) view.findViewById(R.id.stoptime));
        TextView kssj = ((TextView) view.findViewById(R.id.kssj));
        TextView jssj = ((TextView) view.findViewById(R.id.jssj));
        LinearLayout linearlayout = ((LinearLayout) view
                .findViewById(R.id.tlsjLinear));

        Drawable drawable1 = getResources().getDrawable(R.drawable.mapqddd);
        ddmc.setCompoundDrawablesWithIntrinsicBounds(drawable1, null, null,
                null);
        Drawable drawable2 = getResources().getDrawable(R.drawable.mapqdsj);
        kssj.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null,
                null);
        jssj.setCompoundDrawablesWithIntrinsicBounds(drawable2, null, null,
                null);
        titleText.setCompoundDrawablesWithIntrinsicBounds(drawable2, null,
                null, null);

        if (title != null) {
            // The -1 limit keeps trailing empty fields, so an empty address still yields four
            // entries and info[3] exists.
            String[] info = title.split("%", -1);

            // Check-in entries hide the stay-time row and relabel the captions. The group name,
            // packed as field 2, goes into the end-time view.
            if (info[1].equals("999")) {
                linearlayout.setVisibility(View.GONE);
                kssj.setText("签到时间：");
                jssj.setText("签到群组：");
                address.setText(info[3]);
                starttime.setText(info[0]);
                endtime.setText(info[2]);

                Drawable drawable3 = getResources().getDrawable(
                        R.drawable.mapqdqz);
                jssj.setCompoundDrawablesWithIntrinsicBounds(drawable3, null,
                        null, null);
            } else {
                // Server stops show begin, end and stay time each in its own row.
                address.setText(info[3]);
                starttime.setText(info[0]);
                endtime.setText(info[1]);
                stoptime.setText(info[2]);
            }
        } else {
            // A marker without a title blanks the texts instead.
            address.setText("");
            starttime.setText("");
            endtime.setText("");
            stoptime.setText("");
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case cn.com.quarelor.word.R.id.btn_left:
                finish();
                break;

            case R.id.time_now:
                // showDialog with this id is answered by onCreateDialog.
                showDialog(DATE_DIALOG_ID);
                break;
            default:
                break;
        }
    }

    static final int DATE_DIALOG_ID = 0;

    /**
     * Shows the day in the header and reloads it. The trailing space is only in the header text,
     * not in the request.
     */
    private void updateDisplay() {
        timeText.setText(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1)).append("-").append(mDay).append(" "));

        getData(new StringBuilder().append(mYear).append("-")
                .append((mMonth + 1)).append("-").append(mDay).toString());
    }

    /**
     * Stores the picked day and reloads through updateDisplay; the map content changes only when
     * the reply arrives.
     */
    private DatePickerDialog.OnDateSetListener mDateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear,
                              int dayOfMonth) {
            mYear = year;
            mMonth = monthOfYear;
            mDay = dayOfMonth;
            updateDisplay();
        }
    };

    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DATE_DIALOG_ID:
                // The picker is built with the currently selected day, so it opens on the day
                // shown in the header.
                return new DatePickerDialog(this, mDateSetListener, mYear,
                        mMonth, mDay);
        }
        return null;
    }

    /**
     * The last tapped marker, kept so that a tap on empty map can close its window.
     */
    Marker currentMarker;

    @Override
    public boolean onMarkerClick(Marker marker) {
        currentMarker = marker;
        // Returning false lets the map run its default marker behaviour, which opens the info
        // window.
        return false;
    }

    @Override
    public void onMapClick(LatLng latLng) {
        if (currentMarker != null && currentMarker.isInfoWindowShown()) {
            currentMarker.hideInfoWindow();
        }
    }
}
