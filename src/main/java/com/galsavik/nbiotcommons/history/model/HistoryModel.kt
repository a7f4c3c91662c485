/*
 * Holds one device history record as a data class, storing every field, timestamp included, as a
 * plain String.
 */
package com.galsavik.nbiotcommons.history.model

data class HistoryModel(
    val deviceId: String,
    val timestamp: String,
    val message: String,
    val sentTo: String,
    val deliveredTo: String,
    val failedTo: String,
    val loggedOff: String,
    val alertOff: String)
