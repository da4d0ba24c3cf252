/*
 * Dagger module that binds the application into the graph. Only ApiClient is a singleton, so one
 * token is shared; every other binding is made anew for each injection. The two SyncManager
 * bindings differ only in their Adapter, which names an item's key and server path and turns an
 * answer into the synced item.
 */
package unnamed;

import android.content.Context;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import org.json.JSONObject;

import javax.inject.Singleton;

import dagger.Module;
import dagger.Provides;

/**
 * App-wide bindings: the API client, the user manager, and one SyncManager per kind of item (a new
 * one for each screen, so a screen hears only its own syncs).
 */
@Module
public class AppModule {
    private final LearningToolsApplication application;

    public AppModule(LearningToolsApplication application) {
        this.application = application;
    }

    @Provides
    public Context context() {
        // The application object itself serves as the Context.
        return application;
    }

    @Provides
    @Singleton
    public ApiClient apiClient() {
        // One instance for the whole app, so a token set anywhere applies to every request.
        return new ApiClient(application);
    }

    @Provides
    public AppEvents appEvents(UserDataController controller) {
        // Requests for AppEvents get the UserDataController that Dagger builds through its own
        // binding.
        return controller;
    }

    @Provides
    public SyncManager<UserProfile> userSync(ApiClient api) {
        return new SyncManager<>(api, LearningToolsApplication.getPreferences(), R.string.progress_sync_user,
                new SyncManager.Adapter<UserProfile>() {
                    @Override
                    public String key(UserProfile user) {
                        // The prefix keeps items of different kinds apart: user 7 is "user:7"
                        // while subject 7 is "subject:7".
                        return "user:" + user.getId();
                    }

                    @Override
                    public String path(UserProfile user) {
                        return "users/" + user.getId();
                    }

                    @Override
                    public UserProfile apply(UserProfile user, Object result) {
                        UserProfile synced = UserProfile.fromJson((JSONObject) result);
                        // Applying a synced user also makes it the session user.
                        UserSession.setCurrentUser(synced);
                        return synced;
                    }
                });
    }

    @Provides
    public SyncManager<ProblemSubject> subjectSync(ApiClient api) {
        return new SyncManager<>(api, LearningToolsApplication.getPreferences(), R.string.progress_sync_subject,
                new SyncManager.Adapter<ProblemSubject>() {
                    @Override
                    public String key(ProblemSubject subject) {
                        return "subject:" + subject.getId();
                    }

                    @Override
                    public String path(ProblemSubject subject) {
                        return "subjects/" + subject.getId();
                    }

                    @Override
                    public ProblemSubject apply(ProblemSubject subject, Object result) {
                        // The parsed subject passes through SubjectLoader.remember, and whatever
                        // that returns becomes the synced item.
                        return SubjectLoader.remember(ProblemSubject.fromJson((JSONObject) result));
                    }
                });
    }
}
