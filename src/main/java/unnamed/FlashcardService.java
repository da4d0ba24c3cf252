/*
 * Sends each flashcard request through ApiClient and turns every answer into calls on the
 * registered listeners. Reads build CardStack objects directly. Card and image changes use
 * ChangeAnswer, which expects the changed stack back and tells each listener first of the specific
 * event and then onCardChanged. Answer sends every failure to onUnauthorized or onError. Images
 * travel as base64 PNG text made by FileService.
 */
package unnamed;

import android.graphics.Bitmap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javax.inject.Inject;

/**
 * The user's flashcard stacks on the server: load, add, update and delete cards and their images,
 * delete a stack. Every answer goes to the listeners.
 */
public class FlashcardService {

    /**
     * Every method may be called for answers to requests that other screens sent, since all
     * listeners hear every answer.
     */
    public interface Listener {
        void onCardsLoaded(List<CardStack> cardSets);

        void onCardLoaded(CardStack cardSet);

        void onCardAdded(CardStack cardSet);

        void onCardDeleted(CardStack cardSet);

        void onCardUpdated(CardStack cardSet);

        void onCardChanged(CardStack cardSet);

        void onStackDeleted(long stackId);

        void onError(String message);

        void onUnauthorized();

        void onQuestionImageUpdated(CardStack cardSet, CardImage image);

        void onAnswerImageUpdated(CardStack cardSet, CardImage image);

        void onImageDeleted(CardStack cardSet, long cardId, long imageId);
    }

    /** What to tell the listeners once a change is answered with the stack. */
    private interface StackAnswer {
        /**
         * Lets each change request supply its own event while ChangeAnswer handles parsing and the
         * loop over listeners.
         */
        void tell(Listener listener, CardStack stack, JSONObject answer);
    }

    public final ApiClient api;
    public final FileService fileService;
    /**
     * Listeners are added and removed directly. Each notification loops over a copy, so a listener
     * may remove itself during a call.
     */
    public final List<Listener> listeners = new ArrayList<>();

    @Inject
    public FlashcardService(ApiClient api, FileService fileService) {
        this.api = api;
        this.fileService = fileService;
    }

    public void addListener(Listener listener) {
        listeners.add(listener);
    }

    public void removeListener(Listener listener) {
        listeners.remove(listener);
    }

    /** All the user's stacks. */
    public void loadStacks(UserProfile user) {
        // Each listener receives the same list instance.
        api.get("users/" + user.getId() + "/stacks", new Answer() {
            @Override
            public void onSuccess(Object result) {
                JSONArray array = (JSONArray) result;
                List<CardStack> stacks = new ArrayList<>();
                // The array is cast without a check, so a non-array result throws a
                // ClassCastException.
                for (int i = 0; i < array.length(); i++) stacks.add(CardStack.fromJson(array.optJSONObject(i)));
                for (Listener listener : copy()) listener.onCardsLoaded(stacks);
            }
        });
    }

    /** One stack, answered as a list of one. */
    public void loadStack(UserProfile user, long stackId) {
        api.get("stacks/" + stackId, new Answer() {
            @Override
            public void onSuccess(Object result) {
                CardStack stack = CardStack.fromJson((JSONObject) result);
                for (Listener listener : copy()) {
                    // For each listener, onCardsLoaded with a list of one comes before
                    // onCardLoaded, so list-based screens can reuse the same path.
                    listener.onCardsLoaded(Collections.singletonList(stack));
                    listener.onCardLoaded(stack);
                }
            }
        });
    }

    public void addCard(long stackId, String question, String answer, Bitmap questionImage, Bitmap answerImage) {
        // Images are added only when present, so a card without images sends just question and
        // answer.
        JSONObject body = card(question, answer);
        try {
            if (questionImage != null) body.put("questionImage", fileService.toBase64(questionImage));
            if (answerImage != null) body.put("answerImage", fileService.toBase64(answerImage));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        // The added card's id is not read here; listeners get the whole updated stack instead.
        api.post("stacks/" + stackId + "/cards", body, new ChangeAnswer(new StackAnswer() {
            @Override
            public void tell(Listener listener, CardStack stack, JSONObject answer) {
                listener.onCardAdded(stack);
            }
        }));
    }

    public void updateCard(long stackId, long cardId, String question, String answer) {
        // Uses PUT on the card's path with the same body shape as addCard, minus images.
        api.put("stacks/" + stackId + "/cards/" + cardId, card(question, answer), new ChangeAnswer(new StackAnswer() {
            @Override
            public void tell(Listener listener, CardStack stack, JSONObject answer) {
                listener.onCardUpdated(stack);
            }
        }));
    }

    /** Deletes the card and its images (-1: no image on that side). */
    public void deleteCard(long stackId, long cardId, long questionImageId, long answerImageId) {
        // Two image deletes, one per side, are issued before the card delete. Their successes are
        // ignored, but their failures still reach the listeners.
        for (long imageId : new long[]{questionImageId, answerImageId}) {
            if (imageId != -1) api.delete("stacks/" + stackId + "/cards/" + cardId + "/images/" + imageId, new Answer() {
                @Override
                public void onSuccess(Object result) {
                }
            });
        }
        // The card delete is sent regardless of how the image deletes turn out.
        api.delete("stacks/" + stackId + "/cards/" + cardId, new ChangeAnswer(new StackAnswer() {
            @Override
            public void tell(Listener listener, CardStack stack, JSONObject answer) {
                listener.onCardDeleted(stack);
            }
        }));
    }

    public void deleteStack(final long stackId) {
        api.delete("stacks/" + stackId, new Answer() {
            @Override
            public void onSuccess(Object result) {
                // The stack id comes from the request, since this answer carries no stack to
                // parse.
                for (Listener listener : copy()) listener.onStackDeleted(stackId);
            }
        });
    }

    public void uploadImage(long stackId, long cardId, final CardEditor.Side side, Bitmap image) {
        JSONObject body = new JSONObject();
        try {
            // Sends "question" or "answer". Locale.ROOT keeps the lowering independent of the
            // device's locale.
            body.put("side", side.name().toLowerCase(java.util.Locale.ROOT));
            body.put("data", fileService.toBase64(image));
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        api.post("stacks/" + stackId + "/cards/" + cardId + "/images", body, new ChangeAnswer(new StackAnswer() {
            @Override
            public void tell(Listener listener, CardStack stack, JSONObject answer) {
                // The new image is read from the "image" key next to "stack" in the same answer.
                CardImage image = CardImage.fromJson(answer.optJSONObject("image"));
                if (side == CardEditor.Side.Question) {
                    listener.onQuestionImageUpdated(stack, image);
                } else {
                    listener.onAnswerImageUpdated(stack, image);
                }
            }
        }));
    }

    public void deleteImage(long stackId, final long cardId, final long imageId) {
        api.delete("stacks/" + stackId + "/cards/" + cardId + "/images/" + imageId, new ChangeAnswer(new StackAnswer() {
            @Override
            public void tell(Listener listener, CardStack stack, JSONObject answer) {
                // The card and image ids come from the request, so listeners can drop that image
                // without searching the stack.
                listener.onImageDeleted(stack, cardId, imageId);
            }
        }));
    }

    /**
     * Shared by addCard and updateCard. The exception is rethrown unchecked, as elsewhere in this
     * class.
     */
    private static JSONObject card(String question, String answer) {
        try {
            return new JSONObject().put("question", question).put("answer", answer);
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
    }

    private List<Listener> copy() {
        return new ArrayList<>(listeners);
    }

    /** Failures go to onUnauthorized or onError. */
    private abstract class Answer implements ApiClient.Callback {
        /**
         * Every listener receives the same failure call; subclasses supply only onSuccess.
         */
        @Override
        public void onFailure(int status, String message) {
            for (Listener listener : copy()) {
                if (status == ApiClient.UNAUTHORIZED) {
                    listener.onUnauthorized();
                } else {
                    listener.onError(message);
                }
            }
        }
    }

    /** A change answered with {"stack": ...}: the listeners hear of it, then of the changed stack. */
    private class ChangeAnswer extends Answer {
        private final StackAnswer answer;

        ChangeAnswer(StackAnswer answer) {
            this.answer = answer;
        }

        @Override
        public void onSuccess(Object result) {
            // The answer must be an object whose "stack" key holds the changed stack.
            JSONObject json = (JSONObject) result;
            // Parsed once and shared by all listeners.
            CardStack stack = CardStack.fromJson(json.optJSONObject("stack"));
            for (Listener listener : copy()) {
                // For example, after addCard each listener hears onCardAdded and then
                // onCardChanged before the next listener hears anything.
                answer.tell(listener, stack, json);
                listener.onCardChanged(stack);
            }
        }
    }
}
