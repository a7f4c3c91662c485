/*
 * Turns epoch-millisecond timestamps into UK-locale strings in the device's default time zone.
 * dateFormatRecent labels the current or previous calendar day as Today or Yesterday and otherwise
 * uses the same pattern as dateFormat.
 */
package com.galsavik.nbiotcommons.utils

import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

class DateTimeUtils {
    fun dateFormatRecent(dateTimeInMilliSecond: Long): String {
        val currentDate = Calendar.getInstance()
        val historyDate = Calendar.getInstance()
        historyDate.timeInMillis = dateTimeInMilliSecond
        val yesterdayDate = Calendar.getInstance()
        // Calendar rolls across the year end here: on 1 January this becomes 31 December of the
        // previous year, which is why both checks compare YEAR as well as DAY_OF_YEAR.
        yesterdayDate.add(Calendar.DAY_OF_YEAR, -1)
        val simpleDateFormat = SimpleDateFormat("hh:mm a", Locale.UK)
        val dateTimeFormat = SimpleDateFormat("EEE MMM d, HH:mm a", Locale.UK)
        return when {
            // Both fields must match because day-of-year numbers repeat each year, so a time from
            // a year ago is not labelled Today.
            currentDate.get(Calendar.YEAR) == historyDate.get(Calendar.YEAR) &&
                    currentDate.get(Calendar.DAY_OF_YEAR) == historyDate.get(Calendar.DAY_OF_YEAR) -> {
                "Today ${simpleDateFormat.format(historyDate.time)}"
            }
            yesterdayDate.get(Calendar.YEAR) == historyDate.get(Calendar.YEAR) &&
                    yesterdayDate.get(Calendar.DAY_OF_YEAR) == historyDate.get(Calendar.DAY_OF_YEAR) -> {
                "Yesterday ${simpleDateFormat.format(historyDate.time)}"
            }
            else -> {
                "${dateTimeFormat.format(historyDate.time)}"
            }
        }
    }


    fun dateFormat(dateTimeInMilliSecond: Long): String {
        val historyDate = Calendar.getInstance()
        historyDate.timeInMillis = dateTimeInMilliSecond
        val simpleDateFormat = SimpleDateFormat("EEE MMM d, HH:mm a", Locale.UK)
        return simpleDateFormat.format(historyDate.time)
    }


    companion object {
        /**
         * Unlike dateFormat, this pattern zero-pads the day, so day 5 prints as 05, and no
         * instance is needed to call it.
         */
        fun logsFormat(dateTimeInMilliSecond: Long): String {
            val historyDate = Calendar.getInstance()
            historyDate.timeInMillis = dateTimeInMilliSecond
            val simpleDateFormat = SimpleDateFormat("MMM dd, HH:mm a", Locale.UK)
            return simpleDateFormat.format(historyDate.time)
        }
    }
}
