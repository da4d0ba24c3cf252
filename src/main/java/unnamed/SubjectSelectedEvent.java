/*
 * An immutable event holding the chosen subject; receivers must allow for a null subject.
 */
package unnamed;

/**
 * Posted when the subject selection screen closes: the chosen subject, or null when none was.
 */
public class SubjectSelectedEvent {
    public final ProblemSubject subject;

    public SubjectSelectedEvent(ProblemSubject subject) {
        this.subject = subject;
    }
}
