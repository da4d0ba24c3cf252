/*
 * Connects the about dialog's layout to its target: each required view is found by id in the
 * source view, and most are also stored on the target as a TextView. Each view gets a debouncing
 * click listener that forwards to one target method, and the device brand view also gets a
 * long-click listener. Every view is also kept in this object's own fields, the only place the
 * share and close views are held, so that unbind can detach the listeners later. unbind may run
 * once per binding, and a second call throws IllegalStateException.
 */
package com.obvono.learningtools.dialog;

import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;

import com.obvono.learningtools.geometry.R;

import unnamed.ButterKnifeUtils;
import unnamed.DebouncingClickListener;

public class AboutDialog_ViewBinding implements Unbinder {
    /**
     * Set by the constructor and cleared by unbind, so a null here marks bindings that were
     * already released.
     */
    public AboutDialog target;

    /**
     * Raw views kept only so unbind can remove their listeners without searching the layout again.
     */
    public View webSiteView;
    public View adminBlogView;
    public View classroomView;
    public View privacyView;
    public View termsView;
    public View licensesView;
    public View contactUsView;
    public View reportCopyrightView;
    public View deviceBrandView;
    public View shareToFriendsView;
    public View closeButtonView;

    /**
     * The listeners capture the constructor's target parameter, not the field, so they keep
     * calling the dialog until unbind detaches them.
     */
    public AboutDialog_ViewBinding(final AboutDialog target, View source) {
        this.target = target;

        View view;
        // The description string names the field and method this lookup serves. The found view is
        // then passed back with the same id to get it typed as a TextView for the target's field.
        view = ButterKnifeUtils.findRequiredView(source, R.id.link_varsity_tutors, "field 'webSite' and method 'onVTLinkClicked'");
        target.webSite = ButterKnifeUtils.findRequiredViewAsType(view, R.id.link_varsity_tutors, "field 'webSite'", TextView.class);
        webSiteView = view;
        // Each tap reaches the target only through doClick, so every handler below inherits the
        // same debouncing.
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onVTLinkClicked();
            }
        });
        view = ButterKnifeUtils.findRequiredView(source, R.id.link_admissions_blog, "field 'adminBlog' and method 'onAdminBlogClicked'");
        target.adminBlog = ButterKnifeUtils.findRequiredViewAsType(view, R.id.link_admissions_blog, "field 'adminBlog'", TextView.class);
        adminBlogView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onAdminBlogClicked();
            }
        });
        view = ButterKnifeUtils.findRequiredView(source, R.id.link_classroom_assesment, "field 'classroom' and method 'onClassroomClicked'");
        target.classroom = ButterKnifeUtils.findRequiredViewAsType(view, R.id.link_classroom_assesment, "field 'classroom'", TextView.class);
        classroomView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onClassroomClicked();
            }
        });
        view = ButterKnifeUtils.findRequiredView(source, R.id.link_privacy_policy, "field 'privacy' and method 'onPrivacyPolicyClicked'");
        target.privacy = ButterKnifeUtils.findRequiredViewAsType(view, R.id.link_privacy_policy, "field 'privacy'", TextView.class);
        privacyView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onPrivacyPolicyClicked();
            }
        });
        view = ButterKnifeUtils.findRequiredView(source, R.id.link_terms_of_use, "field 'terms' and method 'onTermsOfUseClicked'");
        target.terms = ButterKnifeUtils.findRequiredViewAsType(view, R.id.link_terms_of_use, "field 'terms'", TextView.class);
        termsView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onTermsOfUseClicked();
            }
        });
        view = ButterKnifeUtils.findRequiredView(source, R.id.link_licenses, "field 'licenses' and method 'onLicensesClicked'");
        target.licenses = ButterKnifeUtils.findRequiredViewAsType(view, R.id.link_licenses, "field 'licenses'", TextView.class);
        licensesView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onLicensesClicked();
            }
        });
        view = ButterKnifeUtils.findRequiredView(source, R.id.contact_us, "field 'contactUs' and method 'onContactUsClicked'");
        target.contactUs = ButterKnifeUtils.findRequiredViewAsType(view, R.id.contact_us, "field 'contactUs'", TextView.class);
        contactUsView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onContactUsClicked();
            }
        });
        view = ButterKnifeUtils.findRequiredView(source, R.id.report_copyright, "field 'reportCopyright' and method 'onReportCopyrightClicked'");
        target.reportCopyright = ButterKnifeUtils.findRequiredViewAsType(view, R.id.report_copyright, "field 'reportCopyright'", TextView.class);
        reportCopyrightView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onReportCopyrightClicked();
            }
        });
        // This view carries both a click and a long-click binding, so its description names two
        // methods.
        view = ButterKnifeUtils.findRequiredView(source, R.id.device_brand, "field 'deviceBrand', method 'onDeviceBrandClicked', and method 'onDeviceBrandLongClicked'");
        target.deviceBrand = ButterKnifeUtils.findRequiredViewAsType(view, R.id.device_brand, "field 'deviceBrand'", TextView.class);
        deviceBrandView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onDeviceBrandClicked();
            }
        });
        // The boolean from the target is returned to the platform. True marks the long press as
        // consumed, so the ordinary click is not delivered for that press.
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                return target.onDeviceBrandLongClicked();
            }
        });
        // The share and close views have no target field. Only the click binding ties them to the
        // dialog, so this object's fields are their only reference here.
        view = ButterKnifeUtils.findRequiredView(source, R.id.share_to_friends, "method 'onShareToFriendsClicked'");
        shareToFriendsView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onShareToFriendsClicked();
            }
        });
        view = ButterKnifeUtils.findRequiredView(source, R.id.close_button, "method 'onCloseButtonClicked'");
        closeButtonView = view;
        view.setOnClickListener(new DebouncingClickListener() {
            @Override
            public void doClick(View view) {
                target.onCloseButtonClicked();
            }
        });
    }

    @Override
    public void unbind() {
        AboutDialog target = this.target;
        // A second call finds the field already null and fails here instead of touching views that
        // were already released.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.webSite = null;
        target.adminBlog = null;
        target.classroom = null;
        target.privacy = null;
        target.terms = null;
        target.licenses = null;
        target.contactUs = null;
        target.reportCopyright = null;
        target.deviceBrand = null;

        // Each listener is removed before its reference is dropped, because the view can still
        // exist in the layout after this binding ends.
        webSiteView.setOnClickListener(null);
        webSiteView = null;
        adminBlogView.setOnClickListener(null);
        adminBlogView = null;
        classroomView.setOnClickListener(null);
        classroomView = null;
        privacyView.setOnClickListener(null);
        privacyView = null;
        termsView.setOnClickListener(null);
        termsView = null;
        licensesView.setOnClickListener(null);
        licensesView = null;
        contactUsView.setOnClickListener(null);
        contactUsView = null;
        reportCopyrightView.setOnClickListener(null);
        reportCopyrightView = null;
        deviceBrandView.setOnClickListener(null);
        // The device brand view is the one view with two listeners to clear.
        deviceBrandView.setOnLongClickListener(null);
        deviceBrandView = null;
        shareToFriendsView.setOnClickListener(null);
        shareToFriendsView = null;
        closeButtonView.setOnClickListener(null);
        closeButtonView = null;
    }
}
