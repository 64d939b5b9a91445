/*
 * Holds the custom C2D_MESSAGE permission name as a string constant.
 */
package com.pritanix.binarysim;

public final class Manifest {
    public static final class permission {
        public static final String C2D_MESSAGE="com.pritanix.binarysim.permission.C2D_MESSAGE";
    }
}
