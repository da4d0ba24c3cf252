/*
 * Holds a stack's id and name with its cards, built from the server's JSON by fromJson.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A user's stack of flashcards.
 */
public class CardStack {
    public final long id;
    public final String name;
    public final List<Flashcard> cards = new ArrayList<>();

    public CardStack(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static CardStack fromJson(JSONObject json) {
        CardStack stack = new CardStack(json.optLong("id"), json.optString("name"));
        JSONArray cards = json.optJSONArray("cards");
        // A missing cards array leaves the list empty. Otherwise each element goes through
        // Flashcard.fromJson in the server's order.
        for (int i = 0; cards != null && i < cards.length(); i++) {
            stack.cards.add(Flashcard.fromJson(cards.optJSONObject(i)));
        }
        return stack;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
