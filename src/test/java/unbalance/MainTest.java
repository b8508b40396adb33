/*
 * Exercises Main under Robolectric, with a fresh activity per test from setUp, and checks its
 * effects from outside. Calls meant for native code are read back as log lines tagged "app" once
 * the GL thread drains. Ad views are found as children of RelativeLayouts added to the content
 * view, and intents are taken from the shadow's started-activity queue. Many calls go through
 * JUtil's static methods, which the assertions show act on the activity just built. Tests that
 * change process-wide state, AdBanner.DEBUG and the default Locale, put it back in finally blocks.
 */
package unbalance;

import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.SoundPool;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdView;

import java.io.File;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.stream.IntStream;

import jp.co.brironor.android.chess2016.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowSoundPool;

@RunWith(RobolectricTestRunner.class)
public class MainTest {
    private ActivityController<Main> controller;
    private Main main;

    @Before
    public void setUp() {
        controller = Robolectric.buildActivity(Main.class).setup();
        main = controller.get();
    }

    /** Waits until the GL thread has run everything queued so far, then returns what reached libapp. */
    private List<String> nativeLog() throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        // The latch's countDown is queued behind every event already posted to the GL thread, so
        // when it fires those events have run and logged; the five-second limit fails the test
        // instead of hanging.
        main.view().queueEvent(done::countDown);
        assertTrue(done.await(5, TimeUnit.SECONDS));
        return messages("app");
    }

    private static List<String> messages(String tag) {
        List<String> lines = new ArrayList<>();
        // Messages come back in logging order, which the exact-list assertions in the tests rely
        // on.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            lines.add(item.msg);
        }
        return lines;
    }

    /** The ad views in the order their banners were first started: the rectangle's, then the banner's. */
    private List<AdView> adViews() {
        // Idling first runs posted work such as an ad's delayed onAdLoaded, so visibility reflects
        // loads already delivered.
        shadowOf(Looper.getMainLooper()).idle();
        List<AdView> ads = new ArrayList<>();
        ViewGroup content = main.findViewById(android.R.id.content);
        for (int i = 0; i < content.getChildCount(); i++) {
            if (content.getChildAt(i) instanceof RelativeLayout) {
                RelativeLayout layout = (RelativeLayout) content.getChildAt(i);
                for (int j = 0; j < layout.getChildCount(); j++) {
                    // Every child of such a layout is cast to AdView, so any other view placed
                    // inside one would throw here.
                    ads.add((AdView) layout.getChildAt(j));
                }
            }
        }
        return ads;
    }

    private void assertPlaced(AdView ad, int widthDp, int heightDp) {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) ad.getLayoutParams();
        float density = main.getResources().getDisplayMetrics().density;
        // Expected pixels are dp times density, truncated by the int cast; at density 1.5, 320 dp
        // gives 480 and 50 dp gives 75.
        assertEquals((int) (widthDp * density), params.width);
        assertEquals((int) (heightDp * density), params.height);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.ALIGN_PARENT_BOTTOM]);
        assertEquals(RelativeLayout.TRUE, params.getRules()[RelativeLayout.CENTER_HORIZONTAL]);
    }

    @Test
    public void startShowsTheGlSurfaceAndPreloadsTheHiddenRectangle() {
        ViewGroup content = main.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof MainGLSurface);
        assertNotNull(main.m_ad);
        assertNotNull(main.m_adRect);
        List<AdView> ads = adViews();
        assertEquals(1, ads.size());
        // The rectangle exists from setup but stays GONE until startBannerRect asks for it.
        assertEquals(View.GONE, ads.get(0).getVisibility());
    }

    @Test
    public void touchesReachNativeOnTheGlThread() throws Exception {
        MainGLSurface gl = (MainGLSurface) main.view();
        long t = SystemClock.uptimeMillis();
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 10, 20, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 11, 21, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 12, 22, 0));
        gl.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_CANCEL, 13, 23, 0));
        // Each line is "touch", the MotionEvent action code (DOWN 0, UP 1, MOVE 2, CANCEL 3), a
        // second field that is 0 for touches, then x and y as floats, in dispatch order.
        assertEquals(asList("touch 0 0 10.0 20.0", "touch 2 0 11.0 21.0", "touch 1 0 12.0 22.0", "touch 3 0 13.0 23.0"),
                nativeLog());
    }

    @Test
    public void secondaryPointerIsConsumedButDropped() throws Exception {
        MainGLSurface gl = (MainGLSurface) main.view();
        long t = SystemClock.uptimeMillis();
        // Setting 1 in the pointer-index bits makes these pointer-down and pointer-up events for
        // the second finger; both must return true yet log nothing.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        assertTrue(gl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_DOWN | second, 5, 5, 0)));
        assertTrue(gl.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_POINTER_UP | second, 5, 5, 0)));
        assertEquals(Collections.emptyList(), nativeLog());
    }

    @Test
    public void backAndMenuReachNativeAndAreConsumed() throws Exception {
        for (int code : new int[] {KeyEvent.KEYCODE_BACK, KeyEvent.KEYCODE_MENU}) {
            assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, code)));
            assertTrue(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, code)));
        }
        // Keys use the same line with the second field 1 for BACK and 2 for MENU and coordinates
        // -1; BACK being consumed is why the activity is not finishing afterwards.
        assertEquals(asList("touch 0 1 -1.0 -1.0", "touch 1 1 -1.0 -1.0", "touch 0 2 -1.0 -1.0", "touch 1 2 -1.0 -1.0"),
                nativeLog());
        assertFalse(main.isFinishing());
    }

    @Test
    public void otherKeysGoOnToTheNormalDispatch() throws Exception {
        // A false result means Main did not consume the key, and nothing is sent to native code.
        assertFalse(main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_A)));
        assertEquals(Collections.emptyList(), nativeLog());
    }

    @Test
    public void rendererInitsOnceThenReinitsResizesAndRenders() throws Exception {
        MainRenderer renderer = ((MainGLSurface) main.view()).mRenderer;
        // Callbacks run on the GL thread with null GL arguments; the expected log shows the first
        // onSurfaceCreated ends its init line with false and a repeat with true, followed by the
        // size and a render.
        main.view().queueEvent(() -> {
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceCreated(null, null);
            renderer.onSurfaceChanged(null, 480, 800);
            renderer.onDrawFrame(null);
        });
        assertEquals(asList("init jp.co.brironor.android.chess2016 1.0 false", "init jp.co.brironor.android.chess2016 1.0 true",
                "resize 480 800", "render"), nativeLog());
    }

    @Test
    public void lowMemoryRunsNativeGc() throws Exception {
        main.onLowMemory();
        assertEquals(asList("gc"), nativeLog());
    }

    @Test
    public void pauseReleasesOnlyWhenFinishing() throws Exception {
        // An ordinary pause must keep native state and the ad views; only a pause while finishing
        // logs release and removes the ad layouts.
        controller.pause();
        assertEquals(Collections.emptyList(), nativeLog());
        assertEquals(1, adViews().size());
        controller.resume();

        main.finish();
        controller.pause();
        assertEquals(asList("release"), nativeLog());
        assertEquals(Collections.emptyList(), adViews());
    }

    @Test
    public void bannerShowsAfterFirstLoadAndSlidesInOnlyOnce() {
        JUtil.startBanner();
        // The banner's layout is created by this first start, so it is second in adViews, whose
        // idle delivers the load that makes it visible.
        AdView banner = adViews().get(1);
        assertEquals(View.VISIBLE, banner.getVisibility());
        assertPlaced(banner, 320, 50);

        JUtil.stopBanner();
        assertEquals(View.GONE, adViews().get(1).getVisibility());

        // After a load has happened a restart animates the banner in; a further start while
        // showing keeps the same Animation object instead of starting another.
        JUtil.startBanner();
        Animation slide = adViews().get(1).getAnimation();
        assertNotNull(slide);
        JUtil.startBanner();
        assertSame(slide, adViews().get(1).getAnimation());
    }

    @Test
    public void bannerStoppedBeforeFirstLoadStaysHidden() {
        JUtil.startBanner();
        // Stopping before the posted load arrives must win: when adViews idles and onAdLoaded
        // runs, the banner still stays GONE.
        JUtil.stopBanner();
        assertEquals(View.GONE, adViews().get(1).getVisibility());
    }

    @Test
    public void rectangleShowsAtOnceAndReloadsWhenHidden() {
        AdView rect = adViews().get(0);
        // The rectangle's load was delivered by the idle in adViews above, so starting it shows it
        // at once with an animation.
        JUtil.startBannerRect();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, rect.getVisibility());
        assertNotNull(rect.getAnimation());
        assertPlaced(rect, 300, 250);

        // DEBUG is static, so it is reset in finally to keep it from reaching other tests; while
        // set, the reload after hiding logs "loadAdMob" under Main.LOG_TAG.
        AdBanner.DEBUG = true;
        try {
            JUtil.stopBannerRect();
            shadowOf(Looper.getMainLooper()).idle();
        } finally {
            AdBanner.DEBUG = false;
        }
        assertEquals(View.GONE, rect.getVisibility());
        assertTrue(messages(Main.LOG_TAG).contains("loadAdMob"));
    }

    @Test
    public void quitRequestsFinishMain() {
        // The static call finishes the activity from setUp; the instance method is then checked on
        // a second activity so both paths are covered.
        JUtil.requestFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(main.isFinishing());

        Main second = Robolectric.buildActivity(Main.class).setup().get();
        second.requestFinish();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(second.isFinishing());
    }

    @Test
    public void textIsMeasuredFromRealGlyphs() {
        // Widths must grow with the string and heights with the font size, showing measurement
        // comes from the glyphs rather than fixed values.
        assertTrue(JUtil.getTextWidth("WW", 20) > 0);
        assertTrue(JUtil.getTextWidth("WWWW", 20) > JUtil.getTextWidth("WW", 20));
        assertTrue(JUtil.getTextHeight("W", 40) > JUtil.getTextHeight("W", 20));
    }

    /** {left, top, right, bottom} of the drawn pixels of a w-wide buffer, or null when nothing is drawn. */
    private static int[] box(int[] img, int w) {
        int[] box = null;
        for (int i = 0; i < img.length; i++) {
            if (img[i] != 0) {
                // Pixels are stored row by row, so index i is column i % w and row i / w; with w
                // 4, index 6 is x 2, y 1.
                int x = i % w, y = i / w;
                box = box == null ? new int[] {x, y, x, y}
                        : new int[] {Math.min(box[0], x), Math.min(box[1], y), Math.max(box[2], x), Math.max(box[3], y)};
            }
        }
        return box;
    }

    @Test
    public void textPixelsFollowTheAlignmentFlags() {
        // ww and fonth are the measured text width and height, used below to predict where each
        // flag set places the text.
        int w = 200, h = 100, ww = JUtil.getTextWidth("Wg", 20), fonth = JUtil.getTextHeight("Wg", 20);
        int[] centre = JUtil.getTextPixels("Wg", w, h, 20, 0);
        // At least one pixel must have every bit set, so text is actually drawn into the buffer.
        assertTrue(IntStream.of(centre).anyMatch(pixel -> pixel == 0xffffffff));
        int[] mid = box(centre, w);
        int[] leftTop = box(JUtil.getTextPixels("Wg", w, h, 20, 0x08 | 0x20), w);
        int[] rightBottom = box(JUtil.getTextPixels("Wg", w, h, 20, 0x10 | 0x40), w);
        // The assertions require this flag pair to put the text near the top-left corner.
        assertTrue(leftTop[0] < 3 && leftTop[1] < 10);
        // Other flag sets are checked as offsets from that box: centring adds half the spare
        // width, the other pair all of it; with w 200 and ww 30 that is 85 and 170 pixels.
        assertEquals(leftTop[0] + (w - ww) / 2, mid[0]);
        assertEquals(leftTop[0] + w - ww, rightBottom[0]);
        // Vertical placement follows the same rule with h and fonth.
        assertEquals(leftTop[1] + (h - fonth) / 2, mid[1]);
        assertEquals(leftTop[1] + h - fonth, rightBottom[1]);
    }

    @Test
    public void textPixelsStackLinesAndKeepEmptyOnes() {
        int w = 100, h = 120, fonth = JUtil.getTextHeight("W", 20);
        // A lone line at the top gives the reference box for the three-line case.
        int[] one = box(JUtil.getTextPixels("W", w, h, 20, 0x20), w);
        int[] img = JUtil.getTextPixels("W\n\nW", w, h, 20, 0x20);
        int[] three = box(img, w);
        assertEquals(one[1], three[1]);
        // With the middle line empty, the third W sits two line heights below the first, so the
        // bottom edge moves down by 2 * fonth while the top stays put.
        assertEquals(one[3] + 2 * fonth, three[3]);
        // The rows the first W would fill one line lower, copied with an exclusive end hence the
        // +1, must hold no drawn pixel: the empty line takes space but draws nothing.
        int[] emptyLine = Arrays.copyOfRange(img, (one[1] + fonth) * w, (one[3] + fonth + 1) * w);
        assertNull(box(emptyLine, w));
    }

    @Test
    public void playSePlaysTheIndexedSoundOnly() throws Exception {
        // The pool is private, so reflection reads it to reach Robolectric's record of what was
        // played.
        Field field = Main.class.getDeclaredField("sndPool");
        field.setAccessible(true);
        ShadowSoundPool pool = shadowOf((SoundPool) field.get(main));
        // Index 2 must play the capture sound, while -1 and 4 play none of the four resources
        // checked below.
        JUtil.playSE(2);
        JUtil.playSE(-1);
        JUtil.playSE(4);
        assertTrue(pool.wasResourcePlayed(R.raw.capture));
        assertFalse(pool.wasResourcePlayed(R.raw.put));
        assertFalse(pool.wasResourcePlayed(R.raw.pass));
        assertFalse(pool.wasResourcePlayed(R.raw.promotion));
    }

    @Test
    public void appListOpensTheStoreUrl() {
        JUtil.startBrowserAppList();
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(main.getString(R.string.app_list_url)), intent.getData());
    }

    @Test
    public void gameRecordIsMailedThroughAChooser() {
        // The record goes out as ACTION_SEND of type message/rfc822 inside a chooser, with the
        // file attached as a file Uri.
        JUtil.startMailToKifuData("sub", "text", "/sdcard/kifu.txt");
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("message/rfc822", send.getType());
        assertEquals("sub", send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals("text", send.getStringExtra(Intent.EXTRA_TEXT));
        assertEquals(Uri.fromFile(new File("/sdcard/kifu.txt")), send.getParcelableExtra(Intent.EXTRA_STREAM));

        // With a null path the send intent must carry no EXTRA_STREAM at all.
        JUtil.startMailToKifuData("sub", "text", null);
        Intent noFile = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertFalse(noFile.hasExtra(Intent.EXTRA_STREAM));
    }

    @Test
    public void localeIsJapaneseForJaJpOnly() {
        Locale saved = Locale.getDefault();
        try {
            // Only language ja with country JP counts as Japanese; ja alone and en_US both give
            // the English type. The JVM-wide default is restored afterwards.
            Locale.setDefault(Locale.JAPAN);
            assertEquals(Main.LOCALE_TYPE_JP, JUtil.getLocaleType());
            Locale.setDefault(new Locale("ja"));
            assertEquals(Main.LOCALE_TYPE_EN, JUtil.getLocaleType());
            Locale.setDefault(Locale.US);
            assertEquals(Main.LOCALE_TYPE_EN, JUtil.getLocaleType());
        } finally {
            Locale.setDefault(saved);
        }
    }

    @Test
    public void licenceCheckAnswersAsMainDoes() {
        // JUtil's static entry must give the same answer as Main's own method.
        assertEquals(main.startLicenceCheck(), JUtil.startLicenseActivity());
    }
}
