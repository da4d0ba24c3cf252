/*
 * Shows a signed-in user's practice tests for one subject, split into a concept list and a quiz
 * list, either as two pager tabs or as a single list in a frame. The subject comes from a
 * SubjectSelector in the targeted app, or otherwise from a legacy SubjectPicker, the intent, the
 * last stored subject or a subject-selected bus event. A subject id is resolved into
 * selectedSubject through the subject repository. reloadTests then runs a chain: sync the user's
 * test results if needed, sync the subject if needed, then ask the practice test loader for tests,
 * whose listener hands the two lists to showProblemLists. Listeners are created and subscribed in
 * onCreate and removed in onDestroy, and most callbacks move to the UI thread before touching
 * views or dialogs.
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
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.fragment.ProblemItemListFragment;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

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
import unnamed.SubjectSelector;
import unnamed.LogTag;
import unnamed.Logger;
import unnamed.Navigation;
import unnamed.PracticeProblem;
import unnamed.PracticeTestEvent;
import unnamed.PracticeTestLoader;
import unnamed.PracticeTestPagerAdapter;
import unnamed.ProblemItem;
import unnamed.ProblemSubject;
import unnamed.SpanFormatter;
import unnamed.SpanFormatter.SpanPlaceholder;
import unnamed.SubjectPicker;
import unnamed.SubjectLoader;
import unnamed.SubjectLoadListener;
import unnamed.SubjectSelectedEvent;
import unnamed.SyncManager;
import unnamed.SyncRequest;
import unnamed.UsageEvent.EventAction;
import unnamed.UsageEvent.EventField;
import unnamed.UsageEvent.EventBuilder;
import unnamed.UsageEvent.EventScreen;
import unnamed.UsageEvent.EventSource;
import unnamed.UserProfile;
import unnamed.UserSession;

public class PracticeTestListDrawerActivity extends SearchableDrawerActivity
										    implements AuthUiListener, Navigation, ActivityComponentProvider {
	/**
	 * Only one picker is built per onPostCreate: subjectPicker when the app is targeted,
	 * legacySubjectPicker otherwise. The other stays null, which is why callers null-check both.
	 */
	public SubjectSelector subjectPicker;
	public SubjectPicker legacySubjectPicker;

	public ActivityComponent activityComponent;

	@BindView(R.id.sliding_tabs) public TabLayout tabLayout;
	@BindView(R.id.viewpager) public ViewPager viewPager;
	@BindView(R.id.fragment) public FrameLayout frameLayout;
	@BindView(R.id.no_subject_selected) public LinearLayout noSubjectSelectedZone;

	@BindView(R.id.select_subject_text) public TextView selectSubjectText;

	/**
	 * True from setupFragments until the first tab selection, which it swallows so that only later
	 * tab changes are tracked.
	 */
	public boolean tabsShown;
	/**
	 * One-shot flag: when set, the next openSubjectSelection call clears it and returns without
	 * opening the selection screen.
	 */
	public boolean suppressSubjectSelect;

	@Inject public ActionDispatcher busRegistrar;
	@Inject public PracticeTestLoader practiceTestLoader;

	@Inject public SubjectLoader subjectRepository;

	@Inject public SyncManager<UserProfile> testSync;
	@Inject public SyncManager<ProblemSubject> subjectSync;

	/**
	 * The four listeners are kept in fields so onDestroy can remove exactly the instances
	 * registered in bindSyncCallbacks.
	 */
	public PracticeTestLoader.Listener practiceTestListener;
	public SubjectLoader.Listener subjectRepositoryListener;
	public SyncManager.Listener<ProblemSubject> subjectSyncListener;
	public SyncManager.Listener<UserProfile> testSyncListener;

	/**
	 * Set only by the picker callbacks and the subject repository listener; the subject sync step
	 * and the test load both read it.
	 */
	public ProblemSubject selectedSubject;
	public List<ProblemItem> conceptProblems = new ArrayList<>();
	public List<ProblemItem> quizProblems = new ArrayList<>();
	public PracticeTestPagerAdapter pagerAdapter;
	public ProblemItemListFragment emptyStateFragment;
	public ProblemItemListFragment conceptFragment;
	public ProblemItemListFragment quizFragment;

	/**
	 * Each sync manager is prepared with its own request object, which lives as long as the
	 * activity.
	 */
	public final SyncRequest testSyncRequest = new SyncRequest();
	/**
	 * 0 means no subject. loadSelectedSubjectTests treats any value at or below 0 as nothing
	 * chosen and opens subject selection.
	 */
	public long problemSubjectId = 0;
	public final SyncRequest subjectSyncRequest = new SyncRequest();
	/**
	 * Set in onCreate and cleared by the first tests-loaded callback, which then replays an open
	 * search over the new lists.
	 */
	public boolean syncPending = false;
	public boolean reloadTestsPending = false;

	@Override
	public void onSearchClosed() {
		clearSearch();
	}

	@Override
	public void clearSearch() {
		// Restores the toolbar title and icon that performSearch replaced, shows the subject
		// selector again and refreshes the tab titles. When getTitleSvgName returns null, nothing
		// is restored and super.clearSearch is not called.
		if (getTitleSvgName() != null) {
			setToolbarTitle(getString(R.string.title_activity_practice_test));
			setToolbarIcon(getTitleSvgName());
			super.clearSearch();

			if (subjectPicker != null && subjectPicker.hasSubjects()) {
				getSubjectSelectorView().setVisibility(View.VISIBLE);
			}

			updateTabTitles();
		}
	}

	public void callVtClicked() {
		callTutoring(EventScreen.PracticeTestList);
	}

	//region Activity lifecycle
	@Override
	public void onCreate(final Bundle savedInstanceState) {
		setAnalyticsScreen(EventScreen.PracticeTestList);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_practice_test_list);
		ButterKnife.bind(this);

		// finish() does not return early, so the rest of onCreate still runs with no user;
		// onPostCreate checks the user again before building any picker.
		if (UserSession.getCurrentUser() == null) {
			finish();
		}

		setupDrawer(DrawerActivity.DrawerDestination.PracticeTestList);

		setToolbarTitleAndIcon(R.string.title_activity_practice_test, "practice_tests.svg");

		// The component is built from the app component plus a DrawerModule bound to this
		// activity, and inject fills the @Inject fields. Every later use of the bus, loaders and
		// sync managers depends on this running first.
		this.activityComponent = LearningToolsApplication.getInstance().getAppComponent()
				.plus(new DrawerModule(this));
		activityComponent.inject(this);

		// Pairs with unregister in onDestroy; the two @Subscribe onEvent methods below are the
		// handlers.
		busRegistrar.register(this);
		syncPending = true;
		// bindSyncCallbacks subscribes to the injected loaders and sync managers, so it must
		// follow inject.
		bindSyncCallbacks();

		// In the targeted app the subject id comes from the intent, falling back to the
		// repository's default id. The non-targeted branch in onPostCreate reads the same extra
		// with -1 as its fallback.
		if (LearningToolsApplication.isTargetedApp()) {
			problemSubjectId = getIntent().getLongExtra("problemSubjectId",
					subjectRepository.getDefaultSubjectId());
		}

		if (getSupportActionBar() != null) {
			getSupportActionBar().setDisplayHomeAsUpEnabled(true);
			getSupportActionBar().setHomeButtonEnabled(true);
		}

		// setupFragments uses the views bound by ButterKnife.bind, and it leaves the empty-state
		// frame visible until tests arrive.
		setupFragments();
	}

	@Override
	public void onPostCreate(final Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);

		if (UserSession.getCurrentUser() == null) {
			return;
		}

		if (LearningToolsApplication.isTargetedApp()) {
			// The %s placeholder in the select-subject message is replaced by the target subject
			// string, styled italic and in the list detail text color.
			SpannableString span = SpanFormatter.format(getString(R.string.message_select_subject),
					new SpanPlaceholder("%s",
							getString(R.string.app_var_targetSubject),
							new StyleSpan(Typeface.ITALIC),
							new ForegroundColorSpan(ContextCompat.getColor(this, R.color.ListItemDetailText))));
			selectSubjectText.setText(span);

			// The listener is in place before load is called, so every selector callback reaches
			// this activity.
			subjectPicker = new SubjectSelector(this, 1, getSubjectSelectorView(), selectSubjectText, new SubjectSelector.Listener() {
				@Override
				public void onSubjectChanged(final ProblemSubject problemSubject) {
					// A null subject resets the id to 0 but keeps the previous selectedSubject.
					problemSubjectId = problemSubject != null ? problemSubject.getId() : 0;
					if (problemSubject != null) {
						selectedSubject = problemSubject;
					}
					// While the picker is still selecting, the reload is left to onSubjectConfirmed
					// so it does not run twice.
					if (problemSubject != null && !subjectPicker.isSelecting()) {
						reloadTests();
					}
				}

				@Override
				public void onReady() {
					// onReady is marshalled to the main thread. The isFinishing check keeps the
					// picker from being shown on an activity that is already finishing.
					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							if (!isFinishing()) {
								subjectPicker.show();
							}
						}
					});
				}

				@Override
				public void onSubjectConfirmed(final ProblemSubject problemSubject) {
					// Confirming a subject whose id already matches problemSubjectId does nothing:
					// no analytics event, no search reset and no reload.
					if (problemSubject != null && problemSubject.getId() != problemSubjectId) {
						final EventBuilder builder = new EventBuilder();
						builder.setScreen(EventScreen.PracticeTestList);
						builder.setAction(EventAction.Selected);
						builder.setSource(EventSource.Subject);
						builder.setField(EventField.SubjectName, problemSubject.getName());
						analyticsTracker.track(builder.build());

						clearSearch();
						selectedSubject = problemSubject;
						problemSubjectId = problemSubject.getId();
						reloadTests();
					}
				}
			});

			subjectPicker.load();
		} else {
			// Both legacy callbacks, selection and confirmation, go through onSubjectSelected, so
			// they behave the same.
			legacySubjectPicker = new SubjectPicker(this, getSubjectSelectorView(), null, new SubjectPicker.Listener() {
				@Override
				public void onSubjectConfirmed(final ProblemSubject problemSubject) {
					onSubjectSelected(problemSubject);
				}

				@Override
				public void onSubjectSelected(final ProblemSubject problemSubject) {
					onSubjectSelected(problemSubject);
				}
			});

			// -1 marks a missing extra. A stored subject found for the id replaces the
			// application's current and last subject before the picker is refreshed.
			final long lastSubjectId = getIntent().getLongExtra("problemSubjectId", -1);
			ProblemSubject problemSubject = null;
			if (lastSubjectId != -1) {
				problemSubject = subjectRepository.getSubject(lastSubjectId);
				if (problemSubject != null) {
					LearningToolsApplication.setCurrentSubject(problemSubject);
					LearningToolsApplication.setLastProblemSubject(problemSubject);

					if (legacySubjectPicker != null) {
						legacySubjectPicker.refresh();
					}
				}
				if (problemSubject != null) {
					Logger.debug("Override for last problem subject %d - %s",
							problemSubject.getId(), problemSubject.getName());
				}
			} else {
				// Without the extra, the application's last stored subject is used.
				problemSubject = LearningToolsApplication.getLastProblemSubject();
			}
			if (problemSubject != null) {
				problemSubjectId = problemSubject.getId();
			}

			// Both cases that reach this call leave problemSubjectId at or below 0, so
			// loadSelectedSubjectTests ends in openSubjectSelection. For a subject with id 0 or
			// more, no load starts here.
			if (problemSubject == null || problemSubject.getId() < 0) {
				loadSelectedSubjectTests();
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// A signed-out user closes the screen each time it resumes.
		if (UserSession.getCurrentUser() == null) {
			finish();
		} else if (viewPager != null) {
			viewPager.invalidate();

			// TestCompletedEvent only sets the flag. The reload runs here, when this screen is
			// visible again, and the flag is cleared first so it runs once.
			if (reloadTestsPending) {
				Logger.debug("should reload tests!");
				reloadTestsPending = false;
				reloadTests();
			}
		}
	}

	@Override
	public void onDestroy() {
		// Each listener registered in bindSyncCallbacks is removed and each picker built in
		// onPostCreate is released before super.onDestroy runs.
		busRegistrar.unregister(this);

		if (testSync != null) {
			testSync.removeListener(testSyncListener);
		}

		if (subjectRepository != null) {
			subjectRepository.removeListener(subjectRepositoryListener);
		}

		if (subjectSync != null) {
			subjectSync.removeListener(subjectSyncListener);
		}

		if (practiceTestLoader != null) {
			practiceTestLoader.unsubscribe(practiceTestListener);
		}

		if (subjectPicker != null) {
			subjectPicker.release();
		}

		if (legacySubjectPicker != null) {
			legacySubjectPicker.release();
		}

		super.onDestroy();
	}

	//endregion

	//region Menu
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_search_only, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public void performSearch(final String searchQuery) {
		// Hides the subject selector while a search is open; clearSearch shows it again. The query
		// is logged with the subject name only when a subject is selected, then the toolbar icon
		// is swapped and the tab titles are refreshed.
		super.performSearch(searchQuery);

		if (subjectPicker != null && subjectPicker.hasSubjects()) {
			getSubjectSelectorView().setVisibility(View.GONE);
		}

		if (selectedSubject != null) {
			final EventBuilder builder = new EventBuilder();
			builder.setScreen(EventScreen.PracticeTestList);
			builder.setAction(EventAction.Search);
			builder.setField(EventField.SubjectName, selectedSubject.getName());
			builder.setField(EventField.Value, searchQuery);
			analyticsTracker.track(builder.build());
		}

		setToolbarIcon("x_in_circle.svg");
		updateTabTitles();
	}
	//endregion

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final SubjectSelectedEvent event) {
		// A non-null subject becomes the current and last subject, the no-subject area is hidden,
		// search is enabled, and loadSelectedSubjectTests resolves the subject through the
		// repository.
		if (event.subject != null) {
			clearSearch();

			Logger.debug("onEvent show progress dialog");
			showProgress(R.string.progress_loading);
			setSearchEnabled(true);
			noSubjectSelectedZone.setVisibility(View.GONE);

			final ProblemSubject problemSubject = event.subject;

			problemSubjectId = problemSubject.getId();
			LearningToolsApplication.setCurrentSubject(problemSubject);
			LearningToolsApplication.setLastProblemSubject(problemSubject);

			if (legacySubjectPicker != null) {
				legacySubjectPicker.refresh();
			}

			loadSelectedSubjectTests();
		} else {
			// A null subject sets the suppression flag, so the next openSubjectSelection call
			// returns without launching the selection screen.
			suppressSubjectSelect = true;

			// With no subjects at all in the non-targeted app, search is turned off and the
			// no-subject area is shown instead.
			if (!LearningToolsApplication.isTargetedApp() && LearningToolsApplication.getSubjectCount() == 0) {
				setSearchEnabled(false);
				noSubjectSelectedZone.setVisibility(View.VISIBLE);
			}

			if (legacySubjectPicker != null) {
				legacySubjectPicker.refresh();
			}
		}
	}

	@Subscribe(threadMode = ThreadMode.MAIN)
	public void onEvent(final PracticeTestFragment.TestCompletedEvent event) {
		reloadTestsPending = true;
	}

	//region View Events
	public void onSelectSubjectClicked() {
		// An explicit click clears any suppression first, so the selection screen always opens.
		suppressSubjectSelect = false;
		openSubjectSelection();
	}

	public void onFindTutorClicked() {
		openFindTutor(analyticsScreen);
	}
	//endregion

	//region Results sync handling
	public final void reloadTests() {
		// Entry point of the load chain: syncTestResultsOrLoad, then syncOrLoadTests, then
		// loadPracticeTests. Each sync step either starts a sync whose completion listener
		// continues the chain, or moves straight to the next step.
		syncTestResultsOrLoad();
	}
	//endregion

	public final void setupFragments() {
		// Starts with the tabs and pager hidden and the frame showing. showProblemLists later
		// decides which of the two is visible.
		tabLayout.setVisibility(View.GONE);
		viewPager.setVisibility(View.GONE);
		frameLayout.setVisibility(View.VISIBLE);

		conceptFragment = new ProblemItemListFragment();
		quizFragment = new ProblemItemListFragment();
		// After a recreation the pager shows the pages that the fragment manager restored (found by
		// their pager tags), so those are the ones that get the tests.
		Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":0");
		if (restored != null) conceptFragment = (ProblemItemListFragment) restored;
		restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.viewpager + ":1");
		if (restored != null) quizFragment = (ProblemItemListFragment) restored;

		// The empty-state fragment is not part of the pager. It lives in the frame and shows
		// either the no-practice-test text or, in the quiz-only case, the quiz list.
		emptyStateFragment = new ProblemItemListFragment();
		Bundle arguments = new Bundle();
		arguments.putString("emptyText",
				getString(R.string.message_no_practice_test));
		emptyStateFragment.setArguments(arguments);

		// Page order matters: position 0 is the concept list and position 1 is the quiz list. This
		// matches the tags looked up above, the tab analytics names and updateTabTitles.
		List<Fragment> fragments = new ArrayList<>(2);
		fragments.add(conceptFragment);
		fragments.add(quizFragment);

		viewPager.setOffscreenPageLimit(4);

		pagerAdapter = new PracticeTestPagerAdapter(getSupportFragmentManager(), this, fragments);

		viewPager.setAdapter(pagerAdapter);
		// Set just before the tabs are wired, so the first onTabSelected is swallowed.
		tabsShown = true;

		tabLayout.setupWithViewPager(viewPager);
		tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
			@Override
			public void onTabSelected(final TabLayout.Tab tab) {
				// Ignore the selection caused by the initial setup
				if (tabsShown) {
					tabsShown = false;
				} else {
					final EventBuilder builder = new EventBuilder();
					builder.setScreen(EventScreen.PracticeTestList);
					builder.setAction(EventAction.Selected);
					builder.setSource(EventSource.Tab);
					// Position 0 is reported as Concept and any other position as Quiz.
					builder.setField(EventField.TabName, tab.getPosition() == 0 ? "Concept" : "Quiz");
					analyticsTracker.track(builder.build());
				}
			}

			@Override
			public void onTabUnselected(final TabLayout.Tab tab) {
			}

			@Override
			public void onTabReselected(final TabLayout.Tab tab) {
			}
		});

		// The empty-state fragment is committed into the frame right away, so the frame has
		// content before any tests load.
		final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
		transaction.replace(R.id.fragment, emptyStateFragment);
		transaction.commit();
	}

	public final void showProblemLists() {
		// There are three layouts. Both lists empty gives the frame with the empty text, quiz-only
		// gives the frame with the quiz list and no tabs, and any non-empty concept list gives
		// both tabs. For example, 0 concept and 3 quiz items shows a plain list of 3, while 2
		// concept and 0 quiz items shows the tabs with an empty quiz tab.
		hideProgress();
		// When both lists are empty, the frame shows the no-practice-test message.
		if (conceptProblems.isEmpty() && quizProblems.isEmpty()) {
			tabLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			frameLayout.setVisibility(View.VISIBLE);
			// The quiz list is empty here, so the fragment receives no problems.
			emptyStateFragment.setProblems(quizProblems);
			return;
		}

		//FIXME: Does this still need to be a special case?  Can we just check
		//for empty problem data lists here and show either tabs or no tabs
		//based on that?
		if (!quizProblems.isEmpty() && conceptProblems.isEmpty()) {
			tabLayout.setVisibility(View.GONE);
			viewPager.setVisibility(View.GONE);
			frameLayout.setVisibility(View.VISIBLE);

			emptyStateFragment.setProblems(quizProblems);
		} else {
			tabLayout.setVisibility(View.VISIBLE);
			viewPager.setVisibility(View.VISIBLE);
			frameLayout.setVisibility(View.GONE);

			conceptFragment.setProblems(conceptProblems);
			quizFragment.setProblems(quizProblems);

			// Tab titles are refreshed only in the tabbed layout.
			updateTabTitles();
		}
	}

	public final void bindSyncCallbacks() {
		// Subject sync completion continues the chain by loading tests for selectedSubject on the
		// UI thread. Errors and unauthorized responses hide the progress and show a dialog.
		subjectSyncListener = new SyncManager.Listener<ProblemSubject>() {
			@Override
			public void onSyncComplete(final ProblemSubject response) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						practiceTestLoader.loadPracticeTests(UserSession.getUserId(),
								selectedSubject, "");
					}
				});
			}

			@Override
			public void onSyncError(final ProblemSubject response, final String errorMessage) {
				Logger.error("ProblemSubject sync error: %s", errorMessage);
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogUtils.showMessage(PracticeTestListDrawerActivity.this,
								getString(R.string.title_activity_practice_test), errorMessage, true);
					}
				});
			}

			@Override
			public void onSyncProgress(final int attempt) {
				//TODO: Display a progress indicator?
			}

			@Override
			public void onUnauthorized() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogUtils.showMessage(PracticeTestListDrawerActivity.this,
								getString(R.string.title_activity_practice_test), "User unauthorized", true);
					}
				});
			}
		};
		subjectSync.addListener(subjectSyncListener);

		// Only onLoadError and onPracticeTestsLoaded act; the other loader callbacks are empty.
		practiceTestListener = new PracticeTestLoader.Listener() {
			@Override
			public void onProblemsLoaded(final List<ProblemItem> problems) {

			}

			@Override
			public void onPracticeTestEvent(final PracticeTestEvent event) {

			}

			@Override
			public void onLoadError(String message) {
				hideProgress();
				DialogUtils.showMessage(PracticeTestListDrawerActivity.this,
						getString(R.string.title_activity_practice_test), message, true);
			}

			@Override
			public void onPracticeTestsLoaded(final List<ProblemItem> conceptProblems, final List<ProblemItem> quizProblems) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						Logger.debug("(%s) practice test data returned", LogTag.get());

						PracticeTestListDrawerActivity.this.conceptProblems = conceptProblems;
						PracticeTestListDrawerActivity.this.quizProblems = quizProblems;

						Logger.debug("quizProblems.size: %d", PracticeTestListDrawerActivity.this.quizProblems.size());
						Logger.debug("conceptProblems.size: %d", PracticeTestListDrawerActivity.this.conceptProblems.size());
						showProblemLists();

						// On the first load after onCreate, an open search is run again over the
						// new lists after a 500 ms delay.
						if (syncPending) {
							syncPending = false;
							if (PracticeTestListDrawerActivity.this.searchOpen) {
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
			public void onPracticeProblemsLoaded(final List<PracticeProblem> problems) {
			}
		};
		practiceTestLoader.subscribe(practiceTestListener);

		// The repository reports the subject requested by loadSelectedSubjectTests. Storing it as
		// selectedSubject and calling reloadTests starts the load chain with that subject.
		subjectRepositoryListener = new SubjectLoadListener() {
			@Override
			public void onSubjectLoaded(final ProblemSubject subject) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						selectedSubject = subject;
						reloadTests();
					}
				});
			}

			@Override
			public void onError(final String message) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogUtils.showMessage(PracticeTestListDrawerActivity.this,
								getString(R.string.title_dialog_error), message, true);
					}
				});
			}
		};
		subjectRepository.addListener(subjectRepositoryListener);

		// Test result sync completion moves on to the subject step. syncOrLoadTests posts its own
		// progress work to the UI thread, so it is called here directly.
		testSyncListener = new SyncManager.Listener<UserProfile>() {
			@Override
			public void onSyncComplete(final UserProfile response) {
				syncOrLoadTests();
			}

			@Override
			public void onSyncError(final UserProfile response, final String errorMessage) {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogUtils.showMessage(PracticeTestListDrawerActivity.this,
								getString(R.string.title_activity_practice_test), errorMessage, true);
					}
				});
			}

			@Override
			public void onSyncProgress(final int attempt) {
				//TODO: Display a progress indicator?
			}

			@Override
			public void onUnauthorized() {
				runOnUiThread(new Runnable() {
					@Override
					public void run() {
						hideProgress();
						DialogUtils.showMessage(PracticeTestListDrawerActivity.this,
								getString(R.string.title_activity_practice_test), getString(R.string.error_unauthorized), true);
					}
				});
			}
		};
		testSync.addListener(testSyncListener);
	}

	public final void loadSelectedSubjectTests() {
		// Example: an id of 0 or -1 opens subject selection, while an id of 42 shows progress and,
		// 500 ms later, asks the repository for subject 42.
		if (problemSubjectId <= 0) {
			openSubjectSelection();
			return;
		}

		Logger.debug("problemSubjectId: %d", problemSubjectId);
		Logger.debug("LPS: showProgressDialog");
		showProgress(R.string.progress_loading);

		// The subject result arrives through subjectRepositoryListener, whose onSubjectLoaded
		// stores selectedSubject and calls reloadTests.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (subjectRepository != null) {
					subjectRepository.loadProblemSubject(problemSubjectId);
				}
			}
		}, 500);
	}

	public final void syncOrLoadTests() {
		// The subject sync manager is prepared with selectedSubject before being asked whether a
		// sync is needed. It uses 3600, the same value the test result step passes.
		subjectSync.prepare(subjectSyncRequest, selectedSubject);

		// When a sync is needed, the test load waits for subjectSyncListener.onSyncComplete
		// instead of running here.
		if (subjectSync.isSyncRequired(3600)) {
			Logger.debug("sync required. showing dialog loading tests...");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					postSafely(new Runnable() {
						@Override
						public void run() {
							Logger.debug("LTWSC: Show progress dialog");
							showProgress(R.string.progress_sync_subject);
							subjectSync.sync();
						}
					});
				}
			});
		} else if (selectedSubject != null) { //TODO: Should we instead sync to load subjects here?
			Logger.debug("(%s) No sync required. get practice tests", LogTag.get());
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					Logger.debug("show progress dialog");
					showProgress(R.string.progress_loading_tests);
				}
			});

			// The progress display is posted to the UI thread, but the load itself starts on the
			// calling thread.
			practiceTestLoader.loadPracticeTests(UserSession.getUserId(),
					selectedSubject, "");
		}
	}

	public final void openSubjectSelection() {
		// Consumes the one-shot suppression: one suppressed call returns, and the next call opens
		// the screen.
		if (suppressSubjectSelect) {
			suppressSubjectSelect = false;
			return;
		}

		final Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
		intent.putExtra("sectionId", 1);
		intent.putExtra("titleText", getString(R.string.drawer_practice_test));
		intent.putExtra("titleSvgName", getTitleSvgName());

		startActivity(intent);
	}

	public final void syncTestResultsOrLoad() {
		// Prepared with the current user. When a sync is needed, progress is shown and the sync
		// starts on the UI thread, and testSyncListener continues the chain; otherwise the subject
		// step runs at once.
		testSync.prepare(testSyncRequest, UserSession.getCurrentUser());

		if (testSync.isSyncRequired(3600)) {
			Logger.debug("sync required. showing dialog loading tests...");

			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					showProgress(R.string.progress_sync_test_results);
					testSync.sync();
				}
			});
		} else {
			syncOrLoadTests();
		}
	}

	public final void updateTabTitles() {
		if (pagerAdapter != null) {
			// Counts come from each fragment's current problem count, not from the activity's
			// lists.
			pagerAdapter.updateCounts(conceptFragment.getProblemCount(), quizFragment.getProblemCount());

			final TabLayout.Tab concept = tabLayout.getTabAt(0);
			if (concept != null) {
				// getQuantityString uses the count both to choose the plural form and as the
				// format argument, so a count of 1 picks the singular wording and fills in 1.
				final String conceptTitle = getResources().getQuantityString(R.plurals.tab_test_by_concept, conceptFragment.getProblemCount(),
						conceptFragment.getProblemCount());
				concept.setText(conceptTitle);
			}

			final TabLayout.Tab quiz = tabLayout.getTabAt(1);
			if (quiz != null) {
				final String quizTitle = getResources().getQuantityString(R.plurals.tab_test_other, quizFragment.getProblemCount(),
						quizFragment.getProblemCount());
				quiz.setText(quizTitle);
			}
		}

		// Tab styling runs even when no adapter exists yet.
		DialogUtils.styleTabs(tabLayout);
	}

	public final void onSubjectSelected(final ProblemSubject problemSubject) {
		// Expects a non-null subject, since getId is called before any check. An id of -1 sends
		// the user to the selection screen instead of loading.
		if (problemSubject.getId() == -1) {
			openSubjectSelection();
		} else {
			clearSearch();
			// Cleared so that, if loadSelectedSubjectTests finds the id at or below 0, the
			// selection screen does open.
			suppressSubjectSelect = false;
			problemSubjectId = problemSubject.getId();
			LearningToolsApplication.setLastProblemSubject(problemSubject);
			loadSelectedSubjectTests();
		}
	}

	@Override
	public void openDestination(final Destination destination, Bundle args) {
		// Only the PracticeTest destination gets extra arguments, with a new bundle created when
		// none was passed. Other destinations go to the base class unchanged.
		if (destination == Destination.PracticeTest) {
			if (args == null) {
				args = new Bundle();
			}

			args.putBoolean("fromPractice", true);
			args.putString("titleSvgName", getTitleSvgName());
			args.putSerializable("analyticsListScreen", EventScreen.PracticeTestList);
			args.putSerializable("analyticsScreen", EventScreen.PracticeTest);
		}

		super.openDestination(destination, args);
	}

	//Used for dependency injection
	@Override
	public ActivityComponent getActivityComponent() {
		// Null until onCreate builds the component.
		return activityComponent;
	}
}
