/*
 * Shows the concept list for one problem subject, with search and drawer navigation. A subject
 * comes from a SubjectSelector in the targeted app, or otherwise from the intent extra, the last
 * stored subject or a SubjectPicker. loadProblemSubject asks the presenter for the subject by id,
 * and its onSubjectLoaded callback calls loadConcepts. loadConcepts either syncs through
 * subjectSync, whose onSyncComplete then loads the concepts, or loads them directly;
 * onConceptsLoaded passes the list to the fragment. Injection must finish before setUpCallbacks
 * registers both listeners, and onDestroy removes them again. performSearch hides the selector
 * view and clearSearch shows it again.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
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
import com.obvono.learningtools.fragment.LearnConceptListFragment;
import com.obvono.learningtools.geometry.R;

import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActivityComponent;
import unnamed.ConceptCallback;
import unnamed.ConceptNode;
import unnamed.ConceptPresenter;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.Logger;
import unnamed.Navigation;
import unnamed.SearchListener;
import unnamed.SpanFormatter;
import unnamed.ProblemSubject;
import unnamed.SubjectSelectedEvent;
import unnamed.SubjectPicker;
import unnamed.SubjectSelector;
import unnamed.SyncManager;
import unnamed.SyncRequest;
import unnamed.UsageEvent;
import unnamed.UserSession;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

public class LearnConceptListDrawerActivity extends SearchableDrawerActivity implements Navigation, SearchListener {

    /**
     * Built from the app component in onCreate, returned by getActivityComponent and set to null
     * in onDestroy.
     */
    public ActivityComponent activityComponent;
    public LearnConceptListFragment fragment;
    @Inject
    public ConceptPresenter presenter;
    /**
     * Only the shared listener from setUpCallbacks is attached here, and unregisterCallbacks
     * removes it again.
     */
    @Inject public SyncManager<ProblemSubject> subjectSync;

    public ProblemSubject subject;
    /**
     * Zero or a negative value means no subject is chosen yet, and loadProblemSubject then opens
     * subject selection instead of loading.
     */
    public long problemSubjectId = 0;
    /**
     * The same tracker instance is handed to subjectSync.prepare on every loadConcepts call.
     */
    public final SyncRequest syncTracker = new SyncRequest();

    public TextView selectSubjectText;

    public LinearLayout noSubjectSelectedZone;

    public SubjectSelector subjectSelector;

    public SubjectPicker subjectPicker;
    /**
     * Set by a SubjectSelectedEvent with no subject; openSubjectSelection then skips one launch
     * and resets the flag, and a click on the select-subject button clears it first.
     */
    public boolean suppressSubjectPicker = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the screen is already in place while the base class runs
        // its own creation.
        setAnalyticsScreen(UsageEvent.EventScreen.LearnConceptList);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_learn_concept_list);

        // finish() does not return from this method, so the setup below still runs before the
        // activity closes.
        if (UserSession.getCurrentUser() == null) {
            finish();
        }

        // Bind views
        ButterKnife.bind(this);

        setupDrawer(DrawerActivity.DrawerDestination.LearnConceptList);
        setToolbarTitleAndIcon(R.string.drawer_learn_concept, "concept.svg");

        // set up dependency injection
        activityComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this));
        // Fills presenter and subjectSync, which the default subject id below and setUpCallbacks
        // both read, so this must come before them.
        activityComponent.inject(this);

        // In the targeted app the intent extra wins; without it, the presenter's default subject
        // id is used.
        if (LearningToolsApplication.isTargetedApp())
            problemSubjectId = getIntent().getLongExtra("problemSubjectId", presenter.getDefaultSubjectId());

        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        // The listeners are registered before the fragment exists; onConceptsLoaded reads the
        // fragment field only later, when a load has finished.
        setUpCallbacks();

        FragmentManager manager = getSupportFragmentManager();
        fragment = new LearnConceptListFragment();
        FragmentTransaction transaction = manager.beginTransaction();
        // Replaces whatever sits in the fragment container with a fresh list fragment; the commit
        // is carried out asynchronously by the fragment manager.
        transaction.replace(R.id.fragment, fragment);
        transaction.commit();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_search_only, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onPostCreate(Bundle savedInstanceState) {
        super.onPostCreate(savedInstanceState);

        // Targeted app: SubjectSelector drives loading through its listener. Other apps:
        // SubjectPicker plus a subject taken from the intent or from the stored last subject.
        if (LearningToolsApplication.isTargetedApp()) {
            // The %s placeholder in message_select_subject is filled with the
            // app_var_targetSubject string, shown in italic and in the ListItemDetailText color.
            SpannableString selectSubjectMessageSpan =
                SpanFormatter.format(
                    getString(R.string.message_select_subject),
                    new SpanFormatter.SpanPlaceholder(
                        "%s",
                        getString(R.string.app_var_targetSubject),
                        new StyleSpan(android.graphics.Typeface.ITALIC),
                        new ForegroundColorSpan(ContextCompat.getColor(
                            this,
                            R.color.ListItemDetailText))));
            selectSubjectText.setText(selectSubjectMessageSpan);

            subjectSelector = new SubjectSelector(
                    this,
                    1,
                    getSubjectSelectorView(),
                    selectSubjectText,
                    new SubjectSelector.Listener() {
                        @Override
                        public void onSubjectChanged(final ProblemSubject subject) {
                            // A null subject keeps the previous one, yet loadConcepts below still
                            // runs for that previous subject if the selector is not selecting.
                            if (subject != null)
                                LearnConceptListDrawerActivity.this.subject = subject;

                            // concepts are only loaded once the selector is no longer selecting
                            if (!subjectSelector.isSelecting()) {
                                loadConcepts();
                            }
                        }
                        @Override
                        public void onSubjectConfirmed(ProblemSubject subject) {
                            if (subject != null) {
                                analyticsTracker.track(new UsageEvent.EventBuilder()
                                        .setScreen(UsageEvent.EventScreen.LearnConceptList)
                                        .setAction(UsageEvent.EventAction.Selected)
                                        .setSource(UsageEvent.EventSource.Subject)
                                        .setField(UsageEvent.EventField.SubjectName, subject.getName())
                                        .build());

                                // Confirming resets any search, stores the subject and reloads its
                                // concepts, and it also records the choice in analytics.
                                clearSearch();
                                LearnConceptListDrawerActivity.this.subject = subject;

                                loadConcepts();
                            }
                        }
                        @Override
                        public void onNothingSelected() {
                            // Runs on the UI thread and shows the selector again only when no
                            // search is open, so it does not cover search results.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    if (!searchOpen) {
                                        subjectSelector.show();
                                    }
                                }
                            });
                        }
                    });

            // Loading the selector triggers its listener, which in turn calls loadConcepts.
            subjectSelector.load();
        } else {
            // Both picker callbacks go through handleSubjectSelected, so selecting and confirming
            // behave the same way.
            subjectPicker = new SubjectPicker(this, getSubjectSelectorView(), null, new SubjectPicker.Listener() {
                @Override
                public void onSubjectSelected(ProblemSubject subject) {
                    handleSubjectSelected(subject);
                }
                @Override
                public void onSubjectConfirmed(ProblemSubject subject) {
                    handleSubjectSelected(subject);
                }
            });

            ProblemSubject lastProblemSubject = null;
            // -1 means the intent carries no subject, and the stored last subject is used instead.
            long lastProblemSubjectId = getIntent().getLongExtra("problemSubjectId", -1);
            if (lastProblemSubjectId != -1) {
                lastProblemSubject = presenter.getSubject(lastProblemSubjectId);
                // A known id becomes both the current and the last subject, and the picker
                // refreshes to show it. An unknown id leaves the subject null, so problemSubjectId
                // stays 0 and loadProblemSubject below opens selection.
                if (lastProblemSubject != null) {
                    LearningToolsApplication.setCurrentSubject(lastProblemSubject);
                    LearningToolsApplication.setLastProblemSubject(lastProblemSubject);
                    if (subjectPicker != null) {
                        subjectPicker.refresh();
                    }
                }
                if (lastProblemSubject != null) Logger.debug("Override for last problem subject %d - %s", lastProblemSubject.getId(), lastProblemSubject.getName());
            } else {
                lastProblemSubject = LearningToolsApplication.getLastProblemSubject();
            }

            if (lastProblemSubject != null) {
                problemSubjectId = lastProblemSubject.getId();
            }

            // Only a missing subject or a negative id calls loadProblemSubject here. For example,
            // a subject with id -1 sets problemSubjectId to -1, and loadProblemSubject then opens
            // the selection screen.
            if (lastProblemSubject == null || lastProblemSubject.getId() < 0) {
                Logger.debug("lastProblemSubject is null or exists but does not have a valid id, loadProblemSubject");
                loadProblemSubject();
            }
        }
    }

    @Override
    public void onDestroy() {
        // Listeners are removed before super.onDestroy so the presenter and sync manager drop
        // their references to this activity.
        unregisterCallbacks();
        activityComponent = null;
        // The selector exists only in the targeted app, hence the null check.
        if (subjectSelector != null) subjectSelector.release();
        super.onDestroy();
    }

    public void onFindTutorClicked() {
        openFindTutor(analyticsScreen);
    }

    public void callVtClicked() {
        callTutoring(UsageEvent.EventScreen.LearnConceptList);
    }

    public void onSelectSubjectClicked() {
        // An explicit tap clears the one-shot suppression so that the selection screen always
        // opens.
        suppressSubjectPicker = false;
        openSubjectSelection();
    }

    @Override
    public void onSearchClosed() {
        clearSearch();
    }

    @Override
    public void clearSearch() {
        // Without a title SVG name nothing is reset, not even the base search state.
        if (getTitleSvgName() != null) {
            setToolbarTitle(getString(R.string.drawer_learn_concept));
            setToolbarIcon(getTitleSvgName());
            super.clearSearch();
            // This shows the selector view again after performSearch hid it.
            if (subjectSelector != null && subjectSelector.isVisible()) {
                getSubjectSelectorView().setVisibility(View.VISIBLE);
            }
        }
    }

    @Override
    public void performSearch(String query) {
        super.performSearch(query);
        // Hidden during a search; clearSearch makes it visible again while the selector still
        // counts itself visible.
        if (subjectSelector != null && subjectSelector.isVisible()) {
            getSubjectSelectorView().setVisibility(View.GONE);
        }
        // During a search the toolbar shows the close icon; clearSearch restores the title icon
        // when the search closes.
        setToolbarIcon("x_in_circle.svg");
        // The search is tracked in analytics only once a subject is set, because the event carries
        // the subject name.
        if (subject != null) {
            analyticsTracker.track(new UsageEvent.EventBuilder()
                    .setScreen(UsageEvent.EventScreen.LearnConceptList)
                    .setAction(UsageEvent.EventAction.Search)
                    .setField(UsageEvent.EventField.SubjectName, subject.getName())
                    .setField(UsageEvent.EventField.Value, query)
                    .build());
        }
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    /**
     * Id -1 acts as a request to choose a subject. Any other id is stored as the last subject and
     * then loaded by id through the presenter.
     */
    public final void handleSubjectSelected(ProblemSubject subject) {
        if (subject.getId() == -1) {
            openSubjectSelection();
        } else {
            clearSearch();
            suppressSubjectPicker = false;
            problemSubjectId = subject.getId();
            LearningToolsApplication.setLastProblemSubject(subject);
            loadProblemSubject();
        }
    }

    public final void openSubjectSelection() {
        // One-shot skip: the flag is cleared, so the next call opens the screen.
        if (suppressSubjectPicker) {
            suppressSubjectPicker = false;
            return;
        }

        // Opens the selection screen with sectionId 3 and this screen's title and icon. The choice
        // returns later as a SubjectSelectedEvent.
        Intent intent = new Intent(this, SelectProblemSubjectActivity.class);
        intent.putExtra(
            "sectionId", 3);
        intent.putExtra(
            "titleText", getString(R.string.drawer_learn_concept));
        intent.putExtra(
            "titleSvgName", getTitleSvgName());
        startActivity(intent);

    }

    public final void loadProblemSubject() {
        // For example, problemSubjectId 0 from a fresh start, or -1 from a stored subject, lands
        // here.
        if (problemSubjectId <= 0) {
            // subject is not set
            openSubjectSelection();
        } else {
            showProgress(R.string.progress_loading);
            // The presenter load is posted 500 ms later on this thread's looper, and it is skipped
            // if the presenter is null by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (presenter != null) {
                        presenter.loadProblemSubject(problemSubjectId);
                    }
                }
            }, 500);
        }
    }

    public final void loadConcepts() {
        // prepare binds the tracker and subject, and it must come before isSyncRequired and sync.
        subjectSync.prepare(syncTracker, subject);
        // When a sync is needed, concepts load only after onSyncComplete; otherwise they load
        // right away. Either way a progress message is shown first.
        if (subjectSync.isSyncRequired(3600)) {
            Logger.debug("sync required. showing dialog sync subject data... progress dialog");
            showProgress(R.string.progress_sync_concepts);
            subjectSync.sync();
        } else {
            Logger.debug("No sync required. Do something with data... progress dialog");
            showProgress(R.string.progress_loading_concepts);
            presenter.loadConcepts(subject);
        }
    }

    public ConceptPresenter.Callback conceptCallback;
    public SyncManager.Listener<ProblemSubject> subjectSyncListener;

    /**
     * Both listeners are kept in fields so that unregisterCallbacks can remove exactly these
     * instances.
     */
    public final void setUpCallbacks() {
        subjectSyncListener = new SyncManager.Listener<ProblemSubject>() {
            @Override
            public void onSyncComplete(ProblemSubject subject) {
                // The subject passed to this callback is ignored; concepts load for the activity's
                // current subject field.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("Sync Comp: Showing progress dialog");
                        showProgress(R.string.progress_loading_concepts);
                        presenter.loadConcepts(LearnConceptListDrawerActivity.this.subject);
                    }
                });
            }

            @Override
            public void onSyncProgress(int percentComplete) {

            }

            @Override
            public void onSyncError(ProblemSubject subject, final String message) {
                // Sync errors hide the progress message and show the error text in a dialog.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();

                        DialogUtils.showMessage(LearnConceptListDrawerActivity.this, getString(R.string.title_dialog_error), message, true);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {                        hideProgress();
                        DialogUtils.showMessage(LearnConceptListDrawerActivity.this, getString(R.string.title_dialog_error), "Unauthorized!", true);
                    }
                });
            }
        };
        subjectSync.addListener(subjectSyncListener);

        conceptCallback = new ConceptCallback() {
            @Override
            public void onSubjectLoaded(final ProblemSubject loadedSubject) {
                // Completes the chain from loadProblemSubject: the loaded subject is stored and
                // loadConcepts decides between syncing and loading.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        LearnConceptListDrawerActivity.this.subject = loadedSubject;
                        LearnConceptListDrawerActivity.this.loadConcepts();
                    }
                });
            }

            @Override
            public void onConceptsLoaded(final List<ConceptNode> concepts) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        Logger.debug("onConcept subject callback -> calling setSubjectNode");
                        // The concept nodes are handed to the fragment on the UI thread.
                        fragment.setSubjectNode(concepts);
                    }
                });
            }

            @Override
            public void onError(final String message) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        DialogUtils.showMessage(LearnConceptListDrawerActivity.this, getString(R.string.title_dialog_error), message, true);
                    }
                });
            }
        };
        presenter.addListener(conceptCallback);
    }

    /**
     * Called from onDestroy; it removes the same two listener instances that setUpCallbacks added.
     */
    public final void unregisterCallbacks() {
        presenter.removeListener(conceptCallback);
        subjectSync.removeListener(subjectSyncListener);
    }

    /**
     * EventBus delivers this on the main thread, so views can be changed directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectSelectedEvent event) {
        // A chosen subject re-enables search, hides the empty-state zone and becomes the current
        // and last subject. This method does not load the subject itself.
        if (event.subject != null) {
            clearSearch();
            setSearchEnabled(true);
            noSubjectSelectedZone.setVisibility(View.GONE);
            problemSubjectId = event.subject.getId();
            LearningToolsApplication.setCurrentSubject(event.subject);
            LearningToolsApplication.setLastProblemSubject(event.subject);
            if (subjectPicker != null) subjectPicker.refresh();
        } else {
            // flag to not immediately prompt for another subject
            // selection if a selection is removed
            suppressSubjectPicker = true;

            // The empty-state zone appears and search is disabled only outside the targeted app
            // and only when no subjects remain.
            if (!LearningToolsApplication.isTargetedApp() && LearningToolsApplication.getSubjectCount() == 0) {
                setSearchEnabled(false);
                noSubjectSelectedZone.setVisibility(View.VISIBLE);
            }
            if (subjectPicker != null) subjectPicker.refresh();
        }
    }

}
