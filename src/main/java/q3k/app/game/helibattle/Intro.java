/*
 * Shows the intro layout full screen, then after 2000 ms starts HeliBattle with a fade and
 * finishes itself. The delayed launch is one IntroRunnable posted on the activity's handler.
 * onPause cancels it and onResume posts it again, so the 2 s count restarts after each return. A
 * leave hint within 100 ms of the last user interaction clears the handler and finishes, so the
 * game is never launched.
 */
package q3k.app.game.helibattle;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.WindowManager;

public class Intro extends Activity {
	public static final String LOG_ID = "HeliBattle";
	
	private long ltime;	
	public final Handler handler = new Handler();	
	private IntroRunnable rb;
	
	public Intro() {
		
	}
	
	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		setContentView(R.layout.intro);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		rb = new IntroRunnable();
		handler.postDelayed(rb, 2000);
	}
	
	@Override
	public void onPause() { 
		super.onPause();
		handler.removeCallbacks(rb);
		// A null token also drops any other callbacks and messages queued on this handler.
		handler.removeCallbacksAndMessages(null);
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// The launch cancelled in onPause is posted again, once.
		handler.removeCallbacks(rb);
		handler.postDelayed(rb, 2000);
	}
	
	@Override
	public void onDestroy() { 
		super.onDestroy(); 
	}	
	
	@Override
	public void onUserLeaveHint() {
		long ctime = System.currentTimeMillis() - ltime;
		super.onUserLeaveHint();
			if (ctime < 100) {
				Log.d(LOG_ID, ">> INTRO GO HOME !!");
				handler.removeCallbacks(rb);
				handler.removeCallbacksAndMessages(null);
				finish();
			}			
	}	
	
	@Override
	public void onUserInteraction() {
		this.ltime = System.currentTimeMillis();
		super.onUserInteraction();
	}
	
	public final class IntroRunnable implements Runnable {
		@Override
		public void run() {
			Intent intent = new Intent(Intro.this, HeliBattle.class);
            // CLEAR_TOP removes any activities above an existing HeliBattle in the task.
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			Intro.this.startActivity(intent);	
			Intro.this.overridePendingTransition(R.anim.fade_out, R.anim.hold);	
			Intro.this.finish();
			
		}
	}	
}
