/*
 * Static Java front for native methods: each public call forwards to its native counterpart,
 * except the focus flag, which lives only in Java. render, releaseApp, gc and the focus accessors
 * are synchronized on the class, so they never overlap one another.
 */
package unbalance;

class NDKAPP {
    /**
     * Kept only on the Java side; read and written under the class lock.
     */
    private static boolean bFocus = false;

    public static void init(String apkPath, String appDataPath, String sdcardPath, String packageName, String versionName, boolean bActivityStatus) {
        nativeInit(apkPath, appDataPath, sdcardPath, packageName, versionName, bActivityStatus);
    }

    public static void resize(int w, int h) {
        nativeResize(w, h);
    }

    public static synchronized void render() {
        nativeRender();
    }

    /**
     * init, resize and touchEvent take no lock, so nothing in Java stops them running alongside
     * render or releaseApp when called from different threads.
     */
    public static void touchEvent(int kind, int code, float x, float y) {
        nativeTouchEvent(kind, code, x, y);
    }

    public static synchronized void releaseApp() {
        nativeRelease();
    }

    public static synchronized boolean isFocus() {
        return bFocus;
    }

    public static synchronized void setFocus(boolean focus) {
        bFocus = focus;
    }

    public static synchronized void gc() {
        nativeGC();
    }


    private static native void nativeInit(String apkPath, String appDataPath, String sdcardPath, String packageName, String versionName, boolean bActivityStatus);

    private static native void nativeResize(int w, int h);

    private static native void nativeRender();

    private static native void nativeTouchEvent(int kind, int code, float x, float y);

    private static native void nativeRelease();

    private static native void nativeGC();
}
