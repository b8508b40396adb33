/*
 * Single game Activity that loads the native library, puts a MainGLSurface on screen, and sets up
 * four sound effects and two AdBanner instances. It stores itself in the static m_app so JUtil's
 * handler and other static helpers can reach the running instance and call its sound, browser,
 * mail, locale and ad methods. Lifecycle callbacks are forwarded to the GL view and both banners.
 * When the Activity is finishing, onPause queues NDKAPP.releaseApp on the GL thread and destroys
 * the ad views. Key events are offered to the GL view before default handling.
 */
package unbalance;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.media.AudioManager;
import android.media.SoundPool;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.opengl.GLSurfaceView;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.provider.Settings;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Window;
import android.view.WindowManager;

import java.io.File;
import java.util.Locale;

import jp.co.brironor.android.chess2016.BuildConfig;
import jp.co.brironor.android.chess2016.R;

public class Main extends Activity {
	public static final String LOG_TAG = "chess_lite"; 
	public static final boolean SOURCENEXT = false;
	static void TRACE(String fmt, Object... args){ if(DEBUG)Log.d(LOG_TAG, String.format(fmt, args)); }
    public static void trace(String str){ if(DEBUG)Log.d(LOG_TAG, str); }
    public static void traced(String str){ if(DEBUG)Log.d(LOG_TAG, str); }
	static public final int LOCALE_TYPE_JP = 0;
	static public final int LOCALE_TYPE_EN = 1;

	private GLSurfaceView	mGLView;
	GLSurfaceView view(){
	    return mGLView;
	}

	// Used to load the 'app' library on application startup.
	static {
	    // Runs once when the class loads, before onCreate, so the native library is linked before
	    // any use.
	    System.loadLibrary("app");
	}
	private SoundPool sndPool;
	private int[] sndIds;
	/**
	 * Indexes into this array are the sound numbers passed to playSoundPool: 0 put, 1 pass, 2
	 * capture, 3 promotion.
	 */
	private int[] sndres = {
			R.raw.put, 
			R.raw.pass,
			R.raw.capture,
			R.raw.promotion,
	};
    public static final boolean DEBUG = BuildConfig.DEBUG;

	/**
	 * Set in onCreate. It is null until the first Activity is created and is replaced if Android
	 * creates a new one.
	 */
	public static Main m_app;
	static Main getApp(){ return m_app; }
	
    void playSoundPool(int n){
    	// Out-of-range numbers are ignored. For example, 2 plays the capture sound at full volume,
    	// priority 1, with no loop and normal rate.
    	if(n >= 0 && n < sndres.length){
   			sndPool.play(sndIds[n], 1.0f, 1.0f, 1, 0, 1.0f);
    	} 
    }
	void startBrowser(){
		String url = getResources().getString(R.string.app_list_url); 
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_VIEW);
		intent.setData(Uri.parse(url));
		startActivity(intent);
	}

	void startMailToKifu(String sub, String text, String path){
		Intent intent = new Intent();
		intent.setAction(Intent.ACTION_SEND);
		intent.setType("message/rfc822");
		intent.putExtra(Intent.EXTRA_SUBJECT, sub);
		intent.putExtra(Intent.EXTRA_TEXT, text);
		// The attachment is added only when a path is given; the chooser lets the user pick the
		// mail app.
		if(path != null){
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		}
		startActivity(Intent.createChooser(intent, null));
	}
	String getApkPath(){
		return getPackageResourcePath();
	}
	String getAppDataPath(){
		return getFilesDir().getPath();
	}
	String getSdCardPath(){
		return Environment.getExternalStorageDirectory().getPath();
	}
	String getAppPackageName(){
		return getPackageName();
	}
	/// Apk()のバージョンを返す
	String getAppVersionName(){
		// Falls back to "0" when the package lookup fails.
		String verName = "0";
		try{
			PackageInfo info = getPackageManager().getPackageInfo(getAppPackageName(), PackageManager.GET_META_DATA);
			verName = info.versionName;
		}catch(PackageManager.NameNotFoundException e){}
		return verName;
	}
	private boolean m_bInit;
	boolean isAppInit(){
		return m_bInit;
	}
	void setAppInit(boolean flag){
		m_bInit = flag;
	}
	int getLocaleType(){
		Locale locale = Locale.getDefault();
		// Compares full locale strings, so only ja_JP counts as Japanese; plain ja or any other
		// locale gives LOCALE_TYPE_EN.
		if(Locale.JAPAN.toString().equals(locale.toString())){
			return LOCALE_TYPE_JP;
		}
		return LOCALE_TYPE_EN;
	}
	String getAppID(){
		return Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
	}
	String getMacAddress(){
	    WifiManager manager = (WifiManager)getSystemService(WIFI_SERVICE);
	    WifiInfo wifiinfo = manager.getConnectionInfo();
	    return wifiinfo.getMacAddress();
	}

	//////////////////////////////////////////////////////////////////////////
	//ライセンス確認
	boolean startLicenceCheck(){
		return true;
	}
	
    public void AppFinish() {
    	Main.trace("アプリを終了させるよ！！！");
    	finish();
    }
    private Handler handler = new Handler();
    public void requestFinish() {
    	// Posting defers finish to the main thread's queue, so this can be called from other
    	// threads and runs after the current message.
    	handler.post(new Runnable(){
			@Override
    		public void run() {
    			traced("requestFinish >>>>>>>>>>>>>>>>>>>>>>>>");
    			AppFinish();
    		};
		});
    }

	@Override
    public void onCreate(Bundle savedInstanceState) {
		// Set first so static callers see this instance as soon as the rest of setup starts.
		m_app = this; 
		setAppInit(false);
        trace("Main onCreate");
        super.onCreate(savedInstanceState);
		mGLView = new MainGLSurface(this);
		trace("端末ID > "+getAppID());
		//タイトル削除
        Window w = getWindow();
        // Window features are requested before setContentView below, as Android requires.
        w.addFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        w.requestFeature(Window.FEATURE_NO_TITLE);
		//ローカル情報
		Locale locale = Locale.getDefault();
		traced("Locale >> "+locale.toString()+" 言語タイプ:"+getLocaleType()+" 日本:"+Locale.JAPAN.toString());
		traced("データ保存先 > "+getAppDataPath());
		traced("SDカード保存先 > "+getSdCardPath());
		traced("パッケージ名 > "+getAppPackageName());
		traced("リソースのテキスト hello> "+getResources().getString(R.string.hello));
		trace("setContentView 開始 this:"+this);
		setContentView(mGLView);
		// Up to four sounds can play at once, and sndIds keeps each load's id at the same index as
		// its resource.
		sndPool = new SoundPool(4, AudioManager.STREAM_MUSIC,0);
		sndIds = new int[sndres.length];
		for(int i=0;i<sndres.length;i++){
			sndIds[i] = sndPool.load(this, sndres[i], 1);		
		}
        // 消音スイッチOFF時でもボリューム調整可能にする
        setVolumeControlStream(AudioManager.STREAM_MUSIC);

		//API参照
		JUtil.init();
		m_ad = new AdBanner(this, MY_AD_UNIT_ID_320x50, AdBanner.ST_300_050);
		// The rectangle starts loading hidden right away, while the small banner waits for the
		// first startAdMob.
		m_adRect = new AdBanner(this, MY_AD_UNIT_ID_320x250, AdBanner.ST_300_250);
    }
    // Show Ad
    AdBanner m_ad;
    AdBanner m_adRect;
    private final String MY_AD_UNIT_ID_320x50 = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
	private final String MY_AD_UNIT_ID_320x250 = "ca-app-pub-XXXXXXXXXXXXXXXX/XXXXXXXXXX";
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data){
    	trace("onActivityResult requestCode:"+requestCode+" resultCode:"+resultCode);
    }
    /* ---------------------------------------------------------
     * AdMob広告表示
     *  ---------------------------------------------------------*/
    void initAdMob(){
    }
    
    void startAdMob() {
    	// The type check makes repeated start requests no-ops, so the slide-in animation does not
    	// restart.
    	if(!m_ad.isAdType(AdBanner.TYPE_B_C)){
    		m_ad.setAdType(AdBanner.TYPE_B_C);
    		m_ad.startAd();
    	}
    }
	void showAdViewLayout(){
	}
	void stopAdMob() {
    	if(!m_ad.isAdType(AdBanner.TYPE_NONE)){
    		m_ad.setAdType(AdBanner.TYPE_NONE);
    		m_ad.startAd();
    	}
    }
    void suspendAdMob() {
    	m_ad.suspend();
    	m_adRect.suspend();
    }
    void resumeAdMob() {
    	m_ad.resume();
    	m_adRect.resume();
    }
    void releaseAdMob() {
    	releaseAdMob(false);
    }
    void releaseAdMob(boolean destroy) {
    	// Both banners are destroyed whatever the argument.
    	m_ad.release(true);
    	m_adRect.release(true);
    }
    void loadAdMob(){
    }
    void showAdMob(){
    }
    void hideAdMob(){ hideAdMob(false); }
    void hideAdMob(boolean isRelease){
    }
    
    void startRectangleAd(){
    	if(!m_adRect.isAdType(AdBanner.TYPE_B_C)){
    		m_adRect.setAdType(AdBanner.TYPE_B_C);
    		m_adRect.startAd();
    	}
    }
    void setRelativeLayoutRectangleAd(int w, int h){
    }

    void showRectangleAd(){
    }
    void hideRectangleAd(){
    	if(!m_adRect.isAdType(AdBanner.TYPE_NONE)){
    		m_adRect.setAdType(AdBanner.TYPE_NONE);
    		m_adRect.startAd();
    	}
    }
    void releaseRectangleAd(){
    }
    
	@Override
    protected void onPause() {
        super.onPause();
        // Queued on the GL rendering thread so the native release runs there. isFinishing
        // separates leaving the app from a temporary pause.
        view().queueEvent(new Runnable() {
			@Override
			public void run() {
				if(isFinishing()){
					NDKAPP.releaseApp();
				}
			};
		});
        mGLView.onPause();
        suspendAdMob();
        if(isFinishing()){
        	trace(">>>>> アプリを終了させる");
        	releaseAdMob();
        	releaseRectangleAd();
        }
    }
    @Override
    protected void onResume() {
        super.onResume();
        mGLView.onResume();
        trace("Main onResume");
        resumeAdMob();
    }
    @Override
    protected void onStart(){
    	trace("Main onStart");
    	super.onStart();
    }
    @Override
    protected void onStop(){
    	trace("Main onStop");
    	super.onStop();
    }
    @Override
    protected void onDestroy(){
    	trace("Main onDestroy");
    	// The SoundPool is released here, so playSoundPool must not be called after onDestroy.
    	sndPool.release();
    	super.onDestroy();
    }
    @Override
    public void onLowMemory(){
        super.onLowMemory();
        trace("application memory warning!!!");
        MainGLSurface gl = (MainGLSurface)mGLView;
        			gl.onLowMemory();
    }
	public boolean dispatchKeyEvent(KeyEvent event) {
		MainGLSurface gl = (MainGLSurface)mGLView;
		// Returning true means the GL view consumed the key, and default handling such as Back is
		// skipped.
		if(gl.onKeyEvent(event))return true;
	    return super.dispatchKeyEvent(event);
	}
}
