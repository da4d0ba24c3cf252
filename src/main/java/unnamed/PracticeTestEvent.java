/*
 * Reports the outcome of one saveResult call. problemId, score and total are what was sent, and
 * stored is false when the server call failed.
 */
package unnamed;

/**
 * The result of a taken test, as stored on the server.
 */
public class PracticeTestEvent {
    public final long problemId;
    public final int score;
    public final int total;
    public final boolean stored;

    public PracticeTestEvent(long problemId, int score, int total, boolean stored) {
        this.problemId = problemId;
        this.score = score;
        this.total = total;
        this.stored = stored;
    }
}
