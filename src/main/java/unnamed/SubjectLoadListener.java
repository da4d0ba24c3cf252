/*
 * Empty bodies for all three SubjectLoader.Listener callbacks, so a subclass overrides only the
 * ones it needs and the rest are ignored.
 */
package unnamed;

import java.util.List;

/**
 * A SubjectLoader.Listener that ignores what it does not override.
 */
public abstract class SubjectLoadListener implements SubjectLoader.Listener {
    @Override
    public void onSubjectLoaded(ProblemSubject subject) {
    }

    @Override
    public void onError(String message) {
    }

    @Override
    public void onSubjectsLoaded(List<ProblemSubject> subjects) {
    }
}
