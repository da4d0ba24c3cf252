/*
 * Connects FlashcardEditActivity to its layout. The constructor finds each required view by id and
 * stores it in the activity's fields. It then attaches two after-change text watchers, plus
 * debounced click and long-click listeners that forward to the activity's handlers, and keeps its
 * own references to those views. unbind detaches the watchers and listeners and nulls both the
 * activity's fields and its own, so the activity must not use those fields afterward.
 */
package com.obvono.learningtools.activity;

import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.geometry.R;

/**
 * Binds FlashcardEditActivity's fields, its click and long-click handlers and its two text
 * watchers. unbind reverses this exactly once.
 */
public class FlashcardEditActivity_ViewBinding implements Unbinder {
  /**
   * Becomes null once unbind has run, which is how unbind detects a second call.
   */
  public FlashcardEditActivity target;

  /**
   * Kept here because unbind needs every view that has listeners, including the exit view, which
   * has no field on target.
   */
  public View questionImageView;
  public View answerImageView;
  public View saveView;
  public View deleteView;
  public View prevView;
  public View nextView;
  public View addView;
  public View exitView;
  /**
   * Kept so unbind can remove the exact watcher instances that were added.
   */
  public TextWatcher questionWatcher;
  public TextWatcher answerWatcher;

  @UiThread
  public FlashcardEditActivity_ViewBinding(final FlashcardEditActivity target, View source) {
    this.target = target;

    View view;
    // The quoted description names the field in the failure raised when the id is missing or has
    // another view type.
    target.questionText = Utils.findRequiredViewAsType(source, R.id.flashcard_question_text, "field 'questionText'", EditText.class);
    target.answerText = Utils.findRequiredViewAsType(source, R.id.flashcard_answer_text, "field 'answerText'", EditText.class);
    target.subtitle = Utils.findRequiredViewAsType(source, R.id.flashcard_subtitle, "field 'subtitle'", TextView.class);
    // Both watchers react only after a change and pass no arguments on; the activity reads its
    // text fields itself.
    questionWatcher = new AfterTextWatcher() {
      @Override
      public void afterTextChanged(Editable text) {
        target.onQuestionTextChanged();
      }
    };
    target.questionText.addTextChangedListener(questionWatcher);
    answerWatcher = new AfterTextWatcher() {
      @Override
      public void afterTextChanged(Editable text) {
        target.onAnswerTextChanged();
      }
    };
    target.answerText.addTextChangedListener(answerWatcher);

    // The view is found once, cast for the activity's field, and kept untyped for attaching
    // listeners and for unbind.
    view = Utils.findRequiredView(source, R.id.flashcard_question_image, "field 'questionImage' and method 'onQuestionImageClicked'");
    target.questionImage = Utils.castView(view, R.id.flashcard_question_image, "field 'questionImage'", SvgImageView.class);
    questionImageView = view;
    // DebouncingOnClickListener drops clicks that follow too soon after one it has accepted.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onQuestionImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_answer_image, "field 'answerImage' and method 'onAnswerImageClicked'");
    target.answerImage = Utils.castView(view, R.id.flashcard_answer_image, "field 'answerImage'", SvgImageView.class);
    answerImageView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAnswerImageClicked();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_save, "field 'saveCard' and methods 'onSaveClicked' and 'onSaveLongClick'");
    target.saveCard = Utils.castView(view, R.id.flashcard_save, "field 'saveCard'", SvgImageView.class);
    saveView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onSaveClicked();
      }
    });
    // The handler's boolean is returned as is; true consumes the long press, so no click follows
    // it.
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onSaveLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_delete, "field 'deleteCard' and methods 'onDeleteClicked' and 'onDeleteLongClick'");
    target.deleteCard = Utils.castView(view, R.id.flashcard_delete, "field 'deleteCard'", SvgImageView.class);
    deleteView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onDeleteClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onDeleteLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_prev, "field 'prevCard' and methods 'onPrevClicked' and 'onPrevLongClick'");
    target.prevCard = Utils.castView(view, R.id.flashcard_prev, "field 'prevCard'", SvgImageView.class);
    prevView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onPrevClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onPrevLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_next, "field 'nextCard' and methods 'onNextClicked' and 'onNextLongClick'");
    target.nextCard = Utils.castView(view, R.id.flashcard_next, "field 'nextCard'", SvgImageView.class);
    nextView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onNextClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onNextLongClick();
      }
    });
    view = Utils.findRequiredView(source, R.id.flashcard_add, "field 'addCard' and methods 'onAddClicked' and 'onAddLongClick'");
    target.addCard = Utils.castView(view, R.id.flashcard_add, "field 'addCard'", SvgImageView.class);
    addView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onAddClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onAddLongClick();
      }
    });
    // The exit button only gets handlers and no field on target, so exitView alone keeps a
    // reference to it.
    view = Utils.findRequiredView(source, R.id.exit, "methods 'onExitClicked' and 'onExitLongClick'");
    exitView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View clicked) {
        target.onExitClicked();
      }
    });
    view.setOnLongClickListener(new View.OnLongClickListener() {
      @Override
      public boolean onLongClick(View clicked) {
        return target.onExitLongClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    FlashcardEditActivity target = this.target;
    // target is checked and nulled first, so a second unbind fails here before touching any view.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // The watchers are removed before the fields are nulled, since target.questionText and
    // target.answerText are needed to reach them.
    target.questionText.removeTextChangedListener(questionWatcher);
    target.answerText.removeTextChangedListener(answerWatcher);
    questionWatcher = null;
    answerWatcher = null;
    target.questionText = null;
    target.answerText = null;
    target.subtitle = null;
    target.questionImage = null;
    target.answerImage = null;
    target.saveCard = null;
    target.deleteCard = null;
    target.prevCard = null;
    target.nextCard = null;
    target.addCard = null;

    // Every stored view, exit included, loses both listeners, so none can call into the activity
    // afterwards.
    for (View view : new View[]{questionImageView, answerImageView, saveView, deleteView, prevView, nextView, addView, exitView}) {
      view.setOnClickListener(null);
      view.setOnLongClickListener(null);
    }
    questionImageView = null;
    answerImageView = null;
    saveView = null;
    deleteView = null;
    prevView = null;
    nextView = null;
    addView = null;
    exitView = null;
  }

  /** A TextWatcher that reacts after the change only. */
  abstract static class AfterTextWatcher implements TextWatcher {
    /**
     * Left empty because the watchers above only act in afterTextChanged.
     */
    @Override
    public void beforeTextChanged(CharSequence text, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence text, int start, int before, int count) {
    }
  }
}
