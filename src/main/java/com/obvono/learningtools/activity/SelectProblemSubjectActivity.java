/*
 * Loads the subjects of one section through the injected SubjectLoader and lists them. The choice
 * is reported on the ActionDispatcher as a SubjectSelectedEvent. choose and finish share the
 * reported flag, so each screen posts exactly one event: the chosen subject after a tap, or a null
 * subject when the screen closes any other way, such as Back or Up.
 */
package com.obvono.learningtools.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.List;

import javax.inject.Inject;

import unnamed.ActionDispatcher;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.ProblemSubject;
import unnamed.SubjectLoadListener;
import unnamed.SubjectLoader;
import unnamed.SubjectSelectedEvent;
import unnamed.UsageEvent;

/**
 * Lists the subjects of one section ("sectionId"; title from "titleText" and "titleSvgName").
 * Choosing one posts SubjectSelectedEvent with it; leaving posts it with no subject.
 */
public class SelectProblemSubjectActivity extends VTActivity {
    @Inject public SubjectLoader subjectLoader;
    @Inject public ActionDispatcher bus;

    public SubjectLoader.Listener loadListener;
    public ListView subjectList;
    /**
     * Set once the event has been posted; it keeps finish from posting a second, empty event after
     * choose.
     */
    public boolean reported = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.SelectSubject);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this)).inject(this);
        setToolbarTitle(getIntent().getStringExtra("titleText"));
        String svgName = getIntent().getStringExtra("titleSvgName");
        if (svgName != null) setToolbarIcon(svgName);
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        subjectList = findViewById(R.id.subject_list);
        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The rows hold ProblemSubject objects because the adapter is built from them
                // directly; ArrayAdapter shows each one's toString as the row text.
                choose((ProblemSubject) parent.getItemAtPosition(position));
            }
        });
        loadListener = new SubjectLoadListener() {
            @Override
            public void onSubjectsLoaded(List<ProblemSubject> subjects) {
                hideProgress();
                subjectList.setAdapter(new ArrayAdapter<>(SelectProblemSubjectActivity.this, R.layout.row_item, R.id.row_text, subjects));
            }

            @Override
            public void onError(String message) {
                hideProgress();
                DialogUtils.showMessage(SelectProblemSubjectActivity.this, getString(R.string.title_select_subject), message, true);
            }
        };
        subjectLoader.addListener(loadListener);
        showProgress(R.string.progress_loading);
        // An absent sectionId extra is read as 0. Results and errors come back through
        // loadListener, which is registered above so it is in place before the fetch starts.
        subjectLoader.fetch(getIntent().getIntExtra("sectionId", 0), "");
    }

    public void choose(ProblemSubject subject) {
        // Must be set before finish, which would otherwise post the null event.
        reported = true;
        bus.post(new SubjectSelectedEvent(subject));
        finish();
    }

    @Override
    public void finish() {
        if (!reported) {
            reported = true;
            bus.post(new SubjectSelectedEvent(null));
        }
        super.finish();
    }

    @Override
    public void onDestroy() {
        // Paired with the addListener call in onCreate.
        subjectLoader.removeListener(loadListener);
        super.onDestroy();
    }
}
