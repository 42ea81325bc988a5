/*
 * Static shortcuts for storing, changing, removing and listing device-info rows. Each one fetches
 * the shared helper and delegates to its device DAO, so failures surface as unchecked exceptions.
 */
package com.ixdalio.rx.rongxueanalytics.db;

import android.content.Context;

import com.ixdalio.rx.rongxueanalytics.entity.RXDeviceInfo;

import java.util.List;

public class DeviceHelper {
    public static void addDevice(Context context, RXDeviceInfo rxDevice) {
        DBHelper.getHelper(context).getRxDeviceInfoDao().create(rxDevice);
    }

    public static void updateDevice(Context context, RXDeviceInfo rxDevice) {
        DBHelper.getHelper(context).getRxDeviceInfoDao().update(rxDevice);
    }

    public static void deleteDevice(Context context, RXDeviceInfo rxDevice) {
        DBHelper.getHelper(context).getRxDeviceInfoDao().delete(rxDevice);
    }

    /**
     * Returns every stored row; an empty table gives an empty list.
     */
    public static List<RXDeviceInfo> findDevices(Context context) {
        return DBHelper.getHelper(context).getRxDeviceInfoDao().queryForAll();
    }

}
