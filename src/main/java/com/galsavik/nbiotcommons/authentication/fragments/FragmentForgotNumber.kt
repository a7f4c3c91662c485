/*
 * Screen for recovering the mobile number registered to a device number the user enters. The
 * continue button checks the input and the network. It then creates a progress dialog and asks
 * LoginManager for the number. The answer comes back through mAuthenticationListener, which
 * dismisses that dialog and branches on the response code to show a dialog or a toast. The hosting
 * activity must implement AuthenticationCommunicationListener, which is cast in onAttach and used
 * to set up the action bar. A mail link is shown if the user no longer has the registered number.
 */
package com.galsavik.nbiotcommons.authentication.fragments

import android.content.Context
import android.content.DialogInterface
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
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment

import com.galsavik.nbiotcommons.R
import com.galsavik.nbiotcommons.authentication.AuthenticationCommunicationListener
import com.galsavik.nbiotcommons.authentication.AuthenticationListener
import com.galsavik.nbiotcommons.authentication.LoginManager
import com.galsavik.nbiotcommons.dialogs.ProgressDialog
import com.galsavik.nbiotcommons.extentions.hideKeyboard
import com.galsavik.nbiotcommons.extentions.toast
import com.galsavik.nbiotcommons.networkUtils.ASResponse
import com.galsavik.nbiotcommons.utils.CheckNetworkConnection

class FragmentForgotNumber : Fragment() {

    private lateinit var mSerialNumberEdt: EditText
    /**
     * Stays null until the first valid submit, and a new manager is built on every submit.
     */
    private var mLoginManager: LoginManager? = null
    lateinit var authenticationListener: AuthenticationCommunicationListener
    lateinit var layoutForgot : RelativeLayout
    lateinit var tvSendQuery: TextView
    lateinit var tvEmail: TextView
    /**
     * Assigned only in loginListener just before the request; onSuccess dismisses it, so a result
     * is expected only after a submit has created it.
     */
    lateinit var progressDialogFragment: ProgressDialog


    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Throws ClassCastException if the hosting activity does not implement the interface; the
        // activity is cast, not the context parameter.
        authenticationListener = activity as AuthenticationCommunicationListener
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this, onCreateOptionsMenu is never called, so the action bar would not be set up
        // and the home tap would not reach onOptionsItemSelected.
        setHasOptionsMenu(true)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        return inflater.inflate(R.layout.fragment_forgot_number_common, container, false)
    }
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initialiseViews(view)
    }

    private fun initialiseViews(mView: View)
    {
        // Any failure here is only printed, so some lateinit views may be left unset and fail
        // later when touched.
        try {
            mView.findViewById<Button>(R.id.continue_btn).setOnClickListener(loginListener)
            mSerialNumberEdt = mView.findViewById(R.id.number_edt)
            layoutForgot = mView.findViewById(R.id.layoutForgot)
            tvSendQuery = mView.findViewById(R.id.tvSendQuery)
            tvEmail = mView.findViewById(R.id.tvEmail)
            // Tapping the clear icon on the right clears the entered number
            mSerialNumberEdt.setOnTouchListener { v, event ->
                if (event.action == MotionEvent.ACTION_UP && mSerialNumberEdt.compoundDrawables.get(2) != null) {
                    // Index 2 of compoundDrawables is the right-hand drawable. A tap counts when x
                    // lies within the drawable's width of the right edge: with width 600 and an
                    // 80-pixel icon, any x of 520 or more clears the text, and returning true
                    // consumes the event.
                    if (event.x >= mSerialNumberEdt.width - mSerialNumberEdt.compoundDrawables.get(2).bounds.width()) {
                        mSerialNumberEdt.setText("")
                        return@setOnTouchListener true
                    }
                }
                // Touches outside the icon fall through so the EditText keeps its normal cursor
                // and focus handling.
                false
            }
            mSerialNumberEdt.addTextChangedListener(object : TextWatcher {
                override fun afterTextChanged(s: Editable) {
                }

                override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {
                }

                override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {
                    if (s.length == 0) {
                        // Removing the icon when the field is empty also makes the touch check
                        // above fail, so there is nothing to tap.
                        mSerialNumberEdt.setCompoundDrawables(null, null, null, null)
                    } else {
                        val img = context!!.resources.getDrawable(R.mipmap.baseline_clear_black_24)
                        // setCompoundDrawables needs explicit bounds; the 80-pixel width set here
                        // is the width the touch check measures.
                        img.setBounds(0, 0, 80, 80)
                        mSerialNumberEdt.setCompoundDrawables(null, null, img, null)
                    }
                }
            })
            tvEmail.setOnClickListener(sendMailListener)
        }catch (e: Exception){
            e.printStackTrace()
        }
    }

    private val loginListener = object : View.OnClickListener {

        override fun onClick(v: View?) {
            // The trimmed check runs first, so whitespace-only input gets the "enter number"
            // message rather than the "valid number" one.
            if (mSerialNumberEdt.text.trim().isEmpty()) {
                context!!.toast("Please Enter number.")
            }else if(mSerialNumberEdt.text.toString().length < 10) {
                context!!.toast("Please Enter valid number.")
            }
            else {
                if (!CheckNetworkConnection.isNetworkConnectivityAvailabe(context!!))
                {
                    context!!.toast(getString(com.galsavik.nbiotcommons.R.string.check_internet))
                }
                else
                {
                    progressDialogFragment = ProgressDialog(activity!!, "Please wait")
                    // Results of forgotRegisterNumber are delivered to mAuthenticationListener
                    // below.
                    mLoginManager = LoginManager(mAuthenticationListener, context!!)
                    tvEmail.hideKeyboard()
                    mLoginManager!!.forgotRegisterNumber(mSerialNumberEdt.text.toString())
                }
            }
        }
    }

    private val sendMailListener = object : View.OnClickListener
    {
        override fun onClick(v: View?) {
            // ACTION_SENDTO with a mailto URI limits the chooser to email apps, addressed to the
            // iot_email string resource.
            val emailIntent = Intent(Intent.ACTION_SENDTO, Uri.fromParts(
                    "mailto", getString(R.string.iot_email), null))
            startActivity(Intent.createChooser(emailIntent, "Send email..."))
        }
    }

    override fun onPrepareOptionsMenu(menu: Menu) {
        super.onPrepareOptionsMenu(menu)
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        // Shows the back arrow and the forgot-number title through the host activity.
        authenticationListener.setUpActionBar(true, R.mipmap.baseline_arrow_back_white_24, getString(R.string.label_forgot_number))
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        when(item.itemId)
        {
            // Home pops this fragment off the back stack, then still falls through to the
            // superclass for the return value.
            android.R.id.home -> activity!!.supportFragmentManager.popBackStack()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onDestroy() {
        super.onDestroy()
    }


    private val mAuthenticationListener = object : AuthenticationListener
    {
        override fun onSuccess(number: String, mASResponse: ASResponse) {
            // Dismissed before switching threads, on whatever thread LoginManager calls back on.
            progressDialogFragment.dismiss()
            activity?.runOnUiThread {
                // The fragment may have been detached while the request ran, so nothing is shown
                // in that case.
                if (activity == null) return@runOnUiThread
                when(mASResponse.responseCode){
                    // For 200 and 202 the response message carries the registered number itself,
                    // which is inserted into the sentence.
                    200, 202 ->{
                        val msg =
                                "The registered Mobile number for this device is "+
                                        mASResponse.responseMessage+".";
                         AlertDialog.Builder(activity!!)
                            .setMessage(msg)
                            .setPositiveButton(
                                "GO TO LOGIN",
                                object : DialogInterface.OnClickListener
                                {
                                override fun onClick(dialog: DialogInterface?, which: Int)
                                {
                                    activity!!.supportFragmentManager
                                        .popBackStack()
                                }
                            })
                            .setNegativeButton(
                                "I NO LONGER HAVE THIS NUMBER",
                                object: DialogInterface.OnClickListener
                                {
                                override fun onClick(dialog: DialogInterface?, which: Int) {
                                    // Replaces the input form with the send-query text and the
                                    // email link wired to sendMailListener.
                                    layoutForgot.visibility = RelativeLayout.GONE
                                    tvSendQuery.visibility = View.VISIBLE
                                    tvEmail.visibility = View.VISIBLE
                                }
                            }).show()
                    }
                    // For 400 and 404 the server message is shown as-is in a titled dialog.
                    400, 404 ->{
                        AlertDialog.Builder(activity!!)
                            .setTitle("Forgot Number")
                            .setMessage(mASResponse.responseMessage)
                            .setPositiveButton("Ok"){
                                    dialog,which->
                                dialog?.dismiss()
                            }.show()
                    }
                    -1 -> {
                        // A code of -1 shows the generic error_message string instead of the
                        // server text.
                        if (activity != null) {
                            activity!!.runOnUiThread {
                                Toast.makeText(activity, resources.getString(R.string.error_message), Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                    else -> {
                        // Any other code shows the server's response message as a short toast.
                        if (activity != null) {
                            activity!!.runOnUiThread {
                                Toast.makeText(activity, mASResponse.responseMessage, Toast.LENGTH_SHORT).show()
                            }
                        }
                    }
                }
            }
        }


        // Shows the error text as a short toast using the activity as context.
        override fun onError(errorMessage: String) {
            Toast.makeText(activity, errorMessage, Toast.LENGTH_SHORT).show()
        }
    }

}
