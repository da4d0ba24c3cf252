/*
 * Dagger subcomponent that fills the @Inject fields of each listed screen, dialog and fragment
 * from DrawerModule together with the app graph, and hands out a Presenter built from the same
 * graph.
 */
package unnamed;

import com.obvono.learningtools.activity.DiagnosticTestListDrawerActivity;
import com.obvono.learningtools.activity.DrawerActivity;
import com.obvono.learningtools.activity.FindTutorDrawerActivity;
import com.obvono.learningtools.activity.FlashcardConceptListDrawerActivity;
import com.obvono.learningtools.activity.FlashcardEditActivity;
import com.obvono.learningtools.activity.FlashcardMakerDrawerActivity;
import com.obvono.learningtools.activity.LearnConceptActivity;
import com.obvono.learningtools.activity.LearnConceptListDrawerActivity;
import com.obvono.learningtools.activity.MainActivity;
import com.obvono.learningtools.activity.PracticeTestListDrawerActivity;
import com.obvono.learningtools.activity.QuestionDayActivity;
import com.obvono.learningtools.activity.RecommendActivity;
import com.obvono.learningtools.activity.RequestTutorActivity;
import com.obvono.learningtools.activity.SelectProblemSubjectActivity;
import com.obvono.learningtools.dialog.SendFeedbackDialog;
import com.obvono.learningtools.fragment.PracticeTestFragment;
import com.obvono.learningtools.fragment.TestTakenFragment;

import dagger.Subcomponent;

/**
 * Injection for one screen, made with that screen's DrawerModule.
 */
@Subcomponent(modules = DrawerModule.class)
public interface ActivityComponent {
    /**
     * Dagger matches these methods by declared type: a subclass passed to a superclass method gets
     * only the superclass's fields, so each class with its own injected fields needs its own
     * method.
     */
    void inject(MainActivity activity);

    /**
     * The common drawer base; the drawer screens below are listed separately so that their own
     * fields are filled too.
     */
    void inject(DrawerActivity activity);

    void inject(DiagnosticTestListDrawerActivity activity);

    void inject(PracticeTestListDrawerActivity activity);

    void inject(LearnConceptListDrawerActivity activity);

    void inject(FindTutorDrawerActivity activity);

    void inject(FlashcardMakerDrawerActivity activity);

    void inject(FlashcardConceptListDrawerActivity activity);

    void inject(QuestionDayActivity activity);

    void inject(RequestTutorActivity activity);

    void inject(FlashcardEditActivity activity);

    void inject(RecommendActivity activity);

    void inject(SelectProblemSubjectActivity activity);

    void inject(LearnConceptActivity activity);

    /**
     * The dialog and fragments have no module of their own and are injected through their host
     * screen's component.
     */
    void inject(SendFeedbackDialog dialog);

    void inject(PracticeTestFragment fragment);

    void inject(TestTakenFragment fragment);

    /**
     * Called by AppComponent.createPresenter on a subcomponent made for that one call.
     */
    Presenter presenter();
}
