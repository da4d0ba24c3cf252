/*
 * Looks up the holder's subject text view in an item view when constructed, and clears that
 * reference again on unbind, which may run only once.
 */
package com.obvono.learningtools.adapter;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.geometry.R;

import unnamed.ButterKnifeUtils;

public class SubjectButtonAdapter$ViewHolder_ViewBinding implements Unbinder {
  public SubjectButtonAdapter.ViewHolder target;

  public SubjectButtonAdapter$ViewHolder_ViewBinding(SubjectButtonAdapter.ViewHolder target,
      View source) {
    this.target = target;

    target.subject = ButterKnifeUtils.findRequiredViewAsType(source, R.id.subject_button, "field 'subject'", TextView.class);
  }

  @Override
  public void unbind() {
    SubjectButtonAdapter.ViewHolder target = this.target;
    // A second unbind finds the target already nulled and throws instead of silently doing
    // nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subject = null;
  }
}
