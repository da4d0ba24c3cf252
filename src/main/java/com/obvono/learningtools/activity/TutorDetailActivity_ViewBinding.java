/*
 * Wires the call-tutoring button in a TutorDetailActivity layout so that a click calls the
 * activity's callVtClicked. The button is kept so unbind can remove its listener. Unbind clears
 * the target first, so calling it a second time throws IllegalStateException.
 */
package com.obvono.learningtools.activity;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.learningtools.geometry.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class TutorDetailActivity_ViewBinding implements Unbinder {
  public TutorDetailActivity target;

  public View callTutoringButton;

  public TutorDetailActivity_ViewBinding(final TutorDetailActivity target, View source) {
    this.target = target;

    View view;
    view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callVtClicked'");
    callTutoringButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.callVtClicked();
      }
    });
  }

  @Override
  public void unbind() {
    TutorDetailActivity target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    callTutoringButton.setOnClickListener(null);
    callTutoringButton = null;
  }
}
