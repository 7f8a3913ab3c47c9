/*
 * Keeps a started service polling a local message store and posting each stored message as a
 * system notification. A single-thread scheduler runs pushCheckTask once after the poll interval,
 * and the task schedules itself again at its end, so runs form a chain rather than a fixed-rate
 * timer. Each posted message has its id saved and sends an ack on a new thread.
 */
package com.lormebex.sdk;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.lormebex.sdk.bean.PushMessage;
import com.lormebex.sdk.data.PushMessageStore;
import com.lormebex.sdk.net.http.ApiResponse;
import com.lormebex.sdk.net.http.ClientRequestFilter;
import com.lormebex.sdk.util.DeviceUtils;
import com.lormebex.sdk.util.GumpLog;
import com.lormebex.sdk.util.NotificationBuilder;

import java.util.List;
import java.util.TimerTask;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

public class PushService extends Service{

    private ScheduledExecutorService scheduler = Executors.newSingleThreadScheduledExecutor();
    /**
     * Starts at fifteen minutes and is overwritten by each message's interval, so the last message
     * wins: intervals of 60000 then 300000 set the next run 300000 ms away.
     */
    private long pollIntervalMs = AlarmManager.INTERVAL_FIFTEEN_MINUTES ;
    private NotificationManager notificationManager ;

    TimerTask pushCheckTask = new TimerTask() {

        @Override
        public void run() {

            PushMessageStore messageStore = new PushMessageStore(getApplicationContext());
            List<PushMessage> messages = messageStore.loadMessages();
            if(messages != null){
                NotificationBuilder builder = new NotificationBuilder();
                for (PushMessage msg : messages) {
                    pollIntervalMs = msg.interval;
                    Notification notification = builder.build(getApplicationContext(),msg);
                    // A message the builder turns into null is skipped: no notification is posted,
                    // no id is stored and no ack is sent.
                    if(notification != null){
                        try{
                            // The notification id is msg.id + 1; posting with an id that is
                            // already shown replaces that notification.
                            notificationManager.notify(msg.id + 1, notification);
                            GumpPreference.getInstance(getApplicationContext()).addPushId(msg.id+"");
                            sendPushAck();
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                    }
                }
            }
            // Rescheduling happens last, so an exception that escapes the loop above ends the
            // polling chain.
            scheduler.schedule(pushCheckTask, pollIntervalMs, TimeUnit.MILLISECONDS);
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        // The first run waits a full interval, so notificationManager is set on the next line long
        // before the task uses it.
        scheduler.schedule(pushCheckTask, pollIntervalMs, TimeUnit.MILLISECONDS);
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
    }

    @Override
    public void onDestroy() {
        scheduler.shutdownNow();
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // START_STICKY lets the system recreate the service after it is killed, which runs
        // onCreate and starts the chain again.
        return START_STICKY;
    }

    private void sendPushAck(){
        /*发送push接收ack*/
        new Thread(){
            @Override
            public void run() {
                // Each ack builds a fresh client on the ping host with an extra
                // ClientRequestFilter handler, then logs the response body.
                DefaultRestClient client = DefaultRestClient.createClient(GumpConstants.PB_BASE_URL);
                client.addHandler(new ClientRequestFilter());
                ApiResponse response = client.path(GumpConstants.PING_PATH).param("sdk_app_id",GumpSDK.appId)
                        .param("event","push_ack").param("device_id", DeviceUtils.getDeviceId(getApplicationContext()))
                        .get();
                GumpLog.log("Vendor PushService", GumpConstants.PING_PATH + "," + response.getBody());

            }
        }.start();
    }


}
