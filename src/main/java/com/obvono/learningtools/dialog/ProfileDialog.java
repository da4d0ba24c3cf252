/*
 * A dialog fragment that edits a user's first name, last name, email and optional password. It
 * reports one of several result codes: 0 cancel, 1 refresh, 2 sign in with another account, 3
 * save. onCreate reads the known values from the arguments. onCreateView binds the four input
 * fields and fills them. Clicks on buttons wired by the generated binding land in the handlers
 * below. Each handler calls deliverResult and then dismisses. deliverResult prefers an Activity
 * that implements ResultListener, and falls back to the target fragment's onActivityResult. Save
 * validates the fields first and either shows an error alert or delivers the trimmed values.
 */
package com.obvono.learningtools.dialog;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.geometry.R;

import unnamed.BaseDialogFragment;
import androidx.core.content.ContextCompat;
import unnamed.SpanFormatter;
import unnamed.SvgLoader;
import unnamed.UsageEvent;

public class ProfileDialog extends BaseDialogFragment {

    /**
     * Receives the result code together with a bundle. The bundle is null for every code except
     * save.
     */
    public interface ResultListener {
        void onResult(int resultCode, Bundle arguments);
    }

    /**
     * Created in onCreateView and released in onDestroyView, so it only covers the current view.
     */
    public Unbinder unbinder;

    /**
     * Read once in onCreate. Because the instance is retained, these survive view recreation and
     * are written into the fields again on each onCreateView.
     */
    public String initialFirstName;
    public String initialLastName;
    public String initialEmail;

    /**
     * Assigned by the binding and set to null by unbind, so they are usable only between
     * onCreateView and onDestroyView.
     */
    public EditTextValidate firstName;
    public EditTextValidate lastName;
    public EditTextValidate email;
    public EditTextValidate password;

    public ResultListener resultListener;

    /**
     * The listener path carries the bundle. The target-fragment path receives only the code and
     * the request code, with an empty Intent, so saved values never reach it. With neither
     * present, the result is dropped.
     */
    public final void deliverResult(int result, Bundle args) {
        Intent intent = new Intent();
        if (resultListener != null) {
            resultListener.onResult(result, args);
        } else if (getTargetFragment()!=null) {
            getTargetFragment().onActivityResult(getTargetRequestCode(), result, intent);
        }
    }

    public final void finishWithResult(int result) {
        deliverResult(result, null);
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The listener is set only when the host Activity implements ResultListener, and otherwise
        // stays null.
        if (activity instanceof ResultListener) {
            resultListener = (ResultListener) activity;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        analyticsTracker.track(new UsageEvent.EventBuilder().setScreen(UsageEvent.EventScreen.Profile).setAction(UsageEvent.EventAction.View).build());
        setStyle(STYLE_NORMAL, R.style.vt_dialog);
        // A retained instance keeps the initial values and the listener across configuration
        // changes, while the view is rebuilt.
        setRetainInstance(true);

        // A missing key leaves its value null, and the matching field is then left as the layout
        // defines it.
        if (getArguments() != null) {
            initialFirstName = getArguments().getString("firstName");
            initialLastName = getArguments().getString("lastName");
            initialEmail = getArguments().getString("email");
        }
    }

    @Override
    public void onStart() {
        // The left-icon feature was requested in onCreateView before inflation, so the drawable
        // can be set here once the window exists.
        Drawable logo = SvgLoader.loadSvg(getContext(), ContextCompat.getColor(getContext(), R.color.DialogTitleText), "profile.svg", 96);
        getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, logo);
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The platform accepts a window feature only before content is added, so this request
        // comes before inflate.
        getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
        View view = inflater.inflate(R.layout.dialog_my_profile, container);
        unbinder = ButterKnife.bind(this, view);
        getDialog().setTitle(R.string.profile_title);

        // fill in the known profile values
        if (initialFirstName != null) {
            firstName.setText(initialFirstName);
        }
        if (initialLastName != null) {
            lastName.setText(initialLastName);
        }
        if (initialEmail != null) {
            email.setText(initialEmail);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        // Clears the binding's field references and button listeners for the view being destroyed.
        unbinder.unbind();

        // For a retained instance, clearing the dismiss message keeps the view teardown on a
        // configuration change from dismissing the fragment.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    // result code 2: sign in with another account
    public void onSignInClicked() {
        // The result is delivered before dismiss, so the listener sees it while the fragment is
        // still attached.
        finishWithResult(2);
        dismiss();
    }

    // result code 1: refresh the profile data
    public void onRefreshClicked() {
        finishWithResult(1);
        dismiss();
    }

    /**
     * Validates the fields, collects one message line per failure and shows them all together.
     * Only when nothing fails does it deliver code 3. For example, with an empty first name and a
     * bad email, the text is two lines and focus goes to the first name.
     */
    public void onSaveClicked() {
        StringBuilder errorString = new StringBuilder();
        // The first failed check sets this, so focus goes to the first invalid field among
        // first name, last name and email. A bad password never takes focus.
        EditText firstInvalid = null;
        String emailString;
        String passwordString;
        // Trimmed text is what gets saved, but each field's own isValid check decides validity.
        String firstNameString = firstName.getText().toString().trim();
        String lastNameString = lastName.getText().toString().trim();
        emailString = email.getText().toString().trim();

        passwordString = password.getText().toString().trim();

        if (!firstName.isValid()) {
            errorString.append(getString(R.string.profile_error_first_name_required)).append('\n');
            firstInvalid = firstName;
        }

        if (!lastName.isValid()) {
            errorString.append(getString(R.string.profile_error_last_name_required)).append('\n');
            if (firstInvalid == null) firstInvalid = lastName;
        }

        if (!email.isValid()) {
            errorString.append(getString(R.string.profile_error_email_not_valid)).append('\n');
            if (firstInvalid == null) firstInvalid = email;
        }

        // password is optional, but if one is given it must be valid
        if (!SpanFormatter.isEmpty(passwordString) && !password.isValid()) {
            errorString.append(getString(R.string.password_length_invalid, 8)).append('\n');
        }

        // Any appended message makes the builder non-empty, so this branch alone decides between
        // the alert and the save.
        if (errorString.length() != 0) {
            //there is at least one error.
            EditText finalInvalid = firstInvalid;
            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.profile_title))
                    .setCancelable(false)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(getString(R.string.button_close) , new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The alert is closed first, then the field is made focusable in touch
                            // mode so requestFocus can move focus to it.
                            dialog.cancel();
                            if (finalInvalid != null) {
                                finalInvalid.setFocusableInTouchMode(true);
                                finalInvalid.requestFocus();
                            }
                        }
                    });
            // set error message to the dialog system
            AlertDialog dlg = builder.create();
            LayoutInflater inflater = dlg.getLayoutInflater();
            // Inflated with no parent, then set as the alert's view to hold the error text.
            View dialogView = inflater.inflate(R.layout.dialog_wrap_text, null);
            TextView errorText = (TextView) dialogView.findViewById(R.id.wrap_text);
            errorText.setText(errorString.toString());
            dlg.setView(dialogView);
            dlg.show();
        } else {
            // The password is put in the bundle even when empty, so the receiver always finds all
            // four keys.
            final Bundle args = new Bundle();
            args.putString("firstName", firstNameString);
            args.putString("lastName", lastNameString);
            args.putString("email", emailString);
            args.putString("password", passwordString);
            // result code 3: save the profile
            deliverResult(3, args);
            dismiss();
        }
    }

    public void onCancelClicked() {
        // Activity.RESULT_CANCELED is 0, which keeps cancel apart from the codes 1 to 3 used
        // above.
        finishWithResult(Activity.RESULT_CANCELED);
        dismiss();
    }

}
