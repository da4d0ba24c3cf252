/*
 * Rebuilds a list of subject rows in the given container, from the offered subjects or else the
 * user's own. An add-subject row built with ProblemSubject.ADD_SUBJECT_ID comes last. The
 * application's current subject is highlighted and reported to the listener after each rebuild,
 * and row taps are passed on as selections. After release, refresh and taps do nothing.
 */
package unnamed;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The subject choice of an app for many subjects: the user's subjects and an "add a subject" entry
 * (id -1) listed in the screen's selector view. The current subject is confirmed to the listener
 * when the picker is built and on each refresh.
 */
public class SubjectPicker {

    public interface Listener {
        /** The user tapped a subject, or the add entry. */
        void onSubjectSelected(ProblemSubject subject);

        /** The current subject, confirmed when the picker is built or refreshed. */
        void onSubjectConfirmed(ProblemSubject subject);
    }

    public final Activity activity;
    public final ViewGroup container;
    /** The subjects offered; null offers the user's subjects. */
    public final List<ProblemSubject> offered;
    public final Listener listener;
    public boolean released = false;

    public SubjectPicker(Activity activity, ViewGroup container, List<ProblemSubject> offered, Listener listener) {
        this.activity = activity;
        this.container = container;
        this.offered = offered;
        this.listener = listener;
        // The constructor already calls refresh, so the listener may get onSubjectConfirmed before
        // the constructor returns and must be ready for it.
        refresh();
    }

    public void refresh() {
        if (released) return;
        ProblemSubject current = LearningToolsApplication.getLastProblemSubject();
        // The subjects are copied into a new list, so appending the add entry changes neither the
        // offered list nor the application's list.
        List<ProblemSubject> subjects = new ArrayList<>(offered != null ? offered : LearningToolsApplication.getMySubjects());
        subjects.add(new ProblemSubject(ProblemSubject.ADD_SUBJECT_ID, activity.getString(R.string.subject_add)));
        container.removeAllViews();
        container.setVisibility(View.VISIBLE);
        for (final ProblemSubject subject : subjects) {
            TextView row = (TextView) LayoutInflater.from(activity).inflate(R.layout.row_subject, container, false);
            row.setText(subject.getName());
            // Rows are matched by id rather than by instance, because current may be a different
            // object from the listed one.
            if (current != null && current.getId() == subject.getId()) {
                row.setTextColor(ContextCompat.getColor(activity, R.color.ThemeOrange));
            }
            row.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checked at tap time, because rows built before release stay in the container
                    // and can still be tapped.
                    if (!released) listener.onSubjectSelected(subject);
                }
            });
            container.addView(row);
        }
        // With no current subject the rows are still shown, but nothing is confirmed.
        if (current != null) listener.onSubjectConfirmed(current);
    }

    public void release() {
        released = true;
    }
}
