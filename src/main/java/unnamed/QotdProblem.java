/*
 * Holds a question-of-the-day entry built from server JSON: the problem and question ids plus the
 * question text.
 */
package unnamed;

import org.json.JSONObject;

/**
 * The question of the day: a question of one of the subject's tests.
 */
public class QotdProblem {
    public final long problemId;
    public final long questionId;
    public final String question;

    public QotdProblem(long problemId, long questionId, String question) {
        this.problemId = problemId;
        this.questionId = questionId;
        this.question = question;
    }

    /**
     * optLong and optString do not throw on a missing key. An absent id becomes 0, and an absent
     * question becomes an empty string.
     */
    public static QotdProblem fromJson(JSONObject json) {
        return new QotdProblem(json.optLong("problemId"), json.optLong("questionId"), json.optString("question"));
    }

    public long getProblemId() {
        return problemId;
    }

    public long getQuestionId() {
        return questionId;
    }
}
