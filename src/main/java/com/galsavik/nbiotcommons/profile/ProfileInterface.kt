/*
 * Callbacks for the profile screen; logOut runs after a 200, 202 or 401 logout response.
 */
package com.galsavik.nbiotcommons.profile

interface ProfileInterface {
    fun logOut()
    fun logSaveUserData()
}
