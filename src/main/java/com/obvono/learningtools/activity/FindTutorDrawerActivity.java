/*
 * Loads tutor subject names through the injected Presenter into a list, and a tap opens
 * TutorListActivity for that subject. The order in onCreate matters: views are bound and the
 * drawer module injected before presenter and savedLead are used. The click listener is also
 * attached before the adapter arrives. SavedLeadStore supplies a zip code for the request when a
 * lead was saved.
 */
package com.obvono.learningtools.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import butterknife.ButterKnife;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.List;

import javax.inject.Inject;

import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.ItemList;
import unnamed.Presenter;
import unnamed.SavedLeadStore;
import unnamed.UsageEvent;

/**
 * Find a tutor, the landing screen: the tutor subjects from the server; a tap lists that subject's
 * tutors (near the zip code of the last request, when there is one).
 */
public class FindTutorDrawerActivity extends DrawerActivity {
    @Inject public Presenter presenter;
    @Inject public SavedLeadStore savedLead;

    public ListView subjectList;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.FindTutor);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_drawer);
        ButterKnife.bind(this);
        // Injection must come before loadTutorSubjects below and before any tap, since both read
        // injected fields.
        LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this)).inject(this);
        setupDrawer(DrawerDestination.FindTutor);
        setToolbarTitleAndIcon(R.string.drawer_find_tutor, "find_a_tutor.svg");
        subjectList = ItemList.inflate(getLayoutInflater(), findViewById(R.id.fragment), true, getString(R.string.message_no_tutor_subjects));
        subjectList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // The adapter holds the subject names as Strings, so the item is cast directly.
                openTutorList((String) parent.getItemAtPosition(position));
            }
        });
        presenter.loadTutorSubjects(new Presenter.Callback<List<String>>() {
            @Override
            public void onLoaded(List<String> subjects) {
                // Each load replaces the adapter as a whole, and row_text in row_item shows each
                // name.
                subjectList.setAdapter(new ArrayAdapter<>(FindTutorDrawerActivity.this, R.layout.row_item, R.id.row_text, subjects));
            }

            @Override
            public void onError(String message) {
                // Errors appear in a dialog titled like the screen, and the list keeps whatever it
                // held.
                DialogUtils.showMessage(FindTutorDrawerActivity.this, getString(R.string.drawer_find_tutor), message, true);
            }
        });
    }

    public void openTutorList(String subjectName) {
        Intent intent = new Intent(this, TutorListActivity.class);
        intent.putExtra("subjectName", subjectName);
        // zipCode is added only when a lead was saved; otherwise TutorListActivity receives the
        // subject name alone.
        if (savedLead.hasSavedLead()) intent.putExtra("zipCode", savedLead.getZipCode());
        startActivity(intent);
    }
}
