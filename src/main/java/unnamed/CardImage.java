/*
 * Holds one side's image as the server sends it: its id, its card and its PNG as base64 text.
 */
package unnamed;

import org.json.JSONObject;

/**
 * An image on one side of a flashcard, as a base64 PNG.
 */
public class CardImage {
    public final long id;
    public final long cardId;
    public final String data;

    public CardImage(long id, long cardId, String data) {
        this.id = id;
        this.cardId = cardId;
        this.data = data;
    }

    public static CardImage fromJson(JSONObject json) {
        // A missing JSON object gives null, which Flashcard keeps as no image on that side.
        return json == null ? null : new CardImage(json.optLong("id"), json.optLong("cardId"), json.optString("data"));
    }

    public long getCardId() {
        return cardId;
    }
}
