/*
 * A bound reference to the mAdapter property of one FragmentMyLocations instance. get and set read
 * and write that fragment's adapter. name, owner and signature describe the property to Kotlin
 * reflection as a member of FragmentMyLocations.
 */
package com.galsavik.nbiotcommons.myLocation.fragments

import com.galsavik.nbiotcommons.myLocation.adapter.CursorAdapterMyLocations

import kotlin.jvm.internal.MutablePropertyReference0
import kotlin.jvm.internal.Reflection
import kotlin.reflect.KDeclarationContainer

internal class FragmentMyLocationsRefreshDataClosure(
    locations: FragmentMyLocations) : MutablePropertyReference0(locations) {
    override fun get(): Any? {
        // The receiver is the fragment passed to the constructor, so reads always target that
        // instance.
        return (this.receiver as FragmentMyLocations).mAdapter
    }

    /**
     * The cast fails for any value that is not a CursorAdapterMyLocations, including null.
     */
    override fun set(value: Any?) {
        (this.receiver as FragmentMyLocations).mAdapter = value as CursorAdapterMyLocations
    }

    override val name: String get() {
        return "mAdapter"
    }

    override fun getOwner(): KDeclarationContainer {
        return Reflection.getOrCreateKotlinClass(FragmentMyLocations::class.java)
    }

    override fun getSignature(): String {
        // JVM descriptor of the getter: no arguments, and a CursorAdapterMyLocations result.
        return "getMAdapter()Lcom/galsavik/nbiotcommons/myLocation/adapter/CursorAdapterMyLocations;"
    }
}
