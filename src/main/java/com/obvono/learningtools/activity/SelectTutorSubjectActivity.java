/*
 * Lists tutor subject names fetched by a Presenter that the app component creates, and opens
 * TutorListActivity for the name the user taps. The list's adapter holds plain strings, so the
 * item read back on a tap is the subject name itself. It is passed on in the subjectName extra.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.List;

import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.Presenter;
import unnamed.UsageEvent;

/**
 * Choose a tutor subject: the tutor subjects from the server; a tap lists that subject's tutors.
 */
public class SelectTutorSubjectActivity extends VTActivity {
    public Presenter presenter;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.SelectTutorSubject);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_subject);
        setToolbarTitleAndIcon(R.string.title_select_tutor_subject, "find_a_tutor.svg");
        if (getSupportActionBar() != null) getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // Created here from the app component rather than injected; the callback below fills the
        // list once the names arrive.
        presenter = LearningToolsApplication.getInstance().getAppComponent().createPresenter(new DrawerModule(this));
        // Final so that the load callback can reach it.
        final ListView subjectList = findViewById(R.id.subject_list);
        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                Intent intent = new Intent(SelectTutorSubjectActivity.this, TutorListActivity.class);
                // The cast relies on the adapter being built from the List of String that onLoaded
                // receives.
                intent.putExtra("subjectName", (String) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
        presenter.loadTutorSubjects(new Presenter.Callback<List<String>>() {
            @Override
            public void onLoaded(List<String> subjects) {
                subjectList.setAdapter(new ArrayAdapter<>(SelectTutorSubjectActivity.this, R.layout.row_item, R.id.row_text, subjects));
            }

            @Override
            public void onError(String message) {
                // No progress dialog covers this load. A failure shows the message in a dialog and
                // leaves the list empty.
                DialogUtils.showMessage(SelectTutorSubjectActivity.this, getString(R.string.title_select_tutor_subject), message, true);
            }
        });
    }
}
