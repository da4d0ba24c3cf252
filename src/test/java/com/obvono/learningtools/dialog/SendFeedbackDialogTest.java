/*
 * Tests the feedback dialog as it is shown over the preferences screen: a subject spinner filled
 * from the server or a fixed subject, validation, sending and failure. `show` attaches the dialog
 * and waits until its send button is enabled, which signals the subject load has ended. `send`
 * fills the fields and submits, and `closeMessage` reads and dismisses the message dialog that the
 * outcome raises. The asserts then look at the stub server's stored feedback, the toast shown and
 * the dialog's own fields.
 */
package com.obvono.learningtools.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.activity.LearningPreferencesActivity;
import com.obvono.learningtools.geometry.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import unnamed.UserProfile;
import unnamed.UserSession;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

public class SendFeedbackDialogTest extends AppTestBase {

    /** The dialog shown on a screen, as a DialogFragment is shown, once its send button is enabled. */
    private static SendFeedbackDialog show(Bundle arguments) {
        LearningPreferencesActivity screen = launch(LearningPreferencesActivity.class, new Intent());
        SendFeedbackDialog dialog = new SendFeedbackDialog();
        dialog.setArguments(arguments);
        dialog.show(screen.getSupportFragmentManager(), "feedback");
        // The send button only becomes enabled after the subject load finishes, whether it
        // succeeds or not, so the dialog can be used from then on.
        await("the feedback dialog", () -> dialog.sendButton != null && dialog.sendButton.isEnabled());
        return dialog;
    }

    private static void send(SendFeedbackDialog dialog, String from, String message) {
        dialog.fromText.setText(from);
        dialog.messageText.setText(message);
        dialog.sendButton.performClick();
    }

    /** The text of the message dialog now shown, which is then closed. */
    private static String closeMessage() {
        AlertDialog shown = awaitDialog("a message");
        String text = ((TextView) shown.findViewById(R.id.wrap_text)).getText().toString();
        shown.getButton(Dialog.BUTTON_POSITIVE).performClick();
        return text;
    }

    @Test
    public void feedbackOnALoadedSubjectReachesTheServer() throws Exception {
        UserProfile user = signIn();
        SendFeedbackDialog dialog = show(new Bundle());
        // Three subject entries come back from a successful load; the entry at index 1 is
        // Trigonometry.
        assertEquals(3, dialog.subjectSpinner.getCount());
        dialog.subjectSpinner.setSelection(1);
        String thanks = dialog.getString(R.string.toast_feedback_submitted);

        // The address is typed with spaces around it, yet the stored "from" value must equal
        // SEEDED_EMAIL.
        send(dialog, " student@example.com ", "More angle problems, please.");
        await("the feedback on the server", () -> server.store.feedback.size() == 1);
        JSONObject sent = server.store.feedback.get(0);
        assertEquals(user.getId(), sent.getLong("userId"));
        assertEquals("Trigonometry", sent.getString("subject"));
        assertEquals("More angle problems, please.", sent.getString("message"));
        assertEquals(SEEDED_EMAIL, sent.getString("from"));
        // A successful send closes the dialog and shows the thanks toast.
        await("the dialog closed", () -> !dialog.isAdded());
        assertEquals(thanks, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void badFieldsGiveOneDialogAndASignedOutUserSendsNothing() throws Exception {
        signIn();
        Bundle arguments = new Bundle();
        // A fixed subject with padding is shown trimmed, in place of the spinner.
        arguments.putString("staticSubject", " Geometry ");
        SendFeedbackDialog dialog = show(arguments);
        assertEquals("Geometry", dialog.subjectText.getText().toString());
        assertEquals(View.GONE, dialog.subjectSpinner.getVisibility());
        String noEmail = dialog.getString(R.string.feedback_missing_email);

        // An empty address and a blank message fail together, in one dialog, one message per line.
        send(dialog, "", " ");
        assertEquals(noEmail + "\n" + dialog.getString(R.string.feedback_missing_message), closeMessage());
        // An address with no domain gets the same text as a missing one.
        send(dialog, "student@", "Hello");
        assertEquals(noEmail, closeMessage());

        // With no current user the send is refused locally, so nothing reaches the server.
        UserSession.setCurrentUser(null);
        send(dialog, SEEDED_EMAIL, "Hello");
        assertEquals(dialog.getString(R.string.feedback_not_sent), closeMessage());
        assertTrue(server.store.feedback.isEmpty());
    }

    @Test
    public void aFailedSubjectLoadOffersGeneralFeedbackAndAFailedSendKeepsTheMessage() throws Exception {
        signIn();
        // An invalid token makes the subject load fail, so the spinner holds only the general
        // feedback entry and the progress dialog is closed.
        LearningToolsApplication.getInstance().getApiClient().setToken("expired");
        SendFeedbackDialog dialog = show(new Bundle());
        assertEquals(1, dialog.subjectSpinner.getCount());
        assertEquals(dialog.getString(R.string.subject_general_feedback), dialog.subjectSpinner.getSelectedItem());
        assertFalse(dialog.progressDialog.isShowing());

        send(dialog, SEEDED_EMAIL, "Hello");
        // The send button is disabled while the request is in flight and enabled again after the
        // failure, with the dialog still open and the message kept.
        assertFalse(dialog.sendButton.isEnabled());
        assertEquals(dialog.getString(R.string.feedback_not_sent), closeMessage());
        assertTrue(dialog.isAdded());
        assertTrue(dialog.sendButton.isEnabled());
        assertEquals("Hello", dialog.messageText.getText().toString());
    }
}
