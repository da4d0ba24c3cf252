/*
 * Holds the text of one answer.
 */
package unnamed;

/**
 * An answer of a flashcard.
 */
public class FlashcardAnswer {
    public final String text;

    public FlashcardAnswer(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }
}
