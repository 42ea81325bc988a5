/*
 * 荣学 app usage statistics: login sessions, page visits and events are stored locally through the
 * helper classes, and when a day has passed since the last successful upload, init bundles them
 * into a JSON log file and uploads it on a background pool. init must run first because it sets
 * isDebug, and with isDebug true every record method returns at once. State is static and shared
 * by all callers: the open login session, the device info, the list of pages resumed but not yet
 * paused and one start timestamp. onResume and onPuase are paired by page class name.
 */
package com.ixdalio.rx.rongxueanalytics;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Log;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.ixdalio.rx.network.Network;
import com.ixdalio.rx.network.common.ApiCommon;
import com.ixdalio.rx.rongxueanalytics.db.DeviceHelper;
import com.ixdalio.rx.rongxueanalytics.db.EventHelper;
import com.ixdalio.rx.rongxueanalytics.db.LoginHelper;
import com.ixdalio.rx.rongxueanalytics.db.PageHelper;
import com.ixdalio.rx.rongxueanalytics.entity.RXDeviceInfo;
import com.ixdalio.rx.rongxueanalytics.entity.RXEvent;
import com.ixdalio.rx.rongxueanalytics.entity.RXLog;
import com.ixdalio.rx.rongxueanalytics.entity.RXLoginInfo;
import com.ixdalio.rx.rongxueanalytics.entity.RXPage;
import com.ixdalio.rx.rongxueanalytics.utils.DateSerializerUtil;
import com.ixdalio.rx.rongxueanalytics.utils.DeviceUtil;
import com.ixdalio.rx.rongxueanalytics.utils.FileUtil;
import com.ixdalio.rx.rongxueanalytics.utils.NetUtil;
import com.ixdalio.rx.rongxueanalytics.utils.PreferenceUtil;
import com.ixdalio.rx.rongxueanalytics.utils.SIMCardUtil;
import com.ixdalio.rx.rongxueanalytics.utils.StringUtils;
import com.ixdalio.rx.rongxueanalytics.utils.SystemInfoUtil;
import com.ixdalio.rx.utils.SystemUtils;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 荣学app使用情况统计类
 */
public class RXAnalyties {
    /**
     * One shared formatter produces every stored timestamp string, so all records use the same
     * layout.
     */
    private static SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
    /**
     * Set by each onResume that opens a new page and read by onPuase; since there is one value for
     * all pages, dwell time is measured from the page opened most recently.
     */
    private static long startTime;
    private static boolean shouldUpload = false;
    /**
     * Only assigned in init when no device row exists yet; on later launches it stays null and
     * onResume skips the device update.
     */
    private static RXDeviceInfo deviceInfo = null;
    private static boolean isDebug = false;
    /**
     * Named like its type; non-null means a login has been recorded without a logout.
     */
    private static RXLoginInfo RXLoginInfo = null;


    /**
     * Pages resumed but not yet paused; onResume checks it to avoid a second entry for the same
     * class name.
     */
    private static List<RXPage> tmpPages = new ArrayList<>();

    public static void init(final Context _context) {
        init(_context, false);
    }

    public static void init(final Context _context, boolean isDebug) {
        RXAnalyties.isDebug = isDebug;
        // In any process other than the main one, init returns here after setting isDebug, so no
        // device row or upload is started from that process.
        if (!_context.getPackageName().equals(SystemInfoUtil.getProcessName(_context))) {
            return;
        }
        long lastUploadTime = new PreferenceUtil(_context).getLastUploadTime();
        // 距上次上传满一天才上传
        shouldUpload = System.currentTimeMillis() - lastUploadTime >= 24 * 60 * 60 * 1000;


        Log.i("[RXAnalyties]", "init" + _context.getClass().getName() + shouldUpload);
        // Debug mode skips both device registration and the upload.
        if (isDebug) {
            return;
        }
        // A device row is created only when the store has none, so the model, brand, CPU, system
        // version and IMEI are captured once.
        List<RXDeviceInfo> devices = DeviceHelper.findDevices(_context);
        if (devices == null || devices.size() < 1) {
            deviceInfo = new RXDeviceInfo();
            deviceInfo.setModel(DeviceUtil.getPhoneModel());
            deviceInfo.setBrand(DeviceUtil.getPhoneBrand());
            deviceInfo.setCpu(DeviceUtil.getPhoneCpuInfo());
            deviceInfo.setSystemVersion(DeviceUtil.getPhoneBuildVersion());
            deviceInfo.setDeviceId(SIMCardUtil.getIMEI(_context));
            DeviceHelper.addDevice(_context, deviceInfo);
        }

        if (shouldUpload) {
            // Cleared before scheduling; the failure paths below set it back to true.
            shouldUpload = false;
            // The lists read here are the exact records deleted after a successful upload, so
            // anything recorded while the upload runs stays stored for the next one.
            getThreadPoolExecutor().execute(() -> {
                try {
                    List<RXDeviceInfo> devices1 = DeviceHelper.findDevices(_context);
                    // This local shadows the static field and holds the stored device row, or null
                    // when none exists.
                    RXDeviceInfo deviceInfo = null;
                    if (devices1 != null && devices1.size() > 0) {
                        deviceInfo = devices1.get(0);
                    }
                    final List<RXPage> pages = PageHelper.findPages(_context);
                    final List<RXLoginInfo> loginInfos = LoginHelper.findLogInInfos(_context);
                    final List<RXEvent> events = EventHelper.findEvents(_context);
                    RXLog rxLog = new RXLog();
                    rxLog.setPages(pages);
                    rxLog.setDevice(deviceInfo);
                    rxLog.setLoginInfos(loginInfos);
                    rxLog.setEvents(events);
                    // Dates in the log are serialized through DateSerializerUtil with the same
                    // yyyy-MM-dd HH:mm:ss layout used for the string timestamps.
                    Gson gson = new GsonBuilder().
                            registerTypeAdapter(Date.class, new DateSerializerUtil()).
                            setDateFormat("yyyy-MM-dd HH:mm:ss").
                            create();
                    String s = gson.toJson(rxLog);

                    // The name joins the current day with a millisecond timestamp, so two uploads
                    // on the same day write different files.
                    File file = FileUtil.write2File(
                            _context,
                            "rx-android"
                                    + new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(new Date())
                                    + "-" + System.currentTimeMillis() + ".log",
                            s);
                    // If the file could not be written, the task ends without setting shouldUpload
                    // again.
                    if(file==null||!file.exists()){
                        return;
                    }
                    ApiCommon.analytiesUploadFiles("qianxue99", "log",
                            file
                    , new Network.OnResponseBaseListener() {
                                @Override
                                public void onSuccess() {
                                    // Saving the upload time restarts the one-day window; only the
                                    // rows that were uploaded are then deleted.
                                    PreferenceUtil preferenceUtil = new PreferenceUtil(_context);
                                    preferenceUtil.saveLastUploadTime();
                                    file.delete();
                                    file.deleteOnExit();
                                    PageHelper.deletePages(_context, pages);
                                    LoginHelper.deleteLogInInfos(_context, loginInfos);
                                    EventHelper.deleteEvents(_context, events);
                                }

                                @Override
                                public void onFailure(int errorCode, String msg) {
                                    // On failure the file and the records are kept, and only the
                                    // flag is raised.
                                    shouldUpload = true;
                                }

                                @Override
                                public void onError(String error) {
                                    shouldUpload = true;
                                }
                            });

                } catch (SQLException e) {
                    // A database read failure in any find call also raises the flag, and nothing
                    // is written or uploaded.
                    shouldUpload = true;
                    e.printStackTrace();
                }
            });
        }
    }

    private static Executor getThreadPoolExecutor() {
        return THREAD_POOL_EXECUTOR;
    }

    private static final Executor THREAD_POOL_EXECUTOR = Executors.newFixedThreadPool(SystemUtils.DEFAULT_THREAD_POOL_SIZE);


    /**
     * Any open session is closed first, so each stored login row gets a logout time before a new
     * login row is added.
     */
    public static void onLogIn(Context _context, String loginstr) {
        if (isDebug) {
            return;
        }
        if (_context == null) {
            return;
        }
        if (RXLoginInfo != null) {
            onLogOut(_context);
        }
        RXLoginInfo = new RXLoginInfo();
        RXLoginInfo.setLogin_name(loginstr);
        RXLoginInfo.setLogInTime(format.format(new Date()));
        LoginHelper.addLogInInfo(_context, RXLoginInfo);
    }

    /**
     * Stamps the logout time on the stored row and clears the session; when no session is open
     * this only sets the field to null.
     */
    public static void onLogOut(Context _context) {
        if (isDebug) {
            return;
        }
        if (_context == null) {
            return;
        }
        if (RXLoginInfo != null) {
            RXLoginInfo.setLogOutTime(format.format(new Date()));
            LoginHelper.updateLogInInfo(_context, RXLoginInfo);
        }
        RXLoginInfo = null;
    }

    public static void onResume(Activity activity) {
        onResume(activity, "");
    }

    public static void onResume(Fragment activity) {
        onResume(activity, "");
    }

    /**
     * The host activity is the context and the fragment's class name is the page name; an
     * unattached fragment has a null activity, so nothing is recorded.
     */
    public static void onResume(Fragment fragment, String description) {
        onResume(fragment.getActivity(), fragment.getClass().getName(), description);
    }

    public static void onResume(Activity activity, String content) {
        onResume(activity, SystemInfoUtil.getClassName(activity), content);
    }

    /**
     * Fills in the screen resolution on the device record if it is blank, then records a new page
     * only when no open page has this class name.
     */
    private static void onResume(Context context, String activityClassName, String content) {
        if (isDebug) {
            return;
        }
        if (context == null) {
            return;
        }
        if (deviceInfo != null) {
            SystemInfoUtil systemInfoUtil = new SystemInfoUtil();
            String realScreenResolution = "";
            if (StringUtils.isBlank(deviceInfo.getResolution())) {
                realScreenResolution = systemInfoUtil.getRealScreenResolution(context);
                deviceInfo.setResolution(realScreenResolution);
            }
            DeviceHelper.updateDevice(context, deviceInfo);
        }
        boolean hasLog = false;
        // hasLog is overwritten on each pass, so the break keeps it true once a match is found.
        for (RXPage app : tmpPages) {
            hasLog = app.getName().equals(activityClassName);
            if (hasLog) {
                break;
            }
        }
        // Example: resuming page A twice without a pause in between records A once and leaves
        // startTime at the first resume.
        if (!hasLog) {
            startTime = System.currentTimeMillis();
            RXPage page = new RXPage();
            page.setName(activityClassName);
            page.setDesc(content);
            page.setStartTime(format.format(new Date()));
            page.setNetwork(NetUtil.getNetworkStateStr(context));
            try {
                PackageManager packageManager = context.getPackageManager();
                PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
                int versionCode = packInfo.versionCode;
                String versionName = packInfo.versionName;
                // Stored as versionName/versionCode, for example 1.2.0/12; if the package lookup
                // fails, the page is saved without a version.
                page.setVersion("" + versionName+"/"+versionCode);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            PageHelper.addPage(context, page);
            // The same object goes to both the store and tmpPages, so onPuase later writes this
            // object again with its end time.
            tmpPages.add(page);
            Log.i("[RXAnalyties]","页面"+activityClassName+"进入时间:"+startTime);
        }
    }

    public static void onPuase(Activity activity) {
        onPuase(activity, "");
    }

    public static void onPuase(Activity activity, String content) {
        onPuase(activity, SystemInfoUtil.getClassName(activity), content);
    }

    public static void onPuase(Fragment fragment) {
        onPuase(fragment, "");
    }

    public static void onPuase(Fragment fragment, String description) {
        onPuase(fragment.getActivity(), fragment.getClass().getName(), description);
    }

    /**
     * Finds the first open page with this class name, sets its end time, description and residence
     * time, writes it through PageHelper and removes it from the open list.
     */
    private static void onPuase(Context context, String activityClassName, String content) {
        if (isDebug) {
            return;
        }
        if (context == null) {
            return;
        }
        for (RXPage page : tmpPages) {
            if (page.getName().equals(activityClassName)) {
                long endTime = System.currentTimeMillis();
                page.setEndTime(format.format(new Date()));
                // The pause description replaces the one given at resume.
                page.setDesc(content);
                // Example: startTime 1,000,000 and endTime 1,045,000 give a residence time of
                // 45,000 ms.
                page.setResidenceTime(endTime - startTime);
                PageHelper.addPage(context, page);
                tmpPages.remove(page);
                Log.i("[RXAnalyties]","页面"+activityClassName+"离开时间:"+endTime+" 页面 打开时长:"+(endTime-startTime));
                // Returning right after the removal is needed, because the for-each loop would
                // throw ConcurrentModificationException on its next step after the list changed.
                return;
            }
        }
    }


    public static void onEvent(Activity activity, String desc) {
        onEvent(activity, SystemInfoUtil.getClassName(activity), null, desc);
    }

    public static void onEvent(Activity activity, View view, String desc) {
        onEvent(activity, SystemInfoUtil.getClassName(activity), view, desc);
    }

    public static void onEvent(Fragment fragment, String desc) {
        onEvent(fragment.getActivity(), fragment.getClass().getName(), null, desc);
    }

    public static void onEvent(Fragment fragment, View view, String desc) {
        onEvent(fragment.getActivity(), fragment.getClass().getName(), view, desc);
    }

    /**
     * The event id is the description in upper case, so the description must not be null; the
     * widget name is set only when a view is given.
     */
    private static void onEvent(Context context, String pageClassName, View targetView, String description) {
        if (isDebug) {
            return;
        }
        if (context == null) {
            return;
        }

        RXEvent rxEvent = new RXEvent();
        rxEvent.setEventId(description.toUpperCase());
        rxEvent.setEventTime(format.format(new Date()));
        rxEvent.setPageClassName(pageClassName);
        if (targetView != null) {
            // The widget name is whatever the view's toString returns.
            rxEvent.setWidgetName(targetView.toString());
        }
        EventHelper.addEvent(context, rxEvent);
    }


}
