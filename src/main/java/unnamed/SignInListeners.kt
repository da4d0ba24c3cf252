/*
 * Small listener classes that hold the sign-in fragment and pass each event on to it or to its
 * auth activity. Button taps and the keyboard action both lead to attemptSignIn, and links lead to
 * navigation. Sign-in outcomes drive the progress display, success tracking and error messages. A
 * runnable draws the welcome image once the screen size is known, and the error dialog's button
 * returns focus to the field in error. Calls through authActivity use ?., so they do nothing while
 * it is null.
 */
package unnamed

import android.content.DialogInterface
import android.content.Intent
import android.graphics.Point
import android.net.Uri
import android.view.KeyEvent
import android.view.View
import android.widget.TextView
import com.obvono.common.data.AuthInfo
import com.obvono.common.util.ImageCache
import com.obvono.learningtools.geometry.R

// The sign-in form's callbacks. The number each one is built with is the form's own id for it,
// written to the log when it runs.

/** Receives the outcome of VtSignInService.signIn for the form. */
class SignInCallback(private val fragment: SignInFragment) {
    fun onSignInStarted() {
        fragment.authActivity?.showProgress(R.string.progress_signing_in)
    }

    fun onSignInFinished(info: AuthInfo, email: String, password: String) {
        fragment.trackEvent(UsageEvent.EventScreen.SignIn, UsageEvent.EventAction.Submit, UsageEvent.EventResult.Success, "")
        // If authActivity is null, the registration is not finished, although the success has
        // already been tracked.
        fragment.authActivity?.finishRegistration(info, email, password)
    }

    fun onSignInFailed(errorCode: Int, message: String) {
        fragment.authActivity?.showErrorMessage(errorCode, message)
    }
}

/** Draws the welcome image once the screen size is known. */
class DelayedImageRunnable(private val fragment: SignInFragment, private val id: Int) : Runnable {
    override fun run() {
        Logger.debug("sign-in image retry %d", id)
        // Without a PointProvider activity the size falls back to (0, 0). That skips the draw
        // below, as does a provider that still reports a width of 0.
        val size = (fragment.activity as? PointProvider)?.getScreenSize() ?: Point()
        // The view check makes a run after the fragment has lost its view do nothing.
        if (size.x > 0 && fragment.view != null) {
            fragment.welcomeImage.setImageBitmap(ImageCache.getInstance().getImage(fragment.activity,
                    R.drawable.authentication_background, size.x, size.y))
        }
    }
}

/** The keyboard's action on the password field signs in. */
class PasswordEditorActionListener(private val fragment: SignInFragment, private val id: Int) : TextView.OnEditorActionListener {
    override fun onEditorAction(view: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        Logger.debug("sign-in editor action %d", id)
        fragment.attemptSignIn()
        // Returning true marks every action id as handled, so the keyboard does not also run its
        // default behaviour.
        return true
    }
}

/** The form's links: 0 welcome, 1 register, 2 continue with the current profile. */
class NavigationClickListener(private val fragment: SignInFragment, private val target: Int) : View.OnClickListener {
    override fun onClick(view: View?) {
        // Any target number other than 0, 1 or 2 does nothing.
        when (target) {
            0 -> fragment.authActivity?.showWelcome()
            1 -> fragment.authActivity?.showRegister()
            // Finishing the hosting activity leaves sign-in and returns to the screen below it in
            // the back stack.
            2 -> fragment.activity?.finish()
        }
    }
}

/** Opens the password reset page. */
class ForgotPasswordClickListener(private val fragment: SignInFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        // The reset address comes from a string resource and opens in whichever app handles a view
        // intent for it.
        fragment.startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(fragment.getString(R.string.url_forgot_password))))
    }
}

/** The sign-in button. */
class SignInClickListener(private val id: Int, private val fragment: SignInFragment) : View.OnClickListener {
    override fun onClick(view: View?) {
        Logger.debug("sign-in click %d", id)
        fragment.attemptSignIn()
    }
}

/** Closing the error dialog focuses the first field in error (-1: none). */
class ErrorDialogClickListener(private val focusId: Int, private val fragment: SignInFragment, private val id: Int) : DialogInterface.OnClickListener {
    override fun onClick(dialog: DialogInterface?, which: Int) {
        Logger.debug("sign-in error dialog %d", id)
        // cancel, unlike a plain dismiss, also runs any cancel listener the dialog has before
        // closing it.
        dialog?.cancel()
        // The id is looked up in the fragment's current view, and nothing happens if the view or
        // the field is missing.
        if (focusId != -1) {
            fragment.view?.findViewById<View>(focusId)?.requestFocus()
        }
    }
}
