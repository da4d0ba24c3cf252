/*
 * Android screen for editing the cards of one flashcard stack, one card at a time. It asks
 * FlashcardService to load the stack and keeps the card being edited, which may be a new card not
 * yet stored, in a CardEditor bound to the question and answer views. Navigation, add, delete and
 * close actions either act at once or start a save or delete on the service; the result comes back
 * through the listener built in initFlashcardListener. That listener replaces cardStack and cards
 * and then moves to pendingCardIndex through applyPendingCard, or finishes the screen when
 * closeAfterSave or deleteAfterFinish was set beforehand. Images come from the gallery or the
 * camera through onActivityResult and are applied to the side held in cardSide.
 */
package com.obvono.learningtools.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.obvono.common.control.SvgImageView;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.io.FileNotFoundException;
import java.util.List;

import javax.inject.Inject;

import unnamed.ActivityComponent;
import unnamed.ActivityComponentProvider;
import androidx.appcompat.app.AlertDialog;
import unnamed.UsageEvent;
import unnamed.CameraCapture;
import unnamed.CardEditor;
import unnamed.CardImage;
import unnamed.CardStack;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.FileService;
import unnamed.Flashcard;
import unnamed.FlashcardAnswer;
import unnamed.FlashcardService;
import unnamed.FlashcardUtils;
import unnamed.ImageUtils;
import unnamed.Logger;
import unnamed.OnPermissionGranted;
import unnamed.PermissionHelper;
import unnamed.UserSession;

/**
 * Swipe gestures from SwipeActivity are routed to the same handlers as the next and previous
 * buttons. getActivityComponent hands out the subcomponent built in onCreate.
 */
public class FlashcardEditActivity extends SwipeActivity implements ActivityComponentProvider {
    /**
     * Both request codes are matched in onActivityResult to tell a gallery pick from a camera
     * shot; the camera code is also handed to CameraCapture.
     */
    private static final int PICK_IMAGE_REQUEST_CODE = 1;
    private static final int CAMERA_IMAGE_REQUEST_CODE = 2;

    /**
     * Built in onCreate from the application component; it stays null if onCreate finishes early
     * because no user is signed in.
     */
    public ActivityComponent activityComponent;
    /**
     * Filled by activityComponent.inject in onCreate, so they are null before that call and after
     * an early finish; onDestroy checks for this.
     */
    @Inject
    public FlashcardService flashcardService;
    @Inject
    public FileService fileService;
    /**
     * cardStack and cards are assigned together in every listener callback that carries a stack,
     * and cards is always derived from cardStack through FlashcardUtils.getCards. Until the first
     * stack arrives, cards is null.
     */
    public CardStack cardStack;
    public List<Flashcard> cards;
    /**
     * Holds the card shown on screen, including a new card that has no stored id yet.
     */
    public CardEditor cardEditor;
    public FlashcardService.Listener flashcardListener;

    /**
     * -1 means no card has been picked yet, which onCardsLoaded reads as a first load. For a
     * stored card this is its position in cards; for a new card it is cards.size(), one past the
     * stored cards.
     */
    public int currentCardIndex = -1;
    /**
     * Position to show after a save or delete finishes, read by applyPendingCard. -1 means open a
     * blank new card instead.
     */
    public int pendingCardIndex;
    /**
     * Side that the image menu, picker, camera and remove dialog act on. It is saved as its
     * ordinal so the target survives recreation while the picker is open.
     */
    public CardEditor.Side cardSide = CardEditor.Side.Question;

    public EditText questionText;
    public SvgImageView questionImage;
    public EditText answerText;
    public SvgImageView answerImage;
    public SvgImageView saveCard;
    public SvgImageView deleteCard;
    public SvgImageView prevCard;
    public SvgImageView nextCard;
    public SvgImageView addCard;
    public TextView subtitle;

    /**
     * Icon colours for enabled and disabled buttons, both taken from the add button in onCreate.
     */
    public int activeColor;
    public int inactiveColor;

    public String stackName;
    /**
     * Exists only between startCamera and the camera result; it is not written to the saved state,
     * so a recreated screen has it null and drops the camera result.
     */
    public CameraCapture cameraCapture;
    /**
     * Set by the swipe handlers just before they call the navigation handlers, which read it and
     * clear it to label the analytics event.
     */
    public boolean fromSwipe = false;
    /**
     * When set, a successful add or update finishes the screen instead of moving to
     * pendingCardIndex. It is cleared when the user chooses to keep editing and when the service
     * reports an error.
     */
    public boolean closeAfterSave = false;
    /**
     * When set, onCardDeleted finishes the screen instead of refreshing the cards.
     */
    public boolean deleteAfterFinish = false;
    /** Closes the screen with an error message when the stack never loaded: there is nothing to edit. */
    public final DialogInterface.OnDismissListener closeIfNotLoaded = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            // cards is assigned only by listener callbacks, so it is still null when the first
            // load failed or returned no stack.
            if (cards == null) {
                finish();
            }
        }
    };

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.FlashcardEdit);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flashcard_edit);
        // With no user the screen closes before views are bound and before injection, leaving
        // flashcardService and cardEditor null; onDestroy allows for that.
        if (UserSession.getCurrentUser() == null) {
            finish();
            return;
        }

        // Views must be bound before the CardEditor below receives them and before addCard is read
        // for its colour.
        ButterKnife.bind(this);

        // Injection has to happen before initFlashcardListener, which registers on
        // flashcardService.
        activityComponent = LearningToolsApplication.getInstance().getAppComponent().plus(new DrawerModule(this));
        activityComponent.inject(this);

        // The listener is registered before loadStack so that the load result has a receiver.
        initFlashcardListener();

        cardEditor = new CardEditor(this, flashcardService, fileService,
                questionText, questionImage, answerText, answerImage);


        // Both extras come from the launching intent; a missing id reads as -1.
        stackName = getIntent().getStringExtra("problemName");
        long cardSetId = getIntent().getLongExtra("problemId", -1);

        // The progress indicator is hidden again by onCardsLoaded, onError or onUnauthorized.
        showProgress(R.string.progress_loading_cards);
        flashcardService.loadStack(UserSession.getCurrentUser(), cardSetId);

        setToolbarTitle(getString(R.string.title_flash_edit, stackName));
        Logger.info("Editing card stack %d %s", cardSetId, stackName);

        // The inactive colour is the active one passed through ImageUtils.fadeColor with a factor
        // of 0.75.
        activeColor = addCard.getSvgColor();
        inactiveColor = ImageUtils.fadeColor(activeColor, 0.75f);

        // onRestoreInstanceState runs later in the lifecycle and restores currentCardIndex and
        // cardSide; if the load result arrives after that, onCardsLoaded keeps the restored index
        // instead of opening the first card.
        if (savedInstanceState != null) {
            cardEditor.restoreState(savedInstanceState);
        }

        // cards is still null here, so the previous, next and delete buttons start inactive.
        updateViews();
    }

    /**
     * Each long-click handler shows the button's hint as a toast just below that button and
     * returns true so the long press counts as handled.
     */
    public boolean onPrevLongClick() {
        showToastAt(R.id.flashcard_prev, R.string.toast_card_prev);
        return true;
    }

    public boolean onNextLongClick() {
        showToastAt(R.id.flashcard_next, R.string.toast_card_next);
        return true;
    }

    public boolean onAddLongClick() {
        showToastAt(R.id.flashcard_add, R.string.toast_card_add);
        return true;
    }

    public boolean onDeleteLongClick() {
        showToastAt(R.id.flashcard_delete, R.string.toast_card_delete);
        return true;
    }

    public boolean onSaveLongClick() {
        showToastAt(R.id.flashcard_save, R.string.toast_card_save);
        return true;
    }

    public boolean onExitLongClick() {
        showToastAt(R.id.exit, R.string.toast_card_close);
        return true;
    }

    @Override
    public void onBackPressed() {
        // A stack with no stored cards and an empty editor offers to delete the stack. With
        // unsaved changes the screen is marked to close once the save finishes, and the save
        // starts only if the card is valid; otherwise the dialog in handleIncompleteCard decides.
        // With no changes the default back handling runs.
        if (cards.size() == 0 && cardEditor.isEmpty()) {
            showEmptyStackDialog();
        } else if (isCardComplete()) {
            closeAfterSave = true;
            if (handleIncompleteCard(true)) {
                saveCardAt(currentCardIndex);
            }
        } else {
            super.onBackPressed();
        }
    }


    public void onPrevClicked() {
        // The flag is read and cleared before anything else so a swipe can't tag a later button
        // press.
        boolean swiped = fromSwipe;
        fromSwipe = false;
        // Allowed from a stored card past the first, or from a new card when at least one stored
        // card exists (getCardCount counts the new card, so more than 1 means one or more stored).
        if (currentCardIndex > 0 || (cardEditor.isNewCard() && getCardCount() > 1)) {
            analyticsTracker.track(new UsageEvent.EventBuilder()
                            .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                            .setAction(UsageEvent.EventAction.Selected)
                            .setSource(UsageEvent.EventSource.PreviousCard)
                            .setField(UsageEvent.EventField.Value, (swiped) ? UsageEvent.EventSource.SwipeRight.getValue()
                                    : UsageEvent.EventSource.Button.getValue())
                            .build()
            );
            // With changes the card is saved first and the move happens in the save callback;
            // without changes the move is immediate.
            if (isCardComplete()) {
                if (canLeaveCard()) {
                    // For a new card the target is getCardCount() - 2. Example: 3 stored cards
                    // plus a new one gives 4 - 2 = 2; after the save there are 4 stored cards and
                    // index 2 is the one before the card just added.
                    saveCardAt((cardEditor.isNewCard()) ? getCardCount() - 2 : currentCardIndex - 1);
                }
            } else {
                // A new card sits at cards.size(), so decrementing lands on the last stored card.
                currentCardIndex--;
                cardEditor.loadCard(cards.get(currentCardIndex));
                updateViews();
            }
        }
    }

    public void onNextClicked() {
        boolean swiped = fromSwipe;
        fromSwipe = false;
        // A new card's index equals the stored count, so this bound is never met and Next does
        // nothing from a new card.
        if (currentCardIndex < FlashcardUtils.getCards(cardStack).size() - 1) {
            analyticsTracker.track(new UsageEvent.EventBuilder()
                            .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                            .setAction(UsageEvent.EventAction.Selected)
                            .setSource(UsageEvent.EventSource.NextCard)
                            .setField(UsageEvent.EventField.Value, (swiped) ? UsageEvent.EventSource.SwipeLeft.getValue()
                                    : UsageEvent.EventSource.Button.getValue())
                            .build()
            );
            if (isCardComplete()) {
                if (canLeaveCard()) {
                    // The target is the next stored card, reached once the update callback calls
                    // applyPendingCard.
                    saveCardAt(currentCardIndex + 1);
                }
            } else {
                currentCardIndex++;
                cardEditor.loadCard(cards.get(currentCardIndex));
                updateViews();
            }
        }
    }

    public void onExitClicked() {
        // Same three-way decision as onBackPressed, except that a card with no changes closes
        // through finish.
        if (cards.size() == 0 && cardEditor.isEmpty()) {
            showEmptyStackDialog();
        } else if (isCardComplete()) {
            closeAfterSave = true;
            if (handleIncompleteCard(true)) {
                saveCardAt(currentCardIndex);
            }
        } else {
            finish();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home button uses the same decision as the exit button and consumes the
        // event.
        if (item.getItemId() == android.R.id.home) {
            if (cards.size() == 0 && cardEditor.isEmpty()) {
                showEmptyStackDialog();
            } else if (isCardComplete()) {
                closeAfterSave = true;
                if (handleIncompleteCard(true)) {
                    saveCardAt(currentCardIndex);
                }
            } else {
                finish();
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    public void onSaveClicked() {
        if (isCardComplete() && canLeaveCard()) {
            // A new card is saved with the count taken before the save, the index it held while
            // being edited; a stored card stays at its own index.
            saveCardAt((cardEditor.isNewCard()) ? cards.size() : currentCardIndex);
        }
    }

    public void onAddClicked() {
        // With changes, the card is saved with -1 so the save callback opens a blank card.
        if (isCardComplete()) {
            if (canLeaveCard()) {
                saveCardAt(-1);
            }
        } else {
            cardEditor.startNewCard();
            // A new card sits one past the stored cards, so Previous goes to the last of them.
            currentCardIndex = getCardCount() - 1;
            questionText.requestFocus();
            updateViews();
        }
    }

    public void onDeleteClicked() {
        // A new card with nothing entered is dropped without confirmation; anything else asks
        // first. The dialog is not cancelable, so one of its two buttons must be chosen.
        if (cardEditor.isNewCard() && cardEditor.isEmpty()) {
            deleteCurrentCard();
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_delete_card));
            builder.setCancelable(false);
            builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Declining is only recorded for analytics; the card is left as it was.
                    analyticsTracker.track(new UsageEvent.EventBuilder()
                                    .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                    .setAction(UsageEvent.EventAction.Delete)
                                    .setSource(UsageEvent.EventSource.Flashcard)
                                    .setResult(UsageEvent.EventResult.Cancelled)
                                    .build()
                    );
                    dialog.cancel();
                }
            });
            builder.setPositiveButton(getString(R.string.button_flash_delete_card),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            deleteCurrentCard();
                        }
                    });

            AlertDialog dialog = builder.create();
            View layout = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
            ((TextView) layout.findViewById(R.id.wrap_text)).setText(getString(R.string.message_delete_card));
            dialog.setView(layout);
            dialog.show();
        }
    }

    public void onQuestionImageClicked() {
        // The side is recorded before the menu opens, because the gallery, camera and remove
        // actions all read cardSide rather than the view they came from.
        cardSide = CardEditor.Side.Question;
        showImageMenu(questionImage);
    }

    public void onAnswerImageClicked() {
        cardSide = CardEditor.Side.Answer;
        showImageMenu(answerImage);
    }

    public void onQuestionTextChanged() {
        // updateViews tags the field with "ignoreText" before setting text in code. The first
        // change callback after that removes the tag and skips the recolour, so only edits made by
        // the user update the Save icon.
        if (questionText.getTag() instanceof String && "ignoreText".equals(questionText.getTag())) {
            questionText.setTag(null);
        } else {
            saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);
        }
    }

    public void onAnswerTextChanged() {
        if (answerText.getTag() instanceof String && "ignoreText".equals(answerText.getTag())) {
            answerText.setTag(null);
        } else {
            saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);
        }
    }

    /**
     * Passing false means that choosing to discard in the dialog only reverts the card and never
     * closes the screen.
     */
    public final boolean canLeaveCard() {
        return handleIncompleteCard(false);
    }

    /**
     * Only the save is started here; the add or update callback later uses pendingCardIndex to
     * pick the card to show, or finishes when closeAfterSave is set.
     */
    public final void saveCardAt(int index) {
        showProgress(R.string.progress_saving_card);
        cardEditor.save();
        pendingCardIndex = index;
    }

    public final void deleteCurrentCard() {
        // A new card was never stored, so no service call is needed: with no stored cards a blank
        // card starts over, otherwise the last stored card is shown.
        if (cardEditor.isNewCard()) {
            if (cards.isEmpty()) {
                cardEditor.startNewCard();
            } else {
                currentCardIndex = cards.size() - 1;
                cardEditor.loadCard(cards.get(currentCardIndex));
            }
            updateViews();
        } else {
            showProgress(R.string.progress_removing_card);
            // A stored card is deleted through the service together with both image ids;
            // onCardDeleted then refreshes the cards or finishes.
            flashcardService.deleteCard(cardStack.getId(),
                    cardEditor.getCardId(),
                    cardEditor.getImageId(CardEditor.Side.Question),
                    cardEditor.getImageId(CardEditor.Side.Answer)
            );
        }
    }

    public final void applyPendingCard() {
        // -1 comes from onAddClicked and opens a blank card positioned one past the stored cards.
        if (pendingCardIndex == -1) {
            cardEditor.startNewCard();
            currentCardIndex = getCardCount() - 1;
            questionText.requestFocus();
        } else {
            // The index is used as given; onCardDeleted clamps it to the last card before calling
            // here. An empty stack falls back to a blank card.
            currentCardIndex = pendingCardIndex;
            if (cards.isEmpty()) {
                cardEditor.startNewCard();
            } else {
                Flashcard card = cards.get(currentCardIndex);
                cardEditor.loadCard(card);
            }
        }
        updateViews();
    }

    public final int getCardCount() {
        // Stored cards count only once both the stack and its list are present; an unsaved new
        // card adds one. Example: 5 stored cards plus a new one gives 6.
        int count = cardStack != null && cards != null ? cards.size() : 0;
        return cardEditor.isNewCard() ? count + 1 : count;
    }

    public final void updateSubtitle() {
        // Positions are shown from 1; a new card is shown as the last one, for example 6 of 6.
        subtitle.setText(getString(R.string.flashcard_edit_subtitle,
                (!cardEditor.isNewCard()) ? currentCardIndex + 1 : getCardCount(),
                getCardCount(), stackName));
    }

    public final boolean isCardComplete() {
        // Finds the stored version of the card in the editor (none for a new card, which then
        // compares against a null question and an empty answer).
        Flashcard card = findCardById(cardEditor.getCardId());
        List<FlashcardAnswer> sides = card != null ? card.getAnswers() : null;
        String answer = (sides != null && !sides.isEmpty()) ? sides.get(0).getText() : "";
        // Only the first answer's text is compared; the result drives the Save icon and whether
        // navigation must save before moving.
        return cardEditor.hasChanges((card != null) ? card.getQuestion() : null, answer);
    }

    public final void updateViews() {

        int cardCount = getCardCount();
        if (cardStack != null && cards != null && !cards.isEmpty()) {
            // Previous is active on a new card when a stored card exists, otherwise on any stored
            // card but the first. Next is active only on a stored card that is not the last one.
            // Delete is active whenever stored cards exist; with none, all three are inactive.
            if (cardEditor.isNewCard() && cardCount > 1) {
                prevCard.setSvgColor(activeColor);
            } else {
                prevCard.setSvgColor(currentCardIndex == 0 ? inactiveColor : activeColor);
            }
            nextCard.setSvgColor((!cardEditor.isNewCard() && currentCardIndex != cards.size() - 1) ? activeColor : inactiveColor);
            deleteCard.setSvgColor(activeColor);
        } else {
            prevCard.setSvgColor(inactiveColor);
            nextCard.setSvgColor(inactiveColor);
            deleteCard.setSvgColor(inactiveColor);
        }
        saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);

        // Make sure we don't think text changed when it was only updated programmatically
        this.questionText.setTag("ignoreText");
        this.answerText.setTag("ignoreText");

        questionText.setText(cardEditor.getText(CardEditor.Side.Question));
        answerText.setText(cardEditor.getText(CardEditor.Side.Answer));
        updateSubtitle();
    }

    @Override
    public void onSwipeLeft(MotionEvent event1, MotionEvent event2) {
        // Swiping left maps to next and swiping right to previous; the flag only changes the
        // analytics label.
        fromSwipe = true;
        onNextClicked();
    }

    @Override
    public void onSwipeRight(MotionEvent event1, MotionEvent event2) {
        fromSwipe = true;
        onPrevClicked();
    }

    public final boolean handleIncompleteCard(final boolean closeAfter) {
        // If the card can't be ignored, pop up an alert.
        if (!cardEditor.isValid()) {
            AlertDialog.Builder fininshAlertBuilder = new AlertDialog.Builder(this);
            fininshAlertBuilder.setTitle(getString(R.string.title_incomplete_card));
            fininshAlertBuilder.setCancelable(false);
            fininshAlertBuilder.setPositiveButton(getString(R.string.card_continue_editing),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // The user stays, so a later save must not close the screen.
                            closeAfterSave = false;
                        }
                    });
            // The discard button reads as cancelling the add for a new card and as undoing changes
            // for a stored one.
            fininshAlertBuilder.setNegativeButton(getString((cardEditor.isNewCard()) ? R.string.card_cancel_add : R.string.card_undo_changes),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            // Discarding a new card shows the last stored card, or leaves the
                            // editor as it is if there is none; discarding a stored card reloads
                            // its stored version.
                            if (cardEditor.isNewCard()) {
                                if (cards.size() != 0) {
                                    currentCardIndex = cards.size() - 1;
                                    cardEditor.loadCard(cards.get(currentCardIndex));
                                    updateViews();
                                }
                            } else {
                                cardEditor.loadCard(findCardById(cardEditor.getCardId()));
                                updateViews();
                            }

                            if (closeAfter) {
                                // Only when the caller was closing: with at most one stored card
                                // and an empty editor the stack-deletion dialog opens instead of
                                // closing.
                                if (cards.size() <= 1 && cardEditor.isEmpty()) {
                                    showEmptyStackDialog();
                                } else if (cardEditor.isEmpty() && !cardEditor.isNewCard()) {
                                    deleteAfterFinish = true;
                                    deleteCurrentCard();
                                } else {
                                    finish();
                                }
                            }
                        }
                    });

            AlertDialog dialog = fininshAlertBuilder.create();
            View layout = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
            ((TextView) layout.findViewById(R.id.wrap_text)).setText(getString(R.string.message_incomplete_card));
            dialog.setView(layout);
            dialog.show();
            return false;
        }
        return true;
    }

    public final void showEmptyStackDialog() {
        // Keep editing only dismisses the dialog. Delete stack starts the removal, and
        // onStackDeleted or onError later hides the progress indicator. cardStack is assigned
        // together with cards in every listener callback that carries a stack.
        AlertDialog.Builder fininshAlertBuilder = new AlertDialog.Builder(this);
        fininshAlertBuilder.setTitle(R.string.title_empty_stack);
        fininshAlertBuilder.setCancelable(false);
        fininshAlertBuilder.setPositiveButton(R.string.card_continue_editing,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
        fininshAlertBuilder.setNegativeButton(R.string.button_flash_delete_stack,
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        // then delete it and close the dialog
                        flashcardService.deleteStack(cardStack.getId());
                        showProgress(R.string.progress_removing_stack);
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = fininshAlertBuilder.create();
        View layout = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
        ((TextView) layout.findViewById(R.id.wrap_text)).setText(R.string.message_no_cards_delete_stack);
        dialog.setView(layout);
        dialog.show();
    }

    public final void showRemoveImageDialog() {
        // The target is cardSide as chosen by the image menu, and the dialog is not cancelable.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle(getString(R.string.title_remove_image));
        builder.setCancelable(false);
        builder.setNegativeButton(getString(R.string.button_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Delete)
                                .setSource(UsageEvent.EventSource.Image)
                                .setResult(UsageEvent.EventResult.Cancelled)
                                .build()
                );
                dialog.cancel();
            }
        });
        builder.setPositiveButton(getString(R.string.button_flash_remove_image),
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        analyticsTracker.track(new UsageEvent.EventBuilder()
                                        .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                        .setAction(UsageEvent.EventAction.Delete)
                                        .setSource(UsageEvent.EventSource.Image)
                                        .setResult(UsageEvent.EventResult.Success)
                                        .build()
                        );
                        // Progress is shown only for a stored card; the listener callbacks hide
                        // it.
                        if (!cardEditor.isNewCard()) {
                            showProgress(R.string.progress_removing_image);
                        }
                        cardEditor.removeImage(cardSide);
                        // Removing an image can change the comparison in isCardComplete, so the
                        // Save icon is recoloured.
                        saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);
                        dialog.cancel();
                    }
                });

        AlertDialog dialog = builder.create();
        View layout = dialog.getLayoutInflater().inflate(R.layout.dialog_wrap_text, null);
        ((TextView) layout.findViewById(R.id.wrap_text)).setText(getString(R.string.message_delete_image));
        dialog.setView(layout);
        dialog.show();
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Keys match onSaveInstanceState. Any stored side value other than the Question ordinal is
        // read as Answer.
        currentCardIndex = savedInstanceState.getInt("currentCard");

        int orderValue = savedInstanceState.getInt("cardSide");
        if (orderValue == CardEditor.Side.Question.ordinal()) {
            cardSide = CardEditor.Side.Question;
        } else {
            cardSide = CardEditor.Side.Answer;
        }

        if (cardEditor != null) {
            cardEditor.restoreState(savedInstanceState);
        }
        saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only the index, the image side and the editor's own state are saved; the stack is loaded
        // again from the service in onCreate.
        outState.putInt("currentCard", currentCardIndex);
        outState.putInt("cardSide", cardSide.ordinal());
        if (cardEditor != null) {
            cardEditor.saveState(outState);
        }
    }

    public final void showImageMenu(View anchorView) {
        // All three items share id 0 and are told apart by their order value (101 gallery, 102
        // camera, 103 remove). Camera appears only on devices with a camera, and remove only when
        // the side already has an image. Any order other than 101 or 102 is handled as remove.
        final PopupMenu popup = new PopupMenu(this, anchorView);
        popup.getMenu().add(0, 0, 101, R.string.menu_from_gallery);
        if (getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            popup.getMenu().add(0, 0, 102, R.string.menu_from_camera);
        }
        if (cardEditor.hasImage(cardSide)) {
            popup.getMenu().add(0, 0, 103, R.string.menu_remove_image);
        }
        popup.setOnMenuItemClickListener(
                new PopupMenu.OnMenuItemClickListener() {
                    @Override
                    public boolean onMenuItemClick(MenuItem item) {
                        if (item.getOrder() == 101) {
                            openGallery();
                        } else if (item.getOrder() == 102) {
                            imageFromCamera();
                        } else {
                            showRemoveImageDialog();
                        }
                        return false;
                    }
                }
        );
        popup.show();
    }

    @OnPermissionGranted(3)
    private void imageFromCamera() {
        String[] perms = {Manifest.permission.CAMERA};
        if (PermissionHelper.hasPermissions(this, perms)) {
            startCamera();
        } else {
            PermissionHelper.requestPermissions(this, getString(R.string.message_allow_camera_permission),
                    3, perms);
        }
    }

    public final void startCamera() {
        // The camera result comes back with CAMERA_IMAGE_REQUEST_CODE. If start fails, no result
        // will arrive, so the error is reported and the capture is released and dropped here.
        cameraCapture = new CameraCapture(this, LearningToolsApplication.getImageDirectory(),
                CAMERA_IMAGE_REQUEST_CODE, 80, 1024);
        if (!cameraCapture.start()) {
            reportCameraResult(cameraCapture.getError());
            cameraCapture.release();
            cameraCapture = null;
        }
    }

    public final void openGallery() {
        launchGalleryPicker();
    }

    public final void launchGalleryPicker() {
        // Picks from the external image store; the result arrives in onActivityResult with
        // PICK_IMAGE_REQUEST_CODE.
        Intent i = new Intent(Intent.ACTION_PICK,
                android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        startActivityForResult(i, PICK_IMAGE_REQUEST_CODE);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // The flag is cleared for every result, before any early return.
        LearningToolsApplication.externalActivityActive = false;
        // Any result other than OK is logged as a cancellation; every request code except the
        // camera one is labelled as the gallery.
        if (resultCode != Activity.RESULT_OK) {
            analyticsTracker.track(new UsageEvent.EventBuilder()
                            .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                            .setAction(UsageEvent.EventAction.Selected)
                            .setSource((requestCode == CAMERA_IMAGE_REQUEST_CODE) ?
                                    UsageEvent.EventSource.Camera : UsageEvent.EventSource.Gallery)
                            .setResult(UsageEvent.EventResult.Cancelled)
                            .build()
            );
            return;
        }

        if (requestCode == PICK_IMAGE_REQUEST_CODE) {
            // A missing URI, or one that can't be opened, sets a null image on the chosen side.
            if (data == null || data.getData() == null) {
                Logger.error("Did not get a URI from the gallery");
                cardEditor.setImage(cardSide, (Bitmap) null);
            } else {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Selected)
                                .setSource(UsageEvent.EventSource.Gallery)
                                .setResult(UsageEvent.EventResult.Success)
                                .build()
                );
                try {
                    if (!cardEditor.isNewCard()) {
                        showProgress(R.string.progress_saving_card);
                    }
                    // The picked image is loaded scaled with 500 and 500 passed as the size
                    // arguments. Progress is shown only for a stored card, and the listener
                    // callbacks hide it.
                    cardEditor.setImage(cardSide, ImageUtils.loadScaledBitmap(this, data.getData(), 500, 500));
                    saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);
                } catch (FileNotFoundException e) {
                    Logger.error("Unable to process this URI %s", data.getData());
                    cardEditor.setImage(cardSide, (Bitmap) null);
                }
            }
        } else if (requestCode == CAMERA_IMAGE_REQUEST_CODE) {
            // With no capture object, for example after the screen was recreated, the camera
            // result is ignored. Otherwise the capture is always released after its bitmap is
            // read.
            if (cameraCapture != null) {
                Bitmap bitmap = cameraCapture.getBitmap();
                if (bitmap == null) {
                    reportCameraResult(cameraCapture.getError());
                    cardEditor.setImage(cardSide, (Bitmap) null);
                } else {
                    if (!cardEditor.isNewCard()) {
                        showProgress(R.string.progress_saving_card);
                    }
                    cardEditor.setImage(cardSide, bitmap);
                    reportCameraResult(null);
                }
                cameraCapture.release();
                cameraCapture = null;
                saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);
            }
        }
    }

    public final void reportCameraResult(String message) {
        // A null message means success and is only recorded. Any other message is shown in a
        // dialog and recorded as the event's error.
        if (message == null) {
            analyticsTracker.track(new UsageEvent.EventBuilder()
                            .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                            .setAction(UsageEvent.EventAction.Selected)
                            .setSource(UsageEvent.EventSource.Camera)
                            .setResult(UsageEvent.EventResult.Success)
                            .build()
            );
        } else {
            DialogUtils.showMessage(FlashcardEditActivity.this, getString(R.string.title_camera), message, true);
            analyticsTracker.track(new UsageEvent.EventBuilder()
                            .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                            .setAction(UsageEvent.EventAction.Selected)
                            .setSource(UsageEvent.EventSource.Camera)
                            .setError(message)
                            .build()
            );
        }
    }

    public final void initFlashcardListener() {
        // The callbacks run their screen work through runOnUiThread, recording analytics before
        // posting. Each callback that carries a stack replaces cardStack and cards before using
        // them; onCardLoaded and onCardChanged do nothing.
        this.flashcardListener = new FlashcardService.Listener() {
            @Override
            public void onCardsLoaded(final List<CardStack> cardSets) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Only the first stack of the result is used. An empty result is logged
                        // and leaves cards null.
                        if (!cardSets.isEmpty()) {
                            cardStack = cardSets.get(0);
                            cards = FlashcardUtils.getCards(cardStack);
                            // On a first load the editor gets the stack id and the first card, if
                            // any. A restored index above cards.size() resets to 0; an index equal
                            // to cards.size() is kept, since that is the new-card position.
                            if (currentCardIndex == -1) {
                                currentCardIndex = 0;
                                cardEditor.setStackId(cardStack.getId());
                                if (!cards.isEmpty()) {
                                    cardEditor.loadCard(cards.get(0));
                                }
                            } else if (currentCardIndex > cards.size()) {
                                currentCardIndex = 0;
                            }
                            // A screen recreated on a stored card gets that card's images back.
                            Flashcard shown = findCardById(cardEditor.getCardId());
                            // Only a stored card's images are shown; a new card has no match in
                            // cards.
                            if (shown != null) {
                                cardEditor.showImage(CardEditor.Side.Question, shown.questionImage);
                                cardEditor.showImage(CardEditor.Side.Answer, shown.answerImage);
                            }
                            updateViews();
                        } else {
                            Logger.error("Got an empty list of problems");
                        }
                        hideProgress();
                    }
                });
            }

            @Override
            public void onCardLoaded(CardStack cardSet) {}
            @Override
            public void onCardAdded(final CardStack cardSet) {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Add)
                                .setSource(UsageEvent.EventSource.Flashcard)
                                .setResult(UsageEvent.EventResult.Success)
                                .build()
                );
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardStack = cardSet;
                        cards = FlashcardUtils.getCards(cardStack);
                        // After a save, closing takes priority over moving to pendingCardIndex.
                        if (closeAfterSave) {
                            finish();
                        } else {
                            applyPendingCard();
                        }
                        hideProgress();
                    }
                });
            }

            @Override
            public void onCardDeleted(final CardStack cardSet) {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Delete)
                                .setSource(UsageEvent.EventSource.Flashcard)
                                .setResult(UsageEvent.EventResult.Success)
                                .build()
                );
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // A delete started while closing finishes the screen without refreshing.
                        if (deleteAfterFinish) {
                            hideProgress();
                            finish();
                        } else {
                            cardStack = cardSet;
                            cards = FlashcardUtils.getCards(cardStack);
                            // Keeps the same position when a card remains there, otherwise moves
                            // to the new last card. Example: deleting index 3 of 4 leaves 3 cards,
                            // and 3 >= 3 gives 2; deleting the only card gives max(0, -1) = 0, and
                            // applyPendingCard then starts a blank card because cards is empty.
                            if (currentCardIndex >= cards.size()) {
                                pendingCardIndex = Math.max(0, cards.size() - 1);
                            } else {
                                pendingCardIndex = currentCardIndex;
                            }
                            applyPendingCard();
                            hideProgress();
                        }
                    }
                });
            }

            @Override
            public void onCardUpdated(final CardStack cardSet) {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Update)
                                .setSource(UsageEvent.EventSource.Flashcard)
                                .setResult(UsageEvent.EventResult.Success)
                                .build()
                );
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardStack = cardSet;
                        cards = FlashcardUtils.getCards(cardStack);
                        // Same handling as onCardAdded: close if requested, otherwise move to
                        // pendingCardIndex.
                        if (closeAfterSave) {
                            finish();
                        } else {
                            applyPendingCard();
                        }
                        hideProgress();
                    }
                });
            }

            @Override
            public void onCardChanged(final CardStack cardSet) {
            }

            @Override
            public void onStackDeleted(long stackId) {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Delete)
                                .setSource(UsageEvent.EventSource.Stack)
                                .setResult(UsageEvent.EventResult.Success)
                                .build()
                );
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The stack is gone, so the screen closes.
                        hideProgress();
                        finish();
                    }
                });
            }

            @Override
            public void onError(final String message) {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Update)
                                .setError(message)
                                .build()
                );
                Logger.error("flashcardService Error: %s", message);
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // A failed save leaves the user on the card, so a later save must not close.
                        closeAfterSave = false;
                        // The message closes the screen when dismissed only if the stack never
                        // loaded; otherwise editing continues.
                        DialogUtils.showMessage(FlashcardEditActivity.this,
                                getString(R.string.title_activity_flashcard_edit_activity), message, true)
                                .setOnDismissListener(closeIfNotLoaded);
                    }
                });
            }

            @Override
            public void onUnauthorized() {
                Logger.error("flashcardService onUnauthorized");
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        hideProgress();
                        // Handled like onError, with the same dismiss rule.
                        DialogUtils.showMessage(FlashcardEditActivity.this,
                                getString(R.string.title_activity_flashcard_edit_activity),
                                "Unauthorized", true).setOnDismissListener(closeIfNotLoaded);
                    }
                });
            }

            @Override
            public void onQuestionImageUpdated(final CardStack cardSet, final CardImage image) {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Update)
                                .setSource(UsageEvent.EventSource.Image)
                                .setResult(UsageEvent.EventResult.Success)
                                .setField(UsageEvent.EventField.Value, "Question")
                                .build()
                );
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardStack = cardSet;
                        cards = FlashcardUtils.getCards(cardStack);
                        // The image is shown only when it belongs to the card currently in the
                        // editor; an image for any other card only refreshes the stack data.
                        if (image.getCardId() == cardEditor.getCardId()) {
                            cardEditor.showImage(CardEditor.Side.Question, image);
                        }
                        saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);
                        hideProgress();
                    }
                });
            }

            @Override
            public void onAnswerImageUpdated(final CardStack cardSet, final CardImage image) {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Update)
                                .setSource(UsageEvent.EventSource.Image)
                                .setResult(UsageEvent.EventResult.Success)
                                .setField(UsageEvent.EventField.Value, "Answer")
                                .build()
                );
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardStack = cardSet;
                        cards = FlashcardUtils.getCards(cardStack);
                        // Same rule as the question image, applied to the answer side.
                        if (image.getCardId() == cardEditor.getCardId()) {
                            cardEditor.showImage(CardEditor.Side.Answer, image);
                        }
                        saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);
                        hideProgress();
                    }
                });
            }

            @Override
            public void onImageDeleted(final CardStack cardSet, long cardId, long imageId) {
                analyticsTracker.track(new UsageEvent.EventBuilder()
                                .setScreen(UsageEvent.EventScreen.FlashcardEdit)
                                .setAction(UsageEvent.EventAction.Delete)
                                .setSource(UsageEvent.EventSource.Image)
                                .setResult(UsageEvent.EventResult.Success)
                                .build()
                );
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        cardStack = cardSet;
                        cards = FlashcardUtils.getCards(cardStack);
                        // Only the stack data and the Save icon are refreshed; the editor itself
                        // is not reloaded.
                        saveCard.setSvgColor(isCardComplete() ? activeColor : inactiveColor);
                        hideProgress();
                    }
                });
            }
        };
        // Removed again in onDestroy.
        flashcardService.addListener(this.flashcardListener);
    }

    @SuppressLint("RtlHardcoded")
    public final void showToastAt(int viewId, int messageId) {
        // A missing view shows nothing. Otherwise the toast is placed at the view's left edge and
        // just below its bottom edge, measured against the view's parent.
        View view = findViewById(viewId);
        if (view != null) {
            int left = view.getLeft();
            int top = view.getTop() + view.getHeight();
            Toast toast = Toast.makeText(this, getString(messageId), Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.TOP | Gravity.START, left, top);
            toast.show();
        }
    }

    public final Flashcard findCardById(long cardId) {
        // -1 is the id of a card that has no stored id, so it never matches. The scan is linear
        // and skips null entries, returning null when nothing matches or cards is not loaded.
        if (cardId != -1 && cards != null) {
            for (Flashcard c : cards) {
                if (c != null && c.getId() == cardId) {
                    return c;
                }
            }
        }
        return null;
    }

    @Override
    public ActivityComponent getActivityComponent() {
        return activityComponent;
    }

    @Override
    public void onDestroy() {
        // Unregistering stops service callbacks from reaching a destroyed screen. The null checks
        // cover the early finish in onCreate, before injection and before the editor exists.
        if (this.flashcardService != null) {
            this.flashcardService.removeListener(this.flashcardListener);
        }
        if (this.cardEditor != null) {
            this.cardEditor.release();
        }
        super.onDestroy();
    }
}
