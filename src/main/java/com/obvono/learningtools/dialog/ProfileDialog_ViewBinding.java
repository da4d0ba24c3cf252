/*
 * Connects ProfileDialog's layout to the dialog. It stores the four validating input fields on the
 * target and attaches ButterKnife's debouncing click listener to the sign-in, refresh, save and
 * cancel buttons. Each listener forwards to the matching handler on the dialog. The buttons are
 * held only in this object's fields, so unbind can detach their listeners. unbind may run once,
 * and a second call throws IllegalStateException.
 */
package com.obvono.learningtools.dialog;

import android.view.View;

import butterknife.Unbinder;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.geometry.R;

import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class ProfileDialog_ViewBinding implements Unbinder {
    /**
     * Cleared by unbind, and a null here marks released bindings.
     */
    public ProfileDialog target;

    /**
     * Button views kept only so unbind can remove their listeners.
     */
    public View signInButton;
    public View refreshButton;
    public View saveButton;
    public View cancelButton;

    public ProfileDialog_ViewBinding(final ProfileDialog target, View source) {
        this.target = target;

        View view;
        // Input fields are looked up with their EditTextValidate type because the dialog calls
        // isValid on them. The buttons are needed only as plain views.
        target.firstName = Utils.findRequiredViewAsType(source, R.id.first_name_text, "field 'firstName'", EditTextValidate.class);
        target.lastName = Utils.findRequiredViewAsType(source, R.id.last_name_text, "field 'lastName'", EditTextValidate.class);
        target.email = Utils.findRequiredViewAsType(source, R.id.email_text, "field 'email'", EditTextValidate.class);
        target.password = Utils.findRequiredViewAsType(source, R.id.password_text, "field 'password'", EditTextValidate.class);
        view = Utils.findRequiredView(source, R.id.button_sign_in_other, "method 'onSignInClicked'");
        signInButton = view;
        // Each forwarded handler delivers a result and dismisses, so debouncing keeps a double tap
        // from delivering twice.
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSignInClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_refresh_data, "method 'onRefreshClicked'");
        refreshButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onRefreshClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_save, "method 'onSaveClicked'");
        saveButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onSaveClicked();
            }
        });
        view = Utils.findRequiredView(source, R.id.button_cancel, "method 'onCancelClicked'");
        cancelButton = view;
        view.setOnClickListener(new DebouncingOnClickListener() {
            @Override
            public void doClick(View view) {
                target.onCancelClicked();
            }
        });
    }

    @Override
    public void unbind() {
        ProfileDialog target = this.target;
        // A repeated unbind fails here before touching any view.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.firstName = null;
        target.lastName = null;
        target.email = null;
        target.password = null;

        // Listeners capture the dialog, so they are removed before the references are dropped.
        signInButton.setOnClickListener(null);
        signInButton = null;
        refreshButton.setOnClickListener(null);
        refreshButton = null;
        saveButton.setOnClickListener(null);
        saveButton = null;
        cancelButton.setOnClickListener(null);
        cancelButton = null;
    }
}
