/*
 * Background service that polls location through the Baidu LocationClient and passes the current
 * user's position, with the member session, to ComTool.updateLocation once it has moved far
 * enough. The client is built and started in onCreate and stopped in onDestroy. Its listener
 * compares each fix against the last reported point held in latitude and longitude.
 */
package com.ws.smarttravel.service;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.DistanceUtil;
import com.ws.smarttravel.activity.WSAplication;
import com.ws.smarttravel.tools.ComTool;

public class MyService extends Service {

    private LocationClient mLocClient;

    /**
     * Last reported point; both start at 0.0, so the first fix is measured against 0,0 and almost
     * always exceeds the 500 metre threshold.
     */
    private double latitude;
    private double longitude;

    private static final String REQUEST_TAG = MyService.class.getName();

    @Override
    public void onCreate() {
        super.onCreate();
        mLocClient = new LocationClient(this);
        LocationClientOption option = new LocationClientOption();
        option.setOpenGps(true);
        // bd09ll requests Baidu latitude/longitude coordinates, the same kind the LatLng distance
        // check below compares.
        option.setCoorType("bd09ll");
        // 5 * 60 * 1000 = 300000 ms, so a fix is requested every five minutes.
        option.setScanSpan(5 * 60 * 1000);
        option.setAddrType("all");
        mLocClient.setLocOption(option);
        mLocClient.registerLocationListener(new BDLocationListener() {
            @Override
            public void onReceivePoi(BDLocation location) {
            }

            @Override
            public void onReceiveLocation(BDLocation location) {
                if (location != null) {
                    Double distance = DistanceUtil.getDistance(new LatLng(latitude, longitude), new LatLng(location.getLatitude(), location.getLongitude()));
                    // Reports only past 500 metres and only while getCurrentUser() is non-null;
                    // otherwise the reference point is left unchanged.
                    if (distance > 500 && WSAplication.getInstance().getCurrentUser() != null) {
                        latitude = location.getLatitude();
                        longitude = location.getLongitude();
                        ComTool.updateLocation(WSAplication.getInstance().getCurrentUser()
                                .getMemberSession(), latitude, longitude,
                                location.getAddrStr(), REQUEST_TAG, null);
                    }
                }
            }
        });
        mLocClient.start();
    }

    @Override
    public void onDestroy() {
        if (mLocClient!=null) {
            mLocClient.stop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_NOT_STICKY means that if the process is killed, the system does not recreate the
        // service until it is started again.
        return Service.START_NOT_STICKY;
    }

}
