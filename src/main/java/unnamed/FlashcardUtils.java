/*
 * Returns a stack's own cards list, so edits through it reach the stack, or a fresh empty list for
 * a null stack.
 */
package unnamed;

import java.util.ArrayList;
import java.util.List;

/**
 * Flashcard helpers.
 */
public final class FlashcardUtils {
    private FlashcardUtils() {
    }

    /** The stack's cards; none for a missing stack. */
    public static List<Flashcard> getCards(CardStack stack) {
        return stack == null ? new ArrayList<Flashcard>() : stack.cards;
    }
}
