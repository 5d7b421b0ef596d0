/*
 * Shows a contact's or the user's own saved location on an AMap 2D map and can plan a route to it
 * from the device's live position. onCreate reads the intent, resolves the title and icon, and
 * hands off to setUpMap, which parses the target, centres the camera and adds an avatar marker
 * once the image loader answers. The map drives location through activate/deactivate, and
 * onLocationChanged keeps myLoc current. The title-bar right button opens a travel-mode dialog;
 * its choice sets routeType and starts an async search whose callback clears the map and draws the
 * first path returned.
 */
package cn.com.quarelor.ldbook;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.Toast;

import cn.com.quarelor.ldbook.listener.ConfigureTitleBar;
import cn.com.quarelor.ldbook.model.BarItem;
import cn.com.quarelor.ldbook.model.PersonPojo;
import cn.com.quarelor.ldbook.util.AMapUtil;
import cn.com.quarelor.ldbook.util.ToastUtil;
import cn.com.quarelor.ldbook.widget.TwDialogBuilder;
import cn.com.quarelor.ntrsj.R;

import com.activeandroid.query.Select;
import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.maps2d.AMap;
import com.amap.api.maps2d.CameraUpdate;
import com.amap.api.maps2d.CameraUpdateFactory;
import com.amap.api.maps2d.LocationSource;
import com.amap.api.maps2d.MapView;
import com.amap.api.maps2d.model.BitmapDescriptorFactory;
import com.amap.api.maps2d.model.CameraPosition;
import com.amap.api.maps2d.model.LatLng;
import com.amap.api.maps2d.model.Marker;
import com.amap.api.maps2d.model.MarkerOptions;
import com.amap.api.maps2d.overlay.BusRouteOverlay;
import com.amap.api.maps2d.overlay.DrivingRouteOverlay;
import com.amap.api.maps2d.overlay.WalkRouteOverlay;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.BusPath;
import com.amap.api.services.route.BusRouteResult;
import com.amap.api.services.route.DrivePath;
import com.amap.api.services.route.DriveRouteResult;
import com.amap.api.services.route.RideRouteResult;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.WalkPath;
import com.amap.api.services.route.WalkRouteResult;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

/**
 * 位置导航页面
 */
public class NavigationActivity extends BaseActivity implements
        LocationSource, AMap.OnMarkerClickListener,
        AMap.OnInfoWindowClickListener,
        RouteSearch.OnRouteSearchListener, AMapLocationListener,
        RadioGroup.OnCheckedChangeListener, AMap.InfoWindowAdapter,
        ConfigureTitleBar {

    private MapView mapView;
    private AMap aMap;
    /**
     * Target position parsed from the "location" extra; stays null if that extra is invalid, and
     * the route dialog reads it without a check.
     */
    private LatLng targetLoc;

    /**
     * Listener handed over by the map in activate and cleared in deactivate.
     */
    private LocationSource.OnLocationChangedListener mListener;
    private AMapLocationClient mlocationClient;
    private AMapLocationClientOption mLocationOption;
    /**
     * Current "my location" marker; kept so each fix can remove the previous one, leaving at most
     * one on the map.
     */
    private Marker mMarker;
    /**
     * Device position from the last successful fix; null until one arrives, and route searches are
     * skipped while it is null.
     */
    private LatLng myLoc;
    private AMapLocation aMapLocation;

    // 坐标  高德地图使用
    private double longitude;
    private double latitude;

    /**
     * nickName doubles as the bar title and the target marker's title; iconUrl feeds the avatar
     * loader in setUpMap.
     */
    private String nickName, iconUrl;

    // 路线搜索
    private RouteSearch routeSearch;
    private DriveRouteResult driveRouteResult;
    private BusRouteResult busRouteResult;
    private WalkRouteResult walkRouteResult;

    // 路线类型标识
    private final static int BUS = 1;
    private final static int DRIVE = 2;
    private final static int WALK = 3;

    // 当前路线类型标识
    private int routeType = WALK;

    /**
     * City code from the latest fix, stored alongside myLoc.
     */
    private String cityCode;

    /**
     * 自己的位置导航标识
     */
    private boolean isSend;

    /**
     * The order matters: mapView.onCreate must run before init() calls getMap, and
     * nickName/iconUrl must be set before setUpMap uses them for the marker.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_navigation);
        mapView = (MapView) findViewById(R.id.map);
        mapView.onCreate(savedInstanceState); // 此方法必须调用
        String pid = getIntent().getStringExtra("pid");
        // True when the page shows the user's own location; it selects the account's own name and
        // icon here and hides the route button in getRight.
        isSend = getIntent().getBooleanExtra("isSelf", false);
        {
            if (!isSend) {
                // Looks up the contact by pid within the current account's vid, so the same pid
                // under another account is not matched.
                PersonPojo mPerson = new Select().from(PersonPojo.class)
                        .where("pid=? and vid=?", pid, MyApp.getInstance().getAccount().getVid())
                        .executeSingle();
                // No stored contact: a generic title string and an empty icon URL are used instead
                // of failing.
                if (mPerson == null) {
                    nickName = getString(R.string.msrdwz);
                    iconUrl = "";
                } else {
                    nickName = mPerson.getName() + getString(R.string.dwz);
                    iconUrl = mPerson.getIcon();
                }
            } else {
                nickName = MyApp.getInstance().getAccount().getName() + getString(R.string.dwz);
                iconUrl = MyApp.getInstance().getAccount().getIcon();
            }
        }
        // routeSearch is created after init, which is fine because searches only start later from
        // the dialog.
        init();
        routeSearch = new RouteSearch(this);
        routeSearch.setRouteSearchListener(this);
    }

    /**
     * 初始化AMap对象
     */
    private void init() {
        // Guard so the map is only fetched and configured once, even if init were called again.
        if (aMap == null) {
            aMap = mapView.getMap();
            setUpMap();
        }
    }

    /**
     * 设置一些amap的属性
     */
    private void setUpMap() {
        // 绑定 Marker 被点击事件
        aMap.setOnMarkerClickListener(this);

        // 绑定 infoWindow 点击事件
        aMap.setOnInfoWindowClickListener(this);

        // 设置定位监听
        aMap.setLocationSource(this);

        // Enabling my-location makes the map call activate on this class, which starts the
        // location client.
        aMap.setMyLocationEnabled(true);

        // 设置自定义InfoWindow样式
        aMap.setInfoWindowAdapter(this);

        // 不显示默认的定位按钮
        aMap.getUiSettings().setMyLocationButtonEnabled(false);

        String location = getIntent().getStringExtra("location");
        // The extra must hold exactly two comma-separated parts; otherwise the page closes with a
        // toast and returns before targetLoc is set or the camera is moved.
        if (TextUtils.isEmpty(location) || location.split(",").length != 2) {
            finish();
            Toast.makeText(this, R.string.no_location, Toast.LENGTH_SHORT).show();
            return;
        }
        // Order is longitude first, then latitude: for "120.9,32.0", loc[0]=120.9 becomes lng and
        // loc[1]=32.0 becomes lat.
        String[] loc = location.split(",");
        double lat = Double.parseDouble(loc[1]);
        double lng = Double.parseDouble(loc[0]);
        targetLoc = new LatLng(lat, lng);

        // Centres on the target at zoom 18 with a slight 5 degree tilt, before any device fix is
        // known.
        CameraUpdate cameraUpdate = CameraUpdateFactory.newCameraPosition(
                CameraPosition.builder().target(targetLoc)
                        .tilt(5f).zoom(18).build());
        aMap.moveCamera(cameraUpdate);

        // 设置marker图标
        final View iconView = LayoutInflater.from(NavigationActivity.this)
                .inflate(R.layout.img_map, null);
        final ImageView imgVIew = (ImageView) iconView.findViewById(R.id.img);
        // The avatar marker is only added inside the loader callbacks, so it appears after the
        // image loads or fails; cancellation adds no marker at all.
        ImageLoader.getInstance().loadImage(iconUrl, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view,
                                        FailReason failReason) {
                // On failure the default people icon is drawn into the inflated view, which is
                // then rendered to a bitmap for the marker.
                imgVIew.setImageResource(R.drawable.people_icon);
                MarkerOptions myLocation = new MarkerOptions();
                myLocation.icon(BitmapDescriptorFactory.fromView(iconView));
                myLocation.position(targetLoc);
                Marker marker = aMap.addMarker(myLocation);
                marker.setTitle(nickName);
            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {
                // A completed load can still deliver a null bitmap, so the default icon covers
                // that case too.
                if (bitmap != null) {
                    imgVIew.setImageBitmap(bitmap);
                } else {
                    imgVIew.setImageResource(R.drawable.people_icon);
                }
                MarkerOptions myLocation = new MarkerOptions();
                myLocation.icon(BitmapDescriptorFactory.fromView(iconView));
                myLocation.position(targetLoc);
                Marker marker = aMap.addMarker(myLocation);
                marker.setTitle(nickName);
                // Shifts the horizontal anchor to 1 while keeping the vertical one; the failure
                // path above leaves the default anchor.
                marker.setAnchor(1f, myLocation.getAnchorV());
            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        });


    }

    @Override
    protected void onResume() {
        super.onResume();
        mapView.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        mapView.onPause();
        // Stopping location here means the client is destroyed and set to null; a later activate
        // builds a new one.
        deactivate();
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        mapView.onSaveInstanceState(outState);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    private void showSelectDialog() {
        new TwDialogBuilder(this)
                .setTitle(R.string.sel_fs)
                .setItems(getResources().getStringArray(R.array.route_type), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int position) {
                        // Item order follows R.array.route_type: 0 is walking, 1 is bus, anything
                        // else is driving.
                        if (position == 0) {
                            routeType = WALK;
                            // Without a fix the mode is still stored but nothing is searched; the
                            // user must pick again once myLoc is known.
                            if (myLoc != null)
                                searchRouteResult(AMapUtil.convertToLatLonPoint(new LatLng(myLoc.latitude, myLoc.longitude)), AMapUtil.convertToLatLonPoint(new LatLng(targetLoc.latitude, targetLoc.longitude)));
                        } else if (position == 1) {
                            routeType = BUS;
                            if (myLoc != null)
                                searchRouteResult(AMapUtil.convertToLatLonPoint(new LatLng(myLoc.latitude, myLoc.longitude)), AMapUtil.convertToLatLonPoint(new LatLng(targetLoc.latitude, targetLoc.longitude)));
                        } else {
                            routeType = DRIVE;
                            if (myLoc != null)
                                searchRouteResult(AMapUtil.convertToLatLonPoint(new LatLng(myLoc.latitude, myLoc.longitude)), AMapUtil.convertToLatLonPoint(new LatLng(targetLoc.latitude, targetLoc.longitude)));
                        }
                    }
                })
                .create().show();
    }

    @Override
    public void onBackPressed() {
        // Closes the page directly instead of calling the superclass handler.
        finish();
    }

    @Override
    public View getInfoContents(Marker marker) {

        // Returning null here and in getInfoWindow leaves info window rendering to the map's
        // default.
        return null;
    }

    @Override
    public View getInfoWindow(Marker marker) {

        return null;
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {

    }

    @Override
    public void onLocationChanged(AMapLocation aLocation) {
        // Only fixes with error code 0 are used; failed or null fixes leave the previous marker
        // and myLoc in place.
        if (aLocation != null && aLocation.getErrorCode() == 0) {
            // The old marker is removed and destroyed before a new one is added, so repeated fixes
            // every two seconds do not stack markers.
            if (mMarker != null) {
                mMarker.remove();
                mMarker.destroy();
            }
            aMapLocation = aLocation;
            {
                latitude = aLocation.getLatitude();
                longitude = aLocation.getLongitude();
                myLoc = new LatLng(latitude, longitude);
            }
            MarkerOptions myLocation = new MarkerOptions();
            myLocation.title(getString(R.string.mylocation));
            myLocation.position(myLoc);
            mMarker = aMap.addMarker(myLocation);
            cityCode = aLocation.getCityCode();
            // Same anchor adjustment as the target avatar marker: horizontal 1, default vertical.
            mMarker.setAnchor(1f, myLocation.getAnchorV());
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {

    }

    @Override
    public boolean onMarkerClick(Marker marker) {

        // Returning false lets the map handle the click with its default behaviour.
        return false;
    }

    /**
     * Called by the map when my-location is enabled; the null check ensures only one client runs
     * at a time.
     */
    @Override
    public void activate(OnLocationChangedListener listener) {
        mListener = listener;
        if (mlocationClient == null) {
            mlocationClient = new AMapLocationClient(this);
            mLocationOption = new AMapLocationClientOption();
            // 设置定位监听
            mlocationClient.setLocationListener(this);
            // 设置为高精度定位模式
            mLocationOption
                    .setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
            // 设置定位参数
            mlocationClient.setLocationOption(mLocationOption);
            // 连续定位
            mLocationOption.setOnceLocation(false);
            mLocationOption.setGpsFirst(true);
            // 设置定位间隔,单位毫秒
            mLocationOption.setInterval(2000);
            // 开始定位
            mlocationClient.startLocation();
        }
    }

    @Override
    public void deactivate() {
        // Stops and destroys the client and drops it, so the next activate starts fresh; safe to
        // call when no client exists.
        mListener = null;
        if (mlocationClient != null) {
            mlocationClient.stopLocation();
            mlocationClient.onDestroy();
        }
        mlocationClient = null;
    }

    /**
     * Starts an async search for the current routeType with a progress dialog; each result
     * callback dismisses that dialog, and the ride callback does nothing with it.
     */
    public void searchRouteResult(LatLonPoint startPoint, LatLonPoint endPoint) {
        showProgressDialog(getString(R.string.zzghxl));
        final RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(
                startPoint, endPoint);
        if (routeType == BUS) {// 公交路径规划
            // The bus query takes its city from the R.string.nt resource rather than from
            // cityCode.
            RouteSearch.BusRouteQuery query = new RouteSearch.BusRouteQuery(fromAndTo, 0, getString(R.string.nt),
                    0);// 第一个参数表示路径规划的起点和终点，第二个参数表示公交查询模式，第三个参数表示公交查询城市区号，第四个参数表示是否计算夜班车，0表示不计算
            routeSearch.calculateBusRouteAsyn(query);// 异步路径规划公交模式查询
        } else if (routeType == DRIVE) {// 驾车路径规划
            RouteSearch.DriveRouteQuery query = new RouteSearch.DriveRouteQuery(fromAndTo, 0, null,
                    null, "");// 第一个参数表示路径规划的起点和终点，第二个参数表示驾车模式，第三个参数表示途经点，第四个参数表示避让区域，第五个参数表示避让道路
            routeSearch.calculateDriveRouteAsyn(query);// 异步路径规划驾车模式查询
        } else if (routeType == WALK) {// 步行路径规划
            RouteSearch.WalkRouteQuery query = new RouteSearch.WalkRouteQuery(fromAndTo, 0);
            routeSearch.calculateWalkRouteAsyn(query);// 异步路径规划步行模式查询
        }
    }

    /**
     * 驾车路线规划结果回调
     */
    @Override
    public void onDriveRouteSearched(DriveRouteResult result, int rCode) {
        // The dialog is dismissed first so it closes on every outcome, success or error.
        dismissProgressDialog();
        // The code treats 1000 as success; 27 shows the network error, 32 the key error, and any
        // other code is appended to a generic message, e.g. 1802 shows error_other followed by
        // "1802".
        if (rCode == 1000) {
            // A success code can still carry no paths, which is reported as no result.
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                // Only the first of the returned paths is drawn.
                driveRouteResult = result;
                DrivePath drivePath = driveRouteResult.getPaths()
                        .get(0);
                // Clearing removes every overlay, including the target avatar and the my-location
                // marker; the next fix re-adds only the my-location marker.
                aMap.clear();// 清理地图上的所有覆盖物
                DrivingRouteOverlay drivingRouteOverlay = new DrivingRouteOverlay(
                        this, aMap, drivePath, driveRouteResult.getStartPos(),
                        driveRouteResult.getTargetPos());
                // removeFromMap on the fresh overlay runs before addToMap, then zoomToSpan fits
                // the camera to the route.
                drivingRouteOverlay.removeFromMap();
                drivingRouteOverlay.addToMap();
                drivingRouteOverlay.zoomToSpan();
            } else {
                ToastUtil.showMessage(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.showMessage(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.showMessage(this, R.string.error_key);
        } else {
            ToastUtil.showMessage(this, getString(R.string.error_other)
                    + rCode);
        }
    }

    /**
     * 步行路线规划结果回调
     */
    @Override
    public void onWalkRouteSearched(WalkRouteResult result, int rCode) {
        dismissProgressDialog();
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                // Same flow as the driving callback: keep the result, clear the map, draw the
                // first walking path and zoom to it.
                walkRouteResult = result;
                WalkPath walkPath = walkRouteResult.getPaths()
                        .get(0);
                aMap.clear();// 清理地图上的所有覆盖物
                WalkRouteOverlay walkRouteOverlay = new WalkRouteOverlay(
                        this, aMap, walkPath, walkRouteResult.getStartPos(),
                        walkRouteResult.getTargetPos());
                walkRouteOverlay.removeFromMap();
                walkRouteOverlay.addToMap();
                walkRouteOverlay.zoomToSpan();
            } else {
                ToastUtil.showMessage(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.showMessage(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.showMessage(this, R.string.error_key);
        } else {
            ToastUtil.showMessage(this, getString(R.string.error_other)
                    + rCode);
        }
    }

    /**
     * Riding is never requested by searchRouteResult, so this callback does nothing.
     */
    @Override
    public void onRideRouteSearched(RideRouteResult rideRouteResult, int i) {

    }

    /**
     * 公交路线规划结果回调
     */
    @Override
    public void onBusRouteSearched(BusRouteResult result, int rCode) {
        dismissProgressDialog();
        if (rCode == 1000) {
            if (result != null && result.getPaths() != null
                    && result.getPaths().size() > 0) {
                // Same flow as the driving callback, using the first bus path and a bus overlay.
                busRouteResult = result;
                BusPath busPath = busRouteResult.getPaths().get(0);
                aMap.clear();// 清理地图上的所有覆盖物
                BusRouteOverlay routeOverlay = new BusRouteOverlay(this, aMap, busPath,
                        busRouteResult.getStartPos(),
                        busRouteResult.getTargetPos());
                routeOverlay.removeFromMap();
                routeOverlay.addToMap();
                routeOverlay.zoomToSpan();
            } else {
                ToastUtil.showMessage(this, R.string.no_result);
            }
        } else if (rCode == 27) {
            ToastUtil.showMessage(this, R.string.error_network);
        } else if (rCode == 32) {
            ToastUtil.showMessage(this, R.string.error_key);
        } else {
            ToastUtil.showMessage(this, getString(R.string.error_other)
                    + rCode);
        }
    }

    @Override
    public BarItem getLeft() {
        // The left bar item only sets a back icon; no listener is attached here.
        BarItem item = new BarItem();
        item.drawable = R.drawable.back;
        return item;
    }

    @Override
    public String getBarTitle() {
        // Returns the name resolved in onCreate, such as the contact's name followed by the
        // location suffix.
        return nickName;
    }

    @Override
    public BarItem getRight() {
        // Null when viewing one's own location, so that page gets no route button; otherwise the
        // button opens the travel-mode dialog.
        BarItem item = null;
        if (!isSend) {
            item = new BarItem();
            item.listener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showSelectDialog();
                }
            };
            item.drawable = R.drawable.ic_chat_def_map;
        }
        return item;
    }
}
