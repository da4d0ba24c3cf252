/*
 * Loads one tutor by the "tutorId" argument through the activity's presenter and fills in the
 * details view. The view stays hidden until the tutor arrives. The presenter is fetched from the
 * activity on every use, so the activity must implement PresenterProvider. The request button
 * passes the loaded tutor's id and the "subjectId" argument to the presenter.
 */
package com.obvono.learningtools.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.obvono.learningtools.geometry.R;

import unnamed.DialogUtils;
import unnamed.Presenter;
import unnamed.PresenterProvider;
import unnamed.Tutor;

/**
 * A tutor's details ("tutorId", "subjectId"); its title (type 2) is the tutor's name, and its
 * request button asks for this tutor.
 */
public class TutorDetailsFragment extends Fragment {
    public Tutor tutor;
    public long subjectId;
    public View detailsView;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        detailsView = inflater.inflate(R.layout.fragment_tutor_details, container, false);
        detailsView.findViewById(R.id.button_request_tutor).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Until a tutor has loaded, taps do nothing.
                if (tutor != null) presenter().requestTutor(tutor.id, subjectId);
            }
        });
        // The details stay hidden until onLoaded fills them in.
        detailsView.setVisibility(View.GONE);
        // With no arguments nothing is loaded, and the view stays hidden.
        if (getArguments() != null) loadTutor(getArguments());
        return detailsView;
    }

    public Presenter presenter() {
        return ((PresenterProvider) requireActivity()).getPresenter();
    }

    /**
     * subjectId is stored before the load so the request button can use it once the tutor arrives.
     */
    public void loadTutor(Bundle args) {
        subjectId = args.getLong("subjectId");
        presenter().loadTutor(args.getLong("tutorId"), new Presenter.Callback<Tutor>() {
            @Override
            public void onLoaded(Tutor loaded) {
                tutor = loaded;
                // loadTutor is public; a load finished before the view exists only stores the
                // tutor.
                if (detailsView == null) return;
                detailsView.setVisibility(View.VISIBLE);
                ((TextView) detailsView.findViewById(R.id.tutor_name)).setText(loaded.name);
                ((TextView) detailsView.findViewById(R.id.tutor_subjects)).setText(loaded.subjects);
                ((TextView) detailsView.findViewById(R.id.tutor_bio)).setText(loaded.bio);
                ((TextView) detailsView.findViewById(R.id.tutor_slots)).setText(
                        getResources().getQuantityString(R.plurals.label_open_slots, loaded.openSlots, loaded.openSlots));
                presenter().updateTitle(2, loaded.name);
            }

            @Override
            public void onError(String message) {
                DialogUtils.showMessage(requireActivity(), getString(R.string.drawer_find_tutor), message, true);
            }
        });
    }
}
