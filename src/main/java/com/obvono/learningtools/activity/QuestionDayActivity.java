/*
 * Runs the question-of-the-day test for one problem subject. onCreate resolves the subject id from
 * the intent, the store default or the last used subject, or it opens subject selection. It then
 * calls setupSubjectFlow, which registers a store listener and builds either a SubjectSelector
 * (targeted app) or a SubjectPicker. loadProblems results come back to that listener, which swaps
 * a PracticeTestFragment into R.id.fragment. problemSubjectId is shared state that onCreate, the
 * selector callbacks and onEvent each write before they trigger a load.
 */
package com.obvono.learningtools.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.geometry.R;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActionDispatcher;
import unnamed.ActivityComponent;
import unnamed.AuthUiListener;
import unnamed.ActivityComponentProvider;
import androidx.core.content.ContextCompat;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import androidx.fragment.app.FragmentTransaction;
import unnamed.LoadingHelper;
import unnamed.Logger;
import unnamed.Navigation;
import unnamed.NavigationListener;
import unnamed.SubjectPicker;
import unnamed.ProblemSubject;
import unnamed.ProblemSubjectStore;
import unnamed.QotdCallback;
import unnamed.QotdProblem;
import unnamed.ShareHelper;
import unnamed.SpanFormatter;
import unnamed.SubjectSelectedEvent;
import unnamed.SubjectSelector;
import unnamed.UsageEvent;
import unnamed.UserSession;

public class QuestionDayActivity extends VTActivity implements AuthUiListener, ActivityComponentProvider,
		NavigationListener {

	public TextView selectSubjectText;

	@Inject
	public ActionDispatcher eventBus;

	@Inject
	public ProblemSubjectStore problemSubjectStore;

	public PracticeTestFragment testFragment;

	public SubjectSelector subjectSelector;

	public SubjectPicker problemSelector;

	/**
	 * Set when SelectProblemSubjectActivity is started and cleared by onEvent, so that only one
	 * selection screen is open at a time.
	 */
	public boolean subjectSelectionLaunched;

	public LoadingHelper loadingHelper;

	public ProblemSubjectStore.Listener problemSubjectListener;

	/**
	 * Stays 0 until a subject is resolved, and the load steps check for a value greater than 0.
	 */
	public long problemSubjectId;

	/**
	 * Built in onCreate. It stays null if the activity finishes early for lack of a user.
	 */
	public ActivityComponent component;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticsScreen(UsageEvent.EventScreen.QuestionOfDay);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_question_day);
		ButterKnife.bind(this);

		// Without a user the activity finishes before injection, so eventBus and
		// problemSubjectStore stay null. onDestroy checks them for that reason.
		if (UserSession.getCurrentUser() == null) {
			finish();
			return;
		}

		loadingHelper = new LoadingHelper(this);
		// The fields marked @Inject are usable only after this inject call, so the store calls in
		// the subject setup must come after it.
		component = LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this));
		component.inject(this);

		// Complete subject setup
		if (LearningToolsApplication.isTargetedApp()) {
			// In a targeted app an id in the intent wins. Otherwise the store's default
			// subject id is used.
			problemSubjectId = getIntent().getLongExtra("problemSubjectId", problemSubjectStore.getDefaultSubjectId());
		} else {
			ProblemSubject subject;
			// -1 marks that the intent carried no subject id.
			long passedSubjectId = getIntent().getLongExtra("problemSubjectId", -1L);
			if (passedSubjectId != -1L) {
				// A subject ID was passed in; make it the current subject.
				subject = problemSubjectStore.getSubject(passedSubjectId);
				if (subject != null) {
					LearningToolsApplication.setLastProblemSubject(subject);
					LearningToolsApplication.setCurrentSubject(subject);
					if (problemSelector != null) {
						problemSelector.refresh();
					}
				}
			} else {
				// No ID passed, use the selected subject.
				subject = LearningToolsApplication.getLastProblemSubject();
			}
			// subject is null when no id was passed and there is no last subject, or when the
			// store has no subject for the passed id. In both cases problemSubjectId stays 0 and
			// selection opens instead.
			if (subject != null) {
				problemSubjectId = subject.getId();
			} else {
				launchSubjectSelection();
			}
		}
		Logger.debug("The passed problem subject ID is %d", problemSubjectId);

		// Sending Notification Opened Metric
		if (getIntent().getBooleanExtra("fromQotdNotification", false)) {
			// A missing index gives -1, and the event is then sent without a Value field. For
			// example, an index of 2 adds Value=2.
			int messageIndex = getIntent().getIntExtra("fromQotdNotificationMessageIndex", -1);
			if (messageIndex == -1) {
				UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
				builder.setScreen(UsageEvent.EventScreen.QuestionOfDay);
				builder.setAction(UsageEvent.EventAction.Notification);
				builder.setField(UsageEvent.EventField.Type, UsageEvent.EventScreen.QuestionOfDay.getValue());
				analyticsTracker.track(builder.build());
			} else {
				UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
				builder.setScreen(UsageEvent.EventScreen.QuestionOfDay);
				builder.setAction(UsageEvent.EventAction.Notification);
				builder.setField(UsageEvent.EventField.Type, UsageEvent.EventScreen.QuestionOfDay.getValue());
				builder.setField(UsageEvent.EventField.Value, messageIndex);
				analyticsTracker.track(builder.build());
			}
		}

		setupToolbar();
		setToolbarIcon("qotd.svg");

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		setupSubjectFlow();
		eventBus.register(this);

		// Skipped when no subject was resolved (id 0). The load then waits for onEvent or a
		// selector callback.
		if (UserSession.getCurrentUser() != null && problemSubjectId > 0) {
			postSafely(new Runnable() {
				@Override
				public void run() {
					showProgress(R.string.progress_loading);
					problemSubjectStore.loadProblems(problemSubjectId, false);
				}
			});
		}
	}

	public final void setupSubjectFlow() {
		// Both callbacks switch to the UI thread before touching progress, dialogs or fragments.
		problemSubjectListener = new QotdCallback() {
			@Override
			public void onSuccess(final long subjectId, final QotdProblem problem) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						// A new fragment is built only when isTestShowing() is false, so a later
						// success does not replace a test that is already shown.
						if (!isTestShowing()) {
							testFragment = new PracticeTestFragment();
							Bundle args = new Bundle();
							args.putLong("problemId", problem.getProblemId());
							args.putLong("problemQuestionIdQotd", problem.getQuestionId());
							args.putString("titleSvgName", "qotd.svg");

							args.putSerializable("analyticsScreen", UsageEvent.EventScreen.QuestionOfDayTest);
							testFragment.setArguments(args);

							FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();

							transaction.replace(R.id.fragment, testFragment);
							transaction.commit();
						}
					}
				});
			}

			@Override
			public void onError(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						// Progress is hidden before the error dialog so the spinner does not stay
						// behind it.
						DialogUtils.showMessage(QuestionDayActivity.this, getString(R.string.title_qotd), error, true);
					}
				});
			}
		};
		// Registered once per activity and removed in onDestroy.
		problemSubjectStore.addListener(problemSubjectListener);

		if (LearningToolsApplication.isTargetedApp()) {
			// In the targeted app the progress stays up until the selector reports a subject
			// through onSubjectChanged.
			showProgress(R.string.progress_loading);
			SpannableString text = SpanFormatter.format(getString(R.string.message_select_subject),
				new SpanFormatter.SpanPlaceholder("%s", getString(R.string.app_var_targetSubject),
					new StyleSpan(Typeface.ITALIC),
					new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText))
				));

			selectSubjectText.setText(text);
			// The section value 5 matches the sectionId that launchSubjectSelection sends.
			subjectSelector = new SubjectSelector(this, 5, getSubjectSelectorView(), selectSubjectText, new SubjectSelector.Listener() {
				@Override
				public void onSubjectChanged(ProblemSubject subject) {
					// A null subject keeps the old id, but the progress is still hidden.
					if (subject != null) {
						problemSubjectId = subject.getId();
					}
					hideProgress();
					subjectSelector.hideLoading();
				}

				@Override
				public void onSubjectConfirmed(final ProblemSubject subject) {
					// Confirming logs the subject name and then reloads problems for that subject.
					if (subject != null) {
						UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
						builder.setScreen(UsageEvent.EventScreen.QuestionOfDay);
						builder.setAction(UsageEvent.EventAction.Selected);
						builder.setSource(UsageEvent.EventSource.Subject);
						builder.setField(UsageEvent.EventField.SubjectName, subject.getName());
						analyticsTracker.track(builder.build());

						postSafely(new Runnable() {
							@Override
							public void run() {
								showProgress(R.string.progress_loading);
								problemSubjectId = subject.getId();
								problemSubjectStore.loadProblems(problemSubjectId, false);
							}
						});
					}
				}

				@Override
				public void onRetry() {
					// retry is called on the UI thread.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							subjectSelector.retry();
						}
					});
				}
			});
			subjectSelector.show();
		} else {
			problemSelector = new SubjectPicker(this, getSubjectSelectorView(), null, new SubjectPicker.Listener() {
				@Override
				public void onSubjectConfirmed(ProblemSubject subject) {
				}

				@Override
				public void onSubjectSelected(final ProblemSubject subject) {
					// An id of -1 marks the add-subject entry and does not stand for a real
					// subject.
					if (subject.getId() == -1L) {
						// Add subject
						launchSubjectSelection();
					} else {
						postSafely(new Runnable() {
							@Override
							public void run() {
								// Only the current subject changes here. Unlike onEvent, the last
								// subject is left unchanged.
								loadingHelper.setActive(true);
								problemSubjectId = subject.getId();
								LearningToolsApplication.setCurrentSubject(subject);
								problemSubjectStore.loadProblems(problemSubjectId, false);
							}
						});
					}
				}
			});

			// When onCreate has already started selection, this second call returns early because
			// of subjectSelectionLaunched.
			ProblemSubject subject = LearningToolsApplication.getLastProblemSubject();
			if (subject == null || subject.getId() < 0) {
				launchSubjectSelection();
			}
		}
	}

	public LoadingHelper getLoadingHelper() {
		return loadingHelper;
	}

	public boolean isSubjectSelectorActive() {
		// False when no selector exists, as in the non-targeted app.
		return subjectSelector != null && subjectSelector.isVisible();
	}

	public void share() {
		Logger.debug("initiateShare");

		UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
		builder.setScreen(UsageEvent.EventScreen.QuestionOfDay);
		builder.setAction(UsageEvent.EventAction.Selected);
		builder.setSource(UsageEvent.EventSource.Share);
		analyticsTracker.track(builder.build());

		ShareHelper.share(this);
	}

	@Override
	public void onDestroy() {
		// These checks cover the early finish in onCreate, where injection and setup never ran.
		if (problemSubjectStore != null) {
			problemSubjectStore.removeListener(problemSubjectListener);
		}
		if (subjectSelector != null) {
			subjectSelector.release();
		}
		if (problemSelector != null) {
			problemSelector.release();
		}

		if (eventBus != null) {
			eventBus.unregister(this);
		}
		super.onDestroy();
	}

	/**
	 * Delivered on the main thread. The flag is reset first so that selection can be opened again
	 * later.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SubjectSelectedEvent event) {
		subjectSelectionLaunched = false;
		if (event.subject != null) {
			loadingHelper.setActive(true);
			final ProblemSubject subject = event.subject;
			problemSubjectId = subject.getId();
			LearningToolsApplication.setLastProblemSubject(subject);
			LearningToolsApplication.setCurrentSubject(subject);
			postSafely(new Runnable() {
				@Override
				public void run() {
					problemSubjectStore.loadProblems(problemSubjectId, false);
					if (problemSelector != null) {
						problemSelector.refresh();
					}
				}
			});
		} else {
			// A null subject with no subjects left ends the activity. Otherwise the picker just
			// refreshes.
			if (LearningToolsApplication.getSubjectCount() == 0) {
				finish();
			} else {
				if (problemSelector != null) {
					problemSelector.refresh();
				}
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_qotd, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home and back both go through the quit dialog and do not leave directly.
		if (id == android.R.id.home) {
			showQuitDialog();
			return true;
		}
		if (id == R.id.action_share) {
			share();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onBackPressed() {
		showQuitDialog();
	}

	public final void showQuitDialog() {
    // Captured once when the dialog is built, so both choices report the time as of opening. It is
    // 0 when no test has been shown.
    long totalTime = testFragment == null ? 0L : testFragment.getTotalTime();

		AlertDialog dialog = new AlertDialog.Builder(this)
        .setTitle(R.string.test_confirm_quit_title_qotd)
        .setItems(R.array.test_confirm_quit_options_qotd, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            // The index of which follows the order of test_confirm_quit_options_qotd: 0 quits, 1
            // continues.
            if (which == 0) {
              Logger.debug("quit now");
              UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
              builder.setScreen(UsageEvent.EventScreen.QuestionOfDay);
              builder.setAction(UsageEvent.EventAction.Quit);
              builder.setField(UsageEvent.EventField.Value, "Now");
              builder.setField(UsageEvent.EventField.TestTime, totalTime);
              analyticsTracker.track(builder.build());
              if (testFragment != null) {
                testFragment.terminateProgress();
              }
              finish();
            } else if (which == 1) {
              Logger.debug("continue");
              UsageEvent.EventBuilder builder = new UsageEvent.EventBuilder();
              builder.setScreen(UsageEvent.EventScreen.QuestionOfDay);
              builder.setAction(UsageEvent.EventAction.Quit);
              builder.setField(UsageEvent.EventField.Value, "Continue");
              builder.setField(UsageEvent.EventField.TestTime, totalTime);
              analyticsTracker.track(builder.build());
              dialog.dismiss();
              if (testFragment != null) {
                testFragment.resumeProgress();
              }
            }
          }
        })
				.create();
		// The test is paused while the dialog is open. The continue choice resumes it.
		if (testFragment != null) {
			testFragment.pauseProgress();
		}
		dialog.show();
	}

	@Override
	public void openDestination(Navigation.Destination destination, Bundle data) {
		// Only TestResults is handled. The data is passed on with the title icon name, and this
		// activity closes behind the results screen.
		if (destination == Navigation.Destination.TestResults) {
			Intent resultIntent = new Intent(this, ResultsViewActivity.class);
			if (data == null) {
				data = new Bundle();
			}
			data.putString("titleSvgName", "qotd.svg");
			resultIntent.putExtras(data);
			startActivity(resultIntent);
			finish();
		}
	}

	public final void launchSubjectSelection() {
		if (subjectSelectionLaunched) {
			return;
		}
		subjectSelectionLaunched = true;

		Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
		intent.putExtra("sectionId", 5);
		intent.putExtra("titleText", getString(R.string.drawer_question_day));
		intent.putExtra("titleSvgName", "qotd.svg");
		startActivity(intent);
	}

	@Override
	public ActivityComponent getActivityComponent() {
		return component;
	}
}
