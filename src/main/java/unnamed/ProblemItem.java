/*
 * Holds one test entry read from the server's JSON. readAll turns a whole array into items, and
 * the type string decides whether a practice test counts as a quiz.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A test of a subject: a diagnostic test, or a practice test by concept or quiz.
 */
public class ProblemItem {
    public final long id;
    public final String name;
    public final String type;
    public final int questionCount;

    public ProblemItem(long id, String name, String type, int questionCount) {
        this.id = id;
        this.name = name;
        this.type = type;
        this.questionCount = questionCount;
    }

    public static ProblemItem fromJson(JSONObject json) {
        // Missing keys give 0 or an empty string rather than failing.
        return new ProblemItem(json.optLong("id"), json.optString("name"), json.optString("type"), json.optInt("questionCount"));
    }

    public static List<ProblemItem> readAll(JSONArray array) {
        List<ProblemItem> items = new ArrayList<>();
        // A null array yields an empty list; elements keep their array order.
        for (int i = 0; array != null && i < array.length(); i++) {
            items.add(fromJson(array.optJSONObject(i)));
        }
        return items;
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getType() {
        return type;
    }

    public int getQuestionCount() {
        return questionCount;
    }
}
