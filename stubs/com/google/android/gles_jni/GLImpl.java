package com.google.android.gles_jni;

/**
 * Stand-in, on the JVM test host only, for the platform's GL binding (not the platform's code):
 * EGL10's constants make one, and the platform's class needs natives that the JVM lacks. Nothing
 * here calls GL.
 */
public class GLImpl {
}
