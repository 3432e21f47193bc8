package com.lordera

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.net.Uri
import android.util.Log
import android.view.View
import android.widget.RatingBar
import android.widget.RatingBar.OnRatingBarChangeListener
import android.widget.TextView
import com.evvador.R
import com.evvador.dialogs.MyDialog

/**
 * A simple five stars rating dialog for your Android app.
 * <br></br><br></br>
 * The setter methods return the dialog itself, so you may use them
 * in a concatenated way.
 */
class FiveStarsDialog(
    context: Context,
    supportEmail: String,
    positive: Int,
    negative: Int,
    never: Int
    ) :
    MyDialog(
        context,
        View.inflate(context, R.layout.stars, null),
        positive,
        negative,
        never,
        17
    ) {
    /**
     * Preferences file named after the package; disable() and enable() write this same file, so
     * both flags outlive any single dialog instance.
     */
    var sharedPrefs: SharedPreferences
    private var supportEmail: String
    private val contentTextView: TextView
    private val ratingBar: RatingBar
    private var isForceMode = false
    private var rateText: String? = null
    private var title: String? = null
    private var upperBound = 4
    private var negativeReviewListener: NegativeReviewListener? = null
    private var reviewListener: ReviewListener? = null



    // Build the dialog
    private fun build() {

        // Decide which title and rate text should appear
        val finalTitle = if (title != null) title else DEFAULT_TITLE
        val finalRateText = if (rateText != null) rateText else DEFAULT_TEXT

        // Set the texts
        contentTextView.text = finalRateText
        // finalTitle cannot be null here because it falls back to DEFAULT_TITLE. The dialog's own
        // setTitle shows it; this class's setTitle only stores it.
        super.setTitle(finalTitle!!)
    }

    /**
     * Disables the "rate later" library
     */
    private fun disable() {
        val ctx = context
        val editor = ctx.getSharedPreferences(ctx.packageName, Context.MODE_PRIVATE).edit()
        editor.putBoolean(SP_DISABLED, true)
        editor.apply()
    }

    /**
     * Enables the "rate later" library
     */
    fun enable() {
        val ctx = context
        val editor = ctx.getSharedPreferences(ctx.packageName, Context.MODE_PRIVATE).edit()
        editor.putBoolean(SP_DISABLED, false)
        editor.apply()
    }

    /**
     * Open the Google Play Store to let the user rate your app.
     */
    private fun openMarket() {
        val appPackage = context.packageName
        // The market scheme needs a store app to handle it; without one, fall back to the web
        // page.
        try {
            context.startActivity(
                Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$appPackage"))
            )
        } catch (e: ActivityNotFoundException) {
            context.startActivity(
                Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse("https://play.google.com/store/apps/details?id=$appPackage")
                )
            )
        }
    }

    /**
     * Send a feedback email to the supplied support address.
     */
    private fun sendEmail() {
        val intent = Intent(Intent.ACTION_SEND)
        intent.type = "text/email"
        // EXTRA_EMAIL expects an array of addresses, not a single string.
        intent.putExtra(Intent.EXTRA_EMAIL, arrayOf(supportEmail))
        intent.putExtra(Intent.EXTRA_SUBJECT, "App Report (" + context.packageName + ")")
        intent.putExtra(Intent.EXTRA_TEXT, "")
        context.startActivity(Intent.createChooser(intent, "Send mail..."))
    }

    /**
     * Show the rate dialog unless it has been disabled
     */
    override fun show() {
        // build() runs on every show, so setters called after construction still take effect.
        if (!sharedPrefs.getBoolean(SP_DISABLED, false)) {
            build()
            super.show()
        }
    }

    /**
     * Count this access and show the rate dialog once the count reaches numberOfAccess
     */
    fun showAfter(numberOfAccess: Int) {
        build()
        val sharedPreferencesEdit = sharedPrefs.edit()
        // The count grows even while the dialog is disabled. With numberOfAccess = 20, calls 1 to
        // 19 only count, call 20 shows the dialog, and every later call shows it too until Later
        // resets the count or the dialog is disabled.
        var numOfAccess = sharedPrefs.getInt(SP_NUM_OF_ACCESS, 0)
        numOfAccess++
        sharedPreferencesEdit.putInt(SP_NUM_OF_ACCESS, numOfAccess)
        sharedPreferencesEdit.apply()

        if (numOfAccess >= numberOfAccess ) {
            show()
        }
    }


    /**
     * Controller's action binder
     */
    fun onClick() {
        setPositiveListener {
            dismiss()
            // Stars below upperBound count as negative: with the default 4, a rating of 3.5 sends
            // feedback and 4 goes to the store.
            if (ratingBar.rating < upperBound) {                         // Do we have a negative feedback?
                if (negativeReviewListener == null)   // No listener for negative feedback?
                    sendEmail()                                                // Send e-mail
                else {                                                               // Negative feedback handled by the listener
                    // toInt() truncates, so 3.5 stars is reported as 3.
                    val rate = ratingBar.rating.toInt()
                    negativeReviewListener!!.onNegativeReview(
                        rate
                    )
                }
            } else if (!isForceMode) {                                      // In force mode the market was already opened
                openMarket()                                                       // Open Google play page
            }
            // Runs after either branch, so any positive click stops the dialog from showing again
            // until enable() is called.
            disable()                                                              // Disable for next times
            if (this.reviewListener != null) reviewListener!!.onReview(ratingBar.rating.toInt())
        }

        // Never clicked => Disable for next times
        setNeutralListener {
            dismiss()
            disable()
        }

        // Later clicked => Reset the access counter
        setNegativeListener {
            dismiss()
            val preferencesEdit = sharedPrefs.edit()
            // Restarting at 0 means showAfter needs numberOfAccess more calls before the dialog
            // reappears.
            preferencesEdit.putInt(SP_NUM_OF_ACCESS, 0)
            preferencesEdit.apply()
        }
    }

    /**
     * Set the dialog title
     *
     * @param title dialog title
     * @return self
     */
    fun setTitle(title: String?): FiveStarsDialog {
        this.title = title
        return this
    }

    /**
     * Set the support e-mail of the bad experience
     *
     * @param supportEmail
     * @return self
     */
    fun setSupportEmail(supportEmail: String): FiveStarsDialog {
        this.supportEmail = supportEmail
        return this
    }

    /**
     * Set the rate text
     *
     * @param rateText
     * @return self
     */
    fun setRateText(rateText: String?): FiveStarsDialog {
        this.rateText = rateText
        return this
    }

    /**
     * Sets the force mode
     *
     * @param isForceMode the mode to set, true if it does
     * @return self
     */
    fun setForceMode(isForceMode: Boolean): FiveStarsDialog {
        this.isForceMode = isForceMode
        return this
    }

    /**
     * Sets the upper bound
     *
     * @param upperBound the upper bound to set
     * @return self
     */
    fun setUpperBound(upperBound: Int): FiveStarsDialog {
        this.upperBound = upperBound
        return this
    }

    /**
     * Sets an interface to get notified when negative feedback form is submitted
     *
     * @param negativeReviewListener NegativeReviewListener
     * @return self
     */
    fun setNegativeReviewListener(negativeReviewListener: NegativeReviewListener?): FiveStarsDialog {
        this.negativeReviewListener = negativeReviewListener
        return this
    }

    /**
     * Sets an interface to get notified when a review is given
     *
     * @param reviewListener ReviewListener
     * @return self
     */
    fun setReviewListener(reviewListener: ReviewListener?): FiveStarsDialog {
        this.reviewListener = reviewListener
        return this
    }



    companion object {
        private const val TAG = "FiveStarsDialog"

        /**
         * Number of time the user open the app before showing the rating dialog
         */
        const val SHOW_AFTER = 20
        private const val DEFAULT_TITLE = "Rate this app"
        private const val DEFAULT_TEXT = "How much do you love our app?"
        private const val SP_NUM_OF_ACCESS = "numOfAccess"
        private const val SP_DISABLED = "disabled"
    }

    /**
     * Runs after the property initializers above, so isForceMode and upperBound already hold their
     * defaults here.
     */
    init {
        sharedPrefs = context.getSharedPreferences(context.packageName, Context.MODE_PRIVATE)
        this.supportEmail = supportEmail
        setNeutralVisibility(View.VISIBLE)
        contentTextView = view.findViewById<View>(R.id.text_content) as TextView
        ratingBar = view.findViewById<View>(R.id.ratingBar) as RatingBar
        ratingBar.onRatingBarChangeListener =
            OnRatingBarChangeListener { ratingBar, rating, fromUser ->
                Log.d(TAG, "Rating changed : $rating")
                // Fires on every rating change, whether made by the user or not, since fromUser is
                // not checked. In force mode a high enough rating opens the store at once, before
                // any button is pressed.
                if (isForceMode && rating >= upperBound) {
                    openMarket()
                    if (reviewListener != null) reviewListener!!.onReview(ratingBar.rating.toInt())
                }
            }
        // Binds the three button listeners once, at construction.
        this.onClick()
    }
}
