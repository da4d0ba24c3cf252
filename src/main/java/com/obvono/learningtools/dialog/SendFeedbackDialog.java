/*
 * A retained dialog fragment that collects a sender email, a subject and a message and submits
 * them through FeedbackService. onCreate reads the title, sender and analytics value from the
 * arguments, tracks a view event, and then injects the services that onCreateView needs.
 * onCreateView either shows a fixed subject taken from the staticSubject value or disables Send
 * and asks SubjectLoader for subjects. A loaded or failed event then fills the spinner and enables
 * Send again. Send validates the fields and checks for a current user before submitting. The
 * submit callbacks either thank the user and dismiss, or re-enable Send and show the failure.
 */
package com.obvono.learningtools.dialog;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.obvono.common.control.EditTextValidate;
import com.obvono.learningtools.LearningToolsApplication;
import com.obvono.learningtools.geometry.R;

import java.util.ArrayList;
import java.util.List;

import javax.inject.Inject;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import unnamed.ActionDispatcher;
import unnamed.AuthUiListener;
import unnamed.BaseDialogFragment;
import unnamed.CollectionUtils;
import androidx.core.content.ContextCompat;
import unnamed.DialogUtils;
import unnamed.DrawerModule;
import unnamed.FeedbackService;
import unnamed.Logger;
import unnamed.UserSession;
import unnamed.SpanFormatter;
import unnamed.SubjectLoader;
import unnamed.ProblemSubject;
import unnamed.SvgLoader;
import unnamed.UsageEvent;
import unnamed.UserProfile;

public class SendFeedbackDialog extends BaseDialogFragment implements AuthUiListener{

    public Unbinder unbinder;

    /**
     * Subject names shown in the spinner. After either load event it holds at least one entry.
     */
    public List<String>  subjects;
    /**
     * Injected in onCreate, before onCreateView registers this dialog with it.
     */
    @Inject public ActionDispatcher feedbackPresenter;

    public TextView subjectText;
    public Spinner subjectSpinner;
    public EditTextValidate fromText;
    public EditText messageText;
    public Button sendButton;

    @Inject public FeedbackService         feedbackService;
    @Inject public SubjectLoader           subjectLoader;

    // Variables assigned from arguments or input fields
    public String title;
    /**
     * Taken first from the arguments, then overwritten with the trimmed input on each send,
     * because submitFeedback reads these fields and not the views.
     */
    public String from;
    public String subject;
    public String message;

    /**
     * Attached to every tracked event of this dialog. It stays null when there are no arguments.
     */
    public String analyticValue;

    /**
     * A non-empty value means a fixed subject: the spinner is hidden and this text is what gets
     * sent.
     */
    public String selectedSubject = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setStyle(STYLE_NORMAL, R.style.vt_dialog);
        // The instance survives configuration changes, so the arguments and injected services are
        // kept while the view is rebuilt.
        setRetainInstance(true);

        if (getArguments() != null) {
            this.title = getArguments().getString("title");
            this.from = getArguments().getString("from");
            this.analyticValue = getArguments().getString("analyticValue");
        }

        // Tracked after the arguments are read, so the view event carries analyticValue.
        analyticsTracker.track(
                new UsageEvent.EventBuilder().setScreen(UsageEvent.EventScreen.SendFeedback).setAction(UsageEvent.EventAction.View)
                        .setField(UsageEvent.EventField.Value, analyticValue).build());

        // Inject
        LearningToolsApplication.getInstance().getAppComponent()
                                              .plus(new DrawerModule(getActivity()))
                                              .inject(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Must precede inflation, since a window feature can only be requested before content is
        // added.
        getDialog().requestWindowFeature(Window.FEATURE_LEFT_ICON);
        View view = inflater.inflate(R.layout.dialog_send_feedback, container);
        unbinder = ButterKnife.bind(this, view);
        // Registration is undone in onDestroyView, so it pairs with each view that is created.
        feedbackPresenter.register(this);

        // Without a title argument the default feedback title is used.
        if (title == null) {
            getDialog().setTitle(R.string.title_activity_send_feedback);
        }
        else getDialog().setTitle(title);

        if (from != null) {
            fromText.setText(from);
        }

        // focus on message
        messageText.setFocusableInTouchMode(true);
        messageText.requestFocus();

        // if a specific subject was passed in,
        // just display the subject without showing the spinner
        selectedSubject = readString("staticSubject");

        // This check runs on every onCreateView, so a rebuilt view without a fixed subject starts
        // a new subject load.
        if (!SpanFormatter.isEmpty(selectedSubject)) {
            subjectText.setText(selectedSubject.trim());
            subjectText.setVisibility(View.VISIBLE);
            subjectSpinner.setVisibility(View.GONE);
        }
        else {
            // Send stays off until a load event sets an adapter with at least one item, so
            // getSelectedSubject never reads an empty spinner.
            sendButton.setEnabled(false);

            subjectText.setVisibility(View.GONE);
            subjectSpinner.setVisibility(View.VISIBLE);

            // Both load events hide this progress.
            showProgress(R.string.progress_loading);
            // Fetch subjects to fill the spinner
            subjectLoader.load(this);
        }

        return view;
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectLoader.LoadedEvent event) {
        // The event is ignored unless it answers this dialog's own load request.
        if (event.isFor(this)) {
            hideProgress();

            // Only the subject names are kept for the spinner.
            subjects = CollectionUtils.map(event.subjects, new CollectionUtils.Mapper<ProblemSubject, String>() {
                @Override
                public String apply(ProblemSubject source) {
                    return source.getName();
                }
            });

            // An empty result still leaves one choice, the general feedback entry, so the spinner
            // is never empty.
            if (subjects.size() < 1) {
                subjects.add(getString(R.string.subject_general_feedback));
            }
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(),
                    R.layout.spinner_simple, subjects);
            adapter.setDropDownViewResource(R.layout.spinner_simple_dropdown);
            subjectSpinner.setAdapter(adapter);

            //once done loading set the send button to enable
            sendButton.setEnabled(true);
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubjectLoader.LoadFailedEvent event) {
        // Handles a failed load the same way as an empty success: a single general entry, Send
        // enabled and the progress hidden.
        if (event.isFor(this)) {
            // A failed load offers the general-feedback entry alone, also when an earlier load
            // (before the retained dialog's view was recreated) left a list.
            if (subjects == null) {
                subjects = new ArrayList<>();
            }
            subjects.clear();
            subjects.add(getString(R.string.subject_general_feedback));
            ArrayAdapter<String> adapter = new ArrayAdapter<String>(getContext(), R.layout.spinner_simple, subjects);
            adapter.setDropDownViewResource(R.layout.spinner_simple_dropdown);
            subjectSpinner.setAdapter(adapter);

            //once done loading set the send button to enable
            sendButton.setEnabled(true);

            hideProgress();
        }
    }

    @Override
    public void onDestroyView() {
        // Unregistering comes before unbind, while the bound views still exist.
        feedbackPresenter.unregister(this);
        unbinder.unbind();

        // For a retained instance, clearing the dismiss message keeps the view teardown from
        // dismissing the fragment.
        if (getDialog() != null && getRetainInstance()) getDialog().setDismissMessage(null);
        super.onDestroyView();
    }

    @Override
    public void onStart() {
        // The left-icon feature requested in onCreateView lets this drawable be set once the
        // window exists.
        Drawable logo = SvgLoader.loadSvg(getContext(), ContextCompat.getColor(getContext(), R.color.DialogTitleText), "vt_icon_white.svg", 96);
        getDialog().setFeatureDrawable(Window.FEATURE_LEFT_ICON, logo);

        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
        refreshState();
    }

    /**
     * Sends the fields stored by onSendFeedbackClicked. An empty subject is replaced by a
     * placeholder string. The callbacks can arrive after the dialog has been closed, so each one
     * that touches the UI checks isAdded first.
     */
    public final void submitFeedback() {
        String feedbackSubject = SpanFormatter.isEmpty(subject) ? getString(R.string.subject_empty) : subject;
        feedbackService.submit(feedbackSubject, message, from,
            new FeedbackService.SuccessListener<UserProfile> () {
                @Override
                public void onSuccess(UserProfile result) {
                    // Success is logged and tracked even if the dialog is gone. Only the UI steps
                    // below depend on it still being attached.
                    Logger.info("Feedback call successful");
                    analyticsTracker.track(
                            new UsageEvent.EventBuilder().setScreen(UsageEvent.EventScreen.SendFeedback).setAction(UsageEvent.EventAction.Submit)
                                    .setField(UsageEvent.EventField.Value, analyticValue).setResult(UsageEvent.EventResult.Success)
                                    .build());
                    // The user is thanked and the dialog closed only once the server has the feedback.
                    if (!isAdded()) return;
                    DialogUtils.showToast(null, getContext(), getString(R.string.toast_feedback_submitted), Toast.LENGTH_LONG);
                    // dismissAllowingStateLoss is used because this callback may arrive after the
                    // host has saved its state, when a plain dismiss would throw.
                    dismissAllowingStateLoss();

                }
            },
            new FeedbackService.FailureListener() {
                @Override
                public void onUnauthorized() {
                    // An unauthorized reply is logged but not tracked, unlike onError.
                    Logger.warn("Unauthorized.  Feedback not sent.");
                    showFailure(getString(R.string.feedback_not_sent));
                }

                @Override
                public void onError(String errorMsg) {
                    // the error is tracked and shown; the dialog stays open with the message
                    analyticsTracker.track(
                            new UsageEvent.EventBuilder().setScreen(UsageEvent.EventScreen.SendFeedback).setAction(UsageEvent.EventAction.Submit)
                                    .setField(UsageEvent.EventField.Value, analyticValue).setError(errorMsg)
                                    .build());
                    showFailure(errorMsg);

                }
            });

        // Enabled again if the request fails, so the message is sent once.
        sendButton.setEnabled(false);
    }

    /**
     * Re-enables Send so the user can retry. When the fragment is no longer attached it returns
     * early, before using any view or resource.
     */
    private void showFailure(String message) {
        if (!isAdded()) return;
        sendButton.setEnabled(true);
        DialogUtils.showMessage(getActivity(), getString(R.string.title_activity_send_feedback), message, true);
    }

    /**
     * A fixed subject wins. Otherwise the spinner's selection is used, which always has an item
     * once Send is enabled.
     */
    public final String getSelectedSubject() {
        if (!SpanFormatter.isEmpty(selectedSubject)) {
            return selectedSubject.trim();
        }

        return subjectSpinner.getSelectedItem().toString().trim();
    }

    /**
     * Reads and stores the inputs, then checks them in order: validation errors first, then a
     * missing signed-in user, and only then submission.
     */
    public void onSendFeedbackClicked() {
        // read fields
        from = fromText.getText().toString().trim();
        // Read before validation so the stored subject matches what would be sent.
        subject = getSelectedSubject();
        message = messageText.getText().toString().trim();

        StringBuilder errorString = new StringBuilder();
        EditText invalid = null;

        // Each failure adds a leading newline and then its message. For example, an empty email
        // and an empty message give the text "\nA\nB", and the first invalid field, the email,
        // receives focus.
        if (from.length() < 1 || !fromText.isValid()) {
            errorString.append('\n');
            errorString.append(getString(R.string.feedback_missing_email));
            invalid = fromText;
        }

        if (message.length() < 1) {
            errorString.append('\n');
            errorString.append(getString(R.string.feedback_missing_message));

            if (invalid == null) invalid = messageText;
        }

        if (errorString.length() != 0) {
            // Removes the first leading newline, turning "\nA\nB" into "A\nB".
            errorString.deleteCharAt(0);

            // Copied into a final variable so the click listener can capture it, since invalid is
            // reassigned above.
            final EditText finalInvalid = invalid;

            AlertDialog.Builder builder = new AlertDialog.Builder(getContext())
                    .setTitle(getString(R.string.title_activity_send_feedback))
                    .setCancelable(false)
                    .setIcon(R.mipmap.ic_launcher)
                    .setPositiveButton(getString(R.string.button_close), new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            // The alert is closed, then the field is made focusable in touch mode
                            // so requestFocus can move focus to it.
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
        } else if (UserSession.getCurrentUser() == null) {
            // cannot send feedback if user not logged in.
            DialogUtils.showMessage(getActivity(),
                                   getString(R.string.title_activity_send_feedback),
                                   getString(R.string.feedback_not_sent), true);
        } else { submitFeedback(); }
    }
}
