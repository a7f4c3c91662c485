/*
 * Shows a login screen that takes a mobile number, asks LoginManager for an OTP for it and routes
 * the reply to the next screen. The host activity, cast in onAttach, handles action-bar setup and
 * fragment navigation. A login click builds a ProgressDialog and a LoginManager whose callback
 * object dismisses that dialog and then acts on the response code: it saves preferences and opens
 * FragmentOTP, shows the invalid-user banner, or toasts the server message. The number field shows
 * a clear icon while it has text, and tapping that icon empties the field. Each onStart also
 * starts the Play services SMS Retriever.
 */
package com.galsavik.nbiotcommons.authentication.fragments

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.google.android.gms.auth.api.phone.SmsRetriever
import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.authentication.AuthenticationCommunicationListener
import com.galsavik.nbiotcommons.authentication.AuthenticationListener
import com.galsavik.nbiotcommons.authentication.ConfigDialogActivity
import com.galsavik.nbiotcommons.authentication.LoginManager
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.extentions.changeDrwableColor
import com.galsavik.nbiotcommons.extentions.hideKeyboard
import com.galsavik.nbiotcommons.extentions.toast
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.utils.AppSharedPreference
import com.galsavik.nbiotcommons.utils.CheckNetworkConnection
import com.galsavik.nbiotcommons.utils.CommonUtils

class FragmentLogin : Fragment() {
    /**
     * Created anew on each login attempt that passes the network check; the callbacks in
     * mAuthenticationListener dismiss it, so it must be assigned before getOTP is called.
     */
    lateinit var progressDialog: ProgressDialog
    /**
     * Rebuilt on each login click, with mAuthenticationListener as its callback target.
     */
    private lateinit var mLoginManager: LoginManager
    lateinit var authenticationListener: AuthenticationCommunicationListener

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the host activity does not implement
        // AuthenticationCommunicationListener; every navigation and action-bar call in this
        // fragment goes through this reference.
        authenticationListener = activity as AuthenticationCommunicationListener

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Needed so the framework calls onPrepareOptionsMenu, where the action bar is set up, and
        // passes the home button to onOptionsItemSelected.
        setHasOptionsMenu(true)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_common, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews()
    }

    private fun initialiseViews() {
        // Any failure while wiring the views is only printed, which can leave the screen partly
        // wired.
        try {
            requireView().findViewById<Button>(R.id.loginBtn).setOnClickListener(loginListener)
            requireView().findViewById<TextView>(R.id.mForgotNumberTxt).setTextColor(CommonUtils.colorPrimary)
            requireView().findViewById<TextView>(R.id.mForgotNumberTxt).setOnClickListener(forgotNumberListener)
            requireView().findViewById<TextView>(R.id.mKnowMoreTxt).setOnClickListener(knowMoreListener)
            // Hidden at start; only a 401 reply in onSuccess makes it visible.
            requireView().findViewById<RelativeLayout>(R.id.mInvalidUser).visibility = View.INVISIBLE
            // Tapping the clear icon on the right side empties the number field
            requireView().findViewById<EditText>(R.id.mNumberEdt).setOnTouchListener { _: View, motionEvent: MotionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP) {
                    // Index 2 is the right-hand drawable, which is present only while the field
                    // has text (see onTextChanged).
                    if (requireView().findViewById<EditText>(R.id.mNumberEdt).compoundDrawables[2] != null) {
                        // Hit test against the icon width taken from its bounds: with a 600 px
                        // wide field and the 80 px bounds set below, a release at x 520 or more
                        // clears the text and consumes the event, while other touches return false
                        // so normal editing goes on.
                        if (motionEvent.x >= requireView().findViewById<EditText>(R.id.mNumberEdt).width - requireView().findViewById<EditText>(R.id.mNumberEdt).compoundDrawables[2].bounds.width()) {
                            requireView().findViewById<EditText>(R.id.mNumberEdt).setText("")
                            return@setOnTouchListener true
                        }
                    }
                }
                return@setOnTouchListener false
            }
            // Returning true consumes every long press, so the field's default long-press handling
            // never runs.
            requireView().findViewById<EditText>(R.id.mNumberEdt).setOnLongClickListener(View.OnLongClickListener { true })
            requireView().findViewById<EditText>(R.id.mNumberEdt).addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {}
                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int,
                                               after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int,
                                           count: Int) {
                    if (s.isEmpty()) {
                        // Removing the icon on empty text also turns off the clear tap, since the
                        // touch check needs drawable index 2.
                        requireView().findViewById<EditText>(R.id.mNumberEdt).setCompoundDrawables(null, null, null, null)
                    } else {
                        val drawable = requireContext().resources.getDrawable(R.drawable.ic_clear_black_24dp)
                        drawable.changeDrwableColor(CommonUtils.colorPrimary)
                        // setCompoundDrawables uses the drawable's own bounds, so they are set
                        // first; this 80 px width is also the tap zone the touch listener checks.
                        drawable!!.setBounds(0, 0, 80, 80)
                        requireView().findViewById<EditText>(R.id.mNumberEdt).setCompoundDrawables(null, null, drawable, null)
                    }
                }
            })
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
        try {
            // Runs each time the menu is prepared, so the action bar is reset whenever this
            // fragment's menu is prepared.
            authenticationListener.setUpActionBar(true, R.mipmap.baseline_clear_white_24, getString(R.string.label_login))
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when (item.itemId) {
            android.R.id.home -> {
                // The home button closes the whole host activity, not just this fragment.
                this.requireActivity().finish()
            }
        }
        return super.onOptionsItemSelected(item)
    }

    private val loginListener = View.OnClickListener {

        // A number of all zeros opens the configuration dialog instead of logging in
        if (requireView().findViewById<EditText>(R.id.mNumberEdt).text.toString()
                        .equals("0000000000", true)) {
            // Emptied first, so the field is blank when the user comes back from the configuration
            // screen.
            requireView().findViewById<EditText>(R.id.mNumberEdt).setText("")
            val intent = Intent(activity, ConfigDialogActivity::class.java)
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        } else {
            // Without connectivity only a toast is shown and no request is made.
            if (!CheckNetworkConnection.isNetworkConnectivityAvailabe(activity!!)) {
                requireContext().toast(getString(R.string.check_internet))
            } else {
                progressDialog = ProgressDialog(activity!!, "Please wait")
                mLoginManager = LoginManager(mAuthenticationListener, requireContext())
                requireView().findViewById<TextView>(R.id.mKnowMoreTxt).hideKeyboard()
                // Sends the raw field text; LoginManager answers later through onError or
                // onSuccess on mAuthenticationListener.
                mLoginManager.getOTP(requireView().findViewById<EditText>(R.id.mNumberEdt)
                        .text.toString())
            }
        }
    }

    private val mAuthenticationListener = object : AuthenticationListener {

        override fun onError(errorMessage: String) {
            // Relies on loginListener having created progressDialog before getOTP was called.
            progressDialog.dismiss()
            requireContext().toast(errorMessage)
        }

        override fun onSuccess(number: String, mASResponse: ASResponse) {
            progressDialog.dismiss()
            // The dialog is dismissed even if the fragment has lost its activity, but the response
            // is handled only while it is attached.
            if (activity != null) {
                // All view, preference and navigation work for the response runs on the UI thread.
                requireActivity().runOnUiThread(object : Runnable {
                    override fun run() {
                        when (mASResponse.responseCode) {
                            // 200 and 202 are treated alike: the landing step and the number are
                            // saved to preferences, then FragmentOTP is shown for that number.
                            202, 200 -> {
                                AppSharedPreference.getInstance(requireContext()).saveStringPreference("KEY_LAND_ON", "LAND_ON_OTP")
                                AppSharedPreference.getInstance(requireContext()).saveStringPreference("mobile", number)
                                authenticationListener.showFragment(FragmentOTP.newInstance(number), true, FragmentOTP::class.java.name, false, false)
                            }
                            401 -> {
                                // Reveals the banner hidden in initialiseViews; nothing else
                                // happens for this code.
                                requireView().findViewById<RelativeLayout>(R.id.mInvalidUser).visibility = View.VISIBLE
                            }
                            // These codes and every other unmatched code toast the server's
                            // responseMessage, which must be non-null here.
                            409, 403 -> {
                                activity!!.runOnUiThread {
                                    requireContext().toast(mASResponse.responseMessage!!)
                                }
                            }
                            else -> {
                                activity!!.runOnUiThread {
                                    requireContext().toast(mASResponse.responseMessage!!)
                                }
                            }
                        }

                    }
                })
            }
        }

    }

    private val forgotNumberListener = View.OnClickListener {
        authenticationListener.showFragment(FragmentForgotNumber(), true, "FragmentForgotNumber", false, false)
    }
    private val knowMoreListener = View.OnClickListener {
        // appName picks which of two web forms opens in the browser through ACTION_VIEW.
        if(CommonUtils.appName==1)
        {
            val browse = Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/e/1FAIpQLScqdd_0SwS2SoFkBS0ZSiGZqnXDcsk93XQYEfnfUa4XKS_rNQ/viewform"))
            startActivity(browse)
        }
        else{
            val browse = Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/forms/d/e/1FAIpQLSdgCPp63QrPSbHscfv_qh-IwOwyuMW8vqtluk8U_0rGJ8jBxA/viewform"))
            startActivity(browse)
        }
        // Runs after either browser intent, so FragmentKnowMore is shown as well.
        authenticationListener.showFragment(FragmentKnowMore(), true, "FragmentKnowMore", false, false)
    }

    override fun onStart() {
        super.onStart()
        // Runs on every start, so the retriever is started again each time the fragment becomes
        // visible.
        initialiseSMSReceiver()
    }

    fun initialiseSMSReceiver() {
        // Starts the Play services SMS Retriever, which listens for a limited time for a matching
        // SMS and delivers it by broadcast; activity!! requires the fragment to be attached.
        val task = SmsRetriever.getClient(activity!!).startSmsRetriever()
        // The retriever result needs no handling here
        task.addOnSuccessListener {
        }
        task.addOnFailureListener {
        }
    }
}
