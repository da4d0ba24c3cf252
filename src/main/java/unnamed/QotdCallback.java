/*
 * Gives empty bodies for the subject callbacks of ProblemSubjectStore.Listener, so a subclass
 * implements only the rest of the interface.
 */
package unnamed;

import java.util.List;

/**
 * A ProblemSubjectStore.Listener for the question of the day alone.
 */
public abstract class QotdCallback implements ProblemSubjectStore.Listener {
    @Override
    public void onSubjectLoaded(ProblemSubject subject) {
    }

    @Override
    public void onSubjectsLoaded(List<ProblemSubject> subjects) {
    }
}
