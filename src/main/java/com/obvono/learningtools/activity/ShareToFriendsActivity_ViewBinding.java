/*
 * Connects a ShareToFriendsActivity to its layout. The constructor finds the header text view and
 * the share button inside the source view, stores the text view in the activity, and routes button
 * clicks to onShareClicked. The quoted descriptions name the field or method in the error Butter
 * Knife raises when an id is missing from source.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.geometry.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ShareToFriendsActivity_ViewBinding implements Unbinder {
  public ShareToFriendsActivity target;

  public View shareNowButton;

  public ShareToFriendsActivity_ViewBinding(final ShareToFriendsActivity target, View source) {
    this.target = target;

    View view;
    target.shareToFriendsMessage = Utils.findRequiredViewAsType(source, R.id.share_to_friends_header, "field 'shareToFriendsMessage'", TextView.class);
    view = Utils.findRequiredView(source, R.id.share_now_button, "method 'onShareClicked'");
    shareNowButton = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View view) {
        target.onShareClicked();
      }
    });
  }

  @Override
  public void unbind() {
    ShareToFriendsActivity target = this.target;
    // The target is cleared before anything else, so a second unbind finds it null and throws.
    // Each binding can therefore be cleared only once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.shareToFriendsMessage = null;

    shareNowButton.setOnClickListener(null);
    shareNowButton = null;
  }
}
