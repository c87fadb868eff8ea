/*
 * Polls the server for the signed-in provider's pending order count and announces changes with a
 * notification and a launcher badge. onCreate registers a screen/time receiver and, when a Guid is
 * stored, posts the first poll one second later on the main-thread handler. Each poll runs an
 * AsyncTask that posts the id, stores orderNum and the polling interval, then compares the count
 * with Data's baseline and schedules the next poll. onDestroy removes the pending poll and cancels
 * a running task, which ends the chain.
 */
package com.mivavio.kmbb.Service;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.AsyncTask;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.Log;

import com.mivavio.kmbb.BaseHttp;
import com.mivavio.kmbb.Data;
import com.mivavio.kmbb.R;
import com.mivavio.kmbb.activity.LoadingActivity;
import com.mivavio.kmbb.activity.mes.MeS2Activity;
import com.mivavio.kmbb.simcpux.WakeBroadcast;

import java.lang.reflect.Field;

import org.json.JSONObject;

public class GetOrderService extends Service {

    private static final String TAG = "GetOrderService";
    /**
     * Sent in badge broadcasts so the launcher can tie the count to this app's launcher activity.
     */
    private static final String lancherActivityClassName = LoadingActivity.class.getName();
    private WakeBroadcast wReceiver;
    /**
     * Built when the service is constructed on the main thread, so mTasks runs there, which is
     * where AsyncTask.execute is expected to be called.
     */
    private Handler objHandler = new Handler();
    private BaseHttp BH = new BaseHttp();
    /**
     * Holds the Guid, and is only assigned when that value is non-empty.
     */
    private String id;
    /**
     * Seconds between polls. The server can replace the 60 default on any successful reply.
     */
    private int serPolling = 60;

    private IBinder binder = new LocalBinder();
    private Data mydata;

    MediaPlayer mediaPlayer = null;

    /**
     * Cancels an unfinished earlier task before starting a new one, so at most one poll request is
     * active. The loop continues from onPostExecute, not from here.
     */
    private Runnable mTasks = new Runnable() {
        public void run() {
            if (mServiceProviderGetOrderNumTask != null
                    && mServiceProviderGetOrderNumTask.getStatus() != AsyncTask.Status.FINISHED)
                mServiceProviderGetOrderNumTask.cancel(true);
            mServiceProviderGetOrderNumTask = new ServiceProviderGetOrderNumTask();
            mServiceProviderGetOrderNumTask.execute();
        }

    };

    /**
     * Lets clients that bind within the same process reach this instance directly.
     */
    public class LocalBinder extends Binder {
        GetOrderService getService() {
            return GetOrderService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        return binder;
    }

    @Override
    public void onCreate() {
        Log.i(TAG, "onCreate");
        // Registered here and unregistered in onDestroy. The two calls must stay paired.
        wReceiver = new WakeBroadcast();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON); // 亮屏
        filter.addAction(Intent.ACTION_TIME_TICK);
        registerReceiver(wReceiver, filter);
        SharedPreferences sp = this.getSharedPreferences("SP1", MODE_PRIVATE);
        String guid = sp.getString("Guid", "");
        if (!guid.equals(null) && !guid.equals("")) {
            id = guid;
            // With no Guid no poll is ever scheduled, so this instance does not poll at all.
            objHandler.postDelayed(mTasks, 1000L);
        }
        // Assigned after the post, but the delayed poll runs on this same thread only after
        // onCreate returns, so mydata is set before the task uses it.
        mydata = (Data) getApplication();
        super.onCreate();
    }

    @Override
    public void onStart(Intent intent, int startId) {
        Log.i(TAG, "onStart");
        super.onStart(intent, startId);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // startForeground immediately followed by stopForeground(true) removes notification 1 and
        // leaves the service in the background. START_STICKY asks the system to recreate the
        // service if it is killed.
        Notification notification = new Notification();
        notification.flags = Notification.FLAG_ONGOING_EVENT;
        notification.flags |= Notification.FLAG_NO_CLEAR;
        notification.flags |= Notification.FLAG_FOREGROUND_SERVICE;
        startForeground(1, notification);
        stopForeground(true);
        Log.i(TAG, "onStartCommand");
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        // 在销毁时重新启动Service
        Intent mIntent = new Intent(this, GetOrderService.class);
        startService(mIntent);
        unregisterReceiver(wReceiver);
        // Removing the pending runnable and cancelling the task both matter: a running task that
        // completed normally would post mTasks again.
        objHandler.removeCallbacks(mTasks);
        if (mServiceProviderGetOrderNumTask != null
                && mServiceProviderGetOrderNumTask.getStatus() != AsyncTask.Status.FINISHED)
            mServiceProviderGetOrderNumTask.cancel(true);
        Log.i(TAG, "onDestroy");
        super.onDestroy();
    }

    /**
     * 获取订单任务
     */
    private ServiceProviderGetOrderNumTask mServiceProviderGetOrderNumTask;

    /**
     * doInBackground returns "1" on any failure, null if cancelled after the request, and
     * otherwise the server's "Msg" text.
     */
    private class ServiceProviderGetOrderNumTask extends
            AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            try {
                JSONObject propValues = null;
                String content = null;
                try {
                    propValues = new JSONObject();
                    // The request body is {"id":"<guid>"}.
                    propValues.put("id", id);
                    content = propValues + "";
                } catch (Exception e) {
                    Log.i("ServiceProviderGetOrderNumTask", e.toString()
                            + "json写入出错");
                    return "1";
                }
                Log.i("ServiceProviderGetOrderNumTask", "content=" + content);
                // A null response makes the equals call below throw NullPointerException, which
                // the outer catch turns into "1".
                String responseData = BH.userHS("Member.svc",
                        "ServiceProviderGetOrderNum", content);
                if (isCancelled())
                    return null;
                if (responseData.equals("false")) {
                    Log.i("ServiceProviderGetOrderNumTask", "content="
                            + content + "BaseHttp.userH错responseData="
                            + responseData);
                    return "1";
                }
                try {
                    JSONObject obj = new JSONObject(responseData);
                    // Only State 0 updates the count. Other states still return Msg, so
                    // onPostExecute compares unchanged counts and usually does nothing.
                    if (obj.getInt("State") == 0) {
                        String Obj = obj.getString("Obj");
                        JSONObject JObj = new JSONObject(Obj.replace("\\", ""));
                        // A JSON null "serPolling" reads back as the text "null" and keeps the
                        // previous interval.
                        if (!JObj.getString("serPolling").equals("null")) {
                            serPolling = JObj.getInt("serPolling");
                        }
                        // A missing "orderNum" throws and yields "1", even though serPolling may
                        // already have been changed above.
                        mydata.setorderNum(JObj.getInt("orderNum"));
                        Log.i("ServiceProviderGetOrderNumTask", JObj.toString());
                    }
                    return obj.getString("Msg");
                } catch (Exception e) {
                    Log.i("ServiceProviderGetOrderNumTask", e.toString()
                            + " -json解析出错");
                    return "1";
                }

            } catch (NullPointerException e) {
                e.printStackTrace();
                return "1";
            }
        }

        @Override
        protected void onPostExecute(String result) {
            // A cancelled task neither updates counts nor reschedules, which is what stops the
            // polling loop.
            if (isCancelled())
                return;
            if (!result.equals("1")) {
                // A count of 0 clears the badge and resets the baseline without a notification, so
                // the next non-zero count notifies again; otherwise any change, up or down,
                // notifies. E.g. 3 notifies, 3 again does not, 0 clears and resets, 2 notifies.
                if (mydata.getorderNum() == 0) {
                    if (mydata.getOld_orderNum() != 0) {
                        sendBadgeNumber("0");
                    }
                    mydata.setOld_orderNum(mydata.getorderNum());
                }
                if (mydata.getorderNum() != mydata.getOld_orderNum()) {
                    mydata.setOld_orderNum(mydata.getorderNum());
                    addNotification("你有新订单" + mydata.getorderNum() + "条，请尽快处理！", mydata.getsound(), mydata.getvibrate());
                    // 设置角标数字
                    sendBadgeNumber(mydata.getorderNum() + "");
                }
            }

            // Runs after failures as well. The delay is in milliseconds, e.g. serPolling 60 gives
            // 60000.
            objHandler.postDelayed(mTasks, serPolling * 1000);
        }
    }

    /**
     * 添加通知(消息)
     *
     * @param in_msg 通知消息
     */
    public void addNotification(String in_msg, boolean in_sound,
                                boolean in_vibrate) {
        String msg = in_msg;
        // 取得状态栏图标
        int icon = R.drawable.ic_launcher;
        // 定义状态栏显示的通知文本提示
        String tickerText = msg;
        // 定义通知栏展开后的标题
        String contentTitle = this.getResources().getString(R.string.app_name);
        // 定义通知栏展开后的内容
        String contentText = msg;
        // 创建一个Notification
        Notification notification = new NotificationCompat.Builder(this).setSmallIcon(icon)
                .setTicker(tickerText).setWhen(System.currentTimeMillis())
                .setContentTitle(contentTitle).setContentText(contentText).build();
        // Sound and vibration are added separately from Data's sound and vibrate settings.
        if (in_sound) {
            notification.defaults |= Notification.DEFAULT_SOUND;
        }
        if (in_vibrate) {
            // 震动、需要VIBRATE权限
            notification.defaults |= Notification.DEFAULT_VIBRATE;
        }
        // 用户点击查看通知后自动取消通知

        notification.flags |= Notification.FLAG_AUTO_CANCEL;

        // 设置通知的Intent
        Intent i = new Intent(getApplicationContext(), MeS2Activity.class);
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A fixed request code with FLAG_UPDATE_CURRENT reuses one PendingIntent, updating its
        // extras each time.
        PendingIntent contextIntent = PendingIntent.getActivity(
                getApplicationContext(), R.string.app_name, i,
                PendingIntent.FLAG_UPDATE_CURRENT);
        notification.contentIntent = contextIntent;
        // 获取状态通知栏管理，并通知
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        // The icon's resource id is used as the notification id, so each new order notice replaces
        // the previous one instead of stacking.
        mNotificationManager.notify(icon, notification);
    }

    /**
     * Clamps the count to 0..99, so "150" becomes "99" and "-3" becomes "0". Empty input becomes
     * "0". Devices that match none of the manufacturer checks get no badge.
     */
    private void sendBadgeNumber(String badgeCount) {

        if (TextUtils.isEmpty(badgeCount)) {
            badgeCount = "0";
        } else {
            badgeCount = String.valueOf(Math.max(0, Math.min(Integer.valueOf(badgeCount), 99)));
        }
        if (android.os.Build.MANUFACTURER.equalsIgnoreCase("Xiaomi")) {
            sendToXiaoMi(badgeCount);
        } else if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
            sendToSamsumg(badgeCount);
        } else if (android.os.Build.MANUFACTURER.toLowerCase().contains("sony")) {
            sendToSony(badgeCount);
        }
    }

    /**
     * First tries to attach the count through a vendor notification class found by reflection. If
     * any step throws, it falls back to a broadcast instead.
     */
    private void sendToXiaoMi(String badgeCountStr) {

        NotificationManager nm = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = null;
        // Cleared only in the catch, so finally posts notification 101010 only when the reflection
        // path succeeded.
        boolean isMiUIV6 = true;
        try {
            NotificationCompat.Builder builder = new NotificationCompat.Builder(this);
            builder.setContentTitle("你有新订单" + badgeCountStr + "条，请尽快处理！");
            builder.setTicker("你有新订单" + badgeCountStr + "条，请尽快处理！");
            builder.setAutoCancel(true);
            builder.setSmallIcon(R.drawable.ic_launcher);
            builder.setDefaults(NotificationCompat.DEFAULT_LIGHTS);
            notification = builder.build();
            Class<?> miuiNotificationClass = Class.forName("android.app.MiuiNotification");
            Object miuiNotification = miuiNotificationClass.newInstance();
            Field field = miuiNotification.getClass().getDeclaredField("messageCount");
            field.setAccessible(true);
            field.set(miuiNotification, badgeCountStr);// 设置信息数
            field = notification.getClass().getField("extraNotification");
            field.setAccessible(true);
            field.set(notification, miuiNotification);

        } catch (Exception e) {
            e.printStackTrace();
            // miui 6之前的版本
            isMiUIV6 = false;
            Intent localIntent = new Intent("android.intent.action.APPLICATION_MESSAGE_UPDATE");
            localIntent.putExtra("android.intent.extra.update_application_component_name",
                    getPackageName() + "/" + lancherActivityClassName);
            localIntent.putExtra("android.intent.extra.update_application_message_text", badgeCountStr);
            sendBroadcast(localIntent);
        } finally {
            if (notification != null && isMiUIV6) {
                //miui6以上版本需要使用通知发送
                nm.notify(101010, notification);
            }
        }
    }

    private void sendToSony(String badgeCount) {
        boolean isShow = true;
        // A count of "0" sends SHOW_MESSAGE false to hide the badge. Any other count shows it.
        if ("0".equals(badgeCount)) {
            isShow = false;
        }
        Intent localIntent = new Intent();
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", isShow);//是否显示
        localIntent.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", lancherActivityClassName);//启动页
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", badgeCount);//数字
        localIntent.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", getPackageName());//包名
        sendBroadcast(localIntent);
    }

    private void sendToSamsumg(String badgeCount) {
        // Sends the count as a string, together with the package and launcher class so the
        // launcher can find the icon.
        Intent localIntent = new Intent("android.intent.action.BADGE_COUNT_UPDATE");
        localIntent.putExtra("badge_count", badgeCount);//数字
        localIntent.putExtra("badge_count_package_name", getPackageName());//包名
        localIntent.putExtra("badge_count_class_name", lancherActivityClassName);//启动页
        sendBroadcast(localIntent);
    }

}
