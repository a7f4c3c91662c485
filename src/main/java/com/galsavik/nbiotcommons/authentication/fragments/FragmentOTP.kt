/*
 * Shows the screen where the user enters a six-digit code sent to a phone number and submits it,
 * with the stored push token and the device id, through LoginManager. The number comes from the
 * fragment arguments or a saved preference. Two countdown timers run: a 60-second one that keeps
 * the resend link disabled, and a 180-second one built by FragmentOTPInitOtpMaxTimerClosure. While
 * the fragment is started, any local broadcast with action "OTP" has its extra written into the
 * OtpView. Setup runs in this order: onCreate resolves the number and builds the 180-second timer,
 * then onViewCreated wires the listeners and starts both timers, which are cancelled when the view
 * is destroyed.
 */
package com.galsavik.nbiotcommons.authentication.fragments

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Color
import android.os.Bundle
import android.os.CountDownTimer
import android.provider.Settings
import android.text.Editable
import android.text.SpannableStringBuilder
import android.text.Spanned
import android.text.TextPaint
import android.text.TextWatcher
import android.text.method.LinkMovementMethod
import android.text.style.ClickableSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.Button
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.localbroadcastmanager.content.LocalBroadcastManager

import com.google.android.gms.auth.api.phone.SmsRetriever
import com.google.android.gms.tasks.OnCompleteListener
import com.google.firebase.iid.FirebaseInstanceId
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.authentication.AuthenticationCommunicationListener
import com.galsavik.nbiotcommons.authentication.AuthenticationListener
import com.galsavik.nbiotcommons.authentication.LoginManager
import com.galsavik.nbiotcommons.authentication.otpview.OTPReceiver
import com.galsavik.nbiotcommons.authentication.otpview.OtpView
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.extentions.hideKeyboard
import com.galsavik.nbiotcommons.extentions.toast
import com.galsavik.nbiotcommons.utils.AppLoger
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CheckNetworkConnection
import com.galsavik.nbiotcommons.utils.CommonUtils

import org.json.JSONObject

/**
 * The host activity must implement AuthenticationCommunicationListener, because onAttach casts it
 * with `as` and that cast throws ClassCastException otherwise.
 */
class FragmentOTP : Fragment() {
    /**
     * Assigned in onAttach and used for switching fragments and for setting up the action bar.
     */
    lateinit var authenticationListener: AuthenticationCommunicationListener
    private val TAG = FragmentOTP::class.java.name
    /**
     * The 60-second resend timer. It is null until initializeCountDownTimer runs, and it is set
     * back to null in onDestroyView and onDestroy, which makes startOTPTimer build it again.
     */
    internal var mCountDownTimer: CountDownTimer? = null
    private var mOTPReceiver: OTPReceiver? = null
    /**
     * Assigned only when a submit starts, so reading it before the first submit throws
     * UninitializedPropertyAccessException.
     */
    internal lateinit var progressDailog: ProgressDialog
    /**
     * The number the code was sent to, taken from ARG_NUMBER or from the "mobile" preference.
     */
    internal var mNumber: String? = null
    /**
     * Counts the attempts shown after each finish of the resend timer, which decrements it every
     * time. Starting from 3, the first four finishes show 3, 2, 1 and 0, and from the fifth finish
     * on the text is hidden.
     */
    internal var count: Int = 3

    /**
     * Stores KEY_LAND_ON as LAND_ON_LOGIN and then shows FragmentLogin, the same action as the
     * clickable span in the message text.
     */
    private val changeNumberListener = View.OnClickListener {
        AppSharedPreference.getInstance(context!!).saveStringPreference("KEY_LAND_ON", "LAND_ON_LOGIN")
        authenticationListener.showFragment(FragmentLogin(), false, "FragmentLogin", false, false)
    }

    /**
     * Result handler handed to LoginManager when a new code is requested, built from
     * FragmentOTPMAuthenticationResendListenerClosure with this fragment.
     */
    internal val mAuthenticationResendListener : AuthenticationListener = FragmentOTPMAuthenticationResendListenerClosure(this)

    /**
     * Clears the input, requests a new code for mNumber and restarts both timers.
     */
    private val resendOTPListener = View.OnClickListener {
        requireView().findViewById<OtpView>(R.id.mOTPView).setText("")
        requireView().findViewById<OtpView>(R.id.mOTPView).hideKeyboard()
        val loginManager = LoginManager(mAuthenticationResendListener, context!!)
        loginManager.getOTP(mNumber)
        // Cancelling before starting makes the 180-second countdown begin again from its full
        // length instead of carrying on from where it was.
        stopOtpMaxTimer()
        startOtpMaxTimer()
        // When the resend timer has been set back to null, this handler does not restart it.
        if(mCountDownTimer!=null) {
            mCountDownTimer!!.cancel()
            startOTPTimer()
        }
    }

    /**
     * Submits only when the input is exactly six characters long; when there is no network it
     * shows a toast and sends no request.
     */
    private val loginListener = View.OnClickListener {
        try {


            requireView().findViewById<OtpView>(R.id.mOTPView).hideKeyboard()
            if (requireView().findViewById<OtpView>(R.id.mOTPView).text.toString().length == 6) {
                if (!CheckNetworkConnection.isNetworkConnectivityAvailabe(context!!)) {
                    context!!.toast(getString(R.string.check_internet))
                } else {
                        progressDailog = ProgressDialog(activity!!, "Please wait")
                        val loginManager = LoginManager(submitOTPListener, context!!)
                        // The request body comes from prepareOTPValidationRequest and can be null
                        // if building it failed; it is passed on as it is.
                        loginManager.submitOTP(prepareOTPValidationRequest(mNumber, requireView().findViewById<OtpView>(R.id.mOTPView).text.toString()))
                }
            } else {
                context!!.toast( "Please enter OTP")
            }
        } catch (e: Exception) {
            // Any exception here, for example one caused by a missing view or context, is logged
            // and not rethrown.
            AppLoger.appErrorLogs(FragmentOTP::class.java.name,"Exception : $e")
        }
    }
    /**
     * Writing the broadcast code into the view fires the TextWatcher, so a six-character code
     * switches the login button to its active styling.
     */
    private val otpReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            requireView().findViewById<OtpView>(R.id.mOTPView).setText(intent.getStringExtra("OTP"))
        }
    }
    /**
     * Result handler for submitOTP, built from FragmentOTPSubmitOTPListenerClosure with this
     * fragment.
     */
    private val submitOTPListener  : AuthenticationListener = FragmentOTPSubmitOTPListenerClosure(this)

    companion object {
        private const val ARG_NUMBER = "number"

        // The factory always attaches an arguments bundle, so onCreate reads the number from it.
        // With newInstance(null) the arguments are non-null and getString returns null, so mNumber
        // is null and the preference fallback is not used.
        fun newInstance(number: String?): FragmentOTP {
            val fragmentOTP = FragmentOTP()
            val args = Bundle()
            args.putString(ARG_NUMBER, number)
            fragmentOTP.arguments = args
            return fragmentOTP
        }
    }



    override fun onAttach(context: Context) {
        super.onAttach(context)
        authenticationListener = activity as AuthenticationCommunicationListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        // The soft keyboard is shown when the screen appears, and the layout resizes to make room
        // for it.
        activity!!.window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE or WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE)
        mNumber = if (arguments != null) {
            arguments!!.getString(ARG_NUMBER)
        } else {
            AppSharedPreference.getInstance(context!!).fetchStringPreference("mobile","000")
        }
        setHasOptionsMenu(true)
        // Starts the Play services SMS Retriever. Its result is not handled in this class, which
        // only takes the code from the local "OTP" broadcast.
        SmsRetriever.getClient(activity!!).startSmsRetriever()
        // Must run before initialiseViews calls startOtpMaxTimer. onCreate comes before
        // onViewCreated, so the lateinit timer is set by then.
        initOtpMaxTimer()

        // A push token is requested only when none is stored yet. An empty token is not saved, so
        // the next onCreate asks again.
        if (AppSharedPreference.getInstance(context!!).fetchStringPreference("FCM_ID","") == "") {
            FirebaseInstanceId.getInstance().instanceId
                .addOnCompleteListener(OnCompleteListener { task ->
                    if (!task.isSuccessful) {
                        Log.w(TAG, "getInstanceId failed", task.exception)
                        return@OnCompleteListener
                    } else {
                        // Get new Instance ID token
                        val token = task.result?.token

                        if (token!!.length > 0) {
                            AppSharedPreference.getInstance(context!!).saveStringPreference("FCM_ID",token)
                        }
                    }
                })
        }
    }



    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_otp_validation_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews()
    }

    private fun initialiseViews() {
        try{
            requireView().findViewById<Button>(R.id.mLoginBtn).setOnClickListener(loginListener)
            requireView().findViewById<TextView>(R.id.mChangeNumberInvalidOTPtxt).setOnClickListener(changeNumberListener)
            // Characters 1 to 5 of the number are masked. For example, "9876543210" becomes
            // "9XXXXX3210".
            val sequence = getString(R.string.otp_sent_message_1) + " " + StringBuilder(mNumber!!).replace(1, 6, "XXXXX") + " " + "validating \n your mobile number. Change number?"

            val spannable = SpannableStringBuilder(sequence)
            spannable.setSpan(object : ClickableSpan() {
                override fun onClick(view: View) {
                    AppSharedPreference.getInstance(context!!).saveStringPreference("KEY_LAND_ON", "LAND_ON_LOGIN")
                    authenticationListener.showFragment(FragmentLogin(), false, "FragmentLogin", false, false)
                }
                override fun updateDrawState(ds: TextPaint) {
                    super.updateDrawState(ds)
                    ds.isUnderlineText = false
                }
            }, sequence.indexOf("Change number?"), sequence.indexOf("Change number?") + 14, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
            requireView().findViewById<TextView>(R.id.mOtpValidationMessageTxt).setText(spannable)
            // Without LinkMovementMethod the ClickableSpan would not receive taps.
            requireView().findViewById<TextView>(R.id.mOtpValidationMessageTxt).movementMethod = LinkMovementMethod.getInstance()
            requireView().findViewById<TextView>(R.id.mOtpValidationMessageTxt).highlightColor = (Color.parseColor("#AA0123"));
            mOTPReceiver = OTPReceiver()
            // The resend link starts out greyed and disabled, and stays that way until the resend
            // timer's onFinish turns it on.
            requireView().findViewById<TextView>(R.id.mResendOTPTxt).setTextColor(resources.getColor(R.color.colorInactive))
            requireView().findViewById<TextView>(R.id.mCountTxt).visibility = View.GONE
            requireView().findViewById<TextView>(R.id.mResendOTPTxt).isClickable = false
            requireView().findViewById<TextView>(R.id.mResendOTPTxt).isEnabled = false
            requireView().findViewById<TextView>(R.id.mResendOTPTxt).setOnClickListener(resendOTPListener)
            initializeCountDownTimer()
            startOTPTimer()
            startOtpMaxTimer()
            requireView().findViewById<OtpView>(R.id.mOTPView).currentLineColor

            // The watcher only changes the styling based on the input length; the length check
            // that gates submitting is in loginListener.
            requireView().findViewById<OtpView>(R.id.mOTPView).addTextChangedListener(object : TextWatcher {
                override fun onTextChanged(otp: CharSequence, start: Int, before: Int, count: Int) {
                    if (otp.length != 6) {
                        requireView().findViewById<Button>(R.id.mLoginBtn).background = resources.getDrawable(R.drawable.rectangle_solid_bg_inactive)
                        requireView().findViewById<Button>(R.id.mLoginBtn).setTextColor(resources.getColor(R.color.colorInactive))
                        requireView().findViewById<OtpView>(R.id.mOTPView).setLineColor(activity!!.resources.getColor(R.color.colorInactive))
                        requireView().findViewById<OtpView>(R.id.mOTPView).setTextColor(activity!!.resources.getColor(R.color.black))
                        requireView().findViewById<TextView>(R.id.mIncorrectOtpTxt).visibility = View.GONE
                    } else {
                        requireView().findViewById<Button>(R.id.mLoginBtn).background = resources.getDrawable(R.drawable.rectangle_solid_bg)
                        requireView().findViewById<Button>(R.id.mLoginBtn).setTextColor(resources.getColor(R.color.md_grey_white))
                        requireView().findViewById<OtpView>(R.id.mOTPView).setLineColor(CommonUtils.colorAccent)

                    }
                }

                override fun afterTextChanged(s: Editable) {}
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
            })

        } catch (e: Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name,"Exception : $e")
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)

    }
    /**
     * Sets a back-arrow action bar with the authenticating-number title. A tap on home is handled
     * in onOptionsItemSelected.
     */
    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        authenticationListener.setUpActionBar(true, R.mipmap.baseline_arrow_back_white_24, getString(R.string.label_authenticating_number))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            // Pops the back stack. The super result is still returned, so the event is not
            // reported as consumed here.
            android.R.id.home -> { activity!!.supportFragmentManager.popBackStack()
            }
        }
        return super.onOptionsItemSelected(item)
    }
    override fun onStart() {
        super.onStart()
        Log.d(TAG, "onStart() called")
        // The receiver is registered in onStart and unregistered in onStop, so codes broadcast
        // while the fragment is stopped never reach the view.
        LocalBroadcastManager.getInstance(activity!!).registerReceiver(otpReceiver, IntentFilter("OTP"))
    }

    override fun onStop() {
        super.onStop()
        Log.d(TAG, "onStop() called")
        requireView().findViewById<OtpView>(R.id.mOTPView).hideKeyboard()
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(otpReceiver)
    }
    /**
     * Both timers are cancelled here because their callbacks call requireView, which throws once
     * the view is gone.
     */
    override fun onDestroyView() {
        super.onDestroyView()
        Log.d(TAG, "onDestroy() called")
        try {
            if (mCountDownTimer != null) {
                mCountDownTimer!!.cancel()
                mCountDownTimer = null
            }
            stopOtpMaxTimer()
        } catch (e: Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name,"Exception : $e")
        }
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(otpReceiver)
    }

    override fun onDestroy() {
        super.onDestroy()
        Log.d(TAG, "onDestroy() called")
        try{
            if (mCountDownTimer != null) {
                mCountDownTimer!!.cancel()
                mCountDownTimer = null
            }
            stopOtpMaxTimer()
        } catch(e:Exception){
            AppLoger.appErrorLogs(FragmentOTP::class.java.name,"Exception : $e")
        }
        LocalBroadcastManager.getInstance(context!!).unregisterReceiver(otpReceiver)
    }



    /**
     * Counts 60000 ms in 1000 ms ticks. onTick divides by 1000 using integer division, so 42500 ms
     * shows "42 Seconds left". onFinish enables the resend link and shows the attempt count.
     */
    private fun initializeCountDownTimer() {
        try {
            mCountDownTimer = object : CountDownTimer(60000, 1000) {
                override fun onTick(millisUntilFinished: Long) {
                    val text = "${(millisUntilFinished / 1000).toString()} Seconds left"
                    requireView().findViewById<TextView>(R.id.mCountDownTxt).text = text
                    requireView().findViewById<TextView>(R.id.mCountTxt).visibility = View.GONE
                }
                override fun onFinish() {
                    requireView().findViewById<TextView>(R.id.mCountDownTxt).visibility = View.GONE
                    requireView().findViewById<TextView>(R.id.mResendOTPTxt).isClickable = true
                    requireView().findViewById<TextView>(R.id.mResendOTPTxt).isEnabled = true
                    requireView().findViewById<TextView>(R.id.mResendOTPTxt).setTextColor(resources.getColor(R.color.md_blue_400_dark))
                    if (count >= 0) {
                        requireView().findViewById<TextView>(R.id.mCountTxt).visibility = View.VISIBLE
                        requireView().findViewById<TextView>(R.id.mCountTxt).text = " ($count attempt left)"
                    } else {
                        requireView().findViewById<TextView>(R.id.mCountTxt).visibility = View.GONE
                    }
                    count--
                }
            }
        } catch (e: Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name,"Exception : $e")
        }
    }

    /**
     * Builds the 180000 ms timer with 1000 ms ticks. If building fails, the error is logged and
     * the lateinit field stays unset.
     */
    private fun initOtpMaxTimer() {
        try {
            otpMaxTimer = FragmentOTPInitOtpMaxTimerClosure(this, 180000, 1000)
        } catch (e: Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name,"Exception : $e")
        }
    }

    private fun startOtpMaxTimer() {
        otpMaxTimer.start()
    }

    /**
     * The isInitialized check covers the case where initOtpMaxTimer failed, because cancel on an
     * unset lateinit would throw.
     */
    private fun stopOtpMaxTimer() {
        if (this::otpMaxTimer.isInitialized) {
            otpMaxTimer.cancel()
        }
    }

    /**
     * The view reset is posted to the UI thread, but the timer is started outside that block. When
     * activity is null, the reset is skipped and the timer still starts.
     */
    fun startOTPTimer() {
        try {
            if (activity != null) {
                activity!!.runOnUiThread {
                    requireView().findViewById<TextView>(R.id.mCountDownTxt).visibility = View.VISIBLE
                    requireView().findViewById<TextView>(R.id.mResendOTPTxt).isClickable = false
                    requireView().findViewById<TextView>(R.id.mResendOTPTxt).isEnabled = false
                    requireView().findViewById<TextView>(R.id.mResendOTPTxt).setTextColor(resources.getColor(R.color.colorInactive))
                    requireView().findViewById<TextView>(R.id.mCountTxt).visibility = View.GONE
                }
            }
            // Rebuilds the timer after onDestroyView or onDestroy has set it back to null.
            if (mCountDownTimer == null) {
                initializeCountDownTimer()
            }
            mCountDownTimer!!.start()
        } catch (e: Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name,"Exception : $e")

        }
    }

    internal lateinit var otpMaxTimer: CountDownTimer

    /**
     * Builds the submit body with the keys mobile, otp, fcm_token, device_type and client_id. It
     * returns null when any step throws.
     */
    fun prepareOTPValidationRequest( mobile:String?, otp:String):String?{
        try {
            // This is empty when the asynchronous token request from onCreate has not stored a
            // token yet.
            val FCMID = AppSharedPreference.getInstance(context!!).fetchStringPreference("FCM_ID","")
            val json = JSONObject()
            json.put("mobile", mobile)
            json.put("otp", otp)
            json.put("fcm_token", FCMID)
            json.put("device_type", "android")
            json.put("client_id", getDeviceId())
            return json.toString()
        } catch (e: Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name,"Exception : $e")
        }
        return null
    }

    /**
     * Returns Settings.Secure.ANDROID_ID, or a fixed fallback string when the lookup throws.
     */
    private fun getDeviceId(): String {
        try {
            return Settings.Secure.getString(context!!.contentResolver, Settings.Secure.ANDROID_ID)
        } catch (e: Exception) {
            AppLoger.appErrorLogs(FragmentOTP::class.java.name,"Exception : $e")
        }
        return "1234567890"
    }

}
