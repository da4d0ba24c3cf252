/*
 * Builds the sign-in screen and turns its input into a call on signInService. onCreateView
 * inflates the layout and sets up the validating email and password fields. It restores text saved
 * by an earlier onDestroyView, shows or hides the disclaimer and guest links, loads a background
 * image sized to the screen, and attaches the click and editor listeners. attemptSignIn checks
 * connectivity, trims and validates both fields, and either shows all problems in one dialog or
 * hands the credentials to the service. signInListener exists only between the end of onCreateView
 * and onDestroyView, so sign-in requests outside that window reach no service.
 */
package unnamed

import android.app.AlertDialog
import android.graphics.Paint
import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import com.obvono.common.R
import com.obvono.common.services.VtSignInService
import com.obvono.common.activity.VtAccountAuthenticatorActivity
import com.obvono.common.control.EditTextValidate
import com.obvono.common.util.ImageCache
import com.obvono.learningtools.LearningToolsApplication
import com.obvono.learningtools.geometry.R as GeometryR

/**
 * Sign-in form for authenticating existing users.
 */
class SignInFragment : AuthBaseFragment() {

    /**
     * Assigned in onCreateView from the host activity and read for the disclaimer text and the
     * return-link decision.
     */
    var authActivity: VtAccountAuthenticatorActivity? = null
    lateinit var welcomeImage: ImageView
    lateinit var email: EditTextValidate
    lateinit var password: EditTextValidate
    lateinit var trademarkDisclaimerBlurb: TextView
    /**
     * attemptSignIn calls the service only while this is non-null.
     */
    var signInListener: SignInCallback? = null
    lateinit var signInService: VtSignInService

    init {
        LearningToolsApplication.instance
        // pull dependencies from the application's component
        val component = LearningToolsApplication.getInstance().getAppComponent()
        analyticsTracker = component.analyticsTracker()
        signInService = component.signInService()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        val rootView = inflater.inflate(GeometryR.layout.fragment_onboard_sign_in, container, false)

        trackScreen(UsageEvent.EventScreen.SignIn)

        // A nullable cast gives null when the fragment is detached, but throws ClassCastException
        // if the host is another activity type.
        authActivity = activity as VtAccountAuthenticatorActivity?

        welcomeImage = rootView.findViewById<ImageView>(GeometryR.id.welcome_image)
        email = rootView.findViewById<EditTextValidate>(GeometryR.id.email)
        password = rootView.findViewById<EditTextValidate>(GeometryR.id.password)
        trademarkDisclaimerBlurb = rootView.findViewById<TextView>(GeometryR.id.trademark_disclaimer_blurb)

        email.setCheckEmail(true)
        email.setToolTip(getString(R.string.required_email))

        // The same 8-character minimum is enforced again in attemptSignIn, so changing one without
        // the other makes the tooltip and the dialog disagree.
        password.setMinLength(8)
        password.setToolTip(getString(R.string.password_length_invalid, 8))

        // restore entered values
        restoreText(email, "signInName")
        // These keys must match the ones written in onDestroyView.
        restoreText(password, "signInPassword")

        // add required TrademarkDisclaimerBlurb if specified
        if (!SpanFormatter.isEmpty(authActivity?.getTrademarkDisclaimerBlurb())) {
            trademarkDisclaimerBlurb.text = authActivity!!.getTrademarkDisclaimerBlurb()
            trademarkDisclaimerBlurb.visibility = View.VISIBLE
        } else {
            // GONE removes the view from layout, so it takes no space when there is no blurb.
            trademarkDisclaimerBlurb.visibility = View.GONE
        }

        // sanest approach to controlling image sizes
        // just go directly to bitmap and sample via ImageCache
        // using activity here instead of context, since need point
        welcomeImage
        var point = (activity as? PointProvider)?.getScreenSize()
        // A host that is not a PointProvider, or that returns null, gets Point(0,0), which falls
        // into the retry branch below.
        if (point == null) {
            point = Point()
        }
        if (point.x > 0) {
            // The bitmap is sampled to the reported screen size, for example 1080x1920, instead of
            // being decoded at full resolution.
            welcomeImage.setImageBitmap(ImageCache.getInstance().getImage(activity,
                    GeometryR.drawable.authentication_background, point.x, point.y))
        } else {
            // size not known yet - wait and try again
            Handler(Looper.getMainLooper()).postDelayed(DelayedImageRunnable(this, 0), 100)
        }

        password.setOnEditorActionListener(PasswordEditorActionListener(this, 1))

        rootView.findViewById<TextView>(GeometryR.id.welcome_link).setOnClickListener(NavigationClickListener(this, 0))
        rootView.findViewById<TextView>(GeometryR.id.register_link).setOnClickListener(NavigationClickListener(this, 1))
        val continueLink = rootView.findViewById<View>(GeometryR.id.continue_guest_link) as? TextView
        if (null != continueLink) {
            // When this is false the link is INVISIBLE rather than GONE, so it keeps its space in
            // the layout.
            if (authActivity?.shouldShowReturnLink() == true) {
                // "continue current profile" applies when a non-anonymous user is already present
                if (null != UserSession.getCurrentUser() && UserSession.getCurrentUser()?.isGuest == false) {
                    // Only a present, non-guest user changes the label; otherwise the layout's own
                    // text stays.
                    continueLink.setText(R.string.link_continue_current)
                }
                continueLink.visibility = View.VISIBLE
                continueLink.setOnClickListener(NavigationClickListener(this, 2))
            } else {
                continueLink.visibility = View.INVISIBLE
            }
        }

        val forgotPassword = rootView.findViewById<TextView>(GeometryR.id.forgot_password)
        // OR keeps the existing paint flags and adds underlining.
        forgotPassword.paintFlags = forgotPassword.paintFlags or Paint.UNDERLINE_TEXT_FLAG
        forgotPassword.setOnClickListener(ForgotPasswordClickListener(this))

        signInListener = SignInCallback(this)
        rootView.findViewById<Button>(GeometryR.id.sign_in_button).setOnClickListener(SignInClickListener(5, this))

        return rootView
    }

    fun attemptSignIn() {

        // With no network the method returns here, before any validation or dialog.
        if (null != activity) {
            if (!NetworkHelper.isConnected(activity)) {
                NetworkHelper.showNoConnectionDialog(activity, false)
                return
            }
        }

        if (null != activity) {
            DialogUtils.hideKeyboard(activity)
        }

        val emailText = email.text.toString().trim { it <= ' ' }
        val passwordText = password.text.toString().trim { it <= ' ' }

        val errors = StringBuilder()
        // -1 means no field has been chosen yet. The first failing field wins, so an email problem
        // takes focus ahead of any password problem.
        var focusElementId = -1

        if (emailText.length < 1) {
            errors.append('\n')
            errors.append(getString(R.string.required_email))
            focusElementId = GeometryR.id.email
        } else if (!Patterns.EMAIL_ADDRESS.matcher(emailText).matches()) {
            errors.append('\n')
            errors.append(getString(R.string.invalid_email))
            focusElementId = GeometryR.id.email
        }

        if (passwordText.isEmpty()) {
            errors.append('\n')
            errors.append(getString(R.string.required_password))
            if (-1 == focusElementId) {
                focusElementId = GeometryR.id.password
            }
        }

        // For example, "abc1234" has 7 characters and adds the length message.
        if (passwordText.length < 8) {
            errors.append('\n')
            errors.append(getString(R.string.password_length_invalid, 8))
            if (-1 == focusElementId) {
                focusElementId = GeometryR.id.password
            }
        }

        if (errors.isNotEmpty()) {
            // Every message is preceded by a newline, so dropping the first character leaves
            // messages separated by newlines, with no blank first line. For example, "\nA\nB"
            // becomes "A\nB".
            errors.deleteCharAt(0)

            val builder =
                    DialogUtils.createBuilder(context)
            builder.setTitle(getString(GeometryR.string.title_sign_in))
            // The dialog can only be closed by its button, whose listener receives focusElementId.
            builder.setCancelable(false)
            builder.setPositiveButton(getString(GeometryR.string.button_close), ErrorDialogClickListener(focusElementId, this, 1))
            val dialog: AlertDialog = builder.create()
            val dialogView: View =
                    dialog.getLayoutInflater().inflate(GeometryR.layout.dialog_wrap_text, null)
            val wrapText = dialogView.findViewById<TextView>(GeometryR.id.wrap_text)
            wrapText.text = errors.toString()
            dialog.setView(dialogView)
            dialog.show()
            // The joined messages are sent with the event, so the tracked error matches what the
            // user saw.
            trackEvent(UsageEvent.EventScreen.SignIn, UsageEvent.EventAction.Submit, UsageEvent.EventResult.UserError, errors.toString())
        } else {
            // Validation passed, so the trimmed values are sent, not the raw field text.
            signInListener?.let { signInService.signIn(emailText, passwordText, it) }
        }
    }

    override fun onDestroyView() {
        // These keys must match the ones read by restoreText in onCreateView, or entered text is
        // lost on recreation.
        saveText("signInName", email.text.toString())
        // The saved values are the untrimmed field text, so restoring them shows exactly what was
        // typed.
        saveText("signInPassword", password.text.toString())

        // release the callback
        signInListener = null

        super.onDestroyView()
    }

    companion object {
        const val UNSET = 0
    }
}
