package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import unnamed.yd;
import unnamed.zd;

public class LearnConceptListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
    public LearnConceptListDrawerActivity target;

    public View findTutorView;
    public View callVtView;
    public View selectSubjectButton;

    public LearnConceptListDrawerActivity_ViewBinding(final LearnConceptListDrawerActivity target, View source) {
        super(target, source);
        this.target = target;

        View view;
        // Both views are required lookups; the click handlers below forward to the activity's
        // methods.
        target.selectSubjectText = zd.c(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
        target.noSubjectSelectedZone = zd.c(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
        view = zd.a(source, R.id.find_tutor, "method 'onFindTutorClicked'");
        findTutorView = view;
        view.setOnClickListener(new yd() {
            @Override
            public void a(View view) {
                target.onFindTutorClicked();
            }
        });

        view = zd.a(source, R.id.call_vt, "method 'callVtClicked'");
        callVtView = view;
        view.setOnClickListener(new yd() {
            @Override
            public void a(View view) {
                target.callVtClicked();
            }
        });

        view = zd.a(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
        selectSubjectButton = view;
        view.setOnClickListener(new yd() {
            @Override
            public void a(View view) {
                target.onSelectSubjectClicked();
            }
        });
    }

    @Override
    public void a() {
        LearnConceptListDrawerActivity target = this.target;
        // Unbinding twice throws, because target is cleared on the first call.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");

        this.target = null;
        target.selectSubjectText = null;
        target.noSubjectSelectedZone = null;
        // Click listeners are detached so the views stop referring to the activity.
        findTutorView.setOnClickListener(null);
        findTutorView = null;
        callVtView.setOnClickListener(null);
        callVtView = null;
        selectSubjectButton.setOnClickListener(null);
        selectSubjectButton = null;
        super.a();
    }
}
