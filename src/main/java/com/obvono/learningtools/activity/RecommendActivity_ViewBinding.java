/*
 * Connects a RecommendActivity to its inflated layout. The constructor looks up the recommend
 * label and twelve clickable views in source. It stores the label on the target and keeps each
 * clickable view in a field so that unbind can reach it later. Two buttons call handlers on the
 * target that take no arguments. The ten numbered buttons all call onNumberClicked with the
 * clicked view, so the target must tell the numbers apart from that view. unbind runs after the
 * constructor, at most once; it clears the label, detaches every listener and drops the view
 * references.
 */
package com.obvono.learningtools.activity;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.geometry.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class RecommendActivity_ViewBinding implements Unbinder {
  /**
   * Set by the constructor and nulled by unbind; unbind reads a null value here as bindings
   * already cleared.
   */
  public RecommendActivity target;

  /**
   * Each View field holds a clickable view only so that unbind can remove its listener later; the
   * target never reads these fields.
   */
  public View notNowView;

  public View neverView;

  public View button1View;

  public View button2View;

  public View button3View;

  public View button4View;

  public View button5View;

  public View button6View;

  public View button7View;

  public View button8View;

  public View button9View;

  public View button10View;

  public RecommendActivity_ViewBinding(final RecommendActivity target, View source) {
    this.target = target;

    View view;
    // findRequiredViewAsType throws if R.id.label_recommend is absent from source or is not a
    // TextView, and the quoted text names the field in the error, so a layout without this id
    // fails at bind time rather than later.
    target.recommendLabelTextView = Utils.findRequiredViewAsType(source, R.id.label_recommend, "field 'recommendLabelTextView'", TextView.class);
    view = Utils.findRequiredView(source, R.id.button_not_now, "method 'onNotNowClicked'");
    notNowView = view;
    // Clicks arrive through doClick rather than onClick, so the handler runs from the
    // DebouncingOnClickListener callback and not directly from the view.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickCaptureView) {
        target.onNotNowClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.button_never, "method 'onNeverClicked'");
    neverView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickCaptureView) {
        target.onNeverClicked();
      }
    });
    // All ten numbered buttons share onNumberClicked and pass the clicked view through, so one
    // handler serves every number, and only that view tells the target which button was pressed.
    view = Utils.findRequiredView(source, R.id.button_1, "method 'onNumberClicked'");
    button1View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_2, "method 'onNumberClicked'");
    button2View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_3, "method 'onNumberClicked'");
    button3View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_4, "method 'onNumberClicked'");
    button4View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_5, "method 'onNumberClicked'");
    button5View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_6, "method 'onNumberClicked'");
    button6View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_7, "method 'onNumberClicked'");
    button7View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_8, "method 'onNumberClicked'");
    button8View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_9, "method 'onNumberClicked'");
    button9View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
    view = Utils.findRequiredView(source, R.id.button_10, "method 'onNumberClicked'");
    button10View = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clickedView) {
        target.onNumberClicked(clickedView);
      }
    });
  }

  @Override
  public void unbind() {
    RecommendActivity target = this.target;
    // A second call finds target already null and throws, so callers must unbind exactly once.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Clearing target before the other steps means the binding already counts as cleared even if a
    // later step throws.
    this.target = null;

    target.recommendLabelTextView = null;

    // Removing each listener releases the anonymous listener, which captured the activity as
    // target, so the views no longer keep the activity reachable.
    notNowView.setOnClickListener(null);
    notNowView = null;
    neverView.setOnClickListener(null);
    neverView = null;
    button1View.setOnClickListener(null);
    button1View = null;
    button2View.setOnClickListener(null);
    button2View = null;
    button3View.setOnClickListener(null);
    button3View = null;
    button4View.setOnClickListener(null);
    button4View = null;
    button5View.setOnClickListener(null);
    button5View = null;
    button6View.setOnClickListener(null);
    button6View = null;
    button7View.setOnClickListener(null);
    button7View = null;
    button8View.setOnClickListener(null);
    button8View = null;
    button9View.setOnClickListener(null);
    button9View = null;
    button10View.setOnClickListener(null);
    button10View = null;
  }
}
