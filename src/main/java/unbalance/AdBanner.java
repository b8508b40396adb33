/*
 * Wraps one AdMob AdView, either a 320x50 banner or a 300x250 medium rectangle, in a full-screen
 * RelativeLayout added over the Activity's content and pinned bottom-centre. The owner sets the
 * wanted state with setAdType and then calls startAd. On first use startAd creates and loads the
 * view; after that it shows the view with a slide-up animation or hides it. Until the first ad
 * arrives, visibility is left to onAdLoaded, so a banner is not shown empty. suspend, resume and
 * release forward the Activity lifecycle to the view.
 */
package unbalance;

import android.app.Activity;
import android.content.Context;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

public class AdBanner {
	static boolean DEBUG = false;
	static void TRACE(String fmt, Object... prm){
		if (DEBUG) Log.d(Main.LOG_TAG, String.format(fmt, prm));
	}
	static final int TYPE_NONE = 0;
	static final int TYPE_B_C = 1;
	static final int ST_300_050 = 0;
	static final int ST_300_250 = 1;
	/**
	 * True until the first ad is received. While it is true, startAd only creates the view and
	 * leaves showing it to onAdLoaded. The rectangle clears it in the constructor, so its show and
	 * hide requests act at once.
	 */
	private boolean m_bFirst = true;
	private Context m_this;
	private AdView m_adView;
	private RelativeLayout m_adViewLayout;
	private int m_nAdType;
	private String m_uid;
	private int m_adSizeType;
	public AdBanner(Context c, String uid, int adSize) {
		m_this = c;
		m_uid = uid;
		m_adSizeType = adSize;
		setAdType(TYPE_NONE);
		// The rectangle is created and loaded hidden at construction, so an ad is ready before its
		// first show request. The banner view is built only on the first startAd call.
		if(m_adSizeType == ST_300_250) {
			m_bFirst = false;
			startAd();
		}
	}
	public boolean isAdType(int t){
		return m_nAdType == t;
	}
	public void setAdType(int t){
		m_nAdType = t;
	}
	public int getAdWidth(){
		return (m_adSizeType == ST_300_250)
			? AdSize.MEDIUM_RECTANGLE.getWidth() : AdSize.BANNER.getWidth(); 
	}
	public int getAdHeight(){
		return (m_adSizeType == ST_300_250)
			? AdSize.MEDIUM_RECTANGLE.getHeight() : AdSize.BANNER.getHeight(); 
	}
	void showAdViewLayout(){
		int w = getAdWidth();
		int h = getAdHeight();
		// Ad sizes are in dp and are converted to pixels here; for example, 320x50 at density 2.0
		// gives 640x100.
		int lw = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				w, m_this.getResources().getDisplayMetrics());
		int lh = (int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,
				h, m_this.getResources().getDisplayMetrics());
		RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(lw,lh);
		layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams.setMargins(0, 0, 0, 0);
		m_adView.setLayoutParams(layoutParams);
	}
	void startAd() {
		// 広告レイアウトが無ければ作成
		if (m_adViewLayout == null) {
			// The cast requires the Context to be an Activity. The layout is kept across release,
			// so it is added only once.
			m_adViewLayout = new RelativeLayout(m_this);
			((Activity) m_this).addContentView(m_adViewLayout,
					new WindowManager.LayoutParams(
							WindowManager.LayoutParams.MATCH_PARENT,
							WindowManager.LayoutParams.MATCH_PARENT));
		}

		// 広告 View がすでに存在していたら表示のアニメーションをキャンセル
		if (m_adView != null) {
			// Stops a running slide-in so that a new show or hide starts from the view's real
			// position.
			m_adView.clearAnimation();
		}

		// 広告 View が存在しない場合は新規に作成
		if (m_adView == null) {
			TRACE("m_adView作成");
			m_adView = new AdView(m_this);
			if (m_adSizeType == ST_300_250) {
				m_adView.setAdSize(AdSize.MEDIUM_RECTANGLE);
			} else {
				m_adView.setAdSize(AdSize.BANNER);
			}
			m_adView.setAdUnitId(m_uid);
			m_adView.setAdListener(new AdListener() {
				@Override
				public void onAdClosed() {
				}

				@Override
				public void onAdFailedToLoad(int error) {
					TRACE("onFailedToReceiveAd t:%d error='%d' adaptername=%s",
							m_adSizeType, error, m_adView.getMediationAdapterClassName());
				}

				@Override
				public void onAdLeftApplication() {
				}

				@Override
				public void onAdLoaded() {
					TRACE("onReceiveAd: %d %s", m_adSizeType, m_adView.getMediationAdapterClassName());
					// Only the first load decides visibility. If a show was requested before the
					// ad arrived, the view appears now; otherwise it stays gone until the next
					// startAd.
					if(m_bFirst) {
						if(m_nAdType > TYPE_NONE) {
							m_adView.setVisibility(View.VISIBLE);
						}
						m_bFirst = false;
					}
				}

				@Override
				public void onAdOpened() {
				}

			});
			m_adViewLayout.addView(m_adView);
			loadAd();
			showAdViewLayout();
			
			// Kept hidden until content is loaded; on later calls the block below chooses
			// visibility.
			m_adView.setVisibility(View.GONE);
		}

		if (m_adView != null && !m_bFirst) {
			if (m_nAdType == TYPE_NONE) {
				TRACE("広告消します %d",m_adSizeType);
				m_adView.setVisibility(View.GONE);
				if(m_adSizeType == ST_300_250){
					// Reloading while the rectangle is hidden gives its next show a fresh ad; the
					// banner keeps its current one.
					loadAd();
				}
			} else {
				TRACE("広告出します %d", m_adSizeType);
				// Slide distance in pixels below the final position: 100 for the banner, 500 for
				// the rectangle.
				int h = 100;
				if(m_adSizeType == ST_300_250){
					h = 500;
				}
				m_adView.setVisibility(View.VISIBLE);
				// 広告の表示アニメーション
				TranslateAnimation an = new TranslateAnimation(0, 0, h, 0);
				an.setDuration(200);
				// Keeps the view at the end position after the animation finishes.
				an.setFillAfter(true);
				m_adView.startAnimation(an);
			}
		}
	}
	// アプリ一時停止.
	void suspend() {
		if (m_adViewLayout != null && m_adView != null) {
			TRACE("suspendAdMob");
			m_adView.pause();
		}
	}

	// アプリ再開
	void resume() {
		if (m_adViewLayout != null && m_adView != null) {
			TRACE("resumeAdMob");
			m_adView.resume();
		}
	}

	// アプリ終了.
	void release() {
		release(false);
	}

	// アプリ終了.
	void release(boolean destroy) {
		if (m_adViewLayout != null && m_adView != null) {
			TRACE("releaseAdMob");
			// Without destroy the call only traces. With it, the view is detached, unhooked and
			// destroyed, and the null reference makes the next startAd build a new one.
			if (destroy) {
				TRACE("releaseAdMob destroy");
				if (m_adViewLayout.indexOfChild(m_adView) >= 0) {
					m_adViewLayout.removeView(m_adView);
				}
				if(m_adView != null){
					m_adView.setAdListener(null);
					m_adView.destroy();
					m_adView =null;
				}
			}
		}
	}

	private void loadAd() {
		if (m_adViewLayout != null && m_adView != null) {
			TRACE("loadAdMob");
			m_adView.loadAd(new AdRequest.Builder().build());
		}
	}

}
