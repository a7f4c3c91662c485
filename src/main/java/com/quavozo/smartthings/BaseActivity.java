/*
 * Base AppCompat activity giving subclasses two ways to place a fragment into the R.id.container
 * view, plus a holder for a refresh callback. Both show methods either hide the current fragment
 * and add the new one on top with a back-stack entry when status is true, or replace it, recording
 * an entry only when asked. They differ in what they pop first: showFragment clears the whole back
 * stack on request, while the drawer variant clears it for FragmentHome and pops one entry before
 * an add.
 */
package com.quavozo.smartthings;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import com.galsavik.nbiotcommons.home.JioHomeSecure.fragment.FragmentHome;

public class BaseActivity extends AppCompatActivity {
    public void showFragment(
            Fragment fragment,
            boolean status, String TAG
            , boolean addToBackStack, boolean removeOldFragStack) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            if (removeOldFragStack) {
                if (fm.getBackStackEntryCount() > 0) {
                    // A null name with POP_BACK_STACK_INCLUSIVE removes every entry; the pop is
                    // queued, not run at once.
                    fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
                }
            }
            FragmentTransaction fragmentTransaction = fm.beginTransaction();
            if (status) {
                // Hiding keeps the current fragment alive, so popping the new entry shows it
                // again.
                if (fm.findFragmentById(R.id.container) != null) {
                    fragmentTransaction.hide(fm.findFragmentById(R.id.container));
                }
                fragmentTransaction.add(R.id.container, fragment, TAG);
                fragmentTransaction.addToBackStack(TAG);
            } else {
                if (addToBackStack) {
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(TAG);
                } else {
                    fragmentTransaction.replace(R.id.container, fragment);
                }

            }

            fragmentTransaction.commit();
        }
    }

    public void showFragmentNavigationDrawer(
            Fragment fragment,
            boolean status, String TAG
            , boolean addToBackStack, boolean removePreviousFragBackStack) {
        if (fragment != null) {
            FragmentManager fm = getSupportFragmentManager();
            FragmentTransaction fragmentTransaction;
            // Opening FragmentHome always empties the back stack first.
            if (fragment instanceof FragmentHome) {
                fm.popBackStack(null, FragmentManager.POP_BACK_STACK_INCLUSIVE);
            }

            fragmentTransaction = fm.beginTransaction();
            if (status) {
                if (fm.getBackStackEntryCount() >= 1) {
                    // Pops immediately so the previous entry is removed before the container
                    // fragment is looked up and hidden.
                    getSupportFragmentManager().popBackStackImmediate();
                }
                if (fm.findFragmentById(R.id.container) != null) {
                    fragmentTransaction.hide(fm.findFragmentById(R.id.container));
                }
                fragmentTransaction.add(R.id.container, fragment, TAG);
                fragmentTransaction.addToBackStack(TAG);
            } else {
                if (addToBackStack) {
                    fragmentTransaction.replace(R.id.container, fragment);
                    fragmentTransaction.addToBackStack(TAG);
                } else {
                    fragmentTransaction.replace(R.id.container, fragment);
                }

            }
            fragmentTransaction.commit();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    public boolean getDataUpdate() {
        return true;
    }

    /**
     * Set through setCallbackListener; null until then.
     */
    public CallbackListener mCallbackListener;

    public void setCallbackListener(CallbackListener listener) {
        mCallbackListener = listener;
    }
}
