/*
 * Compares a server-supplied latest-version record with the running build number and, when a newer
 * build exists, shows an update dialog that is either optional or forced. Confirming opens a
 * second dialog while an UpdateRunnable on a shared thread pool downloads the APK to one fixed
 * file. It reports progress back through a Handler, then posts a "download finished" notification
 * and opens the system package installer. The singleton keeps that download dialog and the screen
 * it belongs to, so later calls reuse it only for the same screen. Callers learn the outcome
 * through CheckUpdateListener, and a supplied Token is persisted on the no-update and
 * optional-update paths but not on the forced path.
 */
package com.ixdalio.rx.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.FileProvider;

import com.ixdalio.qx.R;
import com.ixdalio.rx.RxApplication;
import com.ixdalio.rx.network.app.LatestVersion;
import com.ixdalio.rx.network.app.Token;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

/**
 * 新版本检测
 *
 */
public class UpdateUtils {


    /**
     * Created lazily on the first getInstance call and then reused, so downloadDialog and
     * downloadDialogContext carry over between update checks.
     */
    private static UpdateUtils instance;
    private AlertDialog downloadDialog;
    /** The screen that downloadDialog was made for; another screen gets a dialog of its own. */
    private Context downloadDialogContext;

    private UpdateUtils() {
    }

    public static UpdateUtils getInstance() {
        if (instance == null) {
            instance = new UpdateUtils();
        }
        return instance;

    }


    /**
     * Returns keys "versionCode" (the integer as text) and "curVersionName"; if the package lookup
     * throws NameNotFoundException the map comes back empty, so callers must handle missing keys.
     */
    public static Map<String, String> getCurrentVersion(Context context) {
        Map<String, String> versionMap = new HashMap<String, String>();
        try {
            // 获取软件版本号
            PackageInfo info = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
            int versionCode = info.versionCode;
            String versionName = info.versionName;
            versionMap.put("versionCode", String.valueOf(versionCode));
            versionMap.put("curVersionName", versionName);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        return versionMap;
    }

    /**
     * 根据最新版本信息提示更新
     */
    public void showUpdate(final Context context, final boolean showHint, final CheckUpdateListener listener, final int currentVTC, LatestVersion latestVersion, Token tokens) {

        // A null record or the server description "un-supported ver_type" is treated exactly like
        // being up to date.
        if (latestVersion == null || ("un-supported ver_type".equals(latestVersion.getDesc()))) {
            if (listener != null) {
                listener.hasUpdate(false);
            }
            if (showHint) {
                ToastUtils.showToast(context, "已经是最新版本.");
            }
            saveToken(context, tokens);
            return;
        }

        if (listener != null) {
            // Called once per check with whether the server build is newer, e.g. build 12 against
            // currentVTC 10 gives true.
            listener.hasUpdate(latestVersion.getBuild() > currentVTC);
        }

        if (latestVersion.getBuild() > currentVTC) {

            final String downurl = latestVersion.getDownload_url();

            View v = View.inflate(context, R.layout.update_dialog_layout, null);

            final Button cancelbutton = (Button) v.findViewById(R.id.update_next_button);
            final Button ensurebutton = (Button) v.findViewById(R.id.update_button);

            TextView forcedUpdateInfoTextView = (TextView) v.findViewById(R.id.update_dialog_forced_update_info_tv);
            TextView updateDialogVnTv = (TextView) v.findViewById(R.id.update_dialog_vn_tv);
            String versionNameStr = context.getString(R.string.update_dialog_vn_lable, "V" + latestVersion.getVersion());
            updateDialogVnTv.setText(versionNameStr);
            TextView updateDialogVCTv = (TextView) v.findViewById(R.id.update_dialog_vc_tv);
            String versionCodeStr = context.getString(R.string.update_dialog_vc_lable, latestVersion.getVersion());
            updateDialogVCTv.setText(versionCodeStr);
            TextView updateDialogVITv = (TextView) v.findViewById(R.id.update_dialog_vi_tv);
            String versionIntroduceStr = context.getString(R.string.update_dialog_vi_lable, latestVersion.getDesc());
            updateDialogVITv.setText(versionIntroduceStr);
            final Dialog dialog = new Dialog(context, R.style.updateDialog);
            // Forced when even the minimum supported build is newer than ours: with currentVTC 10,
            // min_build 11 forces the update, while min_build 10 leaves it optional.
            if (latestVersion.getMin_build() > currentVTC) {
                cancelbutton.setEnabled(false);
                forcedUpdateInfoTextView.setVisibility(View.VISIBLE);
                //强制更新
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        ((Activity) context).finish();
                    }
                    return false;
                });
            } else {
                dialog.setOnKeyListener((dialog1, keyCode, event) -> {
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        if (null != listener) {
                            listener.cancelUpdate();
                        }
                    }
                    return false;

                });
                // Only the optional branch saves the token here; the forced branch leaves it
                // unsaved.
                saveToken(context, tokens);
            }
            // A download dialog of another (closed) screen does not hold this one back.
            if (!dialog.isShowing() && (downloadDialog == null || downloadDialogContext != context || !downloadDialog.isShowing())) {
                dialog.show();
            }
            dialog.setContentView(v);

            cancelbutton.setOnClickListener(view -> {
                if (listener != null) {
                    listener.cancelUpdate();
                }
                dialog.dismiss();
            });
            ensurebutton.setOnClickListener(view -> {//进入下载界面，显示进度
                // The cancel button is disabled only on the forced path, so this passes true for
                // an optional update into showDownDialog's mustupdate.
                showDownDialog(context, downurl, cancelbutton.isEnabled(), listener);
                dialog.dismiss();
            });
        } else {
           if (showHint) {
                ToastUtils.showToast(context, "已经是最新版本.");
            }
            saveToken(context, tokens);
        }

    }

    /**
     * Does nothing when tokens is null; otherwise clears the stored token, hands the new one to
     * RxApplication, stamps its save time in epoch milliseconds and stores it again.
     */
    private void saveToken(final Context context, Token tokens) {
        PreferenceUtils putil = new PreferenceUtils(context);
        if (null != tokens) {
            putil.delToken();
            RxApplication.setToken(tokens);
            tokens.setSavetime(new Date().getTime());
            putil.saveToken(tokens);
        }
    }

    /**
     * 从接口地址下载更新版本apk
     */
    private void showDownDialog(final Context context, String downurl, boolean mustupdate, final CheckUpdateListener listener) {
        View v = View.inflate(context, R.layout.update_dialog, null);
        final ProgressBar updateProgressBar = (ProgressBar) v.findViewById(R.id.update_dialog_pb);
        final TextView updateaProgressTv = (TextView) v.findViewById(R.id.update_dialog_pb_tv);

        final Button backgroundbt = (Button) v.findViewById(R.id.update_dialog_background_btn);
        final Button installbt = (Button) v.findViewById(R.id.update_dialog_install_btn);
        // The flag is stored on the button so the Handler can later read it back from the dialog's
        // view tree.
        installbt.setTag(mustupdate);
        //安装APK
        installbt.setOnClickListener(view -> {
            // Uses the same directory and file name that UpdateRunnable writes to.
            File file = new File(DirUtils.appFileDir, "ixdalio.apk");
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = null;
            if (Build.VERSION.SDK_INT >= 24) {
                uri = FileProvider.getUriForFile(context, authority, file);
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } else {
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            context.startActivity(intent);
        });
        // The dialog is reused only for the screen it was built with; a different context gets a
        // fresh AlertDialog.
        if (downloadDialog == null || downloadDialogContext != context) {
            downloadDialog = new AlertDialog.Builder(context).create();
            downloadDialogContext = context;
        }
        // Not cancelable by default; the key listeners below decide whether back has any effect.
        downloadDialog.setCancelable(false);
        if (!downloadDialog.isShowing())
            downloadDialog.show();
        downloadDialog.setContentView(v);
        // mustupdate is true for an optional update, which is the only case that offers the
        // "background" button and lets back report a cancel.
        if (mustupdate) {
            backgroundbt.setVisibility(View.VISIBLE);
            backgroundbt.setOnClickListener(view -> {
                if (listener != null) {
                    listener.cancelUpdate();
                }
                downloadDialog.dismiss();
            });
            downloadDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> {
                if (i == KeyEvent.KEYCODE_BACK) {
                    if (null != listener) {
                        listener.cancelUpdate();
                    }
                }
                return false;
            });
        } else {
            // On a forced update the back key is consumed by returning true, so the user cannot
            // leave the download dialog.
            downloadDialog.setOnKeyListener((dialogInterface, i, keyEvent) -> i == KeyEvent.KEYCODE_BACK);
        }
        HttpUtil.getThreadPoolExecutor().execute(new UpdateRunnable(context, downurl, updateProgressBar, updateaProgressTv, () -> {
            // A failed download says so and closes the dialog, as the background button does.
            ToastUtils.showToast(context, "下载失败");
            downloadDialog.dismiss();
            // cancelUpdate is reported on failure only for an optional update.
            if (mustupdate && listener != null) {
                listener.cancelUpdate();
            }
        }));
    }

    // FileProvider 授权
    private static final String authority = "com.ixdalio.app.zyjnts.hebei.fileprovider";

    /**
     * Downloads the APK on a worker thread and relays progress and completion through its Handler
     * to the thread that constructed it, which holds the views.
     */
    private class UpdateRunnable implements Runnable {

        File updateDir;
        File updateFile;

        TextView updateaProgressTv;
        String downloadUrl;
        ProgressBar updateProgressBar;
        /**
         * Created when the runnable is constructed, so messages are handled on that thread's
         * looper; arg1 is bytes so far, arg2 the reported total and obj the "done/total" text.
         */
        Handler handler = new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message message) {
                if (updateProgressBar != null) {
                    updateProgressBar.setProgress(message.arg1);
                    updateProgressBar.setMax(message.arg2);
                }
                if (updateaProgressTv != null) {
                    updateaProgressTv.setText(message.obj.toString());
                }
                // Completion is detected when bytes read equal the reported length: with 4096-byte
                // reads and a 10000-byte file the messages carry 4096, 8192 and 10000, and only
                // the third builds the notification.
                if (message.arg1 == message.arg2) {
                    NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    Notification.Builder builder = new Notification.Builder(context);
                    builder.setSmallIcon(R.mipmap.ic_launcher)
                            .setTicker(context.getString(R.string.downapk_finished_notify))
                            .setContentTitle(context.getString(R.string.app_name))
                            .setContentText(context.getString(R.string.downapk_finished_notify))
                            .setWhen(System.currentTimeMillis())
                            .setDefaults(Notification.DEFAULT_ALL)
                            .setAutoCancel(true);
                    // Notification channels are required from API 26, so channel "1" is created
                    // before use.
                    if (android.os.Build.VERSION.SDK_INT >= 26) {
                        NotificationChannel channel = new NotificationChannel("1", "通知", NotificationManager.IMPORTANCE_HIGH);
                        if (manager != null) {
                            manager.createNotificationChannel(channel);
                        }
                        builder.setChannelId("1");
                    }
                    Intent intent = new Intent(Intent.ACTION_VIEW);
                    Uri uri = null;
                    if (Build.VERSION.SDK_INT >= 24) {
                        uri = FileProvider.getUriForFile(context, authority, updateFile);
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                    } else {
                        uri = Uri.fromFile(updateFile);
                    }
                    intent.setDataAndType(uri, "application/vnd.android.package-archive");
                    PendingIntent pi = PendingIntent.getActivity(context, 0, intent, 0);
                    builder.setContentIntent(pi);
                    Notification notification = builder.build();
                    if (manager != null) {
                        // Uses notification id 0, so a later finished download replaces this
                        // notification.
                        manager.notify(0, notification);
                    }
                    // Swaps the "background" button for the install button, but only if the
                    // download dialog is still on screen.
                    if (null != downloadDialog && downloadDialog.isShowing()) {
                        Button ib = (Button) downloadDialog.findViewById(R.id.update_dialog_install_btn);
                        ib.setVisibility(View.VISIBLE);
                        Button bb = (Button) downloadDialog.findViewById(R.id.update_dialog_background_btn);
                        bb.setVisibility(View.GONE);
                        // The tag holds mustupdate, so only an optional update lets the finished
                        // dialog be dismissed.
                        if ((boolean) ib.getTag()) {
                            downloadDialog.setCancelable(true);
                        }
                    }
                }
                return true;
            }
        });
        Context context;
        Runnable onFailure;

        /**
         * The target file name is fixed, so every download overwrites the previous APK in
         * DirUtils.appFileDir.
         */
        UpdateRunnable(Context ctx, String dlurl, ProgressBar updatepb, TextView updatePbtv, Runnable failed) {
            onFailure = failed;
            downloadUrl = dlurl;
            updateProgressBar = updatepb;
            updateaProgressTv = updatePbtv;
            context = ctx;
            updateDir = DirUtils.appFileDir;
            updateFile = new File(updateDir, "ixdalio.apk");
        }

        @Override
        public void run() {
            HttpURLConnection con = null;
            InputStream is = null;
            FileOutputStream ops = null;
            try {
                if (!updateDir.exists()) {
                    updateDir.mkdirs();
                }

                if (!updateFile.exists()) {
                    updateFile.createNewFile();
                }

                con = (HttpURLConnection) new URL(downloadUrl).openConnection();
                con.setRequestProperty("User-Agent", "PacificHttpClient");
                con.setConnectTimeout(10000);
                con.setReadTimeout(20000);
                // HttpURLConnection reports -1 when the server sends no length, and that value is
                // passed on as the progress maximum.
                int max = con.getContentLength();
                int errocode = con.getResponseCode();
                // Only 404 is rejected here; other error statuses make getInputStream throw an
                // IOException, which is caught below.
                if (errocode == 404) {
                    throw new Exception("fail!");
                }
                is = con.getInputStream();
                // Opening with append false truncates any APK left by an earlier download.
                ops = new FileOutputStream(updateFile, false);

                byte[] buffer = new byte[1024 * 4];
                long donwloadLength = 0;
                int readLength = 0;
                // read returns -1 at end of stream, which ends the loop.
                while ((readLength = is.read(buffer)) > 0) {
                    ops.write(buffer, 0, readLength);
                    donwloadLength += readLength;
                    // A new Message is needed for each chunk because a sent message belongs to the
                    // queue until handled.
                    Message message = new Message();
                    message.arg1 = (int) donwloadLength;
                    message.arg2 = max;
                    message.obj = donwloadLength + "/" + max;
                    handler.sendMessage(message);
                }
                // Once the stream is fully written the installer is opened directly, in addition
                // to the notification and the install button.
                Intent intent = new Intent(Intent.ACTION_VIEW);
                Uri uri = null;
                if (Build.VERSION.SDK_INT >= 24) {
                    uri = FileProvider.getUriForFile(context, authority, updateFile);
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                } else {
                    uri = Uri.fromFile(updateFile);
                }
                intent.setDataAndType(uri, "application/vnd.android.package-archive");
                context.startActivity(intent);
            } catch (IOException e) {
                e.printStackTrace();
                // The failure callback touches views and the dialog, so it is posted to the
                // Handler's thread instead of being run here.
                handler.post(onFailure);
            } catch (Exception e) {
                e.printStackTrace();
                handler.post(onFailure);
            } finally {
                // Runs on success and on failure, disconnecting and closing both streams; each
                // close error is only logged.
                if (con != null) {
                    con.disconnect();
                }
                if (is != null) {
                    try {
                        is.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (ops != null) {
                    try {
                        ops.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }

        }
    }

    /**
     * hasUpdate fires once per showUpdate call; cancelUpdate fires when the user skips an update,
     * leaves the download dialog, or an optional download fails.
     */
    public interface CheckUpdateListener {

        void hasUpdate(boolean isUpdate);

        void cancelUpdate();


    }

}
