/*
 * Sends each message to Logcat at debug or error level and also appends it, with a timestamp, to a
 * text file named after the app inside an NBIoTApps folder on external storage. The folder and
 * file are created on demand, and the file is reopened in append mode on every call.
 */
package com.galsavik.nbiotcommons.utils;

import android.os.Environment;
import android.util.Log;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class AppLoger {

    public static void appLogs(String tag,String message){
        Log.d(tag,message);
        writeToTextFile(message);
    }

    public static void appErrorLogs(String tag,String message){
        Log.e(tag,message);
        writeToTextFile(message);
    }

    private static void writeToTextFile(String message) {
        File logDir = new File(Environment.getExternalStorageDirectory() + "/NBIoTApps");
        File logFile;
        if(!logDir.exists()) {
            // If the folder can't be made, the message reaches Logcat only.
            if (!logDir.mkdirs()) {
                return;
            }
            logFile = new File(logDir.toString(), "/"+ CommonUtils.INSTANCE.getAppName()+".txt");
            try {
                // A false result skips the write; an exception is only printed and the write is
                // still attempted.
                if (!logFile.createNewFile()) {
                    return;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }else {
            logFile = new File(logDir.toString(), "/"+ CommonUtils.INSTANCE.getAppName()+".txt");
            if(!logFile.exists()) {
                try {
                    if (!logFile.createNewFile()) {
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }

        // Append mode keeps earlier entries; try-with-resources closes the writer and stream after
        // each message.
        try (FileOutputStream fileOutputStream = new FileOutputStream(logFile,true);
             OutputStreamWriter outStreamWriter = new OutputStreamWriter(fileOutputStream)) {
            outStreamWriter.append("\n"+dateFormat(System.currentTimeMillis())+ " : "+message);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static String dateFormat(long date)
    {
        Calendar calendar = Calendar.getInstance();
        calendar.setTimeInMillis(date);
        // Twelve-hour time with an AM/PM marker and no year or seconds; Locale.UK fixes English
        // day and month names.
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("EEE MMM d, hh:mm a", Locale.UK);
        return ""+simpleDateFormat.format(calendar.getTime());
    }
}
