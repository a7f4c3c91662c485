/*
 * Host activities implement this to share one mutable history list with the fragment.
 */
package com.galsavik.nbiotcommons.history

import com.galsavik.nbiotcommons.history.model.HistoryModel
import java.util.ArrayList

interface HistoryInterface {
    fun getHistoryData(): ArrayList<HistoryModel>
}
