/*
 * A started Service that polls the charging-pile status endpoint with the order id and pile id
 * from its latest start command. A Handler runnable sends the request and then reposts itself, so
 * ticks stay 10 seconds apart. The response's lease log is handed to EventBus subscribers. A
 * failed request stops the service. onDestroy then removes the pending tick and cancels the
 * notification that each start command posts, creating a channel first on Android O and later.
 */
package com.pelnolia.cheza.chargingpile;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationChannelGroup;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.support.annotation.Nullable;
import android.support.annotation.RequiresApi;
import android.support.v4.app.NotificationCompat;

import com.alibaba.fastjson.JSON;
import com.pelnolia.cheza.chargingpile.active.ChargeingActivity;
import com.pelnolia.cheza.chargingpile.base.BaseURL;
import com.pelnolia.cheza.chargingpile.requestutils.ResultCallBack;
import com.pelnolia.cheza.chargingpile.utils.ToastUtil;
import com.pelnolia.cheza.chargingpile.vo.ChargeVo;
import com.zhy.http.okhttp.OkHttpUtils;

import org.greenrobot.eventbus.EventBus;

/**
 * While started, this polls the charge state every 10 seconds and posts each non-null lease log on
 * the default EventBus. Its 正在充电 notification shows until the service is destroyed.
 */
public class ChargingService extends Service {

    /**
     * One fixed id is used by both notify and cancel, so repeated start commands replace a single
     * notification instead of adding more.
     */
    public static final int MY_CHARGE_SERVICE_NOTIFY_ID = 1008655;

    private String id;
    private String chargingpileId;
    /**
     * Built during field initialization on the thread that constructs the service. The runnable
     * and its reposts therefore run on that thread's Looper.
     */
    private Handler mHandler = new Handler();

    @Override
    public void onCreate() {
        super.onCreate();

    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start command overwrites both ids. The next tick reads these fields, so later
        // requests use the new values.
        id = intent.getStringExtra("id");
        chargingpileId = intent.getStringExtra("chargingpileId");

        // A new start command replaces the running poll, so there is one request every 10 seconds.
        mHandler.removeCallbacks(mRunnable);
        // The first query is sent 10000 ms after the start command, not right away.
        mHandler.postDelayed(mRunnable, 10000);
        sendSimpleNotification(this);
        // If the system kills the process, the service is not recreated until a new start command
        // arrives.
        return START_NOT_STICKY;
    }

    // 每10秒查询一次充电状态
    private Runnable mRunnable = new Runnable() {
        @Override
        public void run() {
            getData();
            // The repost happens whatever getData did, so polling continues until removeCallbacks
            // runs in onStartCommand or onDestroy.
            mHandler.postDelayed(mRunnable, 10000);
        }
    };

    private void getData() {

        // Only an empty id is caught here. The request is skipped, but the runnable still
        // reschedules itself, so this toast repeats every 10 seconds.
        if (id.equals("")) {
            ToastUtil.showShortToast(ChargingService.this, "出错了，请退出重试");
            return;
        }
        OkHttpUtils.get()
                .tag(this)
                .url(BaseURL.BASE_URL + "api/chargingpile/selChargingPile")
                .addParams("id", id)
                .addParams("chargingpileId", chargingpileId)
                .build()
                .execute(new ResultCallBack() {
                    @Override
                    public void onSuccess(String result) {
                        ChargeVo mVo = JSON.parseObject(result, ChargeVo.class);
                        if (mVo == null) {
                            return;
                        }
                        if (mVo.getLeaselog() == null) return;

                        // The object posted is the lease log itself, not the wrapping ChargeVo, so
                        // subscribers must accept the lease log type.
                        EventBus.getDefault().post(mVo.getLeaselog());

                    }

                    @Override
                    public void onFail(int errCode, String msg) {
                        // Any failure ends the poll for good: stopSelf leads to onDestroy, which
                        // removes the runnable and cancels the notification.
                        stopSelf();
                    }

                    @Override
                    public void onAfter(int id) {

                    }
                });

    }

    @Override
    public void onDestroy() {
        mHandler.removeCallbacks(mRunnable);
        getmNotificationManager().cancel(MY_CHARGE_SERVICE_NOTIFY_ID);
        super.onDestroy();
    }

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }


    private NotificationManager manager;

    /**
     * Runs on every start command. Creating a group or channel with an id that already exists does
     * not reset its user-visible settings.
     */
    @RequiresApi(api = Build.VERSION_CODES.O)
    public void createChannelId(String channelID) {
        //  第一步：创建通知渠道组-----别漏了第一步
        NotificationChannelGroup notificationChannelGroup = new
                NotificationChannelGroup("group_second", "示例能源通知");
        getmNotificationManager().createNotificationChannelGroup(notificationChannelGroup);

        //   第二步：创建通知渠道
        NotificationChannel secondChannel = new NotificationChannel(channelID, "充电渠道", NotificationManager.IMPORTANCE_DEFAULT);
        //  设置信道的基本属性
        secondChannel.setLightColor(Color.GREEN);
        //设置所属的渠道组
        secondChannel.setGroup("group_second");
        //在此频道上的通知设置锁定屏幕公开设置
        secondChannel.setLockscreenVisibility(Notification.VISIBILITY_PRIVATE);
        //  第三步：注册这个渠道
        getmNotificationManager().createNotificationChannel(secondChannel);
    }


    public void sendSimpleNotification(Context context) {
        // The same id has to go to both createChannelId and the builder. Before Android O, the
        // builder ignores it.
        String channelId = "channel_first";
        //如果大于AndroidO的情况下则创建channel对象
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            createChannelId(channelId);
        }
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context, channelId);
        // 为触发通知跳转
        Intent notifyIntent = new Intent(this, ChargeingActivity.class);
        // 为跳转的activity绑定数据
        notifyIntent.putExtra("id", true);
        // 设置PendingIntent
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, notifyIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // With auto-cancel off, tapping opens ChargeingActivity but leaves the notification in
        // place. Only the cancel in onDestroy removes it.
        mBuilder.setContentIntent(pendingIntent)
                .setContentTitle("示例能源")
                .setContentText("正在充电")
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), R.mipmap.ic_launcher))
                .setAutoCancel(false)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setPriority(Notification.PRIORITY_HIGH);
        getmNotificationManager().notify(MY_CHARGE_SERVICE_NOTIFY_ID, mBuilder.build());
    }

    /**
     * Looks up the system NotificationManager once and caches it in manager for later calls.
     */
    private NotificationManager getmNotificationManager() {
        if (manager == null) {
            manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        }
        return manager;
    }
}
