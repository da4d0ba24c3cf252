/*
 * Subclasses need not handle onSubjectsLoaded, because the empty override drops the list.
 */
package unnamed;

import java.util.List;

/**
 * A ConceptPresenter.Callback that ignores the subject lists.
 */
public abstract class ConceptCallback implements ConceptPresenter.Callback {
    @Override
    public void onSubjectsLoaded(List<ProblemSubject> subjects) {
    }
}
