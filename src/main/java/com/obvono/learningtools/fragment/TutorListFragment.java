/*
 * Asks the activity's presenter for the tutors matching the "subjectName" and "zipCode" arguments
 * and lists each by name and subjects. A tap records that row's image and name views, for the
 * transition, and asks the presenter to show the tutor with its id and the "subjectId" argument.
 * Once loaded, the presenter's title is set to the tutor count.
 */
package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

import unnamed.DialogUtils;
import unnamed.Presenter;
import unnamed.PresenterProvider;
import unnamed.ItemList;
import unnamed.Tutor;

/**
 * The tutors of a subject ("subjectName", near "zipCode" when given); a tap opens the tutor. Its
 * title (type 1) is the number of tutors.
 */
public class TutorListFragment extends Fragment {
    public List<Tutor> tutors = new ArrayList<>();
    public ListView listView;
    /**
     * These are the views of the most recently tapped row; they stay null until the first tap.
     */
    public View tutorImageView;
    public View tutorNameView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        listView = ItemList.inflate(inflater, container, false, getString(R.string.message_no_tutors));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View row, int position, long id) {
                // They are stored before showTutor is called, so the getters return this row's
                // views while the details open.
                tutorImageView = row.findViewById(R.id.tutor_image);
                tutorNameView = row.findViewById(R.id.tutor_name);
                Bundle args = new Bundle();
                args.putLong("tutorId", tutors.get(position).id);
                // Without arguments the subject id passed on is 0.
                args.putLong("subjectId", getArguments() == null ? 0 : getArguments().getLong("subjectId"));
                presenter().showTutor(args);
            }
        });
        Bundle args = getArguments();
        // Without arguments both the subject and the zip code are passed as null.
        presenter().loadTutors(args == null ? null : args.getString("subjectName"), args == null ? null : args.getString("zipCode"),
                new Presenter.Callback<List<Tutor>>() {
                    @Override
                    public void onLoaded(List<Tutor> loaded) {
                        // The loaded list replaces the field, and click positions index into this
                        // list.
                        tutors = loaded;
                        showTutors();
                    }

                    @Override
                    public void onError(String message) {
                        DialogUtils.showMessage(requireActivity(), getString(R.string.drawer_find_tutor), message, true);
                    }
                });
        return (View) listView.getParent();
    }

    public Presenter presenter() {
        return ((PresenterProvider) requireActivity()).getPresenter();
    }

    public void showTutors() {
        // The adapter and getView both read the tutors field, so it must not be reassigned without
        // calling showTutors again.
        listView.setAdapter(new ArrayAdapter<Tutor>(requireContext(), R.layout.row_tutor, R.id.tutor_name, tutors) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                View row = super.getView(position, convertView, parent);
                ((TextView) row.findViewById(R.id.tutor_name)).setText(tutors.get(position).name);
                ((TextView) row.findViewById(R.id.tutor_subjects)).setText(tutors.get(position).subjects);
                return row;
            }
        });
        // The title becomes the count of tutors, with its plural form chosen by that count.
        presenter().updateTitle(1, getResources().getQuantityString(R.plurals.title_tutor_count, tutors.size(), tutors.size()));
    }

    /** The image of the tutor last tapped, for the transition to the details. */
    public View getTutorImageView() {
        return tutorImageView;
    }

    public View getTutorNameView() {
        return tutorNameView;
    }
}
