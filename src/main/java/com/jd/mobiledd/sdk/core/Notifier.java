/*
 * Posts the chat message notification and can cancel it, through one process-wide instance.
 * showNotification creates the channel on Android 8 and later, sets the post time from the message
 * time, and attaches a broadcast intent that carries the user pin. It then plays a sound and
 * vibrates according to that pin's preferences. Every notification shares one fixed id, so a new
 * one replaces the one shown before it.
 */
package com.jd.mobiledd.sdk.core;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.jd.mobiledd.sdk.BaseApplication;
import com.jd.mobiledd.sdk.SdkPrefs;
import com.jd.mobiledd.sdk.ui.MessageSettings;
import com.jd.mobiledd.sdk.utils.Logger;
import com.jd.mobiledd.sdk.utils.VibratorUtil;
import com.weltetia.common.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;

public class Notifier {

    private Context context;
    private NotificationManager notificationManager;

    /**
     * Double-checked locking on a volatile field. Whichever getInstance call runs first fixes the
     * Context, and later Context arguments are ignored.
     */
    public static volatile Notifier instance;
    public static Notifier getInstance() {
        if (instance == null) {
            synchronized(Notifier.class) {
                if (instance == null) {
                    instance = new Notifier(BaseApplication.getInstance().context);
                }
            }
        }
        return instance;
    }

    public static Notifier getInstance(Context context) {
        if (instance == null) {
            synchronized(Notifier.class) {
                if (instance == null) {
                    instance = new Notifier(context);
                }
            }
        }
        return instance;
    }

    /**
     * The constructor is public, so instances outside the singleton can also be made.
     */
    public Notifier(Context context) {
        this.context = context;
        notificationManager = (NotificationManager) context
                .getSystemService(Context.NOTIFICATION_SERVICE);
    }

    /**
     * 激活通知栏
     */
    public final void showNotification(String title, String text, String time, String userPin) {
        Logger.d("Notifier", "notify()...");

        // From Android 8 a notification shows only on a channel.
        if (Build.VERSION.SDK_INT >= 26) {
            // Creating a channel that already exists does not reset it, so calling this on every
            // notification is harmless.
            notificationManager.createNotificationChannel(new NotificationChannel("jd_im_sdk_message", "新消息", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, "jd_im_sdk_message");

        try {
            // time must match yyyy-MM-dd HH:mm:ss. If it does not parse, the exception is printed
            // and the builder keeps its default time.
            long timeStamp = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").parse(time).getTime();
            builder.setWhen(timeStamp);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        Intent intent = new Intent("jd.im.sdk.notification.send.jd_aura");
        // Only an intent naming its package reaches a receiver declared in the manifest.
        intent.setPackage(context.getPackageName());
        intent.putExtra("userPin", userPin);

        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so tapping the notification delivers the userPin from the latest call.
        // FLAG_IMMUTABLE stops the receiver from changing the intent.
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        Notification notification = builder.setDefaults(Notification.DEFAULT_LIGHTS)
                .setAutoCancel(true)// 设置自动清除该条通知
                .setContentTitle(title)
                .setContentText(text)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(),
                        R.drawable.jd_dongdong_sdk_logo_aura))
                .setSmallIcon(R.drawable.jd_dongdong_sdk_pic_girl114_aura).setTicker(text)

                .setContentIntent(pendingIntent).build();

        // The same id is used in cancelNotification, and reusing it replaces the previous
        // notification instead of adding another.
        notificationManager.notify(1028, notification);
        // A mode of 1 turns sound on for this pin; vibration below follows the same rule.
        if(SdkPrefs.getSoundMode(context, userPin) == 1) {
            MessageSettings.getInstance(context).playSound();
        }

        if (SdkPrefs.getVibrationMode(context, userPin) == 1) {
            VibratorUtil.vibrate(context);
        }
    }

    public final void cancelNotification() {
        notificationManager.cancel(1028);
    }

    /**
     * A plain holder for showNotification's arguments plus a count.
     */
    public static final class NotificationData {
        public String title;
        public String text;
        public String time;
        public String userPin;
        public int count;
    }

}
