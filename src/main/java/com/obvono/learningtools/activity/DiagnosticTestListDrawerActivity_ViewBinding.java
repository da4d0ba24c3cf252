/*
 * Binds this activity's two views and three click handlers for ButterKnife.bind, on top of the
 * drawer bindings set up by the superclass. The constructor looks up each view in the source
 * layout, and unbind undoes everything in reverse, so views and listeners are not held after the
 * screen is gone.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obvono.learningtools.geometry.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class DiagnosticTestListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
  public DiagnosticTestListDrawerActivity target2;

  public View findTutorView;
  public View callVtView;
  public View selectSubjectView;

  public DiagnosticTestListDrawerActivity_ViewBinding(final DiagnosticTestListDrawerActivity target, View source) {
    super(target, source);

    this.target2 = target;

    View view;
    // findRequiredViewAsType fails at bind time if the id is missing from the layout or has the
    // wrong type, so layout changes show up at once.
    target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
    target.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
    view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
    findTutorView = view;
    // Debouncing listeners drop repeat taps that arrive close together, so one tap starts a single
    // tutor search, call or subject screen.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onFindTutorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    callVtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.callVtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
    selectSubjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSelectSubjectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    DiagnosticTestListDrawerActivity target2 = this.target2;
    // A second unbind throws instead of failing later on already-cleared fields; the activity's
    // own fields are cleared before the superclass unbinds its part.
    if (target2 == null) throw new IllegalStateException("Bindings already cleared.");
    this.target2 = null;

    target2.selectSubjectText = null;
    target2.noSubjectSelectedZone = null;

    findTutorView.setOnClickListener(null);
    findTutorView = null;
    callVtView.setOnClickListener(null);
    callVtView = null;
    selectSubjectView.setOnClickListener(null);
    selectSubjectView = null;

    super.unbind();
  }
}
