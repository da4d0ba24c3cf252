/*
 * Holds one test question built from the server's JSON; missing fields fall back to 0, an empty
 * string or an empty answer list.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * One question of a test, its answer choices and the index of the right one.
 */
public class PracticeProblem {
    public final long id;
    public final String question;
    public final List<String> answers;
    public final int correctIndex;

    public PracticeProblem(long id, String question, List<String> answers, int correctIndex) {
        this.id = id;
        this.question = question;
        this.answers = answers;
        this.correctIndex = correctIndex;
    }

    public static PracticeProblem fromJson(JSONObject json) {
        JSONArray choices = json.optJSONArray("answers");
        List<String> answers = new ArrayList<>();
        for (int i = 0; choices != null && i < choices.length(); i++) {
            answers.add(choices.optString(i));
        }
        // A missing correct key gives 0, which is the first answer. correctIndex is kept as sent,
        // without checking it against the answer count.
        return new PracticeProblem(json.optLong("id"), json.optString("question"), answers, json.optInt("correct"));
    }
}
