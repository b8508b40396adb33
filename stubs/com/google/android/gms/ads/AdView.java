// Stand-in for the ad SDK's AdView (the ad service is not rebuilt): a plain view painted in one
// colour, whose loadAd reports onAdLoaded later on the UI thread.
package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Handler;
import android.os.Looper;
import android.view.View;

public class AdView extends View {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private AdListener listener;
    private AdSize adSize;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public String getMediationAdapterClassName() {
        return null;
    }

    /**
     * Always reports onAdLoaded later, unlike the SDK, whose loads can fail.
     */
    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    listener.onAdLoaded();
                }
            }
        });
    }

    public void pause() {
    }

    public void resume() {
    }

    public void destroy() {
        listener = null;
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawColor(adSize == AdSize.MEDIUM_RECTANGLE ? 0xff2e7d32 : 0xfff9a825);
    }
}
