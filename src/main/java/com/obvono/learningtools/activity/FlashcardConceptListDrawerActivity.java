/*
 * Lists the current subject's concepts in two steps through ConceptPresenter. loadProblemSubject
 * resolves the subject, onSubjectLoaded asks for its concepts, and onConceptsLoaded fills the
 * list. concepts mirrors the adapter's names row for row, so a tap's position finds the concept's
 * id and name to pass on. The callback is registered with the presenter in onCreate and removed in
 * onDestroy.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import unnamed.ConceptCallback;
import unnamed.ConceptNode;
import unnamed.ConceptPresenter;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.ItemList;
import unnamed.Navigation;
import unnamed.ProblemSubject;
import unnamed.UsageEvent;

/**
 * Flashcards by concept: the concepts of the current subject (the target subject of a targeted
 * app); a tap opens that concept's flashcards.
 */
public class FlashcardConceptListDrawerActivity extends DrawerActivity {
    @Inject public ConceptPresenter presenter;

    public ConceptCallback conceptCallback;
    /**
     * Parallel to the adapter's names: both are rebuilt together in onConceptsLoaded, so index i
     * in each is the same concept.
     */
    public final List<ConceptNode> concepts = new ArrayList<>();
    public ListView conceptList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.FlashcardConceptList);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        ButterKnife.bind(this);
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this)).inject(this);
        setupDrawer(DrawerDestination.FlashcardConceptList);
        setToolbarTitleAndIcon(R.string.drawer_flashcard_concept, "flashcards.svg");
        conceptList = ItemList.inflate(getLayoutInflater(), findViewById(R.id.fragment), true, getString(R.string.message_no_concepts));
        conceptList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Bundle extras = new Bundle();
                // position indexes concepts directly because the names list was built from it in
                // the same order.
                extras.putLong("conceptId", concepts.get(position).id);
                extras.putString("conceptName", concepts.get(position).name);
                openDestination(Navigation.Destination.FlashcardConcept, extras);
            }
        });
        conceptCallback = new ConceptCallback() {
            @Override
            public void onSubjectLoaded(ProblemSubject subject) {
                // This is the second step, and progress stays up until the concepts arrive or the
                // load fails.
                presenter.loadConcepts(subject);
            }

            @Override
            public void onConceptsLoaded(List<ConceptNode> loaded) {
                hideProgress();
                // Cleared first so a repeated load replaces the list rather than appending to it.
                concepts.clear();
                List<String> names = new ArrayList<>();
                for (ConceptNode node : loaded) {
                    concepts.add(node);
                    names.add(node.name);
                }
                conceptList.setAdapter(new ArrayAdapter<>(FlashcardConceptListDrawerActivity.this, R.layout.row_item, R.id.row_text, names));
            }

            @Override
            public void onError(String message) {
                hideProgress();
                DialogUtils.showMessage(FlashcardConceptListDrawerActivity.this, getString(R.string.drawer_flashcard_concept), message, true);
            }
        };
        // Registered before the load starts, so the presenter's answer always has a listener.
        presenter.addListener(conceptCallback);
        ProblemSubject subject = LearningToolsApplication.getLastProblemSubject();
        // A targeted app always uses the presenter's default subject. Otherwise the last subject
        // is used, falling back to the default when none has been chosen yet.
        long subjectId = LearningToolsApplication.isTargetedApp() || subject == null ? presenter.getDefaultSubjectId() : subject.getId();
        // Shown here and hidden only in onConceptsLoaded or onError, so it covers both load steps.
        showProgress(R.string.progress_loading_concepts);
        presenter.loadProblemSubject(subjectId);
    }

    @Override
    public void onDestroy() {
        // presenter is null if onCreate stopped before injection. Removing the listener stops the
        // presenter from calling back into a destroyed screen.
        if (presenter != null) presenter.removeListener(conceptCallback);
        super.onDestroy();
    }
}
