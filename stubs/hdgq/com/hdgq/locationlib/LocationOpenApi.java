// Stand-in for the freight-platform location SDK (reports waybill positions to the national freight
// platform). That platform cannot be reached, so auth always answers onFailure (the credentials
// cannot be verified). start/stop/pause/restart keep the shipping notes they are given under the
// state the call puts them in (started, stopped, paused, started again) and answer onSuccess with
// those notes. Every answer comes on the main thread.
package com.hdgq.locationlib;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.hdgq.locationlib.entity.ShippingNoteInfo;
import com.hdgq.locationlib.listener.OnResultListener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class LocationOpenApi {
    private static final String TAG = "LocationOpenApi";
    private static final String STARTED = "started";
    private static final String PAUSED = "paused";
    private static final String STOPPED = "stopped";

    /** state -> (waybill number/serial -> shipping note) */
    private static final Map<String, Map<String, ShippingNoteInfo>> notesByState = new HashMap<>();

    /**
     * The context and the four credential arguments go unused here, and the answer is always
     * onFailure; the real SDK checks the credentials with the platform and can answer onSuccess.
     */
    public static void auth(Context context, String appId, String appSecurity, String enterpriseSenderCode,
                            String environment, final OnResultListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onFailure("-1", "无法连接网络货运平台，appId等认证信息未能验证");
            }
        });
    }

    public static void start(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        keep(STARTED, vehicleNumber, driverName, shippingNoteInfos, listener);
    }

    public static void stop(Context context, String vehicleNumber, String driverName, String remark,
                            ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        keep(STOPPED, vehicleNumber, driverName, shippingNoteInfos, listener);
    }

    public static void pause(Context context, String vehicleNumber, String driverName, String remark,
                             ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        keep(PAUSED, vehicleNumber, driverName, shippingNoteInfos, listener);
    }

    public static void restart(Context context, String vehicleNumber, String driverName, String remark,
                               ShippingNoteInfo[] shippingNoteInfos, OnResultListener listener) {
        keep(STARTED, vehicleNumber, driverName, shippingNoteInfos, listener);
    }

    /**
     * Only the in-memory state changes here: the context and remark are dropped, and vehicle and
     * driver reach only the log. The real SDK reports waybills to the platform instead.
     */
    private static void keep(String state, String vehicleNumber, String driverName,
                             ShippingNoteInfo[] shippingNoteInfos, final OnResultListener listener) {
        final List<ShippingNoteInfo> notes = new ArrayList<>(Arrays.asList(shippingNoteInfos));
        synchronized (notesByState) {
            for (ShippingNoteInfo note : notes) {
                String key = note.getShippingNoteNumber() + "/" + note.getSerialNumber();
                for (Map<String, ShippingNoteInfo> kept : notesByState.values()) {
                    kept.remove(key);
                }
                Map<String, ShippingNoteInfo> kept = notesByState.get(state);
                if (kept == null) {
                    kept = new LinkedHashMap<>();
                    notesByState.put(state, kept);
                }
                kept.put(key, note);
            }
        }
        Log.d(TAG, state + ": " + vehicleNumber + " " + driverName + " " + notes.size() + "个运单");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                listener.onSuccess(notes);
            }
        });
    }
}
