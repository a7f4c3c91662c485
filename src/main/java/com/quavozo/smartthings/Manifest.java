/*
 * Holds the custom permission name as a compile-time constant for code references.
 */
package com.quavozo.smartthings;

public final class Manifest {
    public static final class permission {
        public static final String MYPERMISSION = "com.quavozo.smartthings.MYPERMISSION";
    }
}
