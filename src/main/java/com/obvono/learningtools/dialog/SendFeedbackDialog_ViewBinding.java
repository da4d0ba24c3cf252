/*
 * Wires SendFeedbackDialog's views and send button into the dialog's fields, and clears them
 * again. The constructor fills the fields and attaches the click handler. unbind nulls those
 * fields and detaches the handler, and it may run only once per binding.
 */
package com.obvono.learningtools.dialog;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.geometry.R;

/**
 * Binds SendFeedbackDialog's fields and its send button.
 */
public class SendFeedbackDialog_ViewBinding implements Unbinder {
  public SendFeedbackDialog target;

  public View sendButtonView;

  @UiThread
  public SendFeedbackDialog_ViewBinding(final SendFeedbackDialog target, View source) {
    this.target = target;

    View view;
    // A required lookup throws if the view is absent or has another type, so a layout without
    // these ids fails at binding time rather than later.
    target.subjectText = Utils.findRequiredViewAsType(source, R.id.feedback_subject_text, "field 'subjectText'", TextView.class);
    target.subjectSpinner = Utils.findRequiredViewAsType(source, R.id.feedback_subject_spinner, "field 'subjectSpinner'", Spinner.class);
    target.fromText = Utils.findRequiredViewAsType(source, R.id.feedback_from, "field 'fromText'", EditTextValidate.class);
    target.messageText = Utils.findRequiredViewAsType(source, R.id.feedback_message, "field 'messageText'", EditText.class);
    // The send button needs a plain lookup first, because the same view is both cast into the
    // field and given the click listener.
    view = Utils.findRequiredView(source, R.id.button_send, "field 'sendButton' and method 'onSendFeedbackClicked'");
    target.sendButton = Utils.castView(view, R.id.button_send, "field 'sendButton'", Button.class);
    // The button is kept here so that unbind can detach its listener after the dialog's own field
    // is cleared.
    sendButtonView = view;
    // The debouncing listener drops rapid repeat clicks, so a fast double tap does not send the
    // feedback twice.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSendFeedbackClicked();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    SendFeedbackDialog target = this.target;
    // The target is set to null below, so a second unbind call fails here.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.subjectText = null;
    target.subjectSpinner = null;
    target.fromText = null;
    target.messageText = null;
    target.sendButton = null;

    // Removing the listener drops the button's reference back to the dialog.
    sendButtonView.setOnClickListener(null);
    sendButtonView = null;
  }
}
