/*
 * Connects the concept-list activity to its layout: the constructor looks up two views into the
 * activity's fields and routes clicks on three views to its handler methods. unbind undoes this in
 * reverse, clearing the fields and listeners before the base binding unbinds.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class LearnConceptListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
    public LearnConceptListDrawerActivity target;

    public View findTutorView;
    public View callVtView;
    public View selectSubjectButton;

    public LearnConceptListDrawerActivity_ViewBinding(final LearnConceptListDrawerActivity target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // Each required lookup fails with an error that names the given field or method when the
        // view is missing or has the wrong type.
        target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
        target.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
        view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
        findTutorView = view;
        // The debouncing listener ignores rapid repeat clicks before it calls the activity
        // handler.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onFindTutorClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
        callVtView = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.callVtClicked();
            }
        });

        view = Utils.findRequiredView(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
        selectSubjectButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSelectSubjectClicked();
            }
        });
    }

    @Override
    public void unbind() {
        LearnConceptListDrawerActivity target = this.target;
        // A second unbind throws, because target was set to null on the first one.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.selectSubjectText = null;
        target.noSubjectSelectedZone = null;
        // Listeners are removed so the views no longer call back into the activity.
        findTutorView.setOnClickListener(null);
        findTutorView = null;
        callVtView.setOnClickListener(null);
        callVtView = null;
        selectSubjectButton.setOnClickListener(null);
        selectSubjectButton = null;
        super.unbind();
    }
}
