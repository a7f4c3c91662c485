/*
 * Declares an empty class with no fields, constructors or methods.
 */
package com.galsavik.nbiotcommons.home.JioHomeSecure;

public class HomeScreenData {
}
