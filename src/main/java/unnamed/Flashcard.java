/*
 * Holds a flashcard's question, its answers and one optional image for each side. fromJson builds
 * all of these from the server's JSON.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A flashcard: a question and its answers, each side with an optional image.
 */
public class Flashcard {
    public final long id;
    public final String question;
    public final List<FlashcardAnswer> answers = new ArrayList<>();
    public CardImage questionImage;
    public CardImage answerImage;

    public Flashcard(long id, String question) {
        this.id = id;
        this.question = question;
    }

    public static Flashcard fromJson(JSONObject json) {
        // optString yields "" rather than null for a missing question.
        Flashcard card = new Flashcard(json.optLong("id"), json.optString("question"));
        JSONArray answers = json.optJSONArray("answers");
        for (int i = 0; answers != null && i < answers.length(); i++) {
            // Only each answer's text is read. An answer that is not a JSON object makes
            // optJSONObject return null, and the call then throws.
            card.answers.add(new FlashcardAnswer(answers.optJSONObject(i).optString("text")));
        }
        // A missing image object gives a null image for that side.
        card.questionImage = CardImage.fromJson(json.optJSONObject("questionImage"));
        card.answerImage = CardImage.fromJson(json.optJSONObject("answerImage"));
        return card;
    }

    public long getId() {
        return id;
    }

    public String getQuestion() {
        return question;
    }

    public List<FlashcardAnswer> getAnswers() {
        return answers;
    }
}
