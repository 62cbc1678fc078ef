package com.belnotra.androidhurricanesapp;

/**
 * Wrapper class for AndroidManifest.xml data.
 *
 * WARNING: this is machine generated, do not edit.
 *
 */
public final class Manifest {
    public static final class permission {
        public static final java.lang.String C2D_MESSAGE="com.justhurricanes.hou.permission.C2D_MESSAGE";
        
    }
}
