/*
 * Renderer callbacks that forward surface creation, resizing and per-frame drawing to native code
 * via NDKAPP; GLSurfaceView calls all three on its GL thread.
 */
package unbalance;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

class MainRenderer implements GLSurfaceView.Renderer {
    public MainRenderer(Context context) {

    }

    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        Main.traced("APKPATH getApkPath():" + Main.getApp().getApkPath());
        NDKAPP.init(Main.getApp().getApkPath(), Main.getApp().getAppDataPath(), Main.getApp().getSdCardPath(), Main.getApp().getAppPackageName(), Main.getApp().getAppVersionName(), Main.getApp().isAppInit());
        // After the first creation the flag is set, so later surface re-creations pass true to
        // native init.
        Main.getApp().setAppInit(true);
    }

    public void onSurfaceChanged(GL10 gl, int w, int h) {
        NDKAPP.resize(w, h);
    }

    public void onDrawFrame(GL10 gl) {
        NDKAPP.render();
    }
}
