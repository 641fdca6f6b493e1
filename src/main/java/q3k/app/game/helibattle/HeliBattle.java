/*
 * Main game screen: it picks a layout for the display, wires the buttons to the GameBaseView with
 * id game, and keeps GameConfig in step with the HeliBattle_Setting preferences. The touch and
 * click handlers only forward to that view, and they read the game field when an event arrives, so
 * they act on whatever view the field holds then. GameConfig.GO_SETTING ties the lifecycle methods
 * together. Opening settings sets it, which stops onPause and onUserLeaveHint from destroying the
 * game, and onResume clears it and looks the view up again.
 */
package q3k.app.game.helibattle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.OnSharedPreferenceChangeListener;
import android.media.MediaPlayer;
import android.media.MediaPlayer.OnCompletionListener;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import java.io.File;

import q3k.app.game.helibattle.com.GameConfig;
import q3k.app.game.helibattle.com.RecycleUtils;
import q3k.app.game.helibattle.view.GameBaseView;

public class HeliBattle extends Activity implements OnTouchListener, OnClickListener, OnSharedPreferenceChangeListener, OnCompletionListener {
	private final static String LOG_ID = "HeliBattle";
	private Context ct;
	private GameBaseView game;

	private SharedPreferences sf;
	
	private long ltime;

	@Override
	protected void onCreate(Bundle b) {
		super.onCreate(b);
		ct = this.getApplicationContext();

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		// Full screen is used only on screens wider than 240 px and denser than 120 dpi; smaller
		// screens keep the status bar.
		if ((dm.widthPixels > 240) && (dm.densityDpi > 120)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		Log.d(LOG_ID, ">> SCREEN DENSITY : " + dm.density + "/" + dm.widthPixels + "/" + dm.heightPixels + "/" + dm.densityDpi);
		if ((dm.widthPixels > 240) && (dm.densityDpi > 120)) {
			getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

		// pick the layout suffix from screen density and size
		String dp = "240";
		// Later matches overwrite earlier ones, so the last true test wins, and "240" stays when
		// none match. Example: 240 dpi at 1280 px wide first gets "213" here, then "240_1". At 160
		// dpi and 1280 by 720, the "160" test fails because the height is not above 720, so the
		// result is "s7". Each suffix names a layout in R.layout.
		if ((dm.densityDpi > 110) && (dm.densityDpi < 130) && dm.widthPixels <= 480) dp = "qvga";
		if ((dm.densityDpi >= 130) && (dm.densityDpi < 200) && dm.widthPixels <= 480) dp = "qvga2";
		if ((dm.densityDpi >= 150) && (dm.densityDpi < 200) && dm.widthPixels > 1000 && dm.heightPixels > 720) dp = "160";
		if ((dm.densityDpi > 200) && (dm.densityDpi <= 250) && dm.widthPixels > 1000) dp = "213";
		if ((dm.densityDpi >= 220) && (dm.densityDpi <= 240) && dm.widthPixels <= 800) dp = "240";
		if ((dm.densityDpi >= 220) && (dm.densityDpi <= 240) && dm.widthPixels > 800) dp = "240_1";
		if ((dm.densityDpi >= 300) && (dm.densityDpi <= 350) && dm.widthPixels > 700) {
			if (dm.widthPixels >= 1280) dp = "320";
			else dp = "320_1";
		}
		if (dm.densityDpi >= 400 && dm.widthPixels > 1000) dp = "443";
		if ((dm.densityDpi >= 150) && (dm.densityDpi < 200) && dm.widthPixels > 1000 && dm.heightPixels <= 720) dp = "s7";
		Log.d(LOG_ID, ">> load gui : " + dp);
		// The layout is found by name at run time, so a new suffix needs a matching main_<suffix>
		// layout.
		int guid = getResources().getIdentifier("main_" + dp, "layout", ct.getPackageName());
		setContentView(guid);
		
        // This is the file name GameSetting writes to, so changes made on the settings screen
        // reach this activity through the listener.
        sf = ct.getSharedPreferences("HeliBattle_Setting", Context.MODE_PRIVATE);
        sf.registerOnSharedPreferenceChangeListener(this);

        // A missing preferences file marks a first run. The defaults written then match the
        // fallbacks in onSharedPreferenceChanged, and because the listener is already registered,
        // the commit also pushes them into GameConfig.
        File sfile = new File(getApplicationInfo().dataDir, "shared_prefs/HeliBattle_Setting.xml");
        if (!sfile.exists()) {
	        SharedPreferences.Editor editor = sf.edit();    
	        editor.putString("key_mode", "1");
	        editor.putBoolean("key_vibrator", true);	        
	        editor.putString("key_bg", "0");	        
	        editor.commit();
        }
        // The saved choices reach GameConfig at every start, not only when they change.
        onSharedPreferenceChanged(sf, null);
        
		// Touching either the cover button or the cover group removes both from the screen; see
		// onTouch.
		Button cover = (Button) findViewById(R.id.btn_cover);
		cover.setOnTouchListener(this);

		ViewGroup front = (ViewGroup) findViewById(R.id.cover);
		front.setOnTouchListener(this);

		Button bmissle = (Button) findViewById(R.id.btn_missle);
		// Fires once per press, on ACTION_DOWN. Returning true keeps the button receiving the rest
		// of the gesture, so ACTION_UP can clear the pressed look that is set by hand.
		bmissle.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					game.playerFireMissle();
					v.setPressed(true);
				}
				if (e.getAction() == MotionEvent.ACTION_UP)
					v.setPressed(false);
				return true;
			}
		});

		Button bbomb = (Button) findViewById(R.id.btn_bomb);
		bbomb.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent e) {
				if (e.getAction() == MotionEvent.ACTION_DOWN) {
					game.playerDropBomb();
					v.setPressed(true);
				}
				if (e.getAction() == MotionEvent.ACTION_UP)
					v.setPressed(false);
				return true;
			}
		});

		// The listeners above read this field only when touched, so assigning it after them is
		// enough.
		game = (GameBaseView) findViewById(R.id.game);

		// Ids are found by the names btn_move_left, up, right and down. The switch maps them to
		// mvaction 0 left, 1 up, 2 right and 3 down before each moveHelicopter call, and only
		// ACTION_DOWN moves.
		String mnm[] = { "left", "up", "right", "down" };
		for (String nm : mnm) {
			int nmid = ct.getResources().getIdentifier("btn_move_" + nm, "id", ct.getPackageName());
			Button mbtn = (Button) findViewById(nmid);
			mbtn.setOnTouchListener(new OnTouchListener() {
				@Override
				public boolean onTouch(View v, MotionEvent e) {
					if (e.getAction() == MotionEvent.ACTION_DOWN) {
						switch (v.getId()) {
						case R.id.btn_move_up:
							game.mvaction = 1;
							game.moveHelicopter();
							break;
						case R.id.btn_move_down:
							game.mvaction = 3;
							game.moveHelicopter();
							break;
						case R.id.btn_move_left:
							game.mvaction = 0;
							game.moveHelicopter();
							break;
						case R.id.btn_move_right:
							game.mvaction = 2;
							game.moveHelicopter();
							break;
						default:
							break;
						}
					}
					return true;
				}
			});
		}

		// All five control buttons share onClick, which branches on the view id.
		String nbnm[] = { "start", "option", "sound", "off", "p" };
		for (String nm : nbnm) {
			int nbid = getResources().getIdentifier("btn_" + nm, "id", ct.getPackageName());
			Button nbtn = (Button) findViewById(nbid);
			nbtn.setOnClickListener(this);
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		
		// Unless the settings screen is being opened, pausing ends the game and drops the
		// reference. The catch covers a game field that is already null, as after onUserLeaveHint,
		// which runs just before onPause.
		if (!GameConfig.GO_SETTING) {
			try {
				game.destroyGame();
			} catch (NullPointerException npe) {
			}
			destroyMainGame();
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		
		GameConfig.GO_SETTING = false;

		// An ordinary pause dropped the game, so it is found again for the controls.
		game = (GameBaseView) findViewById(R.id.game);
		try {
			// BACKGROUND_TYPE picks drawable game_bg_<n>; the default value gives game_bg_0.
			int bg_id = ct.getResources().getIdentifier("game_bg_" + GameConfig.BACKGROUND_TYPE, "drawable", ct.getPackageName());
			game.setBackgroundResource(bg_id);
		} catch (NullPointerException npe) {
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		try {
			game.destroyGame();
		} catch (NullPointerException npe) {
		}
		destroyMainGame();

		// Once the game is stopped, the views under the window are recycled and a garbage
		// collection is requested.
		RecycleUtils.recursiveRecycle(getWindow().getDecorView());
		System.gc();
	}

	@Override
	public boolean onTouch(View v, MotionEvent e) {
		if (e.getAction() == MotionEvent.ACTION_DOWN) {
			switch (v.getId()) {
			case R.id.btn_cover:
			// The cover button removes the cover group, the group removes the button, and either
			// way the touched view goes too, so both leave middle_group on the first ACTION_DOWN.
			case R.id.cover: {
				ViewGroup vg = (ViewGroup) findViewById(R.id.middle_group);
				if (v.getId() == R.id.btn_cover) {
					ViewGroup cover = (ViewGroup) findViewById(R.id.cover);
					vg.removeView(cover);
				} else {
					Button cbtn = (Button) findViewById(R.id.btn_cover);
					vg.removeView(cbtn);
				}
				vg.removeView(v);
				break;
			}
			default:
				break;
			}
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_off:
				game.offGame();
				break;
			case R.id.btn_sound:
				game.setGameVolume();
				break;
			case R.id.btn_option:
				// Settings open only while no game is running. GO_SETTING is set before
				// startActivity so that the onPause which follows keeps the game.
				if (!game.isRunning()) {
					GameConfig.GO_SETTING = true;
					Intent intent = new Intent(this, GameSetting.class);
					startActivity(intent);
				}
				break;
			case R.id.btn_start:
				game.startGame();
				break;
			case R.id.btn_p:
				// Saved scores are cleared before a new game starts.
				game.allRemoveScore();
				game.startGame();
				break;
		}
	}
	
	@Override
	public void onSharedPreferenceChanged(SharedPreferences sf, String key) {
		GameConfig.GAME_MODE = Integer.parseInt(sf.getString("key_mode", "1"));
		GameConfig.ACTIVE_VIBRATOR = sf.getBoolean("key_vibrator", true);
		GameConfig.BACKGROUND_TYPE = Integer.parseInt(sf.getString("key_bg", "0"));
	}
	
	@Override
	public void onCompletion(MediaPlayer mp) {
	}
	
	@Override
	public void onUserLeaveHint() {
		if (!GameConfig.GO_SETTING) {
			// ltime stays 0 until the first interaction, so a hint with no interaction gives a gap
			// far above 100 ms and only calls through.
			long ctime = System.currentTimeMillis() - ltime;
			super.onUserLeaveHint();
				// leave hint within 100 ms of the last interaction
				if (ctime < 100) {
					try {
						game.destroyGame();
					} catch (NullPointerException npe) {
					}			
					destroyMainGame();				
					finish();
				}
			GameConfig.GO_SETTING =  false;
		}
	}	
	
	@Override
	public void onUserInteraction() {
		this.ltime = System.currentTimeMillis();
		super.onUserInteraction();
	}	
	
	/**
	 * Only the field is cleared; onResume restores it with findViewById.
	 */
	private void destroyMainGame() {
		game = null;
	}
	
}
