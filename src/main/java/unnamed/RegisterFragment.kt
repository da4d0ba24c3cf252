/*
 * Shows a registration form, checks its four fields and the terms box locally, and passes valid
 * input to the injected register service. The service either upgrades a user id supplied by the
 * hosting authenticator activity or registers a new account. onCreateView must run first, because
 * it binds the lateinit views, caches the activity and registers this fragment as the service's
 * listener. The service reports back through the listener methods, and each one re-posts to the UI
 * thread before calling the activity's finish, progress or error methods. Field text is saved in
 * onDestroyView and restored under the same four keys when the view is rebuilt.
 */
package unnamed

import android.graphics.Point
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.text.Html
import android.text.method.LinkMovementMethod
import android.util.Patterns
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import com.obvono.common.R
import com.obvono.common.data.AuthInfo
import com.obvono.common.services.RegisterService
import com.obvono.common.services.VtRegisterService
import com.obvono.common.activity.VtAccountAuthenticatorActivity
import com.obvono.common.control.EditTextValidate
import com.obvono.common.util.ImageCache
import com.obvono.learningtools.LearningToolsApplication
import com.obvono.learningtools.geometry.R as GeometryR
import javax.inject.Inject

/**
 * Provide registration facilities for new users who
 * may be creating a new user at the same time,
 * or be upgrading an anonymous user
 */
class RegisterFragment : AuthBaseFragment(), RegisterService.Listener {

    /**
     * These fields are bound in onCreateView, so reading any of them before it runs throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var firstNameEdit: EditTextValidate
    private lateinit var lastNameEdit: EditTextValidate
    private lateinit var passwordEdit: EditTextValidate
    private lateinit var emailEdit: EditTextValidate
    private lateinit var termsAgree: CheckBox
    private lateinit var welcomeImage: ImageView
    private lateinit var trademarkDisclaimerBlurb: TextView
    /**
     * Set in onCreateView by a nullable cast, so it is null only when no activity is attached, and
     * a host of another type throws ClassCastException there.
     */
    private var authActivity: VtAccountAuthenticatorActivity? = null

    /**
     * Filled by the injection call in init, so it is ready before onCreateView registers this
     * fragment as its listener.
     */
    @Inject
    lateinit var registerService: VtRegisterService

    /**
     * Injection happens at construction, before any lifecycle callback runs.
     */
    init {
        LearningToolsApplication.getInstance().getAppComponent().inject(this)
    }

    /**
     * Gather the info from the user and pass it on to the service
     */
    private fun submitForm() {
        // Don't continue if we know we aren't connected
        if (activity != null && !NetworkHelper.isConnected(activity)) {
            // With no connection the form is neither validated nor sent. When activity is null the
            // connection check is skipped entirely.
            NetworkHelper.showNoConnectionDialog(activity, false)
            return
        }
        activity?.let {
            DialogUtils.hideKeyboard(it)
        }
        // The trim predicate drops every leading and trailing character at or below the space
        // code, including tabs and newlines, so a name made only of spaces becomes empty and fails
        // the length check below.
        val firstName = firstNameEdit.text.toString().trim { it <= ' ' }
        val lastName = lastNameEdit.text.toString().trim { it <= ' ' }
        val email = emailEdit.text.toString().trim { it <= ' ' }
        val password = passwordEdit.text.toString().trim { it <= ' ' }
        // -1 means no field has been chosen yet. The first failing field in form order claims it,
        // which is why later checks only set it while it is still -1.
        var focusFieldId = -1

        // Validate each field individually
        val errorBuilder = StringBuilder()
        if (firstName.length < 1) {
            errorBuilder.append('\n').append(getString(R.string.required_first_name))
            focusFieldId = GeometryR.id.first_name
        }

        if (lastName.length < 1) {
            errorBuilder.append('\n').append(getString(R.string.required_last_name))
            if (focusFieldId == -1) focusFieldId = GeometryR.id.last_name
        }

        if (email.length < 1) {
            errorBuilder.append('\n').append(getString(R.string.required_email))
            if (focusFieldId == -1) focusFieldId = GeometryR.id.email
        } else if (!Patterns.EMAIL_ADDRESS.matcher(email).matches()) {
            errorBuilder.append('\n').append(getString(R.string.invalid_email))
            if (focusFieldId == -1) focusFieldId = GeometryR.id.email
        }

        if (password.isEmpty()) {
            errorBuilder.append('\n').append(getString(R.string.required_password))
            if (focusFieldId == -1) focusFieldId = GeometryR.id.password
        }

        // The minimum of 8 here matches passwordEdit.minLength and the password tooltip set in
        // onCreateView, so the three values have to change together.
        if (password.length < 8) {
            errorBuilder.append('\n').append(getString(R.string.password_length_invalid, 8))
            if (focusFieldId == -1) focusFieldId = GeometryR.id.password
        }

        // The terms box sets no focus field. If it is the only failure, focusFieldId stays -1,
        // findViewById returns null for that id, and focus stays where it is.
        if (!termsAgree.isChecked) {
            errorBuilder.append('\n').append(getString(R.string.agree_terms_required))
        }

        if (errorBuilder.isNotEmpty()) {
            // Every message was prefixed with a newline, so removing index 0 leaves them separated
            // by newlines: two failures turn "\nA\nB" into "A\nB".
            errorBuilder.deleteCharAt(0) // newline at beginning
            // The dialog cannot be cancelled, so the user has to press close, and that button
            // moves focus to the first failing field.
            val builder = DialogUtils.createBuilder(activity)
            builder.setTitle(getString(GeometryR.string.title_register))
                    .setCancelable(false)
                    .setPositiveButton(getString(GeometryR.string.button_close)) { _, _ ->
                        view?.findViewById<View>(focusFieldId)?.requestFocus()
                    }
            val alertDialog = builder.create()
            // The error text goes into a wrapping text layout that is set as the dialog's view,
            // rather than into a plain dialog message.
            val dialogLayout = alertDialog.layoutInflater.inflate(GeometryR.layout.dialog_wrap_text, null)
            val wrapText = dialogLayout.findViewById<View>(GeometryR.id.wrap_text) as TextView
            wrapText.text = errorBuilder.toString()
            alertDialog.setView(dialogLayout)
            alertDialog.show()
            // The joined error text is also sent as the detail of the usage event.
            trackEvent(UsageEvent.EventScreen.Register, UsageEvent.EventAction.Submit, UsageEvent.EventResult.UserError, errorBuilder.toString())
        } else {
            // Upgrade the existing user if there is one, otherwise register a new one
            val userId = authActivity?.getUserIdToUpgrade()
            // A positive id from the host means an existing user is upgraded. Null, zero or a
            // negative id falls through to a fresh registration.
            if (userId != null && userId > 0) {
                // The outcome comes back through onUpgradeUserFinished or onRegistrationFinished,
                // or through showErrorMessage.
                registerService.upgradeUser(userId, email, firstName, lastName, password)
            } else {
                registerService.registerUser(email, firstName, lastName, password)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val layout = inflater.inflate(GeometryR.layout.fragment_onboard_register, container, false)
        trackScreen(UsageEvent.EventScreen.Register)
        // The activity is cached before the listener is registered, so the callbacks can reach it.
        authActivity = activity as VtAccountAuthenticatorActivity?
        registerService.setListener(this)
        welcomeImage = layout.findViewById<View>(GeometryR.id.welcome_image) as ImageView
        firstNameEdit = layout.findViewById<View>(GeometryR.id.first_name) as EditTextValidate
        lastNameEdit = layout.findViewById<View>(GeometryR.id.last_name) as EditTextValidate
        emailEdit = layout.findViewById<View>(GeometryR.id.email) as EditTextValidate
        passwordEdit = layout.findViewById<View>(GeometryR.id.password) as EditTextValidate
        termsAgree = layout.findViewById<View>(GeometryR.id.terms_agree) as CheckBox
        val termsLinks = layout.findViewById<View>(GeometryR.id.term_links) as TextView
        trademarkDisclaimerBlurb = layout.findViewById<View>(GeometryR.id.trademark_disclaimer_blurb) as TextView
        // The blurb is shown only when SpanFormatter reports text from the host. Otherwise GONE
        // removes it from the layout.
        if (!SpanFormatter.isEmpty(authActivity?.getTrademarkDisclaimerBlurb())) {
            // Set the text and set visibility
            trademarkDisclaimerBlurb.text = authActivity!!.getTrademarkDisclaimerBlurb()
            trademarkDisclaimerBlurb.visibility = View.VISIBLE
        } else {
            trademarkDisclaimerBlurb.visibility = View.GONE
        }
        // These keys match the ones written in onDestroyView, so typed text survives view
        // recreation. Note that the email field uses the registerName key.
        restoreText(emailEdit, "registerName")
        restoreText(passwordEdit, "registerPassword")
        restoreText(firstNameEdit, "registerFirstName")
        restoreText(lastNameEdit, "registerLastName")
        // submitForm repeats its own checks whatever these validator settings are.
        firstNameEdit.setMinLength(1)
        lastNameEdit.setMinLength(1)
        emailEdit.setCheckEmail(true)
        passwordEdit.minLength = 8
        firstNameEdit.toolTip = getString(R.string.required_first_name)
        lastNameEdit.toolTip = getString(R.string.required_last_name)
        emailEdit.toolTip = getString(R.string.required_email)
        passwordEdit.toolTip = getString(R.string.password_length_invalid, 8)
        // Returning true consumes the editor action, so any keyboard action on the password field
        // submits the form.
        passwordEdit.setOnEditorActionListener { _, _, _ ->
            submitForm()
            true
        }
        // The screen size comes from the host only if it implements PointProvider. Otherwise an
        // empty Point with x of 0 is used, which skips the immediate image load.
        var point: Point? = null
        if (activity is PointProvider) {
            point = (activity as PointProvider?)?.getScreenSize()
        }
        if (point == null) {
            point = Point()
        }
        // A width of 0 means the size is not known yet, so loading is retried once after 100 ms.
        // If the width is still 0 then, no image is set.
        if (point.x > 0) {
            val bitmap = ImageCache.getInstance().getImage(activity, GeometryR.drawable.authentication_background, point.x, point.y)
            welcomeImage.setImageBitmap(bitmap)
        } else {
            // Retry loading the image after a short delay
            Handler(Looper.getMainLooper()).postDelayed({
                val size = (activity as? PointProvider)?.getScreenSize() ?: Point()
                if (size.x > 0) {
                    welcomeImage.setImageBitmap(ImageCache.getInstance().getImage(activity, GeometryR.drawable.authentication_background, size.x, size.y))
                }
            }, 100)
        }

        // Terms and conditions links
        val stringWithLinks = getString(R.string.agree_terms)
        // The agree_terms string is parsed as HTML, and LinkMovementMethod makes its anchors
        // respond to clicks.
        termsLinks.text = Html.fromHtml(stringWithLinks)
        termsLinks.movementMethod = LinkMovementMethod.getInstance()
        (layout.findViewById<View>(GeometryR.id.welcome_link) as TextView).setOnClickListener {
            (activity as? VtAccountAuthenticatorActivity)?.showWelcome()
        }
        (layout.findViewById<View>(GeometryR.id.sign_in_link) as TextView).setOnClickListener {
            (activity as? VtAccountAuthenticatorActivity)?.showSignIn()
        }
        val continueGuestLink = layout.findViewById<View>(GeometryR.id.continue_guest_link) as TextView
        // The return link appears only when the host asks for it. When a signed-in non-guest user
        // exists, its text changes to the continue-current wording. Pressing it just finishes the
        // activity.
        if (authActivity?.shouldShowReturnLink() == true) {
            UserSession.getCurrentUser()?.takeIf { !it.isGuest }?.let {
                continueGuestLink.text = getString(R.string.link_continue_current)
            }
            continueGuestLink.visibility = View.VISIBLE
            continueGuestLink.setOnClickListener {
                activity?.finish()
            }
        } else {
            continueGuestLink.visibility = View.GONE
        }
        (layout.findViewById<View>(GeometryR.id.register_button) as Button).setOnClickListener {
            submitForm()
        }
        return layout
    }

    override fun onDestroyView() {
        // The current text is saved under the keys restoreText reads, before super releases the
        // view.
        saveText("registerName", emailEdit.text.toString())
        saveText("registerPassword", passwordEdit.text.toString())
        saveText("registerFirstName", firstNameEdit.text.toString())
        saveText("registerLastName", lastNameEdit.text.toString())
        super.onDestroyView()
    }

    /**
     * Success is tracked and the hand-off is wrapped in runOnUiThread, so this works from any
     * calling thread. If the fragment is detached, nothing happens.
     */
    override fun onRegistrationFinished(info: AuthInfo, email: String, password: String) {
        if (activity != null) {
            trackEvent(UsageEvent.EventScreen.Register, UsageEvent.EventAction.Submit, UsageEvent.EventResult.Success, "")
            requireActivity().runOnUiThread {
                authActivity?.finishRegistration(info, email, password)
            }
        }
    }

    /**
     * Only the AuthInfo is passed on here, to the activity's finishUpgrade.
     */
    override fun onUpgradeUserFinished(info: AuthInfo, email: String, password: String) {
        if (activity != null) {
            trackEvent(UsageEvent.EventScreen.Register, UsageEvent.EventAction.Submit, UsageEvent.EventResult.Success, "")
            requireActivity().runOnUiThread {
                authActivity?.finishUpgrade(info)
            }
        }
    }

    /**
     * This callback and the two below it do nothing when the fragment is detached, because
     * activity?. short-circuits, and they track no usage event.
     */
    override fun showErrorMessage(errorCode: Int, errorMessage: String) {
        activity?.runOnUiThread {
            authActivity?.showErrorMessage(errorCode, errorMessage)
        }
    }

    override fun hideProgressMessage() {
        activity?.runOnUiThread {
            authActivity?.hideProgress()
        }
    }

    override fun showProgressMessage(messageId: Int) {
        activity?.runOnUiThread {
            authActivity?.showProgress(messageId)
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
