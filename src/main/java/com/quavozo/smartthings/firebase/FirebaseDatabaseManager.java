/*
 * Works against a Firebase Realtime Database under the root node JHS. It does one-shot reads of
 * the version and captureLogs nodes, writes that set those nodes, and appending pushes of log and
 * feedback records. Reads answer asynchronously: the version goes to the FirebaseChangeListener
 * given to the constructor, while the capture-logs value is stored in shared preferences under
 * KEY_FIREBASE_LOGS_ENABLED, which saveAsLogs checks before each push. Pushed records take the
 * mobile preference as user id and a timestamp from dateFormat.
 */
package com.quavozo.smartthings.firebase;

import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.galsavik.nbiotcommons.utils.AppLoger;
import com.galsavik.nbiotcommons.utils.AppSharedPreference;
import com.quavozo.smartthings.bootstrap.ApplicationBootstrap;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Locale;

public class FirebaseDatabaseManager {
    /**
     * Only getPlayStoreAppVersion calls back into this listener; saveFeedback takes its own
     * listener instead.
     */
    private FirebaseChangeListener mListener;

    public FirebaseDatabaseManager(FirebaseChangeListener mListener) {
        this.mListener = mListener;
    }

    public void getPlayStoreAppVersion() {
        try {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            // A single-value listener fires once with the current value and then detaches, so
            // later changes to version are not reported.
            reference.child("JHS").child("version").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    AppLoger.appErrorLogs(FirebaseDatabaseManager.class.getName(), "onDataChange() " + String.valueOf(dataSnapshot.getValue()));

                    try {
                        // A val of "7" yields onAppVersion(7). If val is missing, non-numeric or
                        // not a String, the cast, assignment or parse throws into the catch below
                        // and no callback is made.
                        HashMap<String, String> model = (HashMap<String, String>) dataSnapshot.getValue();
                        // An empty or absent node also ends without any callback.
                        if (model != null && model.size() > 0) {
                            String value = model.get("val");
                            int val = Integer.parseInt(value);
                            mListener.onAppVersion(val);
                        }
                    } catch (Exception e) {
                        AppLoger.appErrorLogs(FirebaseDatabaseManager.class.getName(), "onDataChange() called with: dataSnapshot = [" + dataSnapshot + "]");

                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    AppLoger.appErrorLogs(FirebaseDatabaseManager.class.getName(), "onCancelled() called with: databaseError = [" + databaseError + "]");

                }
            });
        } catch (Exception e) {
            AppLoger.appErrorLogs(FirebaseDatabaseManager.class.getName(), "getPlayStoreAppVersion() called Error :" + e.toString());
            e.printStackTrace();
        }
    }

    public void getCaptureASLogsStatus() {
        try {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            reference.child("JHS").child("captureLogs").addListenerForSingleValueEvent(new ValueEventListener() {
                @Override
                public void onDataChange(DataSnapshot dataSnapshot) {
                    AppLoger.appErrorLogs(FirebaseDatabaseManager.class.getName(), "onDataChange() " + String.valueOf(dataSnapshot.getValue()));

                    try {
                        HashMap<String, String> model = (HashMap<String, String>) dataSnapshot.getValue();
                        if (model != null && model.size() > 0) {
                            String status = model.get("val");
                            // The raw val string is cached. saveAsLogs compares it
                            // case-insensitively with "true", so any other value, such as "false",
                            // stops log pushes until a later read stores "true".
                            AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).saveStringPreference("KEY_FIREBASE_LOGS_ENABLED", status);
                        }
                    } catch (Exception e) {
                        AppLoger.appErrorLogs(FirebaseDatabaseManager.class.getName(), "onDataChange() called with: dataSnapshot = [" + dataSnapshot + "]");

                        e.printStackTrace();
                    }
                }

                @Override
                public void onCancelled(DatabaseError databaseError) {
                    AppLoger.appErrorLogs(FirebaseDatabaseManager.class.getName(), "onCancelled() called with: databaseError = [" + databaseError + "]");

                }
            });
        } catch (Exception e) {
            AppLoger.appErrorLogs(FirebaseDatabaseManager.class.getName(), "getPlayStoreAppVersion() called Error :" + e.toString());
            e.printStackTrace();
        }
    }

    /**
     * Overwrites version with an AppVersionModel, which lands as a child named val, the key
     * getPlayStoreAppVersion reads back. The completion result is ignored.
     */
    public void updateAppVersion() {
        try {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            AppVersionModel model = new AppVersionModel();
            model.setVersion("24");
            reference.child("JHS").child("version").setValue(model, new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Writes the string "true" straight to captureLogs/val, the child getCaptureASLogsStatus
     * reads. The completion result is ignored.
     */
    public void updateCaptureASLogs() {
        try {
            DatabaseReference reference = FirebaseDatabase.getInstance().getReference();
            AppVersionModel model = new AppVersionModel();
            model.setVersion("true");
            reference.child("JHS").child("captureLogs").child("val").setValue("true", new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void saveAsLogs(String payload) {

        // The default "true" keeps logging on until a capture-logs read has stored some other
        // value.
        String status = AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("KEY_FIREBASE_LOGS_ENABLED", "true");


        if (!status.equalsIgnoreCase("true")) {
            return;
        }
        try {
            DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            // push() creates a new child with a generated key, so each call appends a record
            // rather than overwriting one. The user id falls back to "000" when no mobile
            // preference is stored.
            dbRef.child("JHS").child("ASLogs").child("data").push().setValue(new ASLogsModel(AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("mobile", "000")
                    , dateFormat(System.currentTimeMillis()), payload));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike saveAsLogs, this ignores the capture-logs flag and reports the outcome to the given
     * listener: onSuccess("done") when the write completes without error, onError("error")
     * otherwise. A null listener simply gets no report.
     */
    public void saveFeedback(String payload, FirebaseChangeListener listener) {
        try {
            DatabaseReference dbRef = FirebaseDatabase.getInstance().getReference();
            dbRef.child("JHS").child("feedback").child("data").push().setValue(new FeedbackModel(AppSharedPreference.Companion.getInstance(ApplicationBootstrap.getContext()).fetchStringPreference("mobile", "000")
                    , dateFormat(System.currentTimeMillis()), payload), new DatabaseReference.CompletionListener() {
                @Override
                public void onComplete(DatabaseError databaseError, DatabaseReference databaseReference) {
                    if (databaseError == null) {
                        if (listener != null) {
                            listener.onSuccess("done");
                        }
                    }
                    if (databaseError != null) {
                        if (listener != null) {
                            listener.onError("error");
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Formats epoch milliseconds in the default time zone as weekday, month, day and 12-hour time
     * with no year. For example, 15:05:09 on Monday 4 March becomes "Mon Mar 4, 03:05:09" plus the
     * UK am/pm marker.
     */
    private String dateFormat(long val) {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(val);
        SimpleDateFormat format = new SimpleDateFormat("EEE MMM d, hh:mm:ss a", Locale.UK);
        return format.format(calendar.getTime());
    }

    /**
     * onAppVersion receives the parsed version, while onSuccess and onError receive the fixed
     * strings "done" and "error" from saveFeedback.
     */
    public interface FirebaseChangeListener {
        public void onAppVersion(int version);

        public void onSuccess(String success);

        public void onError(String errorMsg);
    }
}
