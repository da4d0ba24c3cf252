/*
 * Opens the system share chooser with the stored question of the day as plain text. The
 * question-of-the-day title is used as the subject.
 */
package unnamed;

import android.app.Activity;
import android.content.Intent;

import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

/**
 * Shares the question of the day through the system's share chooser.
 */
public final class ShareHelper {
    private ShareHelper() {
    }

    public static void share(Activity activity) {
        // If no question was saved under qotdQuestion, the share text is built around an empty
        // question.
        String question = LearningToolsApplication.getPreferences().getString("qotdQuestion", "");
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        send.putExtra(Intent.EXTRA_SUBJECT, activity.getString(R.string.title_qotd));
        send.putExtra(Intent.EXTRA_TEXT, activity.getString(R.string.share_qotd_text, question));
        // createChooser shows the picker every time instead of using a remembered default app.
        activity.startActivity(Intent.createChooser(send, activity.getString(R.string.title_share_qotd)));
    }
}
