/*
 * Splash screen that fades the logo image in over one second, holds it for one second, then fades
 * it out over one second. It then starts Main and finishes itself. Each step is chained from the
 * previous animation's end callback through the Handler, so the whole sequence runs on the main
 * thread with no separate timer.
 */
package unbalance;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.widget.ImageView;

import jp.co.brironor.android.chess2016.R;

//ロゴ表示Activity
public class LogoActivity extends Activity {
//ロゴ表示のImageView
	private ImageView logoImage;
//ハンドラオブジェクト
	private final Handler handler = new Handler();
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
	    // The title feature must be requested before setContentView, because Android rejects it
	    // once content is set.
	    super.onCreate(savedInstanceState);
	    //タイトルバーを非表示
	    requestWindowFeature(Window.FEATURE_NO_TITLE);
	    //ロゴのレイアウトを設定
	    setContentView(R.layout.main_logo);
	    //logoImage生成
	    logoImage = findViewById(R.id.main_logo);//findViewById() = xmlからViewへの変換機能です。
	    startFadeIn();
	}
	//ロゴのフェードイン処理
	void startFadeIn() {
	    //AlphaAnimation = 透明→不透明
	    AlphaAnimation ani = new AlphaAnimation( 0f, 1f );
	    ani.setDuration( 1000 );
	    //アニメーションリスナーの追加
	    ani.setAnimationListener( new AnimationListener() {
	        // Posting the fade-out with a 1000 ms delay gives the one-second hold at full opacity.
	        public void onAnimationEnd(Animation arg0) {
	            //ディレイをかけてフェードアウト処理
	            handler.postDelayed( startRunnable , 1000 );
	        }
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
	        });
	    //logoImageにアニメーションをセット
	    logoImage.startAnimation(ani);
	}
	//run()をoverrideして、startfadeout()を呼ぶ
	private Runnable startRunnable = new Runnable() {
	    @Override
	    public void run() {
	        startFadeOut();
	   }
	};
	//ロゴのフェードアウト処理
	void startFadeOut() {
	    //AlphaAnimation = 不透明→透明
	    AlphaAnimation ani = new AlphaAnimation( 1f, 0f );
	    ani.setDuration( 1000 );
	    //アニメーションリスナーの追加
	    ani.setAnimationListener( new AnimationListener() {
	    // Hiding the view stops it from snapping back to opaque, since the fade does not fill
	    // after it ends.
	    public void onAnimationEnd(Animation arg0) {
	            //ImageViewを普通に消す
	            logoImage.setVisibility( View.INVISIBLE );
	            //次Activityの呼び出し
	            startNextActivity();
	        }
			@Override
			public void onAnimationRepeat(Animation arg0) {
			}
			@Override
			public void onAnimationStart(Animation arg0) {
			}
	    });
	    //logoImageにアニメーションをセット
	    logoImage.startAnimation(ani);
	}
	//次のActivityを呼び出して、自分自身のActivityを終了する
	void startNextActivity() {
	    //次のActivityを呼び出し
	    Intent intent = new Intent( this , Main.class );
	    // finish removes the logo screen from the back stack, so Back from Main does not return to
	    // it.
	    startActivity( intent );
	    //上のintentで次のActivityを呼び出して、finish()で
	    //自分自身のActivityを終了させる
	    finish();
	}
}
