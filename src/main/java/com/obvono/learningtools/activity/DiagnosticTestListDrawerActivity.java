/*
 * Shows the diagnostic tests for one problem subject inside the drawer screen. The subject comes
 * from a SubjectSelector in targeted apps and from a SubjectPicker otherwise. Both paths end in
 * loadTests, which syncs test results (testSync), then the subject (subjectSync), then has
 * problemLoader read the problems, which its listener hands to the ProblemItemListFragment. Each
 * sync step calls the next one directly when no sync is due within the hour, or from its
 * listener's completion callback once a sync finishes. Most callbacks switch to the UI thread with
 * runOnUiThread before touching views or shared fields, and every listener registered in onCreate
 * is removed again in onDestroy.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.fragment.ProblemItemListFragment;
import com.obvono.learningtools.geometry.R;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityComponent;
import androidx.core.content.ContextCompat;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import unnamed.LoadError;
import unnamed.LogTag;
import unnamed.Logger;
import unnamed.Navigation;
import unnamed.ProblemItem;
import unnamed.ProblemLoader;
import unnamed.ProblemSubject;
import unnamed.SpanFormatter;
import unnamed.SubjectLoadListener;
import unnamed.SubjectLoader;
import unnamed.SubjectPicker;
import unnamed.SubjectSelectedEvent;
import unnamed.SubjectSelector;
import unnamed.SyncManager;
import unnamed.SyncRequest;
import unnamed.TestSummary;
import unnamed.ToolbarHost;
import unnamed.UsageEvent.EventAction;
import unnamed.UsageEvent.EventBuilder;
import unnamed.UsageEvent.EventField;
import unnamed.UsageEvent.EventScreen;
import unnamed.UsageEvent.EventSource;
import unnamed.UserProfile;
import unnamed.UserSession;

public class DiagnosticTestListDrawerActivity extends SearchableDrawerActivity implements ToolbarHost, Navigation {

	/**
	 * Assigned by DiagnosticTestListDrawerActivity_ViewBinding when ButterKnife.bind runs in
	 * onCreate; used in onPostCreate as the label of the targeted-app subject selector.
	 */
	public TextView selectSubjectText;
	/**
	 * Shown by onEvent(SubjectSelectedEvent) when a non-targeted app has no subjects at all, and
	 * hidden again once a subject is selected.
	 */
	public LinearLayout noSubjectSelectedZone;

	public SubjectSelector subjectSelector;
	public SubjectPicker subjectPicker;
	public ProblemItemListFragment problemListFragment;

	/** Problems are fetched in this background task. */
	@Inject public ProblemLoader problemLoader;
	/**
	 * Kept in a field so onDestroy can pass the same instance to removeListener.
	 */
	public ProblemLoader.Listener problemLoadListener;

	/** current list of problems */
	public List<ProblemItem> problems;

	/** Whether of not a problem fetch is pending - when refreshing an async fetch process */
	public boolean pendingProblemLoad;

	/**
	 * Used before registerListeners finishes (getDefaultSubjectId in onCreate), so injection must
	 * happen first.
	 */
	@Inject public SubjectLoader subjectLoader;
	public SubjectLoader.Listener subjectLoadListener;

	@Inject public SyncManager<ProblemSubject> subjectSync;
	public SyncManager.Listener<ProblemSubject> subjectSyncListener;

	@Inject public SyncManager<UserProfile> testSync;
	public SyncManager.Listener<UserProfile> testSyncListener;

	/**
	 * Request object handed to testSync.prepare in syncTestResults; subjectSyncRequest below plays
	 * the same role for subjectSync.
	 */
	public final SyncRequest syncRequest = new SyncRequest();

	/** Current subject ID selected - by the user to narrow results */
	public long problemSubjectId = -1;
	public final SyncRequest subjectSyncRequest = new SyncRequest();

	public ActivityComponent activityComponent;

	/**
	 * One-shot flag: when true, the next openSubjectSelector call only resets it and returns
	 * without opening anything.
	 */
	public boolean suppressSubjectSelector = false;

	/** Currently selected subject */
	public ProblemSubject selectedSubject;

	/** Whether or not the tests should be reloaded on resume. */
	public boolean shouldReloadTests = false;


	@Override
	public void onCreate(Bundle savedInstanceState) {
		setAnalyticsScreen(EventScreen.DiagnosticTestList);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diagnostic_list);
		ButterKnife.bind(this);
		// finish() does not end onCreate, so setup continues; onPostCreate and onResume check the
		// user again and return early.
		if( UserSession.getCurrentUser() == null ) {
			finish();
		}

		setupDrawer( DrawerDestination.DiagnosticTestList );
		setToolbarTitleAndIcon(R.string.title_activity_diagnostic_test, "diagnostic_tests.svg");

		// Injection has to run before registerListeners and before subjectLoader is read a few
		// lines below, because all four @Inject fields are still null until then.
		activityComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this));
		activityComponent.inject(this);

		// the first problem load still has to apply a pending search query
		pendingProblemLoad = true;

		registerListeners();

		if( LearningToolsApplication.isTargetedApp() ) {
			// Targeted apps fall back to the loader's default subject when the intent carries no
			// problemSubjectId extra; other apps keep -1 here and resolve the id in onPostCreate.
			problemSubjectId = getIntent().getLongExtra("problemSubjectId", subjectLoader.getDefaultSubjectId());
		}

		if( getSupportActionBar() != null ) {
			getSupportActionBar().setDisplayHomeAsUpEnabled( true );
			getSupportActionBar().setHomeButtonEnabled( true );
		}

		final FragmentManager fragmentManager = getSupportFragmentManager();

		// setup the problem item list fragment for populating the list of tests.
		problemListFragment = new ProblemItemListFragment();
		// The list only displays tests here; taps go through openDestination rather than a
		// selection state.
		problemListFragment.setSelectable(false);

		final Bundle args = new Bundle();
		// Text the list fragment shows when it has no tests.
		args.putString("emptyText", getString(R.string.message_no_diagnostic_test));

		problemListFragment.setArguments(args);

		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace( R.id.fragment, problemListFragment );
		transaction.commit();

	}


	@Override
	public void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		if( UserSession.getCurrentUser() == null ) {
			return;
		}

		if( LearningToolsApplication.isTargetedApp() ) {

			// Replaces the "%s" placeholder in the select-subject message with the target subject
			// name, styled italic and in the detail text colour.
			SpannableString selectText = SpanFormatter.format(getString(R.string.message_select_subject),
					new SpanFormatter.SpanPlaceholder("%s",
							getString(R.string.app_var_targetSubject),
							new StyleSpan(Typeface.ITALIC),
							new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText))));
			selectSubjectText.setText(selectText);

			// Uses section id 2, the same value fetchSpinnerData passes to subjectLoader.fetch and
			// openSubjectSelector puts in the intent.
			subjectSelector = new SubjectSelector(this, 2, getSubjectSelectorView(), selectSubjectText, new SubjectSelector.Listener() {
				@Override
				public void onSubjectConfirmed(ProblemSubject subject) {
					// A confirmed subject clears any search, becomes selectedSubject and starts
					// the full sync-then-load chain through loadTests; a null confirmation is
					// ignored.
					if(subject != null) {
						EventBuilder eventBuilder = new EventBuilder();
						eventBuilder.setScreen(EventScreen.DiagnosticTestList);
						eventBuilder.setAction(EventAction.Selected);
						eventBuilder.setSource(EventSource.Subject);
						eventBuilder.setField(EventField.SubjectName, subject.getName());
						analyticsTracker.track(eventBuilder.build());
						clearSearch();
						selectedSubject = subject;
						loadTests();
					}
				}

				@Override
				public void onSubjectChanged(ProblemSubject subject) {

					// The subject is stored even while the user is still choosing, but tests load
					// only once isSelecting() is false, so scrolling through choices does not
					// start a sync for each one.
					if(subject != null)
						selectedSubject = subject;

					if(!subjectSelector.isSelecting()) {
						loadTests();
					}
				}

				@Override
				public void onNothingSelected() {
					// Hides the selector on the UI thread, but not while a progress indicator is
					// up, so the selector stays visible during a load.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isProgressShowing())
								subjectSelector.hide();
						}
					});
				}
			});
			subjectSelector.show();

		} else {

			subjectPicker = new SubjectPicker(this, getSubjectSelectorView(), null, new SubjectPicker.Listener() {
				@Override
				public void onSubjectConfirmed(ProblemSubject subject) {
					handleSubjectSelection(subject);
				}

				@Override
				public void onSubjectSelected(ProblemSubject subject) {
					handleSubjectSelection(subject);
				}
			});

			ProblemSubject subject = null;

			// alternative subject id?
			long alternateSubjectId = getIntent().getLongExtra("problemSubjectId", -1);
			// An explicit subject id in the intent overrides the remembered one: it becomes both
			// the current and the last subject, and the picker is refreshed to show it.
			if( alternateSubjectId != -1 ) {
				subject = subjectLoader.getSubject(alternateSubjectId);
				if( subject != null ) {
					LearningToolsApplication.setCurrentSubject(subject);
					LearningToolsApplication.setLastProblemSubject(subject);
					if( subjectPicker != null )
						subjectPicker.refresh();
				}

				if( subject != null )
					Logger.info("Override for last problem subject %d - %s", subject.getId(), subject.getName());
			} else
				subject = LearningToolsApplication.getLastProblemSubject();

			// Copies the id so loadProblems and the SubjectSelectedEvent handler work from the
			// same problemSubjectId.
			if( subject != null )
				problemSubjectId = subject.getId();

			if( subject == null || subject.getId() < 0 )
				loadProblems();
		}
	}

	@Override
	public void refreshTitle() {
		clearSearch();
	}

	/**
	 * Applies the title onto the main toolbar based on the current application.
	 */
	@Override
	public void clearSearch() {

		// With no title SVG, the toolbar is left unchanged and super.clearSearch is not called.
		if( getTitleSvgName() == null ) {
			return;
		}

		setToolbarTitle(getString(R.string.title_activity_diagnostic_test));
		setToolbarIcon(getTitleSvgName());
		super.clearSearch();

		// Keeps the search container visible while the selector is showing. performSearch hides it.
		if( subjectSelector != null && subjectSelector.isVisible() ) {
			getSubjectSelectorView().setVisibility(View.VISIBLE);
		}
	}


	/**
	 * Wires the four listeners that chain the sync and load steps: testSync completion calls
	 * syncSubjects, subjectSync completion calls problemLoader.load, problemLoader delivers the
	 * list, and subjectLoader results call fetchSpinnerData or loadTests.
	 */
	public final void registerListeners() {

		subjectSyncListener = new SyncManager.Listener<ProblemSubject>() {

			@Override
			public void onSyncComplete(ProblemSubject obj) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.info("%s sync complete", LogTag.get());

						Logger.info("%s load problems from db", LogTag.get());
						// Reads the problems for the current user and selectedSubject once the
						// subject sync finishes; the list arrives in
						// problemLoadListener.onProblemsLoaded.
						problemLoader.load(UserSession.getUserId(), selectedSubject, "");
					}
				});
			}

			@Override
			public void onSyncProgress(int messageId) {
			}

			@Override
			public void onSyncError(ProblemSubject obj, final String errorMessage) {
				Logger.error("ProblemSubject sync error: %s", errorMessage);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// Every error path hides the progress before showing the dialog, so the
						// spinner from syncSubjects or syncTestResults does not stay up.
						hideProgress();
						DialogUtils.showMessage(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), errorMessage, true);
					}
				});
			}

			@Override
			public void onUnauthorized() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogUtils.showMessage(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), "User unauthorized", true);
					}
				});
			}
		};
		subjectSync.addListener(subjectSyncListener);


		problemLoadListener = new ProblemLoader.Listener() {

			@Override
			public void onProblemsUpdated(List<ProblemItem> newlyAdded,
					List<ProblemItem> updated) {
			}

			@Override
			public void onProblemsLoaded(final List<ProblemItem> problems) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {

						Logger.info("%s problems loaded from db", LogTag.get());

						// The fragment gets the list on the UI thread; the activity keeps the same
						// list in problems.
						DiagnosticTestListDrawerActivity.this.problems = problems;
						problemListFragment.setProblems(DiagnosticTestListDrawerActivity.this.problems);
						// Only the first delivery after onCreate reapplies an open search query;
						// the 500 ms delay gives the fragment time to show the new list before
						// performSearch filters it.
						if(pendingProblemLoad) {
							pendingProblemLoad = false;

							if (searchOpen) {
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										performSearch(searchQuery);
									}
								}, 500);
							}
						}
					}
				});
			}

			@Override
			public void onLoadError(LoadError loadError) {
				hideProgress();
				DialogUtils.showMessage(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), loadError.message, true);
			}


			@Override
			public void onSummariesLoaded(List<TestSummary> summaries) {
			}
		};
		problemLoader.addListener(problemLoadListener);


		// subject loader listener
		subjectLoadListener = new SubjectLoadListener() {

			@Override
			public void onSubjectLoaded(final ProblemSubject problemSubject) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						// now we've updated the subject, let's fetch list of tests associated with it.
						selectedSubject = problemSubject;
						fetchSpinnerData();
					}
				});
			}

			@Override
			public void onError(final String error) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogUtils.showMessage(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), error, true);
					}
				});
			}

			@Override
			public void onSubjectsLoaded(List<ProblemSubject> response) {
				// Starts loading only when there is no SubjectSelector and problemSubjectId is
				// positive; when a selector exists, loads start from its own callbacks.
				if (subjectSelector == null && problemSubjectId > 0) {
					loadTests();
				}
			}
		};

		subjectLoader.addListener(subjectLoadListener);

		// Sync listener used to sync test results
		testSyncListener = new SyncManager.Listener<UserProfile>() {

			@Override
			public void onSyncComplete(final UserProfile obj) {
				// After test results are synced, the chain moves on to the subject sync.
				syncSubjects();
			}

			@Override
			public void onSyncError(UserProfile obj, final String errorMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogUtils.showMessage(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), errorMessage, true);
					}
				});
			}

			@Override
			public void onUnauthorized() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogUtils.showMessage(DiagnosticTestListDrawerActivity.this, getString(R.string.title_activity_diagnostic_test), getString(R.string.error_unauthorized), true);
					}
				});
			}

			@Override
			public void onSyncProgress(int messageId) {
			}
		};

		testSync.addListener(testSyncListener);
	}


	@Override
	public ActivityComponent getActivityComponent() {
		return activityComponent;
	}


	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.menu_search_only, menu);

		// Adds the search-only menu and then lets the base class add its own items.
		return super.onCreateOptionsMenu(menu);
	}


	/**
	 * Fetches the subject data for targeted apps, otherwise loads the tests directly.
	 */
	public final void fetchSpinnerData() {
		if(LearningToolsApplication.isTargetedApp()) {
			Logger.info("isTargetedApp fetch spinner data");
			// Targeted apps ask for the subject list of section 2; the result comes back in
			// subjectLoadListener.onSubjectsLoaded.
			subjectLoader.fetch(2, "");
		} else {
			loadTests();
		}
	}


	public final void loadTests() {
		// Test results are always synced first; syncTestResults then calls syncSubjects directly
		// or from testSyncListener.
		syncTestResults();
	}

	/**
	 * Syncs the list of subjects that exist in the user's profile.
	 */
	public final void syncSubjects() {
		// prepare must come before isSyncRequired so the check applies to the currently selected
		// subject.
		subjectSync.prepare(subjectSyncRequest, selectedSubject);


		// 3600 seconds is the one-hour interval; when a sync is due it starts only from the
		// runnable passed to showSyncDialog, and problemLoader is then called from
		// subjectSyncListener.
		if( subjectSync.isSyncRequired(3600L) ) {
			Logger.info("%s sync required. showing dialog loading tests...", LogTag.get());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showSyncDialog(new Runnable() {
						@Override
						public void run() {
							showProgress(R.string.progress_sync_subject);
							subjectSync.sync();
						}
					});
				}
			});
		} else if(selectedSubject != null ) {
			Logger.info("%s No sync required. Do something with data", LogTag.get());

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(R.string.progress_loading_tests);
				}
			});

			problemLoader.load(UserSession.getUserId(), selectedSubject, "");
		}
	}


	/**
	 * Opens the subject selector, unless it has been suppressed once.
	 */
	public final void openSubjectSelector() {

		// Clearing the flag here makes the suppression last for exactly one call.
		if( suppressSubjectSelector ) {
			suppressSubjectSelector = false;
			return;
		}

		final Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
		// Passes the same section id and title SVG so the subject screen matches this list's
		// section and toolbar.
		intent.putExtra("sectionId", 2);
		intent.putExtra("titleText", getString(R.string.drawer_diagnostic_test));
		intent.putExtra("titleSvgName", getTitleSvgName());
		startActivity(intent);
	}


	/**
	 * Syncs test results local storage from the server if a sync is required (1 hour interval).
	 */
	public final void syncTestResults() {
		// Prepares the sync for the signed-in user; both branches end in syncSubjects, either
		// directly or via testSyncListener.onSyncComplete.
		testSync.prepare(syncRequest, UserSession.getCurrentUser());

		if( testSync.isSyncRequired(3600L) ) {
			Logger.info("sync required. showing dialog loading tests...");
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(R.string.progress_sync_test_results);
					testSync.sync();
				}
			});
		} else {
			syncSubjects();
		}
	}


	public void onFindTutorClicked() {
		openFindTutor(analyticsScreen);
	}

	public void callVtClicked() {
		callTutoring(EventScreen.DiagnosticTestList);
	}

	public void onSelectSubjectClicked() {
		// Resetting the flag first means a tap on the button always opens the subject screen, even
		// after a null SubjectSelectedEvent.
		suppressSubjectSelector = false;
		openSubjectSelector();
	}

	@Override
	public void onResume() {
		super.onResume();

		if( UserSession.getCurrentUser() == null  ) {
			finish();
			return;
		}

		// Set by the TestCompletedEvent handler; cleared before loadTests so the reload happens
		// once per completed test.
		if( shouldReloadTests ) {
			Logger.info("should reload tests!");
			shouldReloadTests = false;
			loadTests();
		}
	}

	@Override
	public void onDestroy() {
		// Each reference is null-checked before removal, and both subject widgets release their
		// resources when they were created.
		if( testSync != null )
			testSync.removeListener(testSyncListener);

		if( subjectLoader != null )
			subjectLoader.removeListener(subjectLoadListener);

		if( subjectSync != null )
			subjectSync.removeListener(subjectSyncListener);

		if( problemLoader != null )
			problemLoader.removeListener(problemLoadListener);

		if( subjectSelector != null )
			subjectSelector.release();

		if (subjectPicker != null) {
			subjectPicker.release();
		}

		super.onDestroy();
	}


	@Override
	public void performSearch(String query) {
		super.performSearch(query);

		// hides the subject picker here. only when the user has clicked on the search. 
		if( subjectSelector != null && subjectSelector.isVisible() ) {
			// Hides the search container once a search runs. clearSearch shows it again while the
			// selector is visible.
			getSubjectSelectorView().setVisibility(View.GONE);
		}

		// The search is tracked only when a subject is selected, because the event records that
		// subject's name.
		if( selectedSubject != null ) {
			EventBuilder eventBuilder = new EventBuilder();
			eventBuilder.setScreen(EventScreen.DiagnosticTestList);
			eventBuilder.setAction(EventAction.Search);
			eventBuilder.setField(EventField.SubjectName, selectedSubject.getName());
			eventBuilder.setField(EventField.Value, query);
			analyticsTracker.track(eventBuilder.build());
		}

		// Swaps the toolbar icon while a search is active; clearSearch puts the title SVG back.
		setToolbarIcon("x_in_circle.svg");
	}


	/**
	 * Marks the tests for reload when the {@link PracticeTestFragment} posts this event.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)  
	public void onEvent(final PracticeTestFragment.TestCompletedEvent event) {
		// Only sets a flag; the reload itself runs in onResume when this screen returns.
		shouldReloadTests = true;
	}


	/**
	 * Triggered once a user selects a subject in the spinner for targeted people.
	 */
	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(SubjectSelectedEvent event) {
		// A non-null subject re-enables search, hides the empty zone and stores the subject as
		// current and last. A null subject suppresses the next openSubjectSelector call and, in a
		// non-targeted app with zero subjects, disables search and shows the no-subject zone.
		if(event.subject != null) {
			clearSearch();
			setSearchEnabled(true);
			noSubjectSelectedZone.setVisibility(View.GONE);

			problemSubjectId = event.subject.getId();

			LearningToolsApplication.setCurrentSubject(event.subject);
			LearningToolsApplication.setLastProblemSubject(event.subject);

			if (subjectPicker != null) {
				subjectPicker.refresh();
			}
		} else {
			suppressSubjectSelector = true;

			if(!LearningToolsApplication.isTargetedApp() && LearningToolsApplication.getSubjectCount() == 0) {
				setSearchEnabled(false);
				noSubjectSelectedZone.setVisibility(View.VISIBLE);
			} else {
				if (subjectPicker != null) {
					subjectPicker.refresh();
				}
			}
		}
	}


	/**
	 * Handles the subject selection click from the user.
	 * If they haven't selected a section yet, open the subject selector.
	 */
	public final void handleSubjectSelection(ProblemSubject subject) {
		// A subject with id -1 means none is chosen yet, so the subject screen opens; any other
		// subject is stored as the last subject and loaded.
		if(subject.getId() == -1) {
			openSubjectSelector();
		} else {
			clearSearch();
			suppressSubjectSelector = false;
			problemSubjectId = subject.getId();
			LearningToolsApplication.setLastProblemSubject(subject);
			loadProblems();
		}
	}


	/**
	 * Loads the current problem subject after a short delay, if one is set.
	 */
	public final void loadProblems() {
		// Ids of zero or less do nothing, for example -1 from a missing intent extra. A positive
		// id shows progress and asks subjectLoader for that subject 500 ms later; the result
		// arrives in onSubjectLoaded.
		if( problemSubjectId > 0 ) {
			Logger.info("problemSubjectId: %d", problemSubjectId);
			showProgress(R.string.progress_loading);
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					subjectLoader.loadProblemSubject(problemSubjectId);
				}
			}, 500);
		}
	}


	/**
	 * Adds the diagnostic test extras when a practice test is opened.
	 * @param destination the destination to open
	 * @param extras extras passed to the destination
	 */
	@Override
	public void openDestination(Destination destination, Bundle extras) {
		// Only practice tests get the extra flags; every other destination passes through
		// unchanged to the base class.
		if( destination == Destination.PracticeTest ) {
			// Creates a bundle when the caller passed none, so the extras can always be added.
			if( extras == null )
				extras = new Bundle();
			extras.putBoolean("fromDiagnostic", true);

			// ensure that the title SVG is applied
			extras.putString("titleSvgName", getTitleSvgName());

			extras.putSerializable("analyticsListScreen", EventScreen.DiagnosticTestList);
			extras.putSerializable("analyticsScreen", EventScreen.DiagnosticTest);
		}

		super.openDestination(destination, extras);
	}

}
