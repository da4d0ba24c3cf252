/*
 * Reacts to the recommend screen's three answers, which arrive as events on the main thread. A
 * chosen score is stored under recommendScore, and the never choice sets recommendNever. Every
 * answer, cancel included, finishes the activity carried in the event.
 */
package unnamed;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.activity.RecommendActivity;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import javax.inject.Inject;
import javax.inject.Singleton;

/**
 * Handles the recommend screen's answers: keeps the score or the "never ask" choice, and closes the
 * screen that posted it.
 */
@Singleton
public class RecommendManager {

    /**
     * Registers itself at construction, so the handlers below receive events for as long as this
     * singleton exists.
     */
    @Inject
    public RecommendManager(ActionDispatcher bus) {
        bus.register(this);
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecommendActivity.ScoreChosenEvent event) {
        // apply writes in the background, so the activity closes without waiting for the write to
        // reach disk.
        LearningToolsApplication.getPreferences().edit().putInt("recommendScore", event.score).apply();
        event.activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecommendActivity.CancelEvent event) {
        event.activity.finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(RecommendActivity.NeverEvent event) {
        LearningToolsApplication.getPreferences().edit().putBoolean("recommendNever", true).apply();
        event.activity.finish();
    }
}
