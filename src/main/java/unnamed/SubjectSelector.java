/*
 * Drives a selector view through loading, retry and choosing. show loads the section's subjects
 * once, restores the subject whose id was saved for that section, and tells the listener. choose
 * saves the new id and redraws. The flags selecting, loaded, shown and released carry state
 * between calls. Every network result arriving after release is dropped, so a closed screen is not
 * touched.
 */
package unnamed;

import android.app.Activity;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import org.json.JSONArray;

import java.util.ArrayList;
import java.util.List;

/**
 * The inline subject choice of a targeted app: the section's subjects listed in the screen's
 * selector view under the "select a subject" text. The choice is kept per section and restored on
 * the next visit.
 */
public class SubjectSelector {

    public interface Listener {
        /** The user chose a subject. */
        void onSubjectConfirmed(ProblemSubject subject);

        /** The subjects loaded; subject is the one restored, or null while the user still has to choose. */
        void onSubjectChanged(ProblemSubject subject);

        default void onNothingSelected() {
        }

        /** The subjects are loaded and can be shown. */
        default void onReady() {
        }

        /** Loading failed and the user asked to try again. */
        default void onRetry() {
        }
    }

    public final Activity activity;
    public final int sectionId;
    public final ViewGroup container;
    public final TextView selectText;
    public final Listener listener;
    /**
     * Filled only by a successful load, in the order the server returns.
     */
    public final List<ProblemSubject> subjects = new ArrayList<>();
    public ProblemSubject selected;
    /**
     * Starts true, so the prompt stays visible until a load restores a subject or the user chooses
     * one.
     */
    public boolean selecting = true;
    public boolean loaded = false;
    public boolean released = false;
    public boolean shown = false;
    /**
     * The placeholder row shown while loading; it is null once that row has been removed or render
     * has replaced the rows.
     */
    public View loadingRow;

    public SubjectSelector(Activity activity, int sectionId, ViewGroup container, TextView selectText, Listener listener) {
        this.activity = activity;
        this.sectionId = sectionId;
        this.container = container;
        this.selectText = selectText;
        this.listener = listener;
    }

    public void show() {
        shown = true;
        container.setVisibility(View.VISIBLE);
        // Loads on the first show, and again on any show after a failed load, since only a success
        // sets loaded. Later shows just reveal the rows already built.
        if (!loaded) load();
    }

    public void hide() {
        shown = false;
        container.setVisibility(View.GONE);
    }

    /** Shown by the screen; a search may hide the container meanwhile. */
    public boolean isVisible() {
        return shown;
    }

    public boolean isSelecting() {
        return selecting;
    }

    public boolean hasSubjects() {
        return !subjects.isEmpty();
    }

    public void load() {
        // Clears old subject rows or an earlier retry row before the loading row is added.
        container.removeAllViews();
        loadingRow = addRow(activity.getString(R.string.progress_loading));
        LearningToolsApplication.getInstance().getApiClient().get("subjects?section=" + sectionId, new ApiClient.Callback() {
            @Override
            public void onSuccess(Object result) {
                if (released) return;
                loaded = true;
                subjects.clear();
                subjects.addAll(SubjectLoader.readAll((JSONArray) result));
                selected = null;
                // A stored id that is missing from the new list leaves selected null, so the user
                // is asked to choose again.
                long storedId = storedSubjectId(sectionId);
                for (ProblemSubject subject : subjects) {
                    if (subject.getId() == storedId) selected = subject;
                }
                // E.g. stored id 12 with subjects 10, 12 and 15 selects 12 and hides the prompt,
                // while a stored -1 keeps the prompt.
                selecting = selected == null;
                render();
                // onReady comes before onSubjectChanged, and onSubjectChanged is called even when
                // no subject was restored.
                listener.onReady();
                listener.onSubjectChanged(selected);
            }

            @Override
            public void onFailure(int status, String message) {
                if (released) return;
                hideLoading();
                // The retry row only calls onRetry; this class never reloads by itself, so the
                // listener has to call retry or load.
                addRow(activity.getString(R.string.button_retry)).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        listener.onRetry();
                    }
                });
            }
        });
    }

    public void retry() {
        load();
    }

    public void hideLoading() {
        if (loadingRow != null) container.removeView(loadingRow);
        loadingRow = null;
    }

    public void release() {
        released = true;
    }

    public void render() {
        // Every row goes, including a loading or retry row, so loadingRow is cleared to match.
        container.removeAllViews();
        loadingRow = null;
        selectText.setVisibility(selecting ? View.VISIBLE : View.GONE);
        for (final ProblemSubject subject : subjects) {
            TextView row = addRow(subject.getName());
            // Compared by instance; this works because load picks selected from this very list and
            // taps pass rows of it.
            if (subject == selected) {
                row.setTextColor(ContextCompat.getColor(activity, R.color.ThemeOrange));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    choose(subject);
                }
            });
        }
    }

    public void choose(ProblemSubject subject) {
        selected = subject;
        selecting = false;
        // Saved per section under "sectionSubject:" plus the id, e.g. "sectionSubject:2" for
        // section 2, so each section restores its own choice.
        prefs().edit().putLong(key(), subject.getId()).apply();
        render();
        // The listener is told after the redraw, so the new highlight is already in place when it
        // runs.
        listener.onSubjectConfirmed(subject);
    }

    private TextView addRow(String text) {
        TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.row_subject, container, false);
        row.setText(text);
        container.addView(row);
        return row;
    }

    private String key() {
        return key(sectionId);
    }

    private static String key(int sectionId) {
        return "sectionSubject:" + sectionId;
    }

    /** The subject last chosen in the section's selector, or -1. */
    public static long storedSubjectId(int sectionId) {
        // Static so that a section's saved choice can be read without a selector; returns -1 when
        // none was ever saved.
        return prefs().getLong(key(sectionId), -1);
    }

    private static SharedPreferences prefs() {
        return LearningToolsApplication.getPreferences();
    }
}
