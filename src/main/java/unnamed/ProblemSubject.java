/*
 * Holds a subject's id and name, read from and written to JSON under the keys id and name.
 */
package unnamed;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A subject (Geometry, Trigonometry, ...). The id -1 stands for the "add a subject" entry.
 */
public class ProblemSubject {
    public static final long ADD_SUBJECT_ID = -1;

    public final long id;
    public final String name;

    public ProblemSubject(long id, String name) {
        this.id = id;
        this.name = name;
    }

    public static ProblemSubject fromJson(JSONObject json) {
        // A missing id gives 0, not ADD_SUBJECT_ID.
        return new ProblemSubject(json.optLong("id"), json.optString("name"));
    }

    public JSONObject toJson() throws JSONException {
        return new JSONObject().put("id", id).put("name", name);
    }

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    @Override
    public String toString() {
        // Returns the name, so anything that prints the subject shows its name.
        return name;
    }
}
