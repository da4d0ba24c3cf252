/*
 * Exercises the question-of-the-day screen. Choosing a subject loads that subject's question from
 * the test server into a PracticeTestFragment. The question can be shared, answered through to
 * results, or quit through a dialog. The daily reminder alarm is scheduled at start-up for noon
 * plus a stored minute offset, moved by the time preference and cancelled by the enable checkbox.
 * Firing it posts a notification whose intent reopens the screen. Helpers wrap Robolectric's
 * alarm, notification, looper and log shadows, and awaitQuestion waits until the fragment shows
 * non-empty question text.
 */
package com.obvono.learningtools.activity;

import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.widget.RadioButton;
import android.widget.TextView;

import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.geometry.R;

import org.junit.Test;
import org.greenrobot.eventbus.EventBus;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.util.Calendar;

import unnamed.QotdAlarmReceiver;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class QuestionDayTest extends AppTestBase {

    @Test
    public void drawerOpensTheChosenSubjectsQuestionWhichSharesAndFinishesToResults() throws Exception {
        FindTutorDrawerActivity landing = startUpAs(false, FindTutorDrawerActivity.class);
        tapDrawerEntry(landing, R.string.drawer_question_day);
        QuestionDayActivity qotd = startNext(landing, QuestionDayActivity.class);
        // Until a subject is picked, the screen has no test fragment.
        await("the subjects of section 5", () -> qotd.subjectSelector.loaded);
        assertNull(qotd.testFragment);
        TextView trigonometry = (TextView) qotd.getSubjectSelectorView().getChildAt(1);
        assertEquals("Trigonometry", trigonometry.getText().toString());
        trigonometry.performClick();
        // The expected text comes from the server store's entry for subject 102, which
        // Trigonometry loads.
        String question = server.store.questionOfTheDay("102").getString("question");
        PracticeTestFragment test = awaitQuestion(qotd);
        assertEquals(question, test.questionText.getText().toString());
        // A question of the day holds a single problem, so one answer ends the test.
        assertEquals(1, test.problems.size());

        shadowOf(qotd).clickMenuItem(R.id.action_share);
        Intent chooser = shadowOf(qotd).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The shared text must carry the question itself.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains(question));

        ((RadioButton) test.answerGroup.getChildAt(test.problems.get(0).correctIndex)).setChecked(true);
        // Checking the radio button at correctIndex gives a score of 1 out of 1. Pressing next
        // opens results and finishes the question screen behind it.
        test.nextButton.performClick();
        ResultsViewActivity results = startNext(qotd, ResultsViewActivity.class);
        assertEquals(qotd.getString(R.string.label_results_score, 1, 1),
                ((TextView) results.findViewById(R.id.results_score)).getText().toString());
        assertTrue(qotd.isFinishing());
    }

    @Test
    public void startUpAndPreferencesScheduleMoveAndCancelTheDailyAlarm() throws Exception {
        startUpAs(true, FindTutorDrawerActivity.class);
        SharedPreferences prefs = LearningToolsApplication.getPreferences();
        // -1 means no offset was stored, and assertAlarmAt would then fail because no minute is
        // -1.
        int offset = prefs.getInt("qotdNotificationDefaultMinuteSmearOffset", -1);
        // Waiting for the stored question gives start-up time to finish before the alarm is
        // checked.
        await("the day's question", () -> prefs.contains("qotdQuestion"));
        assertAlarmAt(12, offset);

        LearningPreferencesActivity screen = launch(LearningPreferencesActivity.class, new Intent());
        LearningPreferencesActivity.LearningPreferencesFragment preferences = (LearningPreferencesActivity.LearningPreferencesFragment)
                screen.getFragmentManager().findFragmentById(android.R.id.content);
        // The summary shows a 12-hour clock: 12 reads 12 PM and 16 reads 4 PM.
        assertEquals("12 PM", preferences.timePreference.getSummary().toString());
        CheckBoxPreference enabled = (CheckBoxPreference) preferences.findPreference("qotdEnableNotifications");
        assertTrue(enabled.isChecked());

        ListPreference time = preferences.timePreference;
        // Calling the change listener first follows the preference framework: the value is set
        // only if the listener accepts it. The alarm must then move to 16 with the same minute
        // offset.
        if (time.getOnPreferenceChangeListener().onPreferenceChange(time, "16")) time.setValue("16");
        assertEquals("4 PM", time.getSummary().toString());
        assertAlarmAt(16, offset);

        // Unchecking the enable box must cancel the alarm, leaving none scheduled.
        enabled.setChecked(false);
        assertTrue(alarms().getScheduledAlarms().isEmpty());
    }

    @Test
    public void alarmNotificationOpensTheQuestionAndIsTracked() throws Exception {
        signIn();
        // Sending the scheduled PendingIntent right away fires the receiver without waiting for
        // 8:05.
        LearningToolsApplication.getInstance().getQotdScheduler().schedule(8, 5);
        alarms().getNextScheduledAlarm().operation.send();
        await("the notification", () -> notifications().size() == 1);
        Notification notification = notifications().getAllNotifications().get(0);
        // The notification's content PendingIntent holds the intent a tap would start.
        Intent open = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(QuestionDayActivity.class.getName(), open.getComponent().getClassName());
        assertTrue(open.getBooleanExtra("fromQotdNotification", false));
        // The index picks which notification message was shown, and the same index must come back
        // in the tracked event.
        int index = open.getIntExtra("fromQotdNotificationMessageIndex", -1);
        assertEquals(RuntimeEnvironment.getApplication().getResources().getStringArray(R.array.qotd_notification_messages)[index],
                shadowOf(notification).getContentText());

        // Clearing the log first means only this launch's events are searched.
        ShadowLog.clear();
        launch(QuestionDayActivity.class, open);
        assertTrue(logged("screen=QuestionOfDay action=Notification Type=QuestionOfDay Value=" + index));
    }

    @Test
    public void storedSubjectsQuestionQuitDialogContinueResumesTheTimerAndQuitNowEndsTheTest() throws Exception {
        signIn();
        // Storing subject 102 for section 5 makes the launch load that subject's question.
        LearningToolsApplication.getPreferences().edit().putLong("sectionSubject:5", 102).commit();
        QuestionDayActivity qotd = launch(QuestionDayActivity.class, new Intent());
        PracticeTestFragment test = awaitQuestion(qotd);
        assertEquals(server.store.questionOfTheDay("102").getString("question"), test.questionText.getText().toString());

        shadowOf(qotd).clickMenuItem(android.R.id.home);
        // While the quit dialog is open the timer is paused, so three idle seconds leave the total
        // time unchanged.
        AlertDialog quit = awaitDialog("the quit dialog");
        long seconds = test.getTotalTime();
        idleSeconds(3);
        assertEquals(seconds, test.getTotalTime());
        // Item 1 continues: the timer resumes and grows over the next three seconds, and the
        // screen stays open.
        shadowOf(quit).clickOnItem(1);
        idleSeconds(3);
        assertTrue(test.getTotalTime() > seconds);
        assertFalse(qotd.isFinishing());

        // Back opens the same dialog, and item 0 quits, marking the test terminated and finishing
        // the screen.
        qotd.onBackPressed();
        shadowOf(awaitDialog("the quit dialog")).clickOnItem(0);
        assertTrue(test.terminated);
        assertTrue(qotd.isFinishing());
    }

    @Test
    public void serverErrorShowsItsDialogAndTheClosedScreenLeavesTheBus() throws Exception {
        signIn();
        // Subject 999 has no question on the test server, so the load fails with the server's
        // message and no fragment is created.
        ActivityController<QuestionDayActivity> screen = Robolectric.buildActivity(QuestionDayActivity.class, new Intent()
                .setClass(RuntimeEnvironment.getApplication(), QuestionDayActivity.class).putExtra("problemSubjectId", 999L)).setup();
        QuestionDayActivity qotd = screen.get();
        AlertDialog error = awaitDialog("the error");
        assertEquals("No question of the day for this subject", ((TextView) error.findViewById(R.id.wrap_text)).getText().toString());
        assertNull(qotd.testFragment);
        // The screen is registered on the default EventBus while alive, and pause, stop and
        // destroy must unregister it.
        assertTrue(EventBus.getDefault().isRegistered(qotd));
        screen.pause().stop().destroy();
        assertFalse(EventBus.getDefault().isRegistered(qotd));
    }

    @Test
    public void pickerAppWithoutSubjectLetsTheUserChooseOne() throws Exception {
        signIn();
        // With targetedApp off and no stored subject, the screen opens selection for section 5.
        LearningToolsApplication.targetedApp = false;
        QuestionDayActivity qotd = launch(QuestionDayActivity.class, new Intent());
        SelectProblemSubjectActivity select = startNext(qotd, SelectProblemSubjectActivity.class);
        assertEquals(5, select.getIntent().getIntExtra("sectionId", 0));
        await("the subjects", () -> select.subjectList.getAdapter() != null && select.subjectList.getAdapter().getCount() == 2);
        select.subjectList.performItemClick(null, 1, 1);
        assertEquals(server.store.questionOfTheDay("102").getString("question"), awaitQuestion(qotd).questionText.getText().toString());
        // Picking a subject also records it as the last problem subject, 102 here.
        assertEquals(102, LearningToolsApplication.getLastProblemSubject().getId());
    }

    private static PracticeTestFragment awaitQuestion(QuestionDayActivity qotd) {
        await("the question", () -> qotd.testFragment != null && qotd.testFragment.questionText != null
                && qotd.testFragment.questionText.length() > 0);
        return qotd.testFragment;
    }

    /**
     * Advances the main looper's clock by whole seconds, running timer ticks due in that span.
     */
    private static void idleSeconds(int seconds) {
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(seconds));
    }

    private static ShadowAlarmManager alarms() {
        return shadowOf((AlarmManager) RuntimeEnvironment.getApplication().getSystemService(Context.ALARM_SERVICE));
    }

    private static org.robolectric.shadows.ShadowNotificationManager notifications() {
        return shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE));
    }

    /**
     * Asserts exactly one alarm is scheduled. It must fire at hour and minute in the default time
     * zone, repeat daily and target QotdAlarmReceiver.
     */
    private static void assertAlarmAt(int hour, int minute) {
        assertEquals(1, alarms().getScheduledAlarms().size());
        ShadowAlarmManager.ScheduledAlarm alarm = alarms().peekNextScheduledAlarm();
        Calendar at = Calendar.getInstance();
        at.setTimeInMillis(alarm.triggerAtTime);
        assertEquals(hour, at.get(Calendar.HOUR_OF_DAY));
        assertEquals(minute, at.get(Calendar.MINUTE));
        assertEquals(AlarmManager.INTERVAL_DAY, alarm.interval);
        assertEquals(QotdAlarmReceiver.class.getName(), shadowOf(alarm.operation).getSavedIntent().getComponent().getClassName());
    }

    /**
     * True when any LearningTools message contains text; matching a substring lets fields around
     * it pass.
     */
    private static boolean logged(String text) {
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("LearningTools")) {
            if (item.msg.contains(text)) return true;
        }
        return false;
    }
}
