/*
 * Walks the tutor search flow through Robolectric: picking a subject, listing its tutors, opening
 * one, filling the request form and reaching the thank-you screen. Helpers tap a list row by its
 * visible text, read a screen's toolbar badge, fill the form's fields and read a dialog's message.
 * Besides the happy path, the tests cover having no session, the two-pane tablet layout, form
 * validation, a missing tutor id, a saved lead prefilling the form, and a refusal from the server.
 * The last test swaps in the FixedGeocoder shadow, so postal codes for the location button come
 * from a static list the test sets.
 */
package com.obvono.learningtools.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.obvono.learningtools.AppTestBase;
import com.obvono.learningtools.geometry.R;

import org.json.JSONObject;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import unnamed.SavedLeadStore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class FindTutorTest extends AppTestBase {

    /** Taps the row of the list whose text view shows this text. */
    static void tapRow(ListView list, int textId, String text) {
        // Rows are looked for only once the adapter exists and has at least one row, so a list
        // still loading is not read as having no match.
        await("a row " + text, () -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Builds each row with no view to recycle, so its text view is freshly bound for that
            // position. The built row is the view passed to the click.
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row.findViewById(textId)).getText().toString())) {
                list.performItemClick(row, i, i);
                return;
            }
        }
        // Fails the test when no row shows the text, instead of silently tapping nothing.
        throw new AssertionError("No row " + text);
    }

    static String subtitle(VTActivity screen) {
        return screen.toolbarBadge.getText().toString();
    }

    static void fill(RequestTutorActivity form, String name, String email, String phone, String zip, boolean terms) {
        form.nameEdit.setText(name);
        form.emailEdit.setText(email);
        form.phoneEdit.setText(phone);
        form.zipCodeEdit.setText(zip);
        form.termsAgreeCheckbox.setChecked(terms);
    }

    static String dialogText(Dialog dialog) {
        return ((TextView) dialog.findViewById(R.id.wrap_text)).getText().toString();
    }

    @Test
    public void tutorChosenRequestSentThenThankYouReturnsToFindTutor() throws Exception {
        FindTutorDrawerActivity find = startUpAs(false, FindTutorDrawerActivity.class);
        tapRow(find.subjectList, R.id.row_text, "Geometry");

        TutorListActivity list = startNext(find, TutorListActivity.class);
        await("the tutors", () -> list.tutorListFragment.tutors.size() == 2);
        // The badge counts the loaded tutors, here 2.
        assertEquals("2 tutors", subtitle(list));
        list.findViewById(R.id.call_tutoring).performClick();
        Intent dial = shadowOf(list).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // The call button only opens the dialer with the number; it does not place a call.
        assertEquals("tel:555-0100", dial.getDataString());

        tapRow(list.tutorListFragment.listView, R.id.tutor_name, "Ben Ortiz");
        // Opening a tutor from a single-pane list passes activity options for the shared-element
        // transition.
        assertNotNull("shared-element options", shadowOf(list).peekNextStartedActivityForResult().options);
        TutorDetailActivity detail = startNext(list, TutorDetailActivity.class);
        await("the tutor", () -> "Ben Ortiz".equals(subtitle(detail)));
        detail.findViewById(R.id.button_request_tutor).performClick();

        RequestTutorActivity form = startNext(detail, RequestTutorActivity.class);
        // The form is prefilled with the signed-in user's full name and email. Only phone, ZIP
        // code and the terms box are filled in here.
        assertEquals("Sam Student", form.nameEdit.getText().toString());
        assertEquals(SEEDED_EMAIL, form.emailEdit.getText().toString());
        form.phoneEdit.setText("555 123 4567");
        form.zipCodeEdit.setText("94103");
        form.termsAgreeCheckbox.setChecked(true);
        form.findViewById(R.id.button_submit).performClick();

        ThankYouActivity thanks = startNext(form, ThankYouActivity.class);
        // A successful submit finishes the form as well as starting the thank-you screen.
        assertTrue(form.isFinishing());
        assertEquals(1, server.store.leads.size());
        JSONObject lead = server.store.leads.get(0);
        // The lead records the chosen tutor's id and the session user's id. The ZIP code is also
        // kept in SavedLeadStore for later screens.
        assertEquals(702, lead.getLong("tutorId"));
        assertEquals("Sam Student", lead.getString("name"));
        assertEquals("94103", lead.getString("zipCode"));
        assertEquals(1, lead.getLong("userId"));
        assertEquals("94103", new SavedLeadStore().getZipCode());

        thanks.onBackPressed();
        // Back and the toolbar home button both return to Find a tutor with
        // FLAG_ACTIVITY_CLEAR_TOP. Each call consumes its own started intent.
        assertReturnsToFindTutor(thanks);
        thanks.onOptionsItemSelected(new RoboMenuItem(android.R.id.home));
        assertReturnsToFindTutor(thanks);
        assertTrue(thanks.isFinishing());
    }

    static void assertReturnsToFindTutor(ThankYouActivity thanks) {
        Intent back = shadowOf(thanks).getNextStartedActivity();
        assertEquals(FindTutorDrawerActivity.class.getName(), back.getComponent().getClassName());
        // Checks the flag bit itself, so other flags on the intent don't matter.
        assertTrue((back.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
    }

    @Test
    public void withoutASessionTheTutorListClosesAndLoadsNothing() throws Exception {
        TutorListActivity list = launch(TutorListActivity.class, new Intent().putExtra("subjectName", "Algebra"));
        // Without signIn there is no session, so the list finishes during setup before a presenter
        // is made.
        assertTrue(list.isFinishing());
        assertNull(list.getPresenter());
    }

    @Test
    public void twoPaneListLoadsTheTutorInTheDetailPane() throws Exception {
        // The sw600dp qualifier selects the two-pane layout. A tutor then opens in the detail pane
        // instead of a new activity.
        RuntimeEnvironment.setQualifiers("sw600dp");
        signIn();
        TutorListActivity list = launch(TutorListActivity.class, new Intent().putExtra("subjectName", "Algebra"));
        tapRow(list.tutorListFragment.listView, R.id.tutor_name, "Cleo Grant");
        // In two-pane mode the badge joins the tutor count and the chosen tutor's name with " - ".
        await("the tutor in the pane", () -> "2 tutors - Cleo Grant".equals(subtitle(list)));
        assertNull(shadowOf(list).getNextStartedActivity());
        assertEquals(View.VISIBLE, list.findViewById(R.id.detail_fragment).getVisibility());
        // The "select a tutor" hint hides once the detail pane shows a tutor.
        assertEquals(View.GONE, list.findViewById(R.id.select_tutor).getVisibility());

        list.findViewById(R.id.button_request_tutor).performClick();
        Intent request = shadowOf(list).getNextStartedActivity();
        assertEquals(RequestTutorActivity.class.getName(), request.getComponent().getClassName());
        assertEquals(703, request.getLongExtra("tutorId", 0));
    }

    @Test
    public void badFieldsGiveOneDialogInCheckOrderAndFocusTheFirst() throws Exception {
        signIn();
        RequestTutorActivity form = launch(RequestTutorActivity.class, new Intent().putExtra("tutorId", 701L));
        // Every field is bad: the name is only a space, the email is malformed, the phone and ZIP
        // code are too short, and the terms box is unchecked.
        fill(form, " ", "not-an-email", "12", "941", false);
        form.findViewById(R.id.button_submit).performClick();

        AlertDialog dialog = awaitDialog("the field errors");
        // The messages are joined by "\n" with no trailing newline, in the order name, phone,
        // email, ZIP code, terms.
        assertEquals(String.join("\n", form.getString(R.string.required_name), form.getString(R.string.profile_error_phone_number),
                form.getString(R.string.profile_error_email_optional_not_valid), form.getString(R.string.profile_error_zip_code_not_valid),
                form.getString(R.string.message_tou_not_checked)), dialogText(dialog));
        dialog.getButton(Dialog.BUTTON_POSITIVE).performClick();
        // Focus is moved only after the dialog's OK button is handled on the main looper, so the
        // looper is run first.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(form.nameEdit.hasFocus());
        assertTrue(server.store.leads.isEmpty());
    }

    @Test
    public void withoutTutorIdNothingIsSent() throws Exception {
        signIn();
        RequestTutorActivity form = launch(RequestTutorActivity.class, new Intent());
        // Everything is valid except that the intent carries no tutorId, which alone must stop the
        // request.
        fill(form, "Sam Student", "", "555 123 4567", "94103", true);
        form.findViewById(R.id.button_submit).performClick();

        assertEquals(form.getString(R.string.error_no_tutor_to_request), dialogText(awaitDialog("the no-tutor message")));
        assertTrue(server.store.leads.isEmpty());
    }

    @Test
    public void savedLeadPrefillsTheRequestOnceAndGivesTheListItsZipCode() throws Exception {
        // A lead saved earlier is read when the form is created and fills all four fields.
        new SavedLeadStore().save("Lee Lead", "", "lee@example.com", "555 000 1111", "10001", "");
        signIn();
        ActivityController<RequestTutorActivity> screen = Robolectric.buildActivity(RequestTutorActivity.class, new Intent()
                .setClass(RuntimeEnvironment.getApplication(), RequestTutorActivity.class).putExtra("tutorId", 701L)).setup();
        RequestTutorActivity form = screen.get();
        assertEquals("Lee Lead", form.nameEdit.getText().toString());
        assertEquals("lee@example.com", form.emailEdit.getText().toString());
        assertEquals("555 000 1111", form.phoneEdit.getText().toString());
        assertEquals("10001", form.zipCodeEdit.getText().toString());

        // what the user typed stays when they come back to the screen
        form.nameEdit.setText("Lee Lane");
        // Taking the screen through stop and restart must not apply the saved lead again over what
        // the user typed.
        screen.pause().stop().restart().start().resume();
        assertEquals("Lee Lane", form.nameEdit.getText().toString());

        FindTutorDrawerActivity find = launch(FindTutorDrawerActivity.class, new Intent());
        tapRow(find.subjectList, R.id.row_text, "Algebra");
        Intent list = shadowOf(find).getNextStartedActivity();
        assertEquals("Algebra", list.getStringExtra("subjectName"));
        // Picking a subject passes the saved lead's ZIP code on to the tutor list along with the
        // subject name.
        assertEquals("10001", list.getStringExtra("zipCode"));
    }

    @Test
    public void serverRefusalShowsItsMessageAndStays() throws Exception {
        signIn();
        // The server store has no tutor 999, so it refuses the lead and its message is shown as
        // is.
        RequestTutorActivity form = launch(RequestTutorActivity.class, new Intent().putExtra("tutorId", 999L));
        fill(form, "Sam Student", "", "555 123 4567", "94103", true);
        form.findViewById(R.id.button_submit).performClick();

        assertEquals("No such tutor", dialogText(awaitDialog("the server's message")));
        assertFalse(form.isProgressShowing());
        assertNull(shadowOf(form).getNextStartedActivity());
        // The lead is saved locally only when the server accepts it, so a refusal leaves no saved
        // lead.
        assertFalse(new SavedLeadStore().hasSavedLead());
    }

    /** A geocoder that answers the addresses the test sets. */
    @Implements(Geocoder.class)
    public static class FixedGeocoder {
        /**
         * Static, so its value carries over between lookups and tests. Each use assigns it first.
         */
        static List<Address> addresses = new ArrayList<>();

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            return addresses;
        }
    }

    static Address address(String postalCode) {
        // Only the postal code is set; the location button reads nothing else from the address
        // here.
        Address address = new Address(Locale.US);
        address.setPostalCode(postalCode);
        return address;
    }

    static void tapLocation(RequestTutorActivity form) {
        // Runs pending main-looper work first, so the previous lookup and its toast finish before
        // the next tap.
        shadowOf(Looper.getMainLooper()).idle();
        form.findViewById(R.id.location_target).performClick();
    }

    @Test
    @Config(shadows = FixedGeocoder.class)
    public void locationAsksPermissionThenFillsTheZipOrToastsWhyNot() throws Exception {
        signIn();
        RequestTutorActivity form = launch(RequestTutorActivity.class, new Intent().putExtra("tutorId", 701L));
        form.zipCodeEdit.setText("");
        tapLocation(form);
        String[] asked = shadowOf(form).getLastRequestedPermission().requestedPermissions;
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, asked[0]);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        // Granting in the shadow app and calling the callback with request code 1 stands in for
        // the user accepting the location prompt. With no last-known location set, the lookup
        // fails with error_no_location.
        form.onRequestPermissionsResult(1, asked, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(form.getString(R.string.error_no_location), ShadowToast.getTextOfLatestToast());

        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(37.77);
        here.setLongitude(-122.41);
        here.setTime(1000);
        // Gives the GPS provider a last-known location, so the lookup gets as far as the geocoder.
        shadowOf((LocationManager) form.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
        FixedGeocoder.addresses = Arrays.asList(address("SW1A 1AA"));
        tapLocation(form);
        // An address whose postal code is "SW1A 1AA" yields no ZIP code, so the field stays empty
        // and error_no_zip_code is toasted.
        assertEquals(form.getString(R.string.error_no_zip_code), ShadowToast.getTextOfLatestToast());
        assertEquals("", form.zipCodeEdit.getText().toString());

        FixedGeocoder.addresses = Arrays.asList(address("SW1A 1AA"), address("94103"));
        tapLocation(form);
        // With a second address carrying "94103", the field is filled from that one. Addresses
        // after the first are therefore also considered.
        assertEquals("94103", form.zipCodeEdit.getText().toString());
    }
}
