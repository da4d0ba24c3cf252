/*
 * Exercises the flashcard editor and the screens that lead to it through Robolectric, checking
 * each edit against stack 801 in the server store. Tests open the editor either through the drawer
 * or directly with a stack id and name. Most actions go through the tap, type, answer and choose
 * helpers, which run the main looper after each step so that started dialogs and requests settle
 * before the next check. awaitCard identifies the card shown by its "Card n of m in stack"
 * subtitle together with its question text. The cards and card helpers always read stack 801, so
 * checks against other stacks go to the store directly.
 */
package com.obvono.learningtools.activity;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;

import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import androidx.appcompat.app.AlertDialog;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowPopupMenu;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.util.Base64;

import unnamed.CardEditor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FlashcardsTest extends AppTestBase {

    @Test
    public void addedCardIsSavedAndSeenAfterReload() throws Exception {
        FindTutorDrawerActivity landing = startUpAs(false, FindTutorDrawerActivity.class);
        tapDrawerEntry(landing, R.string.drawer_flashcard_maker);
        FlashcardMakerDrawerActivity maker = startNext(landing, FlashcardMakerDrawerActivity.class);
        ListView stacks = maker.findViewById(R.id.item_list);
        // The seeded user has exactly one stack, so position 0 is the one whose cards the test
        // counts.
        await("the stacks", () -> stacks.getAdapter() != null && stacks.getAdapter().getCount() == 1);
        stacks.performItemClick(null, 0, 0);
        FlashcardEditActivity edit = startNext(maker, FlashcardEditActivity.class);
        awaitCard(edit, "Card 1 of 2 in Shapes", "Sides of a pentagon");

        tap(edit, R.id.flashcard_add);
        // Add shows a blank card counted one past the stored cards, here 3 of 3 while the stack
        // holds 2.
        awaitCard(edit, "Card 3 of 3 in Shapes", "");
        type(edit, "Sides of a square", "4");
        tap(edit, R.id.flashcard_save);
        await("the card on the server", () -> cards().length() == 3);
        assertEquals("Sides of a square", cards().getJSONObject(2).getString("question"));

        // A fresh editor built from a copy of the same intent must load the new card from the
        // server, not from the first editor's memory.
        FlashcardEditActivity reloaded = launch(FlashcardEditActivity.class, new Intent(edit.getIntent()));
        awaitCard(reloaded, "Card 1 of 3 in Shapes", "Sides of a pentagon");
        tap(reloaded, R.id.flashcard_next);
        tap(reloaded, R.id.flashcard_next);
        awaitCard(reloaded, "Card 3 of 3 in Shapes", "Sides of a square");
        assertEquals("4", answerText(reloaded));
    }

    @Test
    public void withoutASessionTheEditorClosesAndLoadsNothing() throws Exception {
        FlashcardEditActivity edit = launch(FlashcardEditActivity.class, new Intent().putExtra("problemId", 801L).putExtra("problemName", "Shapes"));
        assertTrue(edit.isFinishing());
        // Without a session the editor finishes during setup before a CardEditor is made.
        assertNull(edit.cardEditor);
    }

    @Test
    public void conceptListOpensFromTheDrawer() throws Exception {
        FindTutorDrawerActivity landing = startUpAs(false, FindTutorDrawerActivity.class);
        tapDrawerEntry(landing, R.string.drawer_flashcard_concept);
        FlashcardConceptListDrawerActivity list = startNext(landing, FlashcardConceptListDrawerActivity.class);
        ListView concepts = list.findViewById(R.id.item_list);
        await("the concepts", () -> concepts.getAdapter() != null && concepts.getAdapter().getCount() > 0);
        concepts.performItemClick(null, 0, 0);
        startNext(list, FlashcardConceptActivity.class);
    }

    @Test
    public void deletingACardAsksFirstAndRemovesItFromTheServer() throws Exception {
        FlashcardEditActivity edit = open(801, "Shapes", "Card 1 of 2 in Shapes", "Sides of a pentagon");
        tap(edit, R.id.flashcard_delete);
        // The negative button on the delete prompt keeps the card. The positive button then
        // deletes it, leaving the stack with one card.
        answer(R.string.message_delete_card, Dialog.BUTTON_NEGATIVE);
        tap(edit, R.id.flashcard_delete);
        answer(R.string.message_delete_card, Dialog.BUTTON_POSITIVE);
        awaitCard(edit, "Card 1 of 1 in Shapes", "Angles of a triangle add up to");
        assertEquals(1, cards().length());

        // A blank new card is dropped without asking.
        tap(edit, R.id.flashcard_add);
        tap(edit, R.id.flashcard_delete);
        awaitCard(edit, "Card 1 of 1 in Shapes", "Angles of a triangle add up to");
        // The most recent dialog is still the earlier delete prompt, now dismissed. No new prompt
        // was shown for the blank card.
        assertFalse(latestDialog().isShowing());
    }

    @Test
    public void incompleteCardAsksToContinueOrUndo() throws Exception {
        FlashcardEditActivity edit = open(801, "Shapes", "Card 1 of 2 in Shapes", "Sides of a pentagon");
        // An answer of only a space counts as incomplete.
        type(edit, "Sides of a pentagon", " ");
        tap(edit, R.id.flashcard_next);
        // The positive button continues editing and keeps what was typed. The negative button
        // undoes the edit back to the stored answer "5".
        answer(R.string.message_incomplete_card, Dialog.BUTTON_POSITIVE);
        assertEquals(" ", answerText(edit));
        tap(edit, R.id.flashcard_next);
        answer(R.string.message_incomplete_card, Dialog.BUTTON_NEGATIVE);
        awaitCard(edit, "Card 1 of 2 in Shapes", "Sides of a pentagon");
        assertEquals("5", answerText(edit));

        tap(edit, R.id.flashcard_add);
        type(edit, "Sides of a hexagon", "");
        tap(edit, R.id.flashcard_save);
        // Undoing an unsaved new card drops it. The editor falls back to the last stored card and
        // the server still has 2.
        answer(R.string.message_incomplete_card, Dialog.BUTTON_NEGATIVE);
        awaitCard(edit, "Card 2 of 2 in Shapes", "Angles of a triangle add up to");
        assertEquals(2, cards().length());

        // Continuing after Back leaves the screen open for the next save.
        type(edit, "Angles of a triangle add up to", "");
        edit.onBackPressed();
        // Continuing after Back keeps the screen open. The completed card is then saved by moving
        // to the previous card, and the screen still does not finish.
        answer(R.string.message_incomplete_card, Dialog.BUTTON_POSITIVE);
        type(edit, "Angles of a triangle add up to", "180°");
        tap(edit, R.id.flashcard_prev);
        awaitCard(edit, "Card 1 of 2 in Shapes", "Sides of a pentagon");
        assertFalse(edit.isFinishing());
    }

    @Test
    public void previousAndNextStayWithinTheStackAndSaveChanges() throws Exception {
        FlashcardEditActivity edit = open(801, "Shapes", "Card 1 of 2 in Shapes", "Sides of a pentagon");
        // Previous on the first card stays on it.
        tap(edit, R.id.flashcard_prev);
        // A fling to the right acts as Previous and a fling to the left as Next. Here the first
        // again stays on card 1, and the second moves to card 2.
        swipe(edit, 100, 500);
        awaitCard(edit, "Card 1 of 2 in Shapes", "Sides of a pentagon");
        swipe(edit, 500, 100);
        awaitCard(edit, "Card 2 of 2 in Shapes", "Angles of a triangle add up to");
        tap(edit, R.id.flashcard_next);
        // Next on the last stored card stays on it.
        awaitCard(edit, "Card 2 of 2 in Shapes", "Angles of a triangle add up to");

        // From a new card, Next stays and Previous goes to the last stored card.
        tap(edit, R.id.flashcard_add);
        tap(edit, R.id.flashcard_next);
        awaitCard(edit, "Card 3 of 3 in Shapes", "");
        tap(edit, R.id.flashcard_prev);
        awaitCard(edit, "Card 2 of 2 in Shapes", "Angles of a triangle add up to");

        type(edit, "Angles of a triangle add up to", "180°");
        // An unsaved change colours the save icon with activeColor. Moving to another card then
        // stores the change on the server.
        assertEquals(edit.activeColor, edit.saveCard.getSvgColor());
        tap(edit, R.id.flashcard_prev);
        awaitCard(edit, "Card 1 of 2 in Shapes", "Sides of a pentagon");
        assertEquals("180°", cards().getJSONObject(1).getJSONArray("answers").getJSONObject(0).getString("text"));
    }

    @Test
    public void emptyStackIsOfferedForDeletionOnExit() throws Exception {
        // Adds stack 802 with no cards. The editor then shows one blank card, counted as 1 of 1.
        server.store.stacks.put(802L, new JSONObject().put("id", 802).put("userId", 1).put("name", "Circles").put("cards", new JSONArray()));
        FlashcardEditActivity edit = open(802, "Circles", "Card 1 of 1 in Circles", "");
        tap(edit, R.id.exit);
        // On the empty-stack prompt, the positive button keeps the screen open. The negative
        // button deletes the stack and closes the editor.
        answer(R.string.message_no_cards_delete_stack, Dialog.BUTTON_POSITIVE);
        assertFalse(edit.isFinishing());
        tap(edit, R.id.exit);
        answer(R.string.message_no_cards_delete_stack, Dialog.BUTTON_NEGATIVE);
        await("the stack deleted", () -> edit.isFinishing());
        assertFalse(server.store.stacks.containsKey(802L));
    }

    @Test
    public void serverErrorIsShownInADialog() throws Exception {
        FlashcardEditActivity edit = open(801, "Shapes", "Card 1 of 2 in Shapes", "Sides of a pentagon");
        // Deleting card 901 behind the editor's back makes its next save fail with the server's
        // "No such card".
        server.store.deleteCard(1, 801, 901);
        type(edit, "Sides of a pentagon", "five");
        tap(edit, R.id.flashcard_save);
        await("the error", () -> latestDialog().isShowing() && "No such card".equals(message(latestDialog())));
        ((android.app.AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(edit.isFinishing());

        // A stack that can't be loaded leaves nothing to edit: the screen closes with the message.
        FlashcardEditActivity missing = launch(FlashcardEditActivity.class, new Intent().putExtra("problemId", 899L).putExtra("problemName", "Gone"));
        await("the load error", () -> latestDialog().isShowing() && "No such stack".equals(message(latestDialog())));
        ((android.app.AlertDialog) latestDialog()).getButton(Dialog.BUTTON_POSITIVE).performClick();
        // When the stack can't be loaded, confirming the message closes the editor.
        await("the screen to close", missing::isFinishing);
    }

    @Test
    public void aRecreatedEditorShowsTheStoredCardsImage() throws Exception {
        // The image is stored Base64-encoded on the question side of card 901, before the editor
        // is built.
        server.store.addImage(1, 801, 901, new JSONObject().put("side", "question").put("data", Base64.getEncoder().encodeToString(png())));
        signIn();
        ActivityController<FlashcardEditActivity> screen = Robolectric.buildActivity(FlashcardEditActivity.class, new Intent()
                .setClass(RuntimeEnvironment.getApplication(), FlashcardEditActivity.class).putExtra("problemId", 801L).putExtra("problemName", "Shapes")).setup();
        awaitCard(screen.get(), "Card 1 of 2 in Shapes", "Sides of a pentagon");
        assertTrue(screen.get().cardEditor.hasImage(CardEditor.Side.Question));
        // Recreating the activity must load the image again. The check waits for cards to be
        // non-null on the new instance before looking for it.
        FlashcardEditActivity recreated = screen.recreate().get();
        await("the image after recreation", () -> recreated.cards != null && recreated.cardEditor.hasImage(CardEditor.Side.Question));
    }

    @Test
    public void imagesComeFromGalleryOrCameraAndCanBeRemoved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Declaring a camera and an activity that handles ACTION_IMAGE_CAPTURE makes the camera
        // entry usable in the image menu.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        ResolveInfo camera = new ResolveInfo();
        camera.activityInfo = new ActivityInfo();
        camera.activityInfo.packageName = "camera.app";
        camera.activityInfo.name = "camera.app.Capture";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), camera);
        FlashcardEditActivity edit = open(801, "Shapes", "Card 1 of 2 in Shapes", "Sides of a pentagon");

        tap(edit, R.id.flashcard_question_image);
        choose(R.string.menu_from_gallery);
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri picture = Uri.parse("content://media/external/images/media/7");
        // Each read of the content URI gets a fresh stream of the test PNG, because a stream can
        // be read only once.
        shadowOf(app.getContentResolver()).registerInputStreamSupplier(picture, () -> new ByteArrayInputStream(png()));
        shadowOf(edit).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(picture));
        await("the question image on the server", () -> card(0).has("questionImage"));

        // A new card keeps its image until it is saved with it.
        tap(edit, R.id.flashcard_add);
        type(edit, "A shape with no corners", "");
        tap(edit, R.id.flashcard_answer_image);
        choose(R.string.menu_from_gallery);
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(picture));
        tap(edit, R.id.flashcard_save);
        await("the new card with its image", () -> cards().length() == 3 && card(2).has("answerImage"));
        tap(edit, R.id.flashcard_prev);
        tap(edit, R.id.flashcard_prev);
        awaitCard(edit, "Card 1 of 3 in Shapes", "Sides of a pentagon");

        tap(edit, R.id.flashcard_answer_image);
        choose(R.string.menu_from_camera);
        // The camera permission is requested with code 3. The same code is passed back in the
        // result callback.
        assertEquals(3, shadowOf(edit).getLastRequestedPermission().requestCode);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        edit.onRequestPermissionsResult(3, new String[]{Manifest.permission.CAMERA}, new int[]{PackageManager.PERMISSION_GRANTED});
        Intent capture = shadowOf(edit).getNextStartedActivityForResult().intent;
        Uri output = capture.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Stands in for the camera app by writing the PNG to the file named in EXTRA_OUTPUT,
        // inside the app's image directory. The result itself then carries no data.
        try (OutputStream out = new FileOutputStream(new File(LearningToolsApplication.getImageDirectory(), output.getLastPathSegment()))) {
            out.write(png());
        }
        shadowOf(edit).receiveResult(capture, Activity.RESULT_OK, null);
        await("the answer image on the server", () -> card(0).has("answerImage"));

        tap(edit, R.id.flashcard_question_image);
        choose(R.string.menu_remove_image);
        // Removing an image asks for confirmation first, and the positive button confirms it.
        answer(R.string.message_delete_image, Dialog.BUTTON_POSITIVE);
        await("the question image removed", () -> !card(0).has("questionImage"));
    }

    private FlashcardEditActivity open(long stack, String name, String subtitle, String question) throws Exception {
        // Signs in before launching, or the editor would finish as in the no-session test. It then
        // waits for the given card to be shown.
        signIn();
        FlashcardEditActivity edit = launch(FlashcardEditActivity.class,
                new Intent().putExtra("problemId", stack).putExtra("problemName", name));
        awaitCard(edit, subtitle, question);
        return edit;
    }

    private JSONArray cards() {
        return server.store.stacks.get(801L).optJSONArray("cards");
    }

    private static void tap(FlashcardEditActivity edit, int id) {
        edit.findViewById(id).performClick();
        // Idling after each click lets the click's dialogs, card changes and server requests run
        // before the test checks anything.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void type(FlashcardEditActivity edit, String question, String answer) {
        ((EditText) edit.findViewById(R.id.flashcard_question_text)).setText(question);
        ((EditText) edit.findViewById(R.id.flashcard_answer_text)).setText(answer);
    }

    private JSONObject card(int index) {
        // optJSONObject gives null for an index past the end rather than throwing.
        return cards().optJSONObject(index);
    }

    private static byte[] png() {
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // An 8 by 8 ARGB bitmap as PNG bytes. The quality value 100 has no effect on PNG, which is
        // lossless.
        Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, png);
        return png.toByteArray();
    }

    /** Picks the entry of the image menu with this title. */
    private static void choose(int titleId) {
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        String title = RuntimeEnvironment.getApplication().getString(titleId);
        for (int i = 0; i < menu.getMenu().size(); i++) {
            // contentEquals compares the String with the item's CharSequence title by content,
            // whatever its concrete type.
            if (title.contentEquals(menu.getMenu().getItem(i).getTitle())) {
                // Calls the listener the menu holds directly, as a tap on that entry would.
                shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(i));
                return;
            }
        }
        throw new AssertionError("No menu entry " + title);
    }

    private static String answerText(FlashcardEditActivity edit) {
        return ((EditText) edit.findViewById(R.id.flashcard_answer_text)).getText().toString();
    }

    private static String message(Dialog dialog) {
        TextView text = dialog.findViewById(R.id.wrap_text);
        // Gives null when the dialog has no wrap_text view, so the await conditions compare
        // against null without throwing.
        return text == null ? null : text.getText().toString();
    }

    /** Waits for the editor's dialog with this message and taps the button. */
    private static void answer(int messageId, int button) {
        String text = RuntimeEnvironment.getApplication().getString(messageId);
        // Matches only an androidx AlertDialog that is showing with this exact message. An
        // earlier, dismissed prompt with the same text is therefore not taken.
        await(text, () -> latestDialog() instanceof AlertDialog && latestDialog().isShowing() && text.equals(message(latestDialog())));
        ((AlertDialog) latestDialog()).getButton(button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A quick horizontal fling across the screen. */
    private static void swipe(FlashcardEditActivity edit, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        // Four points evenly spaced from fromX to toX. For 100 to 500 they are 100, 233.3, 366.7
        // and 500.
        float[] xs = {fromX, (2 * fromX + toX) / 3, (fromX + 2 * toX) / 3, toX};
        for (int i = 0; i < xs.length; i++) {
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == xs.length - 1 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // The events are 10 ms apart at y = 300: a DOWN, two MOVEs and an UP. That is 30 ms
            // for the whole swipe, fast enough to count as a fling.
            edit.dispatchTouchEvent(MotionEvent.obtain(start, start + 10 * i, action, xs[i], 300, 0));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void awaitCard(FlashcardEditActivity edit, String subtitle, String question) {
        TextView shown = edit.findViewById(R.id.flashcard_subtitle);
        EditText questionText = edit.findViewById(R.id.flashcard_question_text);
        // Both the subtitle and the question must match, so a stale question under a new subtitle
        // doesn't pass.
        await(subtitle, () -> subtitle.equals(shown.getText().toString())
                && question.equals(questionText.getText().toString()));
    }
}
