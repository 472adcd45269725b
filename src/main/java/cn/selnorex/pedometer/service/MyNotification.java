/*
 * Listens to the system notification stream and relays activity from a fixed set of package names
 * to the rest of the app as package-scoped broadcasts, with the package name in the "event" extra.
 * onCreate builds one MsgInOutTime per watched package and starts a timer. onNotificationPosted
 * stamps addTime and announces a new notification, and onNotificationRemoved stamps removTime.
 * Every 500 ms after a one-second delay, the timer announces a removal only once removTime has
 * stayed later than addTime for three ticks in a row. The list is read and written by both the
 * timer thread and the listener callbacks.
 */
package cn.selnorex.pedometer.service;

import android.content.Intent;
import android.os.Handler;
import android.service.notification.NotificationListenerService;
import android.service.notification.StatusBarNotification;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class MyNotification extends NotificationListenerService {
    private String TAG = this.getClass().getSimpleName();
    public static final String GMAIL_PKG = "com.google.android.gm";
    public static final String EMAIL = "com.android.email";

    public static final String OUTLOOK_PKG = "com.outlook.Z7";
    public static final String OUTLOOK_1_PKG = "com.microsoft.office.outlook";
    public static final String OUTLOOK_2_PKG = "com.outlook";
    public static final String YAHOO_PKG = "com.yahoo.mobile.client.android.mail";
    public static final String NET_EASE_PKG = "com.netease.mobimail";
    public static final String QQMAIL_PKG = "com.tencent.androidqqmail";
    public static final String SUMSUNG_PKG = "com.samsung.android.email.provider";
    public static final String LINE_PKG = "jp.naver.line.android";
    public static final String SKYPE_PKG = "com.skype.android.verizon";
    public static final String SKYPE_PKG2 = "com.skype.polaris";
    public static final String SKYPE_PKG3 = "com.skype.rover";
    public static final String SKYPE_PKG4 = "com.skype.raider";
    public static final String INSTAGRAM_PKG = "com.instagram.android";


    public static final String FACEBOOK_PKG = "com.facebook.katana";
    public static final String TWITTER_PKG = "com.twitter.android";
    public static final String WHATSAPP_PKG = "com.whatsapp";
    public static final String MM_PKG = "com.tencent.mm";
    public static final String SCHEDULE_SAMSUNG_PKG = "com.samsung.android.app.sreminder";
    public static final String SCHEDULE_SUMSUNG_1_PKG = "com.samsung.android.calendar";
    public static final String SCHEDULE_SUMSUNG_2_PKG = "com.android.providers.calendar";
    public static final String SCHEDULE_LENOVO_PKG = "com.lenovo.calendar";
    public static final String GMAIL_SCHEDULE_PKG = "com.google.android.calendar";
    public static final String SCHEDULE_PKG = "com.android.calendar";
    public static final String SCHEDULE_BBK_PKG = "com.bbk.calendar";
    public static final String SCHEDULE_HTC_PKG = "com.htc.calendar";

    public static final String FBMSG_PKG = "com.facebook.orca";
    public static final String QQLIST_PKG = "com.tencent.qqlite";
    public static final String MOBILEQQ_PKG = "com.tencent.mobileqq";

    private List<MsgInOutTime> msgList;

    private static String lastPackage = "";

    /**
     * Per-package timing record: addTime and removTime hold the last post and removal in epoch
     * milliseconds, with 0 meaning none yet. timeOutCount counts consecutive timer ticks with a
     * removal pending; the constructor's third argument sets removTime.
     */
    class MsgInOutTime {

        public MsgInOutTime(String pacakge, long addTime, long timeout) {
            this.packageName = pacakge;
            this.addTime = addTime;
            this.removTime = timeout;
        }

        public String packageName = "";
        public long addTime = 0;
        public long removTime = 0;
        public int timeOutCount = 0;
    }

    private Timer timer1;

    @Override
    public void onCreate() {
        super.onCreate();

        // One entry for each package constant above; the names are all distinct, so a notification
        // matches at most one entry.
        msgList = new ArrayList<MyNotification.MsgInOutTime>();

        msgList.add(new MsgInOutTime(GMAIL_PKG, 0, 0));
        msgList.add(new MsgInOutTime(OUTLOOK_PKG, 0, 0));
        msgList.add(new MsgInOutTime(OUTLOOK_1_PKG, 0, 0));
        msgList.add(new MsgInOutTime(OUTLOOK_2_PKG, 0, 0));
        msgList.add(new MsgInOutTime(YAHOO_PKG, 0, 0));
        msgList.add(new MsgInOutTime(NET_EASE_PKG, 0, 0));
        msgList.add(new MsgInOutTime(SUMSUNG_PKG, 0, 0));
        msgList.add(new MsgInOutTime(QQMAIL_PKG, 0, 0));
        msgList.add(new MsgInOutTime(EMAIL, 0, 0));
        msgList.add(new MsgInOutTime(SCHEDULE_PKG, 0, 0));
        msgList.add(new MsgInOutTime(GMAIL_SCHEDULE_PKG, 0, 0));
        msgList.add(new MsgInOutTime(SCHEDULE_HTC_PKG, 0, 0));
        msgList.add(new MsgInOutTime(SCHEDULE_BBK_PKG, 0, 0));
        msgList.add(new MsgInOutTime(QQLIST_PKG, 0, 0));
        msgList.add(new MsgInOutTime(MOBILEQQ_PKG, 0, 0));
        msgList.add(new MsgInOutTime(FACEBOOK_PKG, 0, 0));
        msgList.add(new MsgInOutTime(FBMSG_PKG, 0, 0));
        msgList.add(new MsgInOutTime(TWITTER_PKG, 0, 0));
        msgList.add(new MsgInOutTime(WHATSAPP_PKG, 0, 0));
        msgList.add(new MsgInOutTime(MM_PKG, 0, 0));
        msgList.add(new MsgInOutTime(LINE_PKG, 0, 0));
        msgList.add(new MsgInOutTime(SKYPE_PKG2, 0, 0));
        msgList.add(new MsgInOutTime(SKYPE_PKG3, 0, 0));
        msgList.add(new MsgInOutTime(SKYPE_PKG4, 0, 0));
        msgList.add(new MsgInOutTime(SKYPE_PKG, 0, 0));
        msgList.add(new MsgInOutTime(INSTAGRAM_PKG, 0, 0));
        msgList.add(new MsgInOutTime(SCHEDULE_SAMSUNG_PKG, 0, 0));
        msgList.add(new MsgInOutTime(SCHEDULE_SUMSUNG_1_PKG, 0, 0));
        msgList.add(new MsgInOutTime(SCHEDULE_SUMSUNG_2_PKG, 0, 0));
        msgList.add(new MsgInOutTime(SCHEDULE_LENOVO_PKG, 0, 0));

        timer1 = new Timer();
        timer1.schedule(new TimerTask() {

            @Override
            public void run() {

                for (MsgInOutTime msgTime : msgList) {
                    // A removal is pending while it is newer than the last post, and the count
                    // must exceed 2 before DEL_NOTIFICATION is sent. Example: a removal with no
                    // new post raises the count to 1, 2 and 3 on successive ticks, and the third
                    // tick, about 1.5 s later, sends the broadcast.
                    if (msgTime.removTime > msgTime.addTime) {
                        Log.d("new-test3", "timeout");
                        msgTime.timeOutCount++;
                        if (msgTime.timeOutCount > 2) {

                            // the "event" extra tells which package's notification was removed
                            Intent i = new Intent(DEL_NOTIFICATION);
                            // Limits delivery to receivers inside this app's own package.
                            i.setPackage(getPackageName());
                            i.putExtra("event", msgTime.packageName);
                            sendBroadcast(i);

                            msgTime.timeOutCount = 0;
                            // Zeroing removTime makes the condition false from the next tick on,
                            // so each removal is broadcast at most once.
                            msgTime.removTime = 0;
                        }
                    } else {
                        // A newer post, or no removal at all, restarts the count, which cancels a
                        // pending removal.
                        msgTime.timeOutCount = 0;
                    }
                }
            }
        }, 1000, 500);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    private Handler handler = new Handler();
    private Intent intent;
    /**
     * Action names of the two broadcasts this service sends; receivers match on them.
     */
    public static final String NEW_NOTIFICATION = "com.selnorex.new_notification.avitor";
    public static final String DEL_NOTIFICATION = "com.selnorex.del_notification.avitor";

    @Override
    public void onNotificationPosted(StatusBarNotification sbn) {
        Log.i(TAG, ">>>>>onNotificationPosted");
        boolean needSendNotif = false;
        // Logging sits in its own try, so a failure while reading the notification for the log is
        // swallowed and the bookkeeping below still runs.
        try {
            Log.i(TAG, "ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t"
                    + sbn.getPackageName());
            Log.e(TAG, "收到通知" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t"
                    + sbn.getPackageName());
        } catch (Exception e) {
        }

        String addPackage = sbn.getPackageName();

        for (MsgInOutTime msgTime : msgList) {
            if (msgTime.packageName.equals(addPackage)) {
                needSendNotif = true;
                // A post less than 500 ms after the previous one from the same package still
                // refreshes addTime but returns without a broadcast. Example: posts at 1000 ms and
                // 1300 ms send only the first; a third at 1700 ms is 400 ms after the second and
                // is dropped too.
                if (System.currentTimeMillis() - msgTime.addTime > 500) {
                    msgTime.addTime = System.currentTimeMillis();

                } else {
                    msgTime.addTime = System.currentTimeMillis();
                    return;
                }
            }
        }

        // A package not in msgList leaves this false, so nothing is sent for it.
        if (needSendNotif) {
            Log.d("new-test22", "broadcast new notification");
            Intent it = new Intent(NEW_NOTIFICATION);
            it.setPackage(getPackageName());
            it.putExtra("event", sbn.getPackageName());
            sendBroadcast(it);
        }
    }

    @Override
    public void onNotificationRemoved(StatusBarNotification sbn) {
        Log.i(TAG, "********** onNOtificationRemoved");
        try {
            Log.d(TAG, "ID :" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t"
                    + sbn.getPackageName());

            Log.d(TAG, "收到通知？2" + sbn.getId() + "\t" + sbn.getNotification().tickerText + "\t"
                    + sbn.getPackageName());
        } catch (Exception e) {
        }

        try {

            // Only the time is recorded here; the timer later compares it with addTime to decide
            // whether the removal is reported.
            String removePkg = sbn.getPackageName();

            for (MsgInOutTime msgTime : msgList) {
                if (msgTime.packageName.equals(removePkg))
                    msgTime.removTime = System.currentTimeMillis();
            }

        } catch (Exception e) {
        }
    }
}
