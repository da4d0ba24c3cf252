/*
 * Wires a RequestTutorActivity to its layout. The constructor stores the name, email, phone and
 * zip-code fields, plus the terms text and checkbox, directly into the activity. It also attaches
 * debounced click listeners that forward the location icon, the submit button and the call link to
 * locationClicked, onSubmitRequestClicked and callTutoringClicked. The three clickable views are
 * kept here only so that unbind can detach them. unbind clears every field it set, removes the
 * listeners, and throws if called a second time.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.geometry.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RequestTutorActivity_ViewBinding implements Unbinder {
  public RequestTutorActivity target;

  public View locationTargetView;

  public View submitButtonView;

  public View callTutoringView;

  public RequestTutorActivity_ViewBinding(final RequestTutorActivity target, View source) {
    this.target = target;

    View view;
    // Each lookup throws if the id is missing or has the wrong type, so the activity's fields are
    // non-null once the constructor returns.
    target.nameEdit = Utils.findRequiredViewAsType(source, R.id.name, "field 'nameEdit'", EditTextValidate.class);
    target.emailEdit = Utils.findRequiredViewAsType(source, R.id.email, "field 'emailEdit'", EditTextValidate.class);
    target.phoneEdit = Utils.findRequiredViewAsType(source, R.id.phone, "field 'phoneEdit'", EditTextValidate.class);
    target.zipCodeEdit = Utils.findRequiredViewAsType(source, R.id.zip_code, "field 'zipCodeEdit'", EditTextValidate.class);
    target.termsLinksTextView = Utils.findRequiredViewAsType(source, R.id.term_links, "field 'termsLinksTextView'", TextView.class);
    target.termsAgreeCheckbox = Utils.findRequiredViewAsType(source, R.id.terms_agree, "field 'termsAgreeCheckbox'", CheckBox.class);
    // The same view gets the icon font in the activity's onCreate; here it becomes the click
    // target that starts the location-permission path.
    view = Utils.findRequiredView(source, R.id.location_target, "method 'locationClicked'");
    locationTargetView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.locationClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_submit, "method 'onSubmitRequestClicked'");
    submitButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onSubmitRequestClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.call_tutoring, "method 'callTutoringClicked'");
    callTutoringView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.callTutoringClicked();
      }
    });
  }

  @Override
  public void unbind() {
    RequestTutorActivity target = this.target;
    // A second call finds target already null and throws, so unbind must run exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.nameEdit = null;
    target.emailEdit = null;
    target.phoneEdit = null;
    target.zipCodeEdit = null;
    target.termsLinksTextView = null;
    target.termsAgreeCheckbox = null;

    // Removing the listeners releases the anonymous listeners that captured the activity, so the
    // views no longer reference it.
    locationTargetView.setOnClickListener(null);
    locationTargetView = null;
    submitButtonView.setOnClickListener(null);
    submitButtonView = null;
    callTutoringView.setOnClickListener(null);
    callTutoringView = null;
  }
}
