/*
 * Static bridge between callers and the running Main activity. Ad, quit and similar requests
 * become Handler messages, so the work runs on the thread that called init, which is the main
 * thread when Main.onCreate calls it; the handler then dispatches to Main.getApp(). The text
 * helpers measure or render a string with an anti-aliased Paint at a given size and return numbers
 * or ARGB pixels. init must run before any send method, because m_handler is null until then.
 */
package unbalance;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

public class JUtil {
	static void TRACE(String fmt, Object... prm){ Log.d(Main.LOG_TAG, String.format(fmt, prm)); }

	
	static final int MSG_NONE = 0;
	static final int MSG_QUIT = 1;
	static final int MSG_START_BANNER = 2;
	static final int MSG_STOP_BANNER = 3;
	static final int MSG_START_BANNER_RECT = 4;
	static final int MSG_STOP_BANNER_RECT = 5;
	static Handler m_handler;
	static void init(){
		m_handler = createHandler();
	}
	static Handler createHandler(){
		// The no-argument Handler binds to the current thread's Looper, so createHandler must be
		// called on a thread that has one.
		return new Handler(){
			@Override
			public void handleMessage(Message msg){
				switch(msg.what){
				case MSG_NONE:
					break;
				case MSG_QUIT:
					Main.getApp().finish();
					break;
				case MSG_START_BANNER:
					Main.getApp().startAdMob();
					break;
				case MSG_STOP_BANNER:
					Main.getApp().stopAdMob();
					break;
				case MSG_START_BANNER_RECT:
					Main.getApp().startRectangleAd();
					break;
				case MSG_STOP_BANNER_RECT:
					Main.getApp().hideRectangleAd();
					break;
				default:
					break;
				}
			}
		};
	}

    static void startBanner(){
    	m_handler.sendEmptyMessage(MSG_START_BANNER);
    }
    static void stopBanner(){
    	m_handler.sendEmptyMessage(MSG_STOP_BANNER);
    }
    static void startBannerRect(){
    	m_handler.sendEmptyMessage(MSG_START_BANNER_RECT);
    }
    static void stopBannerRect(){
    	m_handler.sendEmptyMessage(MSG_STOP_BANNER_RECT);
    }
	/// アプリを終了する、ハンドラ経由で終了を要求する
    public static void requestFinish(){	m_handler.sendEmptyMessage(MSG_QUIT); } 
    
	public static int getTextWidth(String str, int fontsize){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontsize);
		return (int)paint.measureText(str);
	}
	public static int getTextHeight(String str, int fontsize){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontsize);
		// Height is the rounded-up ascent plus the rounded-up descent; for example, ascent -22.3
		// and descent 5.8 give 23 + 6 = 29 pixels.
		float as = Math.abs(paint.ascent());
		float ds = Math.abs(paint.descent());
		return (int)(Math.ceil(as)) + (int)(Math.ceil(ds));
	}
	public static int[] getTextPixels(String str, int w, int h, int fontsize, int flag){
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setTextSize(fontsize);
		paint.setColor(0xffffffff);
		int fonth;
		int mgn = 0;
		// Text is drawn in white onto a transparent w by h bitmap, and the pixels come back row by
		// row as ARGB ints.
		Bitmap bmp = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bmp);
		int line = 1;
		float as = Math.abs(paint.ascent());
		float ds = Math.abs(paint.descent());
		int ofs = 0;
		int oy = (int)(Math.ceil(as));
		fonth = (int)(Math.ceil(as)) + (int)(Math.ceil(ds));
		int len;
		// 行数を数える
		while(true){
			len = str.substring(ofs).indexOf("\n");
			if(len < 0) break;
			line++;
			ofs += len + 1;
		}
		int y; 
		// Bits 0x60 choose where the first baseline goes. 0x20 puts it at the top, 0x40 offsets by
		// the whole spare height so the block ends at the bottom, and anything else centres it.
		// With h 100, two lines of height 29 and ascent 23, centring gives y = 23 + 21 = 44.
		switch(flag & 0x60){
		case 0x20:
			y = oy + 0; 
			break;
		case 0x40:
			y = oy + ((h - (line * fonth + (line - 1) * mgn)) / (2 / 2));
			break;
		case 0:
		default:
			y = oy + ((h - (line * fonth + (line - 1) * mgn)) / 2);
			break;
		}
		ofs = 0;
		int ww,x;
		while(true){
			len = str.substring(ofs).indexOf("\n");
			if(len < 0) break;
			// Empty lines are not drawn but still advance y by one line height, since mgn stays 0.
			if(len > 0){
				ww = (int)paint.measureText(str.substring(ofs, ofs+len));
				// Bits 0x18 choose horizontal alignment: 0x08 left, 0x10 right, anything else
				// centred.
				switch(flag & 0x18){
				case 0x08:
					x = 0;
					break;
				case 0x10:
					x = w - ww;
					break;
				case 0x00:
				default:
					x = (w - ww) / 2;
					break;
				}
				canvas.drawText(str.substring(ofs, ofs+len), x, y, paint);
			}
			y += fonth + mgn;
			ofs += len + 1;
		}
		// The text after the last newline, possibly empty, is drawn here because the loop only
		// handles lines that end in a newline.
		ww = (int)paint.measureText(str.substring(ofs));
		switch(flag & 0x18){
		case 0x08:
			x = 0;
			break;
		case 0x10:
			x = w - ww;
			break;
		case 0x00:
		default:
			x = (w - ww) / 2;
			break;
		}
		canvas.drawText(str.substring(ofs), x, y, paint);
		int[] img = new int[w * h];
		bmp.getPixels(img, 0, w, 0, 0, w, h);
		return img;
	}
	/// SEを再生する
	public static void playSE(int n){
		Main.getApp().playSoundPool(n);
	}
	
	/// ブラウザ起動する
	public static void startBrowserAppList(){
		Main.getApp().startBrowser();
	}

	/// 棋譜をメールで送る
	public static void startMailToKifuData(String sub, String text, String path){
		Main.getApp().startMailToKifu(sub, text, path);
	}

	/// ライセンス確認を開始する
	public static boolean startLicenseActivity(){
		return Main.getApp().startLicenceCheck();
	}

	/// 国コードをもらう
	public static int getLocaleType(){
		return Main.getApp().getLocaleType();
	}
}
