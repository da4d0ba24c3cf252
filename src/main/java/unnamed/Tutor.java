/*
 * Builds a tutor from server JSON, flattening the subject list into one display string.
 */
package unnamed;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * A tutor as the server describes one.
 */
public class Tutor {
    public final long id;
    public final String name;
    public final String subjects;
    public final String bio;
    public final int openSlots;

    public Tutor(long id, String name, String subjects, String bio, int openSlots) {
        this.id = id;
        this.name = name;
        this.subjects = subjects;
        this.bio = bio;
        this.openSlots = openSlots;
    }

    public static Tutor fromJson(JSONObject json) {
        JSONArray subjectArray = json.optJSONArray("subjects");
        List<String> subjects = new ArrayList<>();
        // The null test runs on every pass, so a missing "subjects" array just leaves the list
        // empty.
        for (int i = 0; subjectArray != null && i < subjectArray.length(); i++) subjects.add(subjectArray.optString(i));
        // Joins the subjects with a comma and space: ["Algebra", "Geometry"] becomes "Algebra,
        // Geometry", and an empty list gives an empty string.
        return new Tutor(json.optLong("id"), json.optString("name"), android.text.TextUtils.join(", ", subjects),
                json.optString("bio"), json.optInt("openSlots"));
    }
}
