/*
 * Settings screen that hosts a preference fragment and closes when the toolbar home button is
 * pressed. The fragment loads the preferences, shows the chosen notification time as a summary,
 * and listens for shared preference changes only between onResume and onPause. A change to the
 * enable flag or the time key is tracked in analytics, then the notification is either scheduled
 * with the stored hour and minute offset or cancelled.
 */
package com.obvono.learningtools.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceFragment;
import android.preference.PreferenceManager;
import android.view.MenuItem;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import unnamed.QotdScheduler;
import unnamed.UsageEvent;
import unnamed.Logger;

public class LearningPreferencesActivity extends VTActivity {

    @Override
	public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.Settings);
		super.onCreate(savedInstanceState);
        if (getSupportActionBar() != null)
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		// PreferenceFragment is a framework fragment, so it goes through getFragmentManager rather
		// than the support manager.
		getFragmentManager().beginTransaction()
			.replace(android.R.id.content, new LearningPreferencesFragment())
			.commit();
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // The home button finishes the activity instead of navigating up.
            case android.R.id.home:
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

	/**
	 * Loads the preferences, keeps the time summary current and reschedules the notification when
	 * the notification keys change.
	 */
	public static class LearningPreferencesFragment extends PreferenceFragment implements SharedPreferences.OnSharedPreferenceChangeListener {

        public ListPreference timePreference;

        @Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			addPreferencesFromResource(R.xml.preferences);

            // time summary binding
            timePreference = (ListPreference) findPreference("qotdNotificationTime");
            String v = timePreference.getValue();
            // A time that was never stored is set to the first entry value, so updateSummary
            // always gets a stored value.
            if (v == null) {
                timePreference.setValue((String) timePreference.getEntryValues()[0]);
                v = timePreference.getValue();
            }
            updateSummary(v);

            // The summary updates as soon as a new time is picked, and returning true lets the
            // value be saved.
            timePreference.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
                @Override
                public boolean onPreferenceChange(Preference preference, Object newValue) {
                    updateSummary(newValue.toString());
                    return true;
                }
            });
		}


		@Override
		public void onResume() {
			super.onResume();
			// Registering here and unregistering in onPause limits the callbacks to the time the
			// screen is resumed.
			getPreferenceManager().getDefaultSharedPreferences(getActivity())
				.registerOnSharedPreferenceChangeListener(this);
		}

		@Override
		public void onPause() {
			getPreferenceManager().getDefaultSharedPreferences(getActivity())
				.unregisterOnSharedPreferenceChangeListener(this);
			super.onPause();
		}

        @Override
        public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
            Logger.debug("onSharedPreferenceChanged: %s", key);
            boolean hasChanged = false;
            boolean qotdIsEnabled = sharedPreferences.getBoolean("qotdEnableNotifications", false);
            // The hour is stored as a string and parsed here, with "12" used when no time is
            // stored.
            int qotdNotificationHour = Integer.parseInt(sharedPreferences.getString("qotdNotificationTime", "12"));
            // The offset defaults to 0 and is passed unchanged to the scheduler.
            int qotdNotificationDefaultMinuteSmearOffset = sharedPreferences.getInt("qotdNotificationDefaultMinuteSmearOffset", 0);
            // Only these two keys set hasChanged; changes to any other key are logged and nothing
            // else.
            if (key.equals("qotdEnableNotifications")) {
                hasChanged = true;
                LearningToolsApplication.getInstance().getAppComponent().analyticsTracker()
                        .track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.Settings)
                                .setAction(UsageEvent.EventAction.Info)
                                .setSource(qotdIsEnabled ? UsageEvent.EventSource.Enable : UsageEvent.EventSource.Disable)
                                .setField(UsageEvent.EventField.Type, "QotD")
                                .build());
            } else if (key.equals("qotdNotificationTime")) {
                hasChanged = true;
                LearningToolsApplication.getInstance().getAppComponent().analyticsTracker()
                        .track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.Settings)
                                .setAction(UsageEvent.EventAction.Info)
                                .setField(UsageEvent.EventField.Value, qotdNotificationHour)
                                .setField(UsageEvent.EventField.Type, "QotD Time")
                                .build());
            }

            if (hasChanged) {
                Logger.debug("qotdIsEnabled: %s, time: %d", qotdIsEnabled ? "true" : "false", qotdNotificationHour);
                QotdScheduler scheduler = LearningToolsApplication.getInstance().getQotdScheduler();

                // For example, hour 12 with offset 0 calls schedule(12, 0), while turning
                // notifications off cancels the schedule.
                if (qotdIsEnabled) {
                    scheduler.schedule(qotdNotificationHour, qotdNotificationDefaultMinuteSmearOffset);
                } else {
                    scheduler.cancel();
                }
            }
        }

        public final void updateSummary(String value) {
            // Maps a stored value to the display entry at the same index; a value at position 2 of
            // the entry values shows getEntries()[2].
            int index = timePreference.findIndexOfValue(value);
            CharSequence time = timePreference.getEntries()[index];
            timePreference.setSummary(time);
        }
	}

}
