/*
 * Single callback through which a server request hands back its response, which may be null.
 */
package com.galsavik.nbiotcommons.networkUtils

interface ServerCommunicationListener
{
    fun onResponse(response: ASResponse?)
}
