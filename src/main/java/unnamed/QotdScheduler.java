/*
 * Sets or clears one repeating wake-up alarm that fires QotdAlarmReceiver every day. schedule and
 * cancel build an equal broadcast pending intent. That is why cancel finds the alarm schedule
 * registered, and why a second schedule replaces the first instead of adding another.
 */
package unnamed;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import java.util.Calendar;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Schedules the daily question-of-the-day notification, or cancels it.
 */
@Singleton
public class QotdScheduler {
    private final Context context;

    @Inject
    public QotdScheduler(Context context) {
        this.context = context;
    }

    /** Every day at hour:minute, starting with the next such time. */
    public void schedule(int hour, int minute) {
        Calendar next = Calendar.getInstance();
        next.set(Calendar.HOUR_OF_DAY, hour);
        next.set(Calendar.MINUTE, minute);
        next.set(Calendar.SECOND, 0);
        next.set(Calendar.MILLISECOND, 0);
        // If today's time has already passed or is exactly now, the first alarm is tomorrow. E.g.
        // at 09:30, a request for 08:00 first fires tomorrow at 08:00, while a request for 10:00
        // fires today.
        if (!next.after(Calendar.getInstance())) next.add(Calendar.DAY_OF_YEAR, 1);
        // RTC_WAKEUP follows wall-clock time and wakes the device. On newer Android versions a
        // repeating alarm may be delivered inexactly.
        alarmManager().setRepeating(AlarmManager.RTC_WAKEUP, next.getTimeInMillis(), AlarmManager.INTERVAL_DAY, alarmIntent());
        Logger.info("Question of the day notification scheduled daily at %02d:%02d", hour, minute);
    }

    public void cancel() {
        alarmManager().cancel(alarmIntent());
        Logger.info("Question of the day notification cancelled");
    }

    private AlarmManager alarmManager() {
        return (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
    }

    /**
     * Request code 0 and an explicit intent with no extras make every call return an equal pending
     * intent, which is what lets cancel match the scheduled alarm.
     */
    private PendingIntent alarmIntent() {
        return PendingIntent.getBroadcast(context, 0, new Intent(context, QotdAlarmReceiver.class),
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
    }
}
