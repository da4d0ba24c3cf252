/*
 * Holds the editing state of one flashcard and keeps the two image views in step with it. Two text
 * watchers copy each field's text into question and answer as the user types. Images sit either in
 * images, for a card already on the server, or in pendingImages, for a new card not yet saved.
 * showImages redraws both views after every change. A cardId of -1 chooses between keeping images
 * locally and sending every change to FlashcardService at once.
 */
package unnamed;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

import com.obvono.common.control.SvgImageView;

/**
 * Edits one flashcard of a stack: the question and answer texts typed in the two fields and an image
 * for each side. A new card (id -1) keeps its images until it is saved; a stored card's image
 * changes go to the server at once.
 */
public class CardEditor {
    /**
     * The ordinal indexes both image arrays: Question is 0 and Answer is 1.
     */
    public enum Side { Question, Answer }

    /**
     * Asset name shown by a view whose side has neither a pending nor a stored image.
     */
    private static final String NO_IMAGE_SVG = "add_image.svg";

    public final Activity activity;
    public final FlashcardService flashcardService;
    public final FileService fileService;
    public final EditText questionText;
    public final SvgImageView questionImage;
    public final EditText answerText;
    public final SvgImageView answerImage;

    /**
     * -1 means no stack has been set yet; every FlashcardService call sends this id as it stands.
     */
    public long stackId = -1;
    /**
     * -1 marks a card not yet on the server, and isNewCard tests exactly that value.
     */
    public long cardId = -1;
    public String question = "";
    public String answer = "";
    /** The stored card's images, by side. */
    public final CardImage[] images = new CardImage[2];
    /** A new card's images, by side, sent when it is saved. */
    public final Bitmap[] pendingImages = new Bitmap[2];

    /**
     * Kept in fields so that release can detach the very same instances that the constructor
     * added.
     */
    private final TextWatcher questionWatcher = new Watcher(Side.Question);
    private final TextWatcher answerWatcher = new Watcher(Side.Answer);

    public CardEditor(Activity activity, FlashcardService flashcardService, FileService fileService,
                      EditText questionText, SvgImageView questionImage, EditText answerText, SvgImageView answerImage) {
        this.activity = activity;
        this.flashcardService = flashcardService;
        this.fileService = fileService;
        this.questionText = questionText;
        this.questionImage = questionImage;
        this.answerText = answerText;
        this.answerImage = answerImage;
        questionText.addTextChangedListener(questionWatcher);
        answerText.addTextChangedListener(answerWatcher);
        // Both arrays are still empty here, so both views start on the placeholder image.
        showImages();
    }

    public void setStackId(long stackId) {
        this.stackId = stackId;
    }

    /**
     * The fields are not written here; question and answer change later only through the watchers.
     */
    public void loadCard(Flashcard card) {
        cardId = card.getId();
        question = card.getQuestion() == null ? "" : card.getQuestion();
        // Only the first answer is kept. A card whose answers list is empty edits as an empty
        // answer.
        answer = card.getAnswers().isEmpty() ? "" : card.getAnswers().get(0).getText();
        images[0] = card.questionImage;
        images[1] = card.answerImage;
        // Clearing pending images keeps a bitmap picked for the previous card from showing on this
        // one.
        pendingImages[0] = null;
        pendingImages[1] = null;
        showImages();
    }

    public void startNewCard() {
        cardId = -1;
        question = "";
        answer = "";
        images[0] = null;
        images[1] = null;
        pendingImages[0] = null;
        pendingImages[1] = null;
        showImages();
    }

    public boolean isNewCard() {
        return cardId == -1;
    }

    public long getCardId() {
        return cardId;
    }

    public String getText(Side side) {
        return side == Side.Question ? question : answer;
    }

    public boolean hasImage(Side side) {
        // A side counts as having an image whether that image is stored or only picked.
        return images[side.ordinal()] != null || pendingImages[side.ordinal()] != null;
    }

    /** The stored image's id, or -1. */
    public long getImageId(Side side) {
        CardImage image = images[side.ordinal()];
        return image == null ? -1 : image.id;
    }

    public boolean isEmpty() {
        // Whitespace-only text counts as empty, so "  " with no images still makes an empty card.
        return question.trim().isEmpty() && answer.trim().isEmpty() && !hasImage(Side.Question) && !hasImage(Side.Answer);
    }

    /** Both sides hold a text or an image. */
    public boolean isValid() {
        // Each side needs a text or an image. For example, question "2+2" with an empty answer and
        // no answer image is invalid, and adding an answer image makes it valid.
        return (!question.trim().isEmpty() || hasImage(Side.Question)) && (!answer.trim().isEmpty() || hasImage(Side.Answer));
    }

    /** True when the texts differ from the stored ones, or a new card has an image. */
    public boolean hasChanges(String storedQuestion, String storedAnswer) {
        // A null stored text compares as "". Image changes on a stored card are not counted here,
        // because setImage and removeImage have already sent them.
        return !question.equals(storedQuestion == null ? "" : storedQuestion)
                || !answer.equals(storedAnswer == null ? "" : storedAnswer)
                || (isNewCard() && (pendingImages[0] != null || pendingImages[1] != null));
    }

    /** Adds the new card, or updates the stored one. */
    public void save() {
        // A new card sends its pending images in the same request. A stored card sends only its
        // texts, since its images were sent when they changed.
        if (isNewCard()) {
            flashcardService.addCard(stackId, question, answer, pendingImages[0], pendingImages[1]);
        } else {
            flashcardService.updateCard(stackId, cardId, question, answer);
        }
    }

    /** The image the server stored for this side. */
    public void showImage(Side side, CardImage image) {
        // Replaces the stored image for the side and redraws; a pending image for that side still
        // takes priority in showImage.
        images[side.ordinal()] = image;
        showImages();
    }

    /** A picked image for the side; null clears a new card's. */
    public void setImage(Side side, Bitmap bitmap) {
        // A null bitmap always takes this branch, even for a stored card, where it only clears the
        // pending slot and redraws.
        if (isNewCard() || bitmap == null) {
            pendingImages[side.ordinal()] = bitmap;
            showImages();
        } else {
            // The view is not updated here; the uploaded image appears only once showImage
            // receives it.
            flashcardService.uploadImage(stackId, cardId, side, bitmap);
        }
    }

    public void removeImage(Side side) {
        // The stored image is kept before the slots are cleared, so its id can still be sent after
        // the view has already reverted to the placeholder.
        CardImage stored = images[side.ordinal()];
        pendingImages[side.ordinal()] = null;
        images[side.ordinal()] = null;
        // A new card has nothing on the server, so clearing it locally is enough.
        if (!isNewCard() && stored != null) {
            flashcardService.deleteImage(stackId, cardId, stored.id);
        }
        showImages();
    }

    public void saveState(Bundle state) {
        // Only the ids and the texts go into the bundle.
        state.putLong("cardEditorStackId", stackId);
        state.putLong("cardEditorCardId", cardId);
        state.putString("cardEditorQuestion", question);
        state.putString("cardEditorAnswer", answer);
    }

    public void restoreState(Bundle state) {
        // Each default is the current value, so a bundle without these keys leaves the editor
        // unchanged.
        stackId = state.getLong("cardEditorStackId", stackId);
        cardId = state.getLong("cardEditorCardId", cardId);
        question = state.getString("cardEditorQuestion", question);
        answer = state.getString("cardEditorAnswer", answer);
    }

    /**
     * Detaches the watchers so that the fields stop writing into this editor.
     */
    public void release() {
        questionText.removeTextChangedListener(questionWatcher);
        answerText.removeTextChangedListener(answerWatcher);
    }

    private void showImages() {
        showImage(questionImage, Side.Question);
        showImage(answerImage, Side.Answer);
    }

    private void showImage(SvgImageView view, Side side) {
        // A pending bitmap wins over a stored image, so a picked image shows before the card is
        // saved.
        Bitmap pending = pendingImages[side.ordinal()];
        CardImage stored = images[side.ordinal()];
        if (pending != null) {
            view.setImageBitmap(pending);
        } else if (stored != null) {
            // The base64 text is decoded again on every redraw; no decoded bitmap is kept.
            view.setImageBitmap(fileService.fromBase64(stored.data));
        } else {
            view.setSvgName(NO_IMAGE_SVG);
        }
    }

    /** Keeps the side's text as it is typed. */
    private class Watcher implements TextWatcher {
        private final Side side;

        Watcher(Side side) {
            this.side = side;
        }

        @Override
        public void beforeTextChanged(CharSequence text, int start, int count, int after) {
        }

        /** Before any afterTextChanged, so the screen's watchers read the new text. */
        @Override
        public void onTextChanged(CharSequence text, int start, int before, int count) {
            // Each watcher writes only its own side, chosen by the side given at construction.
            if (side == Side.Question) {
                question = text.toString();
            } else {
                answer = text.toString();
            }
        }

        @Override
        public void afterTextChanged(Editable text) {
        }
    }
}
