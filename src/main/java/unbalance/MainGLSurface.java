/*
 * Hosts the GL view with MainRenderer and turns touches, Back and Menu presses and low-memory
 * notices into Runnables posted with queueEvent, so NDKAPP reaches native code on the GL thread,
 * not the UI thread. Every input travels as an action code plus a source code: touch, Back or
 * Menu.
 */
package unbalance;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.view.KeyEvent;
import android.view.MotionEvent;

class MainGLSurface extends GLSurfaceView {
    public static final int TOUCH_PUSH = 0;
    public static final int TOUCH_PULL = 1;
    public static final int TOUCH_MOVE = 2;
    public static final int TOUCH_CNCL = 3;
    public static final int TOUCH_OUTS = 4;

    public static final int KEY_TOUCH = 0;
    public static final int KEY_BACK = 1;
    public static final int KEY_MENU = 2;

    MainRenderer mRenderer;

    /**
     * Snapshot of one event, built on the UI thread and run later on the GL thread, where it
     * forwards its fields to NDKAPP.touchEvent.
     */
    class queueEventInput implements Runnable {
        int act, code;
        float x, y;

        public queueEventInput(int kind, int code, float x, float y) {
            // kind is a MotionEvent action; the key path passes TOUCH_PUSH and TOUCH_PULL, which
            // equal ACTION_DOWN (0) and ACTION_UP (1) and so map to themselves. An unlisted kind
            // leaves act at 0, TOUCH_PUSH.
            switch (kind) {
                case MotionEvent.ACTION_DOWN:
                    act = TOUCH_PUSH;
                    break;
                case MotionEvent.ACTION_UP:
                    act = TOUCH_PULL;
                    break;
                case MotionEvent.ACTION_MOVE:
                    act = TOUCH_MOVE;
                    break;
                case MotionEvent.ACTION_CANCEL:
                    act = TOUCH_CNCL;
                    break;
                case MotionEvent.ACTION_OUTSIDE:
                    act = TOUCH_OUTS;
                    break;
            }
            this.code = code;
            this.x = x;
            this.y = y;
        }

        public void run() {
            NDKAPP.touchEvent(act, code, x, y);
        }
    }

    public MainGLSurface(Context context) {
        super(context);
        mRenderer = new MainRenderer(context);
        setRenderer(mRenderer);
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // Raw getAction values are compared, so actions carrying pointer-index bits match no case
        // and are dropped, yet true is still returned so the gesture keeps arriving.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_OUTSIDE:
                queueEvent(new queueEventInput(event.getAction(), KEY_TOUCH, event.getX(), event.getY()));
                break;
        }

        return true;
    }

    public boolean onKeyEvent(final KeyEvent event) {
        boolean ret = true;

        // Keys send -1, -1 as coordinates. For Back and Menu, actions other than down and up are
        // consumed with nothing queued.
        switch (event.getKeyCode()) {
            case KeyEvent.KEYCODE_BACK:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    queueEvent(new queueEventInput(TOUCH_PUSH, KEY_BACK, -1, -1));
                else if (event.getAction() == KeyEvent.ACTION_UP)
                    queueEvent(new queueEventInput(TOUCH_PULL, KEY_BACK, -1, -1));
                break;
            case KeyEvent.KEYCODE_MENU:
                if (event.getAction() == KeyEvent.ACTION_DOWN)
                    queueEvent(new queueEventInput(TOUCH_PUSH, KEY_MENU, -1, -1));
                else if (event.getAction() == KeyEvent.ACTION_UP)
                    queueEvent(new queueEventInput(TOUCH_PULL, KEY_MENU, -1, -1));
                break;
            default:
                ret = false;// key dispatch
                break;
        }
        return ret;
    }

    void onLowMemory() {
        // Queued so the native collection runs on the GL thread, in order with pending input
        // events.
        queueEvent(new Runnable() {
            public void run() {
                NDKAPP.gc();
            }
        });
    }
}
