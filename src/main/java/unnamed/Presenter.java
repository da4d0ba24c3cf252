/*
 * Wraps tutor requests for the tutor screens. Each load sends one ApiClient request, and an Answer
 * turns the JSON into typed data for the caller's Callback. The attached view must implement
 * NavigationListener and TitleListener, because the navigation and title methods cast it on every
 * call.
 */
package unnamed;

import android.net.Uri;
import android.os.Bundle;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

/**
 * The tutor screens' presenter: loads tutor subjects, tutors and a tutor from the server, and tells
 * the attached screen where to go and what title to show.
 */
public class Presenter {

    public interface Callback<T> {
        void onLoaded(T data);

        void onError(String message);
    }

    public final ApiClient api;
    /**
     * Held as Object. attachView must run before showTutor, requestTutor or updateTitle, or those
     * calls fail on null, and a view without the interface fails the cast.
     */
    public Object view;

    @Inject
    public Presenter(ApiClient api) {
        this.api = api;
    }

    /** The screen: a NavigationListener and TitleListener. */
    public void attachView(Object view) {
        this.view = view;
    }

    public void loadTutorSubjects(final Callback<List<String>> callback) {
        api.get("tutors/subjects", new Answer<List<String>>(callback) {
            @Override
            List<String> read(Object result) {
                JSONArray array = (JSONArray) result;
                List<String> subjects = new ArrayList<>();
                // Each array element is read as a string, kept in server order.
                for (int i = 0; i < array.length(); i++) subjects.add(array.optString(i));
                return subjects;
            }
        });
    }

    /** The tutors of a subject (all with null), near the zip code when one is given. */
    public void loadTutors(String subjectName, String zipCode, final Callback<List<Tutor>> callback) {
        // Null arguments become empty strings, so both keys are always sent. For example, subject
        // Algebra 1 with no zip gives tutors?subject=Algebra%201&zip=.
        String query = "tutors?subject=" + Uri.encode(subjectName == null ? "" : subjectName)
                + "&zip=" + Uri.encode(zipCode == null ? "" : zipCode);
        api.get(query, new Answer<List<Tutor>>(callback) {
            @Override
            List<Tutor> read(Object result) {
                JSONArray array = (JSONArray) result;
                List<Tutor> tutors = new ArrayList<>();
                for (int i = 0; i < array.length(); i++) tutors.add(Tutor.fromJson(array.optJSONObject(i)));
                return tutors;
            }
        });
    }

    public void loadTutor(long tutorId, final Callback<Tutor> callback) {
        api.get("tutors/" + tutorId, new Answer<Tutor>(callback) {
            @Override
            Tutor read(Object result) {
                return Tutor.fromJson((JSONObject) result);
            }
        });
    }

    /** Opens a tutor's details (args: tutorId, subjectId). */
    public void showTutor(Bundle args) {
        ((NavigationListener) view).openDestination(Navigation.Destination.TutorDetails, args);
    }

    public void requestTutor(long tutorId, long subjectId) {
        // Uses the same tutorId and subjectId keys that showTutor's arguments carry.
        Bundle args = new Bundle();
        args.putLong("tutorId", tutorId);
        args.putLong("subjectId", subjectId);
        ((NavigationListener) view).openDestination(Navigation.Destination.TutorRequest, args);
    }

    public void updateTitle(int type, String title) {
        ((TitleListener) view).onTitleUpdated(type, title);
    }

    /** Reads a successful answer into the callback's data. */
    abstract static class Answer<T> implements ApiClient.Callback {
        /**
         * Subclasses supply only read; the callback gets either read's value or the failure
         * message, never both.
         */
        private final Callback<T> callback;

        Answer(Callback<T> callback) {
            this.callback = callback;
        }

        abstract T read(Object result);

        @Override
        public void onSuccess(Object result) {
            callback.onLoaded(read(result));
        }

        @Override
        public void onFailure(int status, String message) {
            // The status is dropped; Callback.onError takes only the message.
            callback.onError(message);
        }
    }
}
