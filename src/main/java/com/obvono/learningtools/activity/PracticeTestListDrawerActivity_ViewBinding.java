/*
 * Wires the practice-test list screen's views and click handlers on top of the drawer bindings
 * that the superclass sets up. The constructor looks up five views into the activity's fields and
 * stores three clickable views so their listeners can be removed later. unbind undoes this work in
 * reverse and then lets the superclass clear its own bindings.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.obvono.learningtools.geometry.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class PracticeTestListDrawerActivity_ViewBinding extends DrawerActivity_ViewBinding {
  public PracticeTestListDrawerActivity target;

  public View findTutorView;

  public View callVtView;

  public View selectSubjectView;

  public PracticeTestListDrawerActivity_ViewBinding(final PracticeTestListDrawerActivity target,
      View source) {
    // The superclass binds the drawer views first, so this class only handles the views of this
    // screen.
    super(target, source);

    this.target = target;

    View view;
    // Each required lookup fails if the id is missing from the layout, and the quoted text names
    // the field in the error message.
    target.tabLayout = Utils.findRequiredViewAsType(source, R.id.sliding_tabs, "field 'tabLayout'", TabLayout.class);
    target.viewPager = Utils.findRequiredViewAsType(source, R.id.viewpager, "field 'viewPager'", ViewPager.class);
    target.frameLayout = Utils.findRequiredViewAsType(source, R.id.fragment, "field 'frameLayout'", FrameLayout.class);
    target.selectSubjectText = Utils.findRequiredViewAsType(source, R.id.select_subject_text, "field 'selectSubjectText'", TextView.class);
    target.noSubjectSelectedZone = Utils.findRequiredViewAsType(source, R.id.no_subject_selected, "field 'noSubjectSelectedZone'", LinearLayout.class);
    // A stored view is kept only so that unbind can detach its listener. The activity does not see
    // it.
    view = Utils.findRequiredView(source, R.id.find_tutor, "method 'onFindTutorClicked'");
    findTutorView = view;
    // DebouncingOnClickListener drops repeat clicks that arrive in quick succession, so a double
    // tap calls onFindTutorClicked once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onFindTutorClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_vt, "method 'callVtClicked'");
    callVtView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.callVtClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_select_subject, "method 'onSelectSubjectClicked'");
    selectSubjectView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectSubjectClicked();
      }
    });
  }

  @Override
  public void unbind() {
    // The target is cleared before the views, so a second unbind call reaches the throw instead of
    // touching views that are already null.
    PracticeTestListDrawerActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.tabLayout = null;
    target.viewPager = null;
    target.frameLayout = null;
    target.selectSubjectText = null;
    target.noSubjectSelectedZone = null;

    findTutorView.setOnClickListener(null);
    findTutorView = null;
    callVtView.setOnClickListener(null);
    callVtView = null;
    selectSubjectView.setOnClickListener(null);
    selectSubjectView = null;

    // The superclass is cleared last, so the drawer bindings outlive this screen's bindings during
    // teardown.
    super.unbind();
  }
}
