/*
 * Device stand-in (tests and the start only): replaces the framework's EGLContextImpl, whose
 * natives can't load outside a device. A context without a GL; libGDX gets its GL20 from the
 * device stand-in instead.
 */
package com.google.android.gles_jni;

import javax.microedition.khronos.egl.EGLContext;
import javax.microedition.khronos.opengles.GL;

public class EGLContextImpl extends EGLContext {
    long mEGLContext;

    public EGLContextImpl(long context) {
        mEGLContext = context;
    }

    @Override
    public GL getGL() {
        return null;
    }
}
