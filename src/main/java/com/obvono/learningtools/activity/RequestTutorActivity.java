/*
 * Runs the request-a-tutor form. The screen is opened with a tutor id and subject id in its
 * intent. It fills name, email, phone and zip from a saved lead or from the signed-in profile, and
 * it can fill the zip from the last known location. Submitting checks connectivity, the tutor id,
 * each field and the terms checkbox. It then either shows one dialog listing every problem and
 * focuses a field, or builds a LeadRequest and hands it to the presenter. The presenter's result
 * comes back through two @Subscribe handlers on the main thread, which hide the progress
 * indicator; success saves the lead and moves on to a thank-you screen.
 */
package com.obvono.learningtools.activity;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.Typeface;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActionDispatcher;
import unnamed.AuthUiListener;
import unnamed.NetworkHelper;
import androidx.core.content.ContextCompat;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.FieldValidator;
import unnamed.LeadRequest;
import unnamed.Logger;
import unnamed.PermissionHelper;
import unnamed.OnPermissionGranted;
import unnamed.SavedLeadStore;
import unnamed.SpanFormatter;
import unnamed.TutorRequestPresenter;
import unnamed.UsageEvent;
import unnamed.UserProfile;
import unnamed.UserSession;

public class RequestTutorActivity extends VTActivity implements AuthUiListener {

    // Injected by the app component
    @Inject
    public SavedLeadStore savedLead;
    @Inject
    public ActionDispatcher eventRegistrar;
    @Inject
    public TutorRequestPresenter presenter;

    // Bound by RequestTutorActivity_ViewBinding
    public EditTextValidate nameEdit;
    public EditTextValidate emailEdit;
    public EditTextValidate phoneEdit;
    public EditTextValidate zipCodeEdit;
    public TextView termsLinksTextView;
    public CheckBox termsAgreeCheckbox;

    /**
     * Intent extra keys. A caller that leaves out tutorIdExtra gets tutorId 0, which
     * validateAndSubmit rejects before any field checks.
     */
    public static String tutorIdExtra = "tutorId";
    public static String subjectIdExtra = "subjectId";
    public long tutorId;
    public long subjectId;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        setAnalyticsScreen(UsageEvent.EventScreen.TutorRequest);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_request_tutor);
        // Must follow setContentView, because binding looks views up in the inflated layout, and
        // every EditTextValidate field used below stays null until it runs.
        ButterKnife.bind(this);

        // inject
        LearningToolsApplication.getInstance().getAppComponent()
                .plus(new DrawerModule(this))
                .inject(this);

        //  Register for events now
        eventRegistrar.register(this);

        if(getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setHomeButtonEnabled(true);
        }

        Intent starter = getIntent();
        // Missing extras read as 0; a subjectId of 0 is passed along unchecked, while a tutorId of
        // 0 blocks submission.
        tutorId = starter.getLongExtra(tutorIdExtra, 0);
        subjectId = starter.getLongExtra(subjectIdExtra, 0);

        setupToolbar();

        setToolbarIcon("find_a_tutor.svg");
        setToolbarTitle(getString(R.string.title_request_tutoring_info));

        ImageView mediaLogo = (ImageView) findViewById(R.id.media_logo);
        if (mediaLogo != null) {
            int color = ContextCompat.getColor(this, R.color.TutorAlternateTitleText);
            mediaLogo.setColorFilter(color, PorterDuff.Mode.MULTIPLY);
        }

        // The location target is drawn in the icon font loaded from the app's assets.
        Typeface fontAwesome = Typeface.createFromAsset(getAssets(), "fonts/fontawesome-webfont.ttf");
        TextView locator = (TextView) findViewById(R.id.location_target);
        if (locator != null) {
            locator.setTypeface(fontAwesome);
        }

        // format phone numbers as user enters them if possible
        phoneEdit.addTextChangedListener(new PhoneNumberFormattingTextWatcher());

        // Tooltips on the required fields.
        nameEdit.setToolTip(getString(R.string.required_name));
        phoneEdit.setToolTip(getString(R.string.profile_error_phone_number));
        zipCodeEdit.setToolTip(getString(R.string.profile_error_zip_code_not_valid));

        // Html.fromHtml with a mode flag exists only from API 24 (N); older versions take the
        // one-argument form, which gives the same legacy parsing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            termsLinksTextView.setText(Html.fromHtml("<a href=\"https://www.studyhelp.example/terms-of-use\">Terms of Use</a>.", Html.FROM_HTML_MODE_LEGACY));
        } else {
            termsLinksTextView.setText(Html.fromHtml("<a href=\"https://www.studyhelp.example/terms-of-use\">Terms of Use</a>."));
        }

        // Without LinkMovementMethod the anchor would render, but taps on it would not open the
        // link.
        termsLinksTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Prefill runs after binding and injection because it writes from the injected store into
        // the bound fields.
        prefillFields();
    }

    @Override
    public void onDestroy() {
        // Pairs the register call in onCreate, so result events stop reaching this activity once
        // it is destroyed.
        eventRegistrar.unregister(this);

        super.onDestroy();
    }

    @Override
    public void onStart() {
        super.onStart();

        // prefillFields runs once, in onCreate, so coming back to the screen keeps typed text. A saved
        // lead replaces all four fields; a signed-in profile replaces name and email. The focus
        // pass runs after prefill so it only lands on fields that are still empty.
        focusInvalidField();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @OnPermissionGranted(1)
    private void requestLocation() {
        String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION};
        // If fine location is already granted, the zip is filled at once; otherwise a request is
        // made with a rationale message, and this call fills nothing.
        if (PermissionHelper.hasPermissions(this, permissions)) {
            // We have permissions
            fillZipFromLocation();
        } else {
            // The request code 1 must stay equal to the value in this method's
            // @OnPermissionGranted annotation.
            PermissionHelper.requestPermissions(this, getString(R.string.message_allow_location), 1, permissions);
        }
    }

    /**
     * Copies the fields' text as typed, without trimming, so the phone value keeps any separators
     * the formatting watcher inserted; both ids come from the starting intent.
     */
    public final LeadRequest buildRequest() {
        LeadRequest request = new LeadRequest();

        request.setName(nameEdit.getText().toString());
        request.setSubjectId(subjectId);
        request.setEmail(emailEdit.getText().toString());
        request.setPhone(phoneEdit.getText().toString());
        request.setZipCode(zipCodeEdit.getText().toString());
        request.setTutorId(tutorId);

        return request;
    }

    public final void validateAndSubmit() {
        // The checks run in a fixed order and each early return skips the rest: no network shows
        // the offline dialog, then a tutor id of 0 shows an error, and only after both are the
        // fields validated.
        if (!NetworkHelper.isConnected(this)) {
            NetworkHelper.showNoConnectionDialog(this, false);
            return;
        }

        if (tutorId == 0) {
            // This is not a valid action
            String title = getString(R.string.title_request_tutoring_info);
            String msg = getString(R.string.error_no_tutor_to_request);
            DialogUtils.showMessage(this, title, msg, false);
            return;
        }

        StringBuilder message = new StringBuilder();

        // Each validate call appends to message and returns a value that is passed into the next
        // call, starting from -1. The final value is later used as a view id to focus, with -1
        // meaning none, so the call order of name, phone, email and zip matters to which id is
        // carried forward.
        int firstGoofyIdx = FieldValidator.validate(message, nameEdit, R.string.required_name, -1);
        firstGoofyIdx = FieldValidator.validate(message, phoneEdit, R.string.profile_error_phone_number, firstGoofyIdx);
        firstGoofyIdx = FieldValidator.validate(message, emailEdit, R.string.profile_error_email_optional_not_valid, firstGoofyIdx);
        final int finalGoofyViewId = FieldValidator.validate(message, zipCodeEdit, R.string.profile_error_zip_code_not_valid, firstGoofyIdx);

        // The terms entry is prefixed with a newline. With only the box unchecked, message is '\n'
        // plus the text, and the deleteCharAt below removes that first newline so the dialog does
        // not open on a blank line.
        if(!termsAgreeCheckbox.isChecked()){
            message.append('\n');
            message.append(getString(R.string.message_tou_not_checked));
        }

        // ********************************
        // Wrap it up, one way or the other
        // ********************************
        if (message.length() != 0) {
            // Ack! Better fix them now!
            message.deleteCharAt(0);    // remove leading CR

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(getString(R.string.title_request_tutoring_info));

            // The dialog is not cancelable, so it closes only through the Close button, and that
            // button's handler is where the field gets focus.
            builder.setCancelable(false)
                    .setPositiveButton(getString(R.string.button_close),
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.cancel();
                                    // finalGoofyViewId is a final local because the anonymous
                                    // listener reads it after validateAndSubmit has returned;
                                    // setFocusableInTouchMode(true) lets requestFocus take effect
                                    // in touch mode.
                                    if (finalGoofyViewId != -1) {
                                        TextView goofy = (TextView) findViewById(finalGoofyViewId);
                                        if (goofy != null) {
                                            goofy.setFocusableInTouchMode(true);
                                            goofy.requestFocus();
                                        }
                                    }
                                }
                            });
            AlertDialog alert = builder.create();
            // The message goes into a wrapping TextView layout that is set as the dialog's view.
            // It is inflated with a null parent because the dialog supplies the container, hence
            // the suppressed lint warning.
            LayoutInflater inflater = alert.getLayoutInflater();
            @SuppressLint("InflateParams")
            View wrapText = inflater.inflate(R.layout.dialog_wrap_text, null);
            ((TextView)wrapText.findViewById(R.id.wrap_text)).setText(message.toString());
            alert.setView(wrapText);

            alert.show();

            // Track what we are getting that is wrong
            UsageEvent.EventBuilder eventBuilder = new UsageEvent.EventBuilder();
            eventBuilder.setScreen(UsageEvent.EventScreen.TutorRequest);
            eventBuilder.setAction(UsageEvent.EventAction.Submit);
            eventBuilder.setError(message.toString());
            analyticsTracker.track(eventBuilder.build());

        } else {
            // With no problems, the request is sent and a progress indicator is shown; it stays up
            // until one of the onEvent handlers hides it.
            LeadRequest request = buildRequest();

            showProgress(R.string.progress_submit_request);
            presenter.submitRequest(tutorId, request);
        }
    }


    // ***********
    // Helper code
    // ***********

    /**
     * Fill in the zip code based on current location if possible.
     */
    public final void fillZipFromLocation() {
        // Uses the location the application last stored rather than requesting a new fix, so
        // current can be null even when the permission is granted.
        Location current = LearningToolsApplication.getInstance().getLastLocation();

        // The Selected event is tracked before the lookup, so it is recorded whether or not a zip
        // is found.
        UsageEvent.EventBuilder eventBuilder = new UsageEvent.EventBuilder();
        eventBuilder.setScreen(UsageEvent.EventScreen.TutorRequest);
        eventBuilder.setAction(UsageEvent.EventAction.Selected);
        eventBuilder.setSource(UsageEvent.EventSource.Location);
        analyticsTracker.track(eventBuilder.build());

        String errorMessage = null;


        if (current == null) {
            // Chooses an emulator-specific message when the lowercased Build.MANUFACTURER contains
            // that emulator's name.
            errorMessage = getString(Build.MANUFACTURER.toLowerCase().contains("genymotion") ? R.string.error_no_location_emulator: R.string.error_no_location);

        } else {
            Geocoder geocoder = new Geocoder(this, Locale.getDefault());
            try {
                // At most one address is requested; getFromLocation can throw IOException when the
                // geocoding service is unavailable, and the catch below turns that into a message.
                List<Address> addresses = geocoder.getFromLocation(current.getLatitude(), current.getLongitude(), 1);
                if (addresses != null) {
                    boolean found = false;
                    for (Address address : addresses) {
                        // Only a postal code made of digits, optionally with a leading minus or a
                        // decimal part, is accepted. For example, '10001' fills the field, while
                        // '12345-6789' or 'SW1A 1AA' fail the match and lead to the no-zip-code
                        // message.
                        if (address.getPostalCode() != null && address.getPostalCode().matches("-?\\d+(\\.\\d+)?")) {
                            zipCodeEdit.setText(address.getPostalCode());
                            found = true;
                            break;
                        }
                    }
                    if (!found) {
                        errorMessage = getString(R.string.error_no_zip_code);
                    }
                } else {
                    errorMessage = getString(R.string.error_no_addresses);
                }
            } catch (IOException exc) {
                errorMessage = getString(R.string.error_location_failure, exc.getLocalizedMessage());
            }
        }

        // A successful fill leaves errorMessage null, so nothing is logged or shown.
        if (errorMessage != null) {
            // Log the error.
            Logger.error(errorMessage);

            // Show a toast. It is less obtrusive than a
            // Dialog, and consumes no interaction if the
            // user taps it. Hopefully.
            View location = findViewById(R.id.entry_zone);
            if (location != null) {
                // The toast's top-left corner is offset by the entry zone's left and bottom edges
                // within its parent; a top of 300 and a height of 120 put it at y 420, just below
                // the zone.
                int x = location.getLeft();
                int y = location.getTop() + location.getHeight();
                Toast toast = Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.LEFT | Gravity.TOP, x, y);
                toast.show();
            } else {
                // Falls back to the default toast position when the entry zone is not in this
                // layout.
                Toast.makeText(this, errorMessage, Toast.LENGTH_SHORT).show();
            }
        }
    }

    public final void openThankYou() {
        // Only starts the next screen; the success handler calls finish afterwards, so pressing
        // back does not return to the form.
        Intent thankYou = new Intent(this, ThankYouActivity.class);
        startActivity(thankYou);
    }

    /**
     *  Pre-populates the fields of the tutor request from a previously saved lead,
     *  or else with the current user's name and email
     */
    public final void prefillFields() {
        // A saved lead takes priority and overwrites all four fields. The profile branch sets only
        // name and email, and a guest or a missing user leaves the fields as they are.
        if (savedLead.hasSavedLead()) {
            // Populate from a previously entered lead
            nameEdit.setText(savedLead.getName());
            emailEdit.setText(savedLead.getEmail());
            phoneEdit.setText(savedLead.getPhone());
            zipCodeEdit.setText(savedLead.getZipCode());
        } else {
            // Populate from anything we know about the user
            // so far.
            UserProfile userProfile = UserSession.getCurrentUser();
            if (userProfile != null && !userProfile.isGuest()) {
                nameEdit.setText(SpanFormatter.formatFullName(userProfile.getFirstName(), userProfile.getLastName()));
                emailEdit.setText(userProfile.getEmail());
            }
        }
    }

    public final void saveLead() {
        // Stores the four fields exactly as currently typed, without trimming; the two empty
        // strings fill the other slots of save.
        savedLead.save(nameEdit.getText().toString(), "", emailEdit.getText().toString(), phoneEdit.getText().toString(), zipCodeEdit.getText().toString(), "");
    }

    public final void focusInvalidField() {
        int fieldId = -1;
        // Only emptiness after trimming is checked, not validity, so a field of just spaces counts
        // as empty. The first empty field in the order name, email, phone, zip gets focus: with
        // name filled and both email and phone blank, email is chosen.
        if (nameEdit.getText().toString().trim().isEmpty()) {
            fieldId = R.id.name;
        } else if (emailEdit.getText().toString().trim().isEmpty()) {
            fieldId = R.id.email;
        } else if (phoneEdit.getText().toString().trim().isEmpty()) {
            fieldId = R.id.phone;
        } else if (zipCodeEdit.getText().toString().trim().isEmpty()) {
            fieldId = R.id.zip_code;
        }

        if (fieldId != -1) {
            TextView tv = (TextView) findViewById(fieldId);
            if (tv != null) {
                // setFocusableInTouchMode(true) is needed for requestFocus to succeed while the
                // device is in touch mode.
                tv.setFocusableInTouchMode(true);
                tv.requestFocus();
            }
        }
    }

    /**
     * The three click handlers are called from the view binding's debounced listeners.
     */
    public void locationClicked() {
        requestLocation();
    }

    public void onSubmitRequestClicked() {
        validateAndSubmit();
    }

    public void callTutoringClicked() {
        callTutoring(UsageEvent.EventScreen.TutorRequest);
    }


    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TutorRequestPresenter.RequestSucceeded event) {
        // Order matters here: the lead is saved from the still-filled fields before the thank-you
        // screen opens, and finish then removes this form from the back stack.
        hideProgress();

        UsageEvent.EventBuilder eventBuilder = new UsageEvent.EventBuilder();
        eventBuilder.setScreen(UsageEvent.EventScreen.TutorRequest);
        eventBuilder.setAction(UsageEvent.EventAction.Submit);
        eventBuilder.setResult(UsageEvent.EventResult.Success);
        analyticsTracker.track(eventBuilder.build());

        DialogUtils.showToast(null, this, getString(R.string.toast_lead_gen_success), Toast.LENGTH_SHORT);
        saveLead();
        openThankYou();
        finish();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(TutorRequestPresenter.RequestFailed event) {
        // The presenter's message is used three times: as the tracked error, in the log and as the
        // dialog body.
        String message = event.message;

        UsageEvent.EventBuilder eventBuilder = new UsageEvent.EventBuilder();
        eventBuilder.setScreen(UsageEvent.EventScreen.TutorRequest);
        eventBuilder.setAction(UsageEvent.EventAction.Submit);
        eventBuilder.setError(message);
        analyticsTracker.track(eventBuilder.build());

        Logger.error(message);
        hideProgress();
        DialogUtils.showMessage(this, getString(R.string.title_request_tutoring_info), message, false);
    }
}
