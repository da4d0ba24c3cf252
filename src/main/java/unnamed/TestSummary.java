/*
 * Holds a test result read from server JSON.
 */
package unnamed;

import org.json.JSONObject;

/**
 * A test the user has taken, with its score.
 */
public class TestSummary {
    public final long problemId;
    public final String name;
    public final int score;
    public final int total;
    public final long seconds;

    public TestSummary(long problemId, String name, int score, int total, long seconds) {
        this.problemId = problemId;
        this.name = name;
        this.score = score;
        this.total = total;
        this.seconds = seconds;
    }

    public static TestSummary fromJson(JSONObject json) {
        // The opt getters never throw: a missing key gives 0 for numbers and an empty string for
        // the name.
        return new TestSummary(json.optLong("problemId"), json.optString("name"), json.optInt("score"),
                json.optInt("total"), json.optLong("seconds"));
    }
}
