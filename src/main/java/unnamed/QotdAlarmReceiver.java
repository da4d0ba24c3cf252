/*
 * Builds and posts the daily question-of-the-day notification when the alarm set by QotdScheduler
 * fires. It picks a message by day of year and creates the notification channel on Android 8 and
 * later. Tapping the notification opens QuestionDayActivity, which receives extras marking that it
 * came from the notification and giving the chosen message index.
 */
package unnamed;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.obvono.learningtools.activity.QuestionDayActivity;
import com.obvono.learningtools.geometry.R;

import java.util.Calendar;

/**
 * The daily alarm: posts the question-of-the-day notification, which opens the question of the day.
 * The text is one of the notification messages, a different one each day.
 */
public class QotdAlarmReceiver extends BroadcastReceiver {
    /**
     * The builder must be given this same id on Android 8 and later, or the system will not show
     * the notification.
     */
    public static final String CHANNEL_ID = "qotd";
    /**
     * One fixed id, so a new day's notification replaces one still on screen instead of stacking.
     */
    public static final int NOTIFICATION_ID = 1;

    @Override
    public void onReceive(Context context, Intent intent) {
        String[] messages = context.getResources().getStringArray(R.array.qotd_notification_messages);
        // The day of year (1 to 365 or 366) modulo the message count rotates through the messages;
        // e.g. day 40 with 7 messages gives index 5.
        int messageIndex = Calendar.getInstance().get(Calendar.DAY_OF_YEAR) % messages.length;

        Intent open = new Intent(context, QuestionDayActivity.class);
        open.putExtra("fromQotdNotification", true);
        open.putExtra("fromQotdNotificationMessageIndex", messageIndex);
        // A receiver has no activity task of its own, so the activity has to start in a new task.
        open.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one pending intent and refreshes its
        // extras with today's index. Android 12 and later require a mutability flag, hence
        // FLAG_IMMUTABLE.
        PendingIntent content = PendingIntent.getActivity(context, 0, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists does not make a second one, so this can run
            // on every alarm.
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                    context.getString(R.string.title_qotd), NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        // Auto-cancel removes the notification once it is tapped.
        builder.setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.title_qotd))
                .setContentText(messages[messageIndex])
                .setContentIntent(content)
                .setAutoCancel(true);
        manager.notify(NOTIFICATION_ID, builder.build());
    }
}
