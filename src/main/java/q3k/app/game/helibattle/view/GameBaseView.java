/*
 * Runs a grid-based helicopter battle inside one Android view. It keeps the player helicopter, the
 * enemy helicopters, the ground objects and every weapon in fields and lists, draws them with the
 * score HUD on each invalidate, and resolves hits by comparing grid cells. Timing comes from seven
 * Handler/Runnable pairs: rendering every 100 ms, HUD control, player moves, tank spawns,
 * helicopter spawns, scene changes and fly-sound unmuting. removeGameEvent cancels all of these
 * together. Progress between phases is driven by MediaPlayer completions: mplayer_id, set around
 * each setSound call, decides whether a finished track readies a stage, starts play, costs a life
 * or only clears is_running. A run moves through game_stage 0–9, and through game_level 0–2 inside
 * each stage.
 */
package q3k.app.game.helibattle.view;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Typeface;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.os.Handler;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseIntArray;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;

import java.io.File;
import java.util.ArrayList;

import q3k.app.game.helibattle.com.ConvertUnit;
import q3k.app.game.helibattle.com.GameConfig;
import q3k.app.game.helibattle.com.LoadBitmap;
import q3k.app.game.helibattle.event.GameControlListener;
import q3k.app.game.helibattle.event.WeaponDetectListener;
import q3k.app.game.helibattle.object.EnemyHelicopter;
import q3k.app.game.helibattle.object.GroundObject;
import q3k.app.game.helibattle.object.PlayerHelicopter;
import q3k.app.game.helibattle.object.WeaponItem;

public class GameBaseView extends View implements MediaPlayer.OnCompletionListener, GameControlListener, WeaponDetectListener {
	private static final String LOG_ID = "HeliBattle";
	private static final String HELI_BATTLE_INFO = "HeliBattle_Info";
	private static final int RENDER_TIME = 100;
	/**
	 * Bitmap sizes for the life markers, indexed by the density id from getDensityID (0 to 6). The
	 * text-size tables in firstInit use the same index.
	 */
	private static final int [] PLAYER_OUT_SIZE = { 49, 32, 36, 55, 25, 26, 32 };
    /**
     * Two marker positions in layout units, passed through convertDp. onDraw draws the first
     * marker at two lives left and both markers at one or zero.
     */
    private static final int [][] PLAYER_OUT_POSXY = { {16, 5}, {67, 5} };
	/**
	 * Base tick in milliseconds per [GAME_MODE][game_stage]. It is passed to every weapon and
	 * enemy and sets the spawn timers. For example, mode 0 stage 0 gives 4500 and stage 9 gives
	 * 2700.
	 */
	private static final int [][] GAME_TIME = { {4500, 4300, 4100, 3900, 3700, 3500, 3300, 3100, 2900, 2700},
    											{3000, 2800, 2600, 2400, 2200, 2000, 1800, 1700, 1600, 1500} };
	/**
	 * Most enemy helicopters alive at once, per [GAME_MODE][game_stage]. EnemyHeliCreateRunnable
	 * spawns only while ehcab.size() is below this value.
	 */
	private static final int [][] ENEMY_LIMIT = { {2, 2, 2, 3, 3, 3, 4, 4, 4, 5}, {3, 3, 3, 4, 4, 4, 5, 5, 5, 6} };
	/**
	 * Helicopter or tank kills that clear level 0 or level 1, indexed by GAME_MODE. For example,
	 * mode 1 needs 20.
	 */
	private static final int [] GAME_HITED_LIMIT = { 10, 20, 30 };
	/**
	 * Raw resource names, loaded into SoundPool in this order, so a playSound key equals the index
	 * here. For example, key 3 is defense, key 4 is player_fire and key 11 is final_destroy.
	 */
	private static final String [] SOUND_NAME = { "fly", "game_over", "player_damage", "defense", "player_fire",
												  "player_bomb", "enemy_ground_fire", "enemy_heli_missle", "enemy_heli_bomb",
												  "ground_object_destroy", "enemy_heli_destroy", "final_destroy", "fly_1", "fly_2", "fly_3" };
	private Context ct;
	private DisplayMetrics dm;
	private float dpconst;
	private Matrix mat, pomat;
    private Paint pt, tpt, tspt, popt;
    private SoundPool sound;
    /**
     * Maps a SOUND_NAME index to the SoundPool sample id returned by load.
     */
    private SparseIntArray sndmap;
    private AudioManager am;
    private MediaPlayer mplayer;
    private Vibrator vib;
    private RenderRunnable rrb;
    private GameControlRunnable gcrb;
    private MoveRunnable mrb;
    private EnemyTankCreateRunnable etrb;
    private EnemyHeliCreateRunnable ehrb;
    private GameSceneRunnable gsrb;
    private FlySoundRunnable flyrb;
    /**
     * Each scheduler has its own Handler, so one can be cancelled without touching the others. All
     * of them post to the thread that constructs the view.
     */
    public final Handler rhandler = new Handler();
    public final Handler gchandler = new Handler();
    public final Handler mvhandler = new Handler();
    public final Handler ethandler = new Handler();
    public final Handler ehhandler = new Handler();
    public final Handler gshandler = new Handler();
    public final Handler flyhandler = new Handler();
    public PlayerHelicopter pheli;
    /**
     * Live enemy helicopters. Hits and crashes only flag an entry with remove; onDraw is where
     * entries are destroyed and taken out of the list.
     */
    public ArrayList<EnemyHelicopter> ehcab;
    /**
     * Enemy helicopter missiles, enemy helicopter bombs and ground-fired bombs. Each list is
     * pruned in onDraw once an entry is flagged remove.
     */
    private ArrayList<WeaponItem> ehmcab, ehbcab, gwcab;
    private ArrayList<GroundObject> gcab;
    /**
     * At most one player missile and one player bomb exist at a time. A new shot is refused while
     * its field is non-null.
     */
    private WeaponItem pmissle = null, pbomb = null;
    /**
     * game_stage runs 0–9 and game_level 0–2 inside a stage. game_score wraps to 0 once it passes
     * 99999.
     */
    public int game_score, game_stage, game_level;
    /**
     * Saved best score and its stage label, shown on the HUD before play starts. changeLevel later
     * copies the current score text into mem_score.
     */
    public String mem_score, mem_stage;
    /**
     * Text in the score slot: either a number, or a stage-level label such as "2-3".
     */
    private String score_str;
    private boolean game_ready;
    /**
     * score_count counts passes through HUD state 1, which makes the stage/score alternation at
     * the start of a run happen only once.
     */
    private int score_count, score_tsize, txt_sm_size;
    private int density, mplayer_id, vwidth, vheight;
    private int sound_id = 0, sound_fly_id = 0, sound_damage_id = 0;
    /**
     * gcid selects the GameControlRunnable branch and nextid selects the GameSceneRunnable branch.
     * hited_count counts destroyed helicopters and tanks; ghited_count counts destroyed ground
     * objects.
     */
    private int gcid, hited_count, ghited_count, nextid;
    /**
     * Direction read by MoveRunnable: 0 left, 1 up, 2 right, 3 down. The caller sets it before
     * calling moveHelicopter.
     */
    public int mvaction;
    /**
     * Music-stream volume at startup as a 0–1 ratio. It is restored when setGameVolume switches
     * sound back on.
     */
    public float mvol;
    /**
     * game_scene is true while a transition or damage sequence runs, and it blocks all player
     * input. player_ready gates drawing of the player and its weapons.
     */
    public boolean game_on = false, vtxt_score = false, vtxt_level = false, vtxt_gover = false,
    				player_ready = false, game_scene = false;
    /**
     * is_running goes false when a track finishes while mplayer_id is 3, or when offGame runs.
     */
    public boolean is_running = false, game_vol = true;
    private Bitmap pout = null;
    
    
	public GameBaseView(Context context)
	{
		super(context);
		firstInit(context);
	}
	
	public GameBaseView(Context context, AttributeSet attrs)
	{
		super(context, attrs);
		firstInit(context);
	}
	
	public GameBaseView(Context context, AttributeSet attrs, int defStyle)
	{
		super(context, attrs, defStyle);
		firstInit(context);
	}
	
	
	// First load resource
	private void firstInit(Context context)
	{
		// Layout editors skip all setup, and onDraw and onDetachedFromWindow return early the same
		// way, so these fields stay unset in edit mode.
		if(!this.isInEditMode())
		{
			this.ct = context;
			this.dm = new DisplayMetrics();
			
			WindowManager wm = (WindowManager) ct.getSystemService(Context.WINDOW_SERVICE);
	        Display display = wm.getDefaultDisplay();
	        display.getMetrics(dm);
	        this.dpconst = dm.density;
	        // getDensityID reads dm, so it must run after getMetrics has filled dm.
	        this.density = this.getDensityID();
	        this.vib = (Vibrator) ct.getSystemService(Context.VIBRATOR_SERVICE);
	        this.mat = new Matrix();
	        this.pt = new Paint();
	        this.pt.setAntiAlias(true);
	        this.pt.setFilterBitmap(true);
	        this.pt.setDither(false);
	        
	        this.mrb = new MoveRunnable();
	        this.rrb = new RenderRunnable();
	        this.gcrb = new GameControlRunnable();
	        this.etrb = new EnemyTankCreateRunnable();
	        this.ehrb = new EnemyHeliCreateRunnable();
	        this.gsrb = new GameSceneRunnable();
	        this.flyrb = new FlySoundRunnable();
	        
	        this.sndmap = new SparseIntArray();
	        // Up to 20 simultaneous streams, all on the music stream.
	        this.sound = new SoundPool(20, AudioManager.STREAM_MUSIC, 0);
	        this.gcab = new ArrayList<GroundObject>();
	        this.gwcab = new ArrayList<WeaponItem>();
	        this.ehcab = new ArrayList<EnemyHelicopter>();
	        this.ehmcab = new ArrayList<WeaponItem>();
	        this.ehbcab = new ArrayList<WeaponItem>();
	        
	        int i = 0;
	        // Sample ids are stored under the loop index, so sndmap key i always matches
	        // SOUND_NAME[i].
	        for(String nm : SOUND_NAME)
	        {
	        	int sndid = ct.getResources().getIdentifier(nm, "raw", ct.getPackageName());
				sndmap.put(i, this.sound.load(ct, sndid, 1));
				i++;
	        }
	        
	        this.am = (AudioManager) ct.getSystemService(Context.AUDIO_SERVICE);
	        float streamCurrent = this.am.getStreamVolume(AudioManager.STREAM_MUSIC);
	        float streamMax = this.am.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
	        // Ratio of current to maximum steps; for example, 9 of 15 gives 0.6. It seeds both
	        // mvol and the shared GameConfig volume that every play call uses.
	        this.mvol = streamCurrent / streamMax;
	        GameConfig.GAME_VOLUME = (streamCurrent / streamMax);
	        
	        // Score text size in dp for each density id, converted to pixels for the digital font.
	        int [] sts = {38, 24, 28, 42, 20, 20, 24};
	        this.score_tsize = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, sts[this.density], getResources().getDisplayMetrics());
	        Typeface tf = Typeface.createFromAsset(ct.getAssets(), "fonts/digital_font.ttf");
	        this.tpt = new Paint();
	        tpt.setColor(Color.BLACK);
	        this.tpt.setTextSize(this.score_tsize);
	        this.tpt.setAntiAlias(true);
	        this.tpt.setTypeface(tf);
	        
	        // Size in dp of the small LEVEL/POINTS/GAME OVER labels for each density id.
	        int [] ssm = {12, 10, 10, 13, 6, 7, 10};
	        this.txt_sm_size = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, ssm[this.density], getResources().getDisplayMetrics());
	        Typeface stf = Typeface.createFromAsset(ct.getAssets(), "fonts/arialbd.ttf");
	        this.tspt = new Paint();
	        this.tspt.setColor(Color.BLACK);
	        this.tspt.setTextSize(this.txt_sm_size);
	        this.tspt.setAntiAlias(true);
	        this.tspt.setTypeface(stf);
	        
	        // Player out
	        this.pomat = new Matrix();
	        this.popt = new Paint();
	        this.popt.setAntiAlias(true);
	        this.popt.setFilterBitmap(true);
	        this.popt.setDither(false);
	        Bitmap pout_bmp = LoadBitmap.load(ct, "player_out", "drawable");
			// The life-marker bitmap is scaled once here to the density's size and reused on every
			// draw.
			pout = ConvertUnit.convertPixelBitmap(ct, pout_bmp, PLAYER_OUT_SIZE[this.density]);
		}
	}
	
	
	// Game start
	public void startGame()
	{
		// Load game score
		SharedPreferences prefs = ct.getSharedPreferences(HELI_BATTLE_INFO, Context.MODE_PRIVATE);
		// Saved score and label are kept per game mode under keys suffixed with GAME_MODE.
		String mscore = prefs.getString("GAME_SCORE_" + GameConfig.GAME_MODE, "0");
        String mlevel = prefs.getString("GAME_LEVEL_" + GameConfig.GAME_MODE, "1-1");
		this.vtxt_score = false;
		this.vtxt_level = false;
		this.vtxt_gover = false;
		
		// First play setting
		File ifile = new File(ct.getApplicationInfo().dataDir, "shared_prefs/HeliBattle_Info.xml");
		if(!ifile.exists())
		{
			this.mem_score = "0";
			this.mem_stage = "1-1";
		}
		else
		{
			this.mem_stage = mlevel;
			this.mem_score = mscore;
		}
		
		// Reset
		this.game_on = true;
		this.game_score = 0;
		this.game_stage = 0;
		this.game_level = 0;
		this.score_count = 0;
		this.hited_count = 0;
		this.ghited_count = 0;
		this.game_ready = false;
		this.player_ready = false;
		this.is_running = true;
		
		// Sounds, timers and object lists are cleared before the new player is built, so nothing
		// from an earlier run keeps firing.
		this.stopAllSounds();
		this.resetFlySound();
		this.removeGameEvent(true);
		this.resetGameObjectCabinet(true);
		this.setSound("start");
		
		// Ready Player
		this.pheli = null;
		this.pheli = new PlayerHelicopter(ct, this.density);
		this.pheli.setOnGameControlListener(this);
		this.pheli.life = 3;
		// With id 0, the end of the start track marks the player ready and calls
		// readyBeforeNextStage for stage 1-1.
		this.mplayer_id = 0; // Start
		// Starts the render loop, which reposts itself every RENDER_TIME until
		// removeGameEvent(true) stops it.
		this.rhandler.post(rrb);
		// HUD sequence: gcid 0 runs at once and shows the saved stage, gcid 1 follows 2 s later
		// with the saved score, and gcid 0 runs again 3 s after that without rescheduling.
		this.delayGCTime(0, 0);
	}
	
	
	// Game off
	public void offGame()
	{
		// Unlike destroyGame alone, this also clears game_on and is_running, so onDraw and all
		// input methods stop.
		this.destroyGame();
		this.gshandler.removeCallbacks(this.gsrb);
		this.gshandler.removeCallbacksAndMessages(null);
		this.game_on = false;
		this.is_running = false;
		this.invalidate();
	}


	// Reset all game objects
	private void resetGameObjectCabinet(boolean allreset)
	{
		// Set ground items
		if(allreset || this.game_level == 1)
		{
			// Ground objects survive a partial reset unless game_level is 1, so losing a life in
			// level 0 or 2 keeps the surviving ground objects and their destroyed state.
			// Everything airborne and both player weapons are dropped on every call.
			for(GroundObject gobj : this.gcab)
			{
				gobj.destroyObject();
				gobj.setOnGameControlListener(null);
			}
			this.gcab.clear();
		}
		
		for(WeaponItem witem : this.gwcab)
		{
			witem.destroyObject();
			witem.setOnWeaponDetectListener(null);
		}
		
		// Set air items
		for(EnemyHelicopter eheli : this.ehcab)
		{
			eheli.destroyObject();
			eheli.setOnGameControlListener(null);
		}
		
		for(WeaponItem ehmissle : this.ehmcab)
		{
			ehmissle.destroyObject();
			ehmissle.setOnWeaponDetectListener(null);
		}
		
		for(WeaponItem ehbomb : this.ehbcab)
		{
			ehbomb.destroyObject();
			ehbomb.setOnWeaponDetectListener(null);
		}
		
		this.pmissle = null;
		this.pbomb = null;
		this.gwcab.clear();
		this.ehcab.clear();
		this.ehmcab.clear();
		this.ehbcab.clear();
	}
	
	
	// Draw Game
	@Override
	public void onDraw(Canvas c)
	{
		// Called on each RenderRunnable tick and after input. Order: the HUD; the player and its
		// weapons; then, for each object list, a prune pass for entries flagged remove followed by
		// a draw pass; and last, hit tests by grid cell.
		if(this.isInEditMode() || !this.game_on || c == null) return;
		
		try
		{
			// The score slot is placed from the right edge using vwidth, set in onMeasure.
			// convertDp maps layout units to pixels for the density.
			if(this.game_on) c.drawText(this.displayGameScore(), this.vwidth - this.convertDp(168), this.convertDp(29), this.tpt);
			if(this.vtxt_level) c.drawText("LEVEL", this.vwidth - this.convertDp(224), this.convertDp(15), this.tspt);
			if(this.vtxt_score) c.drawText("POINTS", this.vwidth - this.convertDp(60), this.convertDp(15), this.tspt);
			if(this.vtxt_gover)
			{
				c.drawText("GAME", this.convertDp(126), this.convertDp(15), this.tspt);
				c.drawText("OVER", this.convertDp(127), this.convertDp(29), this.tspt);
			}
			
			// Draw player helicopter
			if(this.pheli != null && this.player_ready)
			{
				this.pheli.mat.setTranslate(this.convertDp(this.pheli.px), this.convertDp(this.pheli.py));
				c.drawBitmap(this.pheli.getPlayerHelicopter(), this.pheli.mat, this.pheli.pt);
				// Life 3 draws no marker, life 2 draws one, and life 1 or 0 draws both.
				switch(this.pheli.life)
				{
					case 2 :
						this.pomat.setTranslate(this.convertDp(PLAYER_OUT_POSXY[0][0]), this.convertDp(PLAYER_OUT_POSXY[0][1]));
						c.drawBitmap(this.pout, pomat, this.popt);
						break;
						
					case 1 :
					case 0:
						for(int po=0;po < 2;po++)
						{
							this.pomat.setTranslate(this.convertDp(PLAYER_OUT_POSXY[po][0]), this.convertDp(PLAYER_OUT_POSXY[po][1]));
							c.drawBitmap(this.pout, pomat, this.popt);
						}
						break;
				}
				
				// Missle
				if(this.pmissle != null)
				{
					this.pmissle.mat.setTranslate(this.convertDp(this.pmissle.px), this.convertDp(this.pmissle.py));
					c.drawBitmap(this.pmissle.getWeaponImage(), this.pmissle.mat, this.pmissle.pt);
					// A weapon flagged remove is still drawn in this frame and released
					// afterwards.
					if(this.pmissle.remove)
					{
						pmissle.destroyObject();
						pmissle = null;
					}
				}
				
				// Bomb
				if(this.pbomb != null)
				{
					this.pbomb.mat.setTranslate(this.convertDp(this.pbomb.px), this.convertDp(this.pbomb.py));
					c.drawBitmap(this.pbomb.getWeaponImage(), this.pbomb.mat, this.pbomb.pt);
					if(this.pbomb.remove)
					{
						pbomb.destroyObject();
						pbomb = null;
					}
				}
			}
			
			// Draw ground object
			for(int i=0;i < this.gcab.size();i++)
			{
				// Game logic elsewhere only sets remove; this pass is where objects are destroyed
				// and taken out of the list, so they never appear once flagged.
				GroundObject pgobj = this.gcab.get(i);
				if(pgobj.remove)
				{
					pgobj.setOnGameControlListener(null);
					pgobj.destroyObject();
					this.gcab.remove(i);
				}
			}
			
			for(GroundObject gobj : this.gcab)
			{
				gobj.mat.setTranslate(this.convertDp(gobj.px), this.convertDp(gobj.py));
				c.drawBitmap(gobj.getGObjectImage(), gobj.mat, gobj.pt);
			}
			

			// Draw enemy bomb another object type
			for(int j=0;j < this.gwcab.size();j++)
			{
				WeaponItem pebw = this.gwcab.get(j);
				if(pebw.remove)
				{
					// A ground bomb's base is the ground object that fired it. Clearing do_fire
					// lets that object shoot again, and in level 2 its fire timer is restarted at
					// once.
					if(pebw.base != null)
					{
						GroundObject check_gobj = (GroundObject) pebw.base;
						check_gobj.do_fire = false;
						if(this.game_level == 2) check_gobj.startEnemyFire();
					}
					pebw.destroyObject();
					this.gwcab.remove(j);
					pebw.base = null;
				}
			}
			
			for(WeaponItem ebw : this.gwcab)
			{
				ebw.mat.setTranslate(this.convertDp(ebw.px), this.convertDp(ebw.py));
				c.drawBitmap(ebw.getWeaponImage(), ebw.mat, ebw.pt);
			}
			
			
			// Draw enemy helicopter
			for(int k=0;k < this.ehcab.size();k++)
			{
				EnemyHelicopter ceheli = this.ehcab.get(k);
				if(ceheli.remove)
				{
					ceheli.setOnGameControlListener(null);
					ceheli.destroyObject();
					this.ehcab.remove(k);
				}
			}
			
			for(EnemyHelicopter eheli : this.ehcab)
			{
				eheli.mat.setTranslate(this.convertDp(eheli.px), this.convertDp(eheli.py));
				c.drawBitmap(eheli.getEnemyHeliImage(), eheli.mat, eheli.pt);
			}
			
			// Enemy missle
			for(int m=0;m < this.ehmcab.size();m++)
			{
				WeaponItem pre_ehm = this.ehmcab.get(m);
				if(pre_ehm.remove)
				{
					// Clearing do_mfire on the firing helicopter allows it to launch another
					// missile; the bomb list below does the same with do_bfire.
					if(pre_ehm.base != null)
					{
						EnemyHelicopter check_ehm = (EnemyHelicopter) pre_ehm.base;
						check_ehm.do_mfire = false;
					}
					pre_ehm.destroyObject();
					this.ehmcab.remove(m);
				}
			}
			
			for(WeaponItem ehm : this.ehmcab)
			{
				ehm.mat.setTranslate(this.convertDp(ehm.px), this.convertDp(ehm.py));
				c.drawBitmap(ehm.getWeaponImage(), ehm.mat, ehm.pt);
			}
			
			// Enemy Bomb
			for(int b=0;b < this.ehbcab.size();b++)
			{
				WeaponItem pre_ehb = this.ehbcab.get(b);
				if(pre_ehb.remove)
				{
					if(pre_ehb.base != null)
					{
						EnemyHelicopter check_ehb = (EnemyHelicopter) pre_ehb.base;
						check_ehb.do_bfire = false;
					}
					pre_ehb.destroyObject();
					this.ehbcab.remove(b);
				}
			}
			
			for(WeaponItem ehb : this.ehbcab)
			{
				ehb.mat.setTranslate(this.convertDp(ehb.px), this.convertDp(ehb.py));
				c.drawBitmap(ehb.getWeaponImage(), ehb.mat, ehb.pt);
			}
			
			
			// Hit check
			for(EnemyHelicopter eheli : this.ehcab)
			{
				// Missle hited
				if(this.pmissle != null)
				{
					// A helicopter is marked hited when the missile's detect cell is one column
					// left of it in the same row. The bomb test below uses one row above instead.
					if(this.pmissle.detectx == (eheli.countx - 1) && this.pmissle.detecty == eheli.county)
					{
						if(!eheli.hited) eheli.hited = true;
					}
					
					// The hit applies only once 300 ms have passed since the weapon's delay
					// timestamp, and only once per helicopter, because hitEnemyHelicopter sets
					// remove.
					if(System.currentTimeMillis() > (this.pmissle.delay + 300) && !eheli.remove && eheli.hited)
					{
						hitEnemyHelicopter(eheli);
						this.pmissle.hited = true;
						this.pmissle.removeEvent();
					}
				}
				
				// Bomb Hited
				if(this.pbomb != null)
				{
					if(this.pbomb.detectx == eheli.countx && this.pbomb.detecty == (eheli.county - 1))
					{
						if(!eheli.hited) eheli.hited = true;
					}
					
					if(System.currentTimeMillis() > (this.pbomb.delay + 300) && !eheli.remove && eheli.hited)
					{
						hitEnemyHelicopter(eheli);
						this.pbomb.hited = true;
						this.pbomb.removeEvent();
					}
				}
				
				// Player crashed
				if(this.pheli != null)
				{
					// A same-cell collision with a player that isn't going down costs a life. It
					// happens once per helicopter, because crashed is set.
					if(this.pheli.countx == eheli.countx && this.pheli.county == eheli.county && !this.pheli.ground_down && !eheli.crashed)
					{
						this.playerDamage();
						eheli.crashed = true;
					}
				}
			}
			
			// Missle
			if(this.pmissle != null)
			{
				// Spent weapons are released only after every helicopter has been checked, so the
				// loop above can register one shot against more than one helicopter.
				if(this.pmissle.hited)
				{
					this.pmissle.remove = true;
					this.pmissle.destroyObject();
					this.pmissle = null;
				}
			}
			
			// Bomb
			if(this.pbomb != null)
			{
				if(this.pbomb.hited)
				{
					this.pbomb.remove = true;
					this.pbomb.destroyObject();
					this.pbomb = null;
				}
			}
		}
		catch(NullPointerException e) { }
    }
	
	
	// Enemy helicopter hited
	private void hitEnemyHelicopter(EnemyHelicopter eheli)
	{
		// Flags the helicopter for onDraw to remove, stops its fire timer, counts the kill toward
		// GAME_HITED_LIMIT, plays enemy_heli_destroy (key 10) through checkPlayerAttack and adds
		// 10 points.
		eheli.remove = true;
		eheli.removeFireEvent();
		this.hited_count++;
		this.checkPlayerAttack(10);
		this.setGameScore(10);
	}
	
	
	// Check event for player missle item
	@Override
	public void enemyHeliMove()
	{
		// Runs as enemy helicopters step. A hit needs the helicopter's cell to equal the weapon's
		// detect cell and to sit one column past (missile) or one row below (bomb) the weapon's
		// remembered cell. Helicopters already marked hited are left to onDraw.
		for(EnemyHelicopter eheli : this.ehcab)
		{
			// Missle hited
			if(this.pmissle != null)
			{
				if(eheli.countx == this.pmissle.detectx && eheli.countx == (this.pmissle.memx + 1) &&
				   eheli.county == this.pmissle.detecty && eheli.county == this.pmissle.memy)
				{
					if(!eheli.hited)
					{
						this.hitEnemyHelicopter(eheli);
						this.pmissle.hited = true;
						this.pmissle.removeEvent();
					}
				}
			}
			
			// Bomb Hited
			if(this.pbomb != null)
			{
				if(eheli.county == this.pbomb.detecty && eheli.county == (this.pbomb.memy + 1) &&
				   eheli.countx == this.pbomb.countx && eheli.countx == this.pbomb.memx)
				{
					if(!eheli.hited)
					{
						this.hitEnemyHelicopter(eheli);
						this.pbomb.hited = true;
						this.pbomb.removeEvent();
					}
				}
			}
		}
	}
	
	
	// Set game score
	private void setGameScore(int score)
	{
		// For example, 99995 + 10 = 100005, which checkOverScoreLimit wraps to 0. score_str is
		// refreshed so the HUD shows the new value.
		this.game_score += score;
		this.checkOverScoreLimit();
		this.score_str = String.valueOf(this.game_score);
	}
	
	
	// Check player attack
	private void checkPlayerAttack(int sid)
	{
		// Decides whether the last kill ends the level. In level 0, four ground objects lost ends
		// the run: sid plays, events stop, and GameSceneRunnable runs game over (nextid 2) after
		// 1500 ms. Otherwise in level 0, enough kills advance. Level 1 advances on kills and level
		// 2 on four ground objects destroyed. sid, a SoundPool key, plays in every case.
		switch(this.game_level)
		{
			case 0 :
				if(this.ghited_count >= 4)
				{
					this.nextid = 2;
					this.game_scene = true;
					this.sound.stop(this.sound_fly_id);
					this.playSound(sid, 0);
					this.removeGameEvent(false);
					this.gshandler.removeCallbacks(this.gsrb);
					this.gshandler.removeCallbacksAndMessages(null);
					this.gshandler.postDelayed(this.gsrb, 1500);
					return;
				}
				
				// For example, mode 0 needs 10 kills here, counting both helicopters and, in level
				// 1, tanks.
				if(this.hited_count >= GAME_HITED_LIMIT[GameConfig.GAME_MODE]) this.goNextStage();
				break;
				
			case 1 :
				if(this.hited_count >= GAME_HITED_LIMIT[GameConfig.GAME_MODE]) this.goNextStage();
				break;
				
			case 2 :
				if(this.ghited_count >= 4) this.goNextStage();
				break;
		}
		this.playSound(sid, 0);
	}
	
	
	// Game over
	private void gameOver()
	{
		// With mplayer_id 3, the end of the game_over track only clears is_running. The best score
		// is saved before GAME OVER is drawn.
		this.game_scene = true;
		this.vtxt_gover = true;
		this.stopAllSounds();
		this.mplayer_id = 3; // Dumy
		this.setSound("game_over");
		this.removeGameEvent(true);
		this.saveHighScore(false);
		this.invalidate();
	}
	
	
	// Go for next stage
	private void goNextStage()
	{
		// nextid 0 tells GameSceneRunnable to advance. It waits 800 ms, or 1500 ms after level 2,
		// where the bonus sequence follows.
		this.game_scene = true;
		this.sound.stop(this.sound_fly_id);
		this.removeGameEvent(false);
		this.gshandler.removeCallbacks(this.gsrb);
		this.gshandler.removeCallbacksAndMessages(null);
		this.nextid = 0;
		if(this.game_level < 2) this.gshandler.postDelayed(this.gsrb, 800);
		else this.gshandler.postDelayed(this.gsrb, 1500);
	}

	
	// Check enemy choper missle
	@Override
	public void detectMissleMove()
	{
		// Runs when a missile is created and as weapons report moves. A player missile in the same
		// cell as an enemy missile cancels both, plays defense (key 3) and resets the firing
		// helicopter's flags so it can fire again. The cast holds because enemyHeliFire is the
		// only code that adds to ehmcab, always with its helicopter as base.
		for(WeaponItem ehm_item : this.ehmcab)
		{
			// If player attack enemy missle
			if(this.pmissle != null)
			{
				if(this.pmissle.countx == ehm_item.countx && this.pmissle.county == ehm_item.county)
				{
					this.playSound(3, 0);
					this.pmissle.remove = true;
					this.pheli.ground_down = false;
					EnemyHelicopter re_ehelim = (EnemyHelicopter) ehm_item.base;
					re_ehelim.do_mfire = false;
					re_ehelim.hited = false;
					re_ehelim.checked = false;
					ehm_item.blocked = true;
					ehm_item.remove = true;
				}
			}
			
			// If enemy attack player
			if(this.pheli != null)
			{
				// An enemy missile hits the player when the player is one column right of its
				// detect cell and in its remembered cell. ground_down blocks a second hit while
				// the player is going down.
				if(this.pheli.countx == (ehm_item.detectx + 1) && this.pheli.countx == ehm_item.memx &&
				   this.pheli.county == ehm_item.detecty && this.pheli.county == ehm_item.memy && !this.pheli.ground_down)
				{
					ehm_item.remove = true;
					this.playerDamage();
				}
			}
		}
	}
	
	
	// Check enemy bomb
	@Override
	public void detectBombMove()
	{
		for(WeaponItem ehb_item : this.ehbcab)
		{
			// If player attack enemy bomb
			if(this.pbomb != null)
			{
				if(this.pbomb.countx == ehb_item.countx && this.pbomb.county == ehb_item.county)
				{
					this.playSound(3, 0);
					this.pbomb.remove = true;
					this.pheli.ground_down = false;
					EnemyHelicopter re_ehelim = (EnemyHelicopter) ehb_item.base;
					re_ehelim.do_bfire = false;
					re_ehelim.hited = false;
					re_ehelim.checked = false;
					ehb_item.blocked = true;
					ehb_item.remove = true;
				}
			}
			
			// If enemy attack player
			if(this.pheli != null)
			{
				if(this.pheli.countx == ehb_item.detectx && this.pheli.countx == ehb_item.memx &&
				   this.pheli.county == ehb_item.detecty && this.pheli.county == (ehb_item.memy + 1) && !this.pheli.ground_down)
				{
					ehb_item.remove = true;
					this.playerDamage();
				}
			}
		}
		
		
		// For level 1 and 2
		if(this.game_level > 0)
		{
			// Ground bombs exist only in levels 1 and 2, the only levels where enemyGroundFire
			// creates them. They hit the player one row above their detect cell, and a player bomb
			// in the same cell cancels them.
			for(WeaponItem egb_item : this.gwcab)
			{
				// If enemy attack player
				if(this.pheli != null)
				{
					if(this.pheli.countx == egb_item.detectx && this.pheli.countx == egb_item.memx &&
					   this.pheli.county == (egb_item.detecty + 1) && this.pheli.county == egb_item.memy && !this.pheli.ground_down)
					{
						egb_item.remove = true;
						this.playerDamage();
					}
				}
				
				// If player attack enemy bomb
				if(this.pbomb != null)
				{
					if(this.pbomb.countx == egb_item.countx && this.pbomb.county == egb_item.county)
					{
						this.playSound(3, 0);
						this.pbomb.remove = true;
						this.pheli.ground_down = false;
						GroundObject re_egobj = (GroundObject) egb_item.base;
						re_egobj.do_fire = false;
						egb_item.blocked = true;
						egb_item.remove = true;
					}
				}
			}
		}
	}
	
	
	// Measure view size
	@Override
    public void onMeasure(int wms, int hms)
	{
		super.onMeasure(wms, hms);
		
		// Under AT_MOST the view takes a fixed 320 by 74 pixels whatever size is offered. EXACTLY
		// and UNSPECIFIED widths use the spec size.
		int widthMode = View.MeasureSpec.getMode(wms);
		switch(widthMode)
		{
			case MeasureSpec.UNSPECIFIED :
				this.vwidth = MeasureSpec.getSize(wms);
				break;
				
			case MeasureSpec.EXACTLY :
				this.vwidth = MeasureSpec.getSize(wms);
				break;
				
			case MeasureSpec.AT_MOST :
				this.vwidth = 320;
				break;
		}
		
		int heightMode = MeasureSpec.getMode(hms);
    	switch(heightMode)
    	{
    		case MeasureSpec.UNSPECIFIED :
    			this.vheight = hms;
    			break;
    			
    		case MeasureSpec.EXACTLY :
    			this.vheight = MeasureSpec.getSize(hms);
    			break;
    			
    		case MeasureSpec.AT_MOST :
    			this.vheight = 74;
    			break;
    	}
		setMeasuredDimension(this.vwidth, this.vheight);
	}
	
	
	// Get Density ID
	private int getDensityID()
	{
		// The tests run in order, and a later match overrides an earlier one; screens that match
		// none keep id 1. For example, densityDpi 480 at 1080 px wide matches only the last test,
		// giving 4. densityDpi 320 at 1080 wide matches the 300–350 test for 2 but not the >320
		// test, so it stays 2.
		int dpi_id = 1;
		
		if(this.dm.densityDpi > 110 && this.dm.densityDpi < 130 && this.dm.widthPixels <= 480) dpi_id = 5;
        if(this.dm.densityDpi >= 130 && this.dm.densityDpi < 200 && this.dm.widthPixels <= 480) dpi_id = 6;
        if(this.dm.densityDpi >= 150 && this.dm.densityDpi < 200 && this.dm.widthPixels > 1000 && this.dm.heightPixels > 500) dpi_id = 0;
        if(this.dm.densityDpi > 200 && this.dm.densityDpi <= 250 && this.dm.widthPixels > 1000) dpi_id = 3;
        if(this.dm.densityDpi >= 220 && this.dm.densityDpi <= 240 && this.dm.widthPixels <= 800) dpi_id = 1;
        if(this.dm.densityDpi >= 300 && this.dm.densityDpi <= 350 && this.dm.widthPixels > 700) dpi_id = 2;
        if(this.dm.densityDpi > 320 && this.dm.widthPixels > 1000) dpi_id = 4;
        
        return dpi_id;
	}
	
	
	// Convert DP size
	private int convertDp(int pixel)
	{
		// Together with getDpValue: for id 1 with dpconst 2.0, an input of 168 gives 168 / 2.0 =
		// 84, then 84 * 2.0 = 168 pixels. For id 0 the result is 168 * dpconst.
		int result = getDpValue(pixel);
		return Math.round(result * this.dpconst);
	}
	
	
	// Get DP Value
	private int getDpValue(int num)
	{
		int result = 0;
		// The default branch covers ids 2, 3 and 4. With dpconst 3.0 and densityDpi 480, 168 / 3.0
		// * 1.5 = 84, which convertDp turns into 252 pixels. For ids 5 and 6 with dpconst 0.75,
		// 168 / 1.5 * 0.75 = 84, then 84 * 0.75 = 63.
		switch(this.density)
		{
			case 5 :
			case 6 :
				result = (int) ((num / 1.5f) * this.dpconst);
				break;
				
			case 0 :
				result = num;
				break;
				
			case 1 :
				result = (int) (num / this.dpconst);
				break;
				
			default :
				if(this.dm.densityDpi < 640) result = (int) ((num / this.dpconst) * 1.5f);
				else result = (int) ((num / this.dpconst) * 2.0f);
				break;
		}
		
		return result;
	}
	
	
	// Move player helicopter
	public void moveHelicopter()
	{
		// Ignored before a run and during scene changes. The step runs on mvhandler in the
		// direction held in mvaction, which the caller sets first.
		if(!this.game_on || this.game_scene) return;
		this.mvhandler.post(this.mrb);
		if(GameConfig.ACTIVE_VIBRATOR) this.vib.vibrate(17);
		this.invalidate();
	}
	
	
	// Player fire
	public void playerFireMissle()
	{
		if(!this.game_on || this.game_scene) return;
		// Only one missile may exist, and none fires from the column just before getMaxCountx. The
		// missile starts at the player's cell with move (1, 0). detectMissleMove runs at once to
		// catch an enemy missile already in that cell.
		if(this.pmissle == null && this.pheli.countx < (this.pheli.getMaxCountx() - 1))
		{
			this.pmissle = new WeaponItem(ct, null, this.density, "missle", this.pheli.countx, this.pheli.county, 1, 0, GAME_TIME[GameConfig.GAME_MODE][this.game_stage], 0, this.game_stage);
			this.pmissle.setOnWeaponDetectListener(this);
			// With id 3, any MediaPlayer completion that follows only clears is_running.
			this.mplayer_id = 3; // Dumy
			this.playSound(4, 0);
			this.detectMissleMove();
			if(GameConfig.ACTIVE_VIBRATOR) this.vib.vibrate(25);
			this.invalidate();
		}
	}
	
	
	// Drop Bomb
	public void playerDropBomb()
	{
		if(!this.game_on || this.game_scene) return;
		// The bomb starts at the player's cell with move (0, 1). detectBombMove runs immediately
		// against enemy and ground bombs.
		if(this.pbomb == null)
		{
			this.pbomb = new WeaponItem(ct, null, this.density, "bomb", this.pheli.countx, this.pheli.county, 0, 1, GAME_TIME[GameConfig.GAME_MODE][this.game_stage], 0, this.game_stage);
			this.pbomb.setOnWeaponDetectListener(this);
			this.mplayer_id = 3; // Dumy
			this.playSound(5, 0);
			this.detectBombMove();
			if(GameConfig.ACTIVE_VIBRATOR) this.vib.vibrate(25);
			this.invalidate();
		}
	}
	
	
	// Player damage
	private void playerDamage()
	{
		// ground_down blocks repeat damage until the player respawns. Events stop but rendering
		// continues. The damage sound loops (loop -1) until it is stopped, and the life is
		// deducted only when the crash track ends, in onCompletion case 2.
		if(!this.pheli.ground_down)
		{
			Log.d(LOG_ID, ">> playerDamage !!");
			this.stopAllSounds();
			this.pheli.ground_down = true;
			this.removeGameEvent(false);
			this.sound.stop(this.sound_fly_id);
			this.playSound(2, -1);
			this.pheli.playerDamage();
			if(GameConfig.ACTIVE_VIBRATOR)
			{
				long [] pattern = { 130, 70, 80, 20, 70 };
				this.vib.vibrate(pattern, -1);
			}
		}
	}
	
	
	// Set sound
	private void setSound(String nm)
	{
		// The old player's listener is detached so its completion can no longer reach
		// onCompletion, and the old player is released. A new MediaPlayer is created on every call.
		if(this.mplayer != null)
		{
			if(this.mplayer.isPlaying()) this.mplayer.stop();
			this.mplayer.setOnCompletionListener(null);
			this.mplayer.release();
		}
		
		int sound_id = ct.getResources().getIdentifier(nm, "raw", ct.getPackageName());
		this.mplayer = null;
		this.mplayer = MediaPlayer.create(ct, sound_id);
		// Registering this view sends the track's end to onCompletion, where mplayer_id decides
		// the next step.
		this.mplayer.setOnCompletionListener(this);
		this.mplayer.setVolume(GameConfig.GAME_VOLUME, GameConfig.GAME_VOLUME);
		this.mplayer.start();
	}
	
	
	// Play sound
	private void playSound(int key, int loop)
	{
		// Each sound mutes the fly loop for 800 ms, after which FlySoundRunnable restores it, and
		// stops the previous one-shot, so one effect plays at a time. The fly loops (keys 0 and
		// 12–14) and damage (key 2) keep their own stream ids so they can be stopped separately.
		this.muteFlySound(true);
		this.sound.stop(this.sound_id);
		
		switch(key)
		{
			case 0 :
			case 12 :
			case 13 :
			case 14 :
				this.sound_fly_id = this.sound.play(this.sndmap.get(key), GameConfig.GAME_VOLUME, GameConfig.GAME_VOLUME, 1, loop, 1.0f);
				break;
				
			case 2 :
				this.sound_damage_id = this.sound.play(this.sndmap.get(key), GameConfig.GAME_VOLUME, GameConfig.GAME_VOLUME, 1, loop, 1.0f);
				break;
				
			default:
				this.sound_id = this.sound.play(this.sndmap.get(key), GameConfig.GAME_VOLUME, GameConfig.GAME_VOLUME, 1, loop, 1.0f);
				break;
		}
	}
	
	
	// Fly sound Mute
	private void muteFlySound(boolean mute)
	{
		// Pending unmutes are removed first, so back-to-back effects keep the loop silent until
		// 800 ms after the last one.
		if(mute)
		{
			this.flyhandler.removeCallbacks(this.flyrb);
			this.flyhandler.removeCallbacksAndMessages(null);
			this.sound.setVolume(this.sound_fly_id, 0.0f, 0.0f);
			this.flyhandler.postDelayed(this.flyrb, 800);
		}
		else
		{
			this.sound.setVolume(this.sound_fly_id, GameConfig.GAME_VOLUME, GameConfig.GAME_VOLUME);
		}
	}
	
	
	// Reset Fly Sound
	private void resetFlySound()
	{
		// Cancels any pending unmute and restores the fly loop's volume straight away.
		this.flyhandler.removeCallbacks(this.flyrb);
		this.flyhandler.removeCallbacksAndMessages(null);
		this.sound.setVolume(this.sound_fly_id, GameConfig.GAME_VOLUME, GameConfig.GAME_VOLUME);
	}
	
	
	// Destroy all objects
	public void destroyGame()
	{
		// Releases the player and every object and cancels all timers, including the scene timer.
		// game_on is left as it is.
		this.stopAllSounds();
		if(this.pheli != null)
		{
			this.pheli.destroyObject();
			this.pheli.setOnGameControlListener(null);
			this.pheli = null;
		}
		
		this.gshandler.removeCallbacks(this.gsrb);
		this.gshandler.removeCallbacksAndMessages(null);
		this.removeGameEvent(true);
		this.resetGameObjectCabinet(true);
	}
	
	
	// Release the players with the window
	@Override
	protected void onDetachedFromWindow()
	{
		super.onDetachedFromWindow();
		if(this.isInEditMode()) return;
		// SoundPool and MediaPlayer are released here, so the view plays no sound after detaching.
		this.sound.release();
		if(this.mplayer != null) this.mplayer.release();
	}
	
	
	// Stop all sounds
	private void stopAllSounds()
	{
		this.sound.stop(this.sound_id);
		this.sound.stop(this.sound_damage_id);
		this.sound.stop(this.sound_fly_id);
		if(this.mplayer != null) { if(this.mplayer.isPlaying()) this.mplayer.stop(); }
	}
	
	
	// Set Fly sound
	private void setFlySound()
	{
		// Stages 0–2 loop fly, 3–5 fly_1, 6–8 fly_2, and stage 9 fly_3.
		this.sound.stop(this.sound_fly_id);
		if(this.game_stage >= 0 && this.game_stage <= 2) this.playSound(0, -1);
		if(this.game_stage >= 3 && this.game_stage <= 5) this.playSound(12, -1);
		if(this.game_stage >= 6 && this.game_stage <= 8) this.playSound(13, -1);
		if(this.game_stage >= 9) this.playSound(14, -1);
	}
	
	
	// Media playback completed
	@Override
	public void onCompletion(MediaPlayer mp)
	{
		// States: 0 means the start or next-stage track ended; 1 means change_stage ended; 2 means
		// the crash track ended; 3 means nothing follows.
		switch(this.mplayer_id)
		{
			case 0 :
				// Shows the new stage label and resets the objects, then plays change_stage with
				// id 1.
				if(!this.player_ready) this.player_ready = true;
				this.readyBeforeNextStage();
				break;
				
			case 1 :
				// Play begins: HUD state 2 sets the score text to "0" on the first level, the fly
				// loop starts, spawners are scheduled and input is unblocked.
				this.delayGCTime(2, 0);
				this.setFlySound();
				this.readyScreenObjects();
				this.vtxt_level = false;
				this.vtxt_score = true;
				this.score_str = String.valueOf(this.game_score);
				this.game_scene = false;
				break;
				
			case 2 :
				if(this.pheli != null)
				{
					// For example, life 3 becomes 2: respawn at the default spot, with surviving
					// ground objects kept unless in level 1. Life 1 becomes 0, which means game
					// over.
					this.pheli.life--;
					if(this.pheli.life > 0)
					{
						this.pheli.resetDefaultPosition();
						this.pheli.ground_down = false;
						this.stopAllSounds();
						this.game_scene = false;
						this.resetGameObjectCabinet(false);
						this.readyScreenObjects();
						this.setFlySound();
					}
					else
					{
						this.gameOver();
					}
				}
				break;
				
			case 3 :
				// Shots and enemy fire also leave mplayer_id at 3, so a track that ends after them
				// only clears is_running.
				this.is_running = false;
				break;
		}
	}
	

	// Ready next stage
	private void readyBeforeNextStage()
	{
		// Runs after controlGameLevel has advanced the stage and level, or at the start of a run
		// with 0/0. It shows the stage label, rebuilds the objects for the level, and then plays
		// change_stage.
		this.changeLevel();
		this.mplayer_id = 1; // Dumy
		this.pheli.resetDefaultPosition();
		this.pheli.ground_down = false;
		this.resetGameObjectCabinet(true);
		this.setGameObjects();
		this.setSound("change_stage");
	}


	// Ready screen objects
	private void readyScreenObjects()
	{
		// For example, mode 0 stage 0 has GAME_TIME 4500, so helicopters start spawning after 2250
		// ms and, in level 1, tanks after 4500 ms. Level 2 restarts fire and restores life for the
		// ground objects. Level 0 gets only helicopter spawns.
		int gtime = GAME_TIME[GameConfig.GAME_MODE][this.game_stage] / 2;
		switch(this.game_level)
		{
			case 1 :
				this.ethandler.postDelayed(this.etrb, gtime * 2);
				break;
				
			case 2 :
				for(GroundObject gobj : this.gcab)
				{
					gobj.do_fire = false;
					gobj.startEnemyFire();
					if(this.game_level == 2) gobj.resetObjectLife();
				}
				break;
		}
		
		this.ehhandler.postDelayed(this.ehrb, gtime);
	}
	
	
	// Check Over score limit
	private void checkOverScoreLimit()
	{
		// Scores of six or more digits wrap to zero, so the padded HUD slot never exceeds five
		// digits.
		if(this.game_score > 99999) this.game_score = 0;
	}
	
	
	// Control game level
	private void controlGameLevel()
	{
		// For example, stage 3 level 2 becomes stage 4 level 0. Stage 9 level 2 would reach stage
		// 10, which is out of range, so it becomes 10 - 5 = stage 5, level 0.
		this.game_level++;
		if(this.game_level > 2)
		{
			this.game_stage++;
			this.game_level = 0;
		}
		
		if(this.game_stage > GAME_TIME[GameConfig.GAME_MODE].length - 1)
		{
			this.game_stage = GAME_TIME[GameConfig.GAME_MODE].length - 5;
			this.game_level = 0;
		}
		
		Log.d(LOG_ID, ">> controlGameLevel : " + this.game_stage + "/" + this.game_level);
	}
	
	
	// Change game level
	private void changeLevel()
	{
		Log.d(LOG_ID, ">> changeLevel : " + this.game_stage + "/" + this.game_level);
		// mem_score keeps the score text while the slot shows the label; for example, stage 1
		// level 2 shows "2-3".
		this.vtxt_score = false;
		this.vtxt_level = true;
		this.mem_score = this.score_str;
		this.score_str = (this.game_stage + 1) + "-" + (this.game_level + 1);
	}
	
	
	// Set ground objects
	private void setGameObjects()
	{
		// Kill counters restart with each level, and pending tank spawns are cancelled. Levels 0
		// and 2 get four ground objects built with indexes 0 to 3. Level 1 starts empty and is
		// filled by EnemyTankCreateRunnable.
		this.hited_count = 0;
		this.ghited_count = 0;
		this.gcab.clear();
		
		this.ethandler.removeCallbacks(this.etrb);
		this.ethandler.removeCallbacksAndMessages(null);
		
		switch(this.game_level)
		{
			case 0 :
			case 2 :
				for(int i=0;i < 4;i++)
				{
					GroundObject gobj = new GroundObject(ct, this.density, this.game_level, i, 0, GAME_TIME[GameConfig.GAME_MODE][this.game_stage]);
					gobj.setOnGameControlListener(this);
					this.gcab.add(gobj);
				}
				break;
		}
	}
	
	
	// Display game score
	private String displayGameScore()
	{
		// A number is padded to five digits, for example "120" becomes "00120". A label containing
		// "-", such as "2-3", is shown as it is.
		String result, digit = "";
		String str = String.valueOf(this.score_str);
		int num = 5 - str.length();
		if(num > 0)
		{
			for(int i=0;i < num;i++) digit += "0";
		}
		
		if(this.score_str.indexOf("-") > -1) result = str;
		else result = digit + str;
		
		return result;
	}
	
	
	// Game control delay time
	public void delayGCTime(int gcid, int time)
	{
		// gcid is read only when the runnable runs, so a later call also changes the branch taken
		// by a post that is already pending.
		this.gcid = gcid;
		this.gchandler.postDelayed(this.gcrb, time);
	}
	
	
	// Player ground down into ground
	@Override
	public void playerGroundDown()
	{
		// Sets mplayer_id 2 before player_crash starts, so the end of that track runs the
		// life-loss branch in onCompletion.
		Log.d(LOG_ID, ">> playerGroundDown !!");
		this.sound.stop(this.sound_damage_id);
		this.sound.stop(this.sound_id);
		this.mplayer_id = 2;
		this.setSound("player_crash");
		if(GameConfig.ACTIVE_VIBRATOR)
		{
			long [] pattern = { 130, 50, 90, 40, 90, 40, 80, 40, 50, 20, 40, 10, 30, 10, 40, 10, 70, 10 };
			this.vib.vibrate(pattern, -1);
		}
	}
	
	
	// Set enemy heli
	@Override
	public void playerDetectDown()
	{
		Log.d(LOG_ID, ">> playerDetectDown !!");
		// Helicopters that collided with the player are flagged so that onDraw removes them.
		for(EnemyHelicopter eheli : this.ehcab)
		{
			if(eheli.crashed) eheli.remove = true;
		}
	}
	
	
	// Ground object attack player
	@Override
	public void enemyGroundFire(GroundObject gobj, int cx)
	{
		Log.d(LOG_ID, ">> groundEnemyFire : " + cx);
		// Only levels 1 and 2 turn ground fire into a bomb, launched from row 3 at column cx with
		// move (0, -1). In level 0 the call creates nothing and only rechecks bombs.
		switch(this.game_level)
		{
			case 1 :
			case 2 :
				WeaponItem gweapon = new WeaponItem(ct, gobj, this.density, "bomb", cx, 3, 0, -1, GAME_TIME[GameConfig.GAME_MODE][this.game_stage], 2, this.game_stage);
				gweapon.setOnWeaponDetectListener(this);
				this.gwcab.add(gweapon);
				this.playSound(6, 0);
				this.mplayer_id = 3; // Dumy
				break;
		}
		this.detectBombMove();
		this.invalidate();
	}
	
	
	// Enemy Heli attack player
	@Override
	public void enemyHeliFire(EnemyHelicopter eheli, String type, int cx, int cy, int movex, int movey)
	{
		// The weapon goes into ehmcab for "missle" and into ehbcab for "bomb". Each is followed by
		// an immediate hit check against the player and the player's weapons.
		WeaponItem witem = new WeaponItem(ct, eheli, this.density, type, cx, cy, movex, movey, GAME_TIME[GameConfig.GAME_MODE][this.game_stage], 1, this.game_stage);
		witem.setOnWeaponDetectListener(this);
		if(type == "missle")
		{
			this.ehmcab.add(witem);
			this.detectMissleMove();
			this.playSound(7, 0);
		}

		if(type == "bomb")
		{
			this.ehbcab.add(witem);
			this.detectBombMove();
			this.playSound(8, 0);
		}
		this.mplayer_id = 3; // Dumy
		this.invalidate();
	}
	
	
	// Stop Game Events
	private void stopGameEvent()
	{
		// Stops each object's own timers without removing any object, so a frozen scene still
		// draws.
		for(GroundObject gobj : this.gcab)
		{
			gobj.removeMoveEvent();
			gobj.removeFireEvent();
		}
		
		for(WeaponItem witem : this.gwcab)
		{
			witem.removeEvent();
		}
		
		for(EnemyHelicopter eheli : this.ehcab)
		{
			eheli.removeMoveEvent();
			eheli.removeFireEvent();
		}
		
		for(WeaponItem ehmissle : this.ehmcab)
		{
			ehmissle.removeEvent();
		}
		
		for(WeaponItem ehbomb : this.ehbcab)
		{
			ehbomb.removeEvent();
		}
	}
	
	
	// Remove game events
	private void removeGameEvent(boolean reset)
	{
		// reset true also stops the render loop; false keeps drawing during damage and level
		// changes. game_scene becomes true, so input is ignored until onCompletion clears it.
		this.stopGameEvent();
		this.game_scene = true;
		if(reset)
		{
			this.rhandler.removeCallbacks(this.rrb);
			this.rhandler.removeCallbacksAndMessages(null);
		}
		if(this.pmissle != null) this.pmissle.removeEvent();
		if(this.pbomb != null) this.pbomb.removeEvent();
		this.gchandler.removeCallbacks(this.gcrb);
		this.gchandler.removeCallbacksAndMessages(null);
		this.mvhandler.removeCallbacks(this.mrb);
		this.mvhandler.removeCallbacksAndMessages(null);
		this.ethandler.removeCallbacks(this.etrb);
		this.ethandler.removeCallbacksAndMessages(null);
		this.ehhandler.removeCallbacks(this.ehrb);
		this.ehhandler.removeCallbacksAndMessages(null);
		this.flyhandler.removeCallbacks(this.flyrb);
		this.flyhandler.removeCallbacksAndMessages(null);
	}
	
	
	// Game Volume
	public void setGameVolume()
	{
		try
		{
			// Toggles between the startup volume and silence, and applies the result to the track
			// and to all three SoundPool streams. The catch covers calls made before any track
			// exists.
			this.game_vol = !this.game_vol;
			if(this.game_vol) GameConfig.GAME_VOLUME = this.mvol;
			else GameConfig.GAME_VOLUME = 0.0f;
			float vol = GameConfig.GAME_VOLUME;
			this.mplayer.setVolume(vol, vol);
			this.sound.setVolume(this.sound_id, vol, vol);
			this.sound.setVolume(this.sound_fly_id, vol, vol);
			this.sound.setVolume(this.sound_damage_id, vol, vol);
		}
		catch(NullPointerException e) { }
	}
	
	
	// Reset all saved scores
	public void allRemoveScore()
	{
		// Zeroes the current run, then overwrites the saved values of every mode.
		this.game_score = 0;
		this.game_stage = 0;
		this.game_level = 0;
		this.saveHighScore(true);
	}
	
	
	// Save highscore
	public void saveHighScore(boolean reset)
	{
		// A stored score is replaced only by a higher one for the current mode, together with its
		// 1-based label; for example, stage 2 level 1 saves "3-2". reset writes 0 and "1-1" for
		// modes 0, 1 and 2.
		SharedPreferences prefs = ct.getSharedPreferences(HELI_BATTLE_INFO, Context.MODE_PRIVATE);
		String mscore = prefs.getString("GAME_SCORE_" + GameConfig.GAME_MODE, "0");
		int score = Integer.parseInt(mscore);
		SharedPreferences.Editor editor = prefs.edit();
		if(reset)
		{
			for(int i=0;i < 3;i++)
			{
				editor.putString("GAME_SCORE_" + i, "0");
				editor.putString("GAME_LEVEL_" + i, "1-1");
			}
		}
		else
		{
			if(this.game_score > score)
			{
				editor.putString("GAME_SCORE_" + GameConfig.GAME_MODE, String.valueOf(this.game_score));
				editor.putString("GAME_LEVEL_" + GameConfig.GAME_MODE, (this.game_stage + 1) + "-" + (this.game_level + 1));
			}
		}
		editor.commit();
	}
	
	
	// Enemy heli missle hited
	private void checkEnemyMissleHited()
	{
		// After a horizontal move, memx still holds the cell before the move, because MoveRunnable
		// updates it afterwards. A missile in the player's row counts as a hit if the player moved
		// right off its column or moved left onto it from the right, so stepping through a missile
		// still registers.
		for(WeaponItem d_ehmitem : this.ehmcab)
		{
			if((this.pheli.memx == d_ehmitem.countx && this.pheli.county == d_ehmitem.county && this.pheli.countx > d_ehmitem.countx) ||
			   (this.pheli.memx > d_ehmitem.countx && this.pheli.county == d_ehmitem.county && this.pheli.countx == d_ehmitem.countx))
			{
				if(!this.pheli.ground_down)
				{
					d_ehmitem.remove = true;
					this.playerDamage();
				}
			}
		}
	}
	
	
	// Enemy helicopter bomb hited
	private void checkEnemyBombHited()
	{
		// Vertical counterpart using memy: a bomb in the player's column counts as a hit if the
		// player moved up onto its row from below, or moved down off its row.
		for(WeaponItem d_ehbitem : this.ehbcab)
		{
			if((this.pheli.memy > d_ehbitem.county && this.pheli.countx == d_ehbitem.countx && this.pheli.county == d_ehbitem.county) ||
			   (this.pheli.memy == d_ehbitem.county && this.pheli.countx == d_ehbitem.countx && this.pheli.county > d_ehbitem.county))
			{
				if(!this.pheli.ground_down)
				{
					d_ehbitem.remove = true;
					this.playerDamage();
				}
			}
		}
		
		
		// For level 1 and 2
		if(this.game_level > 0)
		{
			// Ground bombs get the same vertical test, but only in levels 1 and 2, where they
			// exist.
			for(WeaponItem d_egbitem : this.gwcab)
			{
				// If ground bomb hits player
				if((this.pheli.memy > d_egbitem.county && this.pheli.countx == d_egbitem.countx && this.pheli.county == d_egbitem.county) ||
				   (this.pheli.memy == d_egbitem.county && this.pheli.countx == d_egbitem.countx && this.pheli.county > d_egbitem.county))
				{
					if(!this.pheli.ground_down)
					{
						d_egbitem.remove = true;
						this.playerDamage();
					}
				}
			}
		}
	}
	
	
	// Player bomb to grond
	@Override
	public void playerBombToGround(String type, int countx, int county, int movex, int movey)
	{	
		// The player's bomb has reached the ground at countx. The first ground object in that
		// column with frame below 3 takes the hit and the bomb is consumed. Once life reaches 0,
		// frame += 3 marks the object destroyed so later bombs skip it. A loss counts toward
		// losing in level 0, toward clearing (+50) in level 2, and as a kill (+10) in level 1.
		for(GroundObject gobj : this.gcab)
		{
			if(countx == gobj.countx)
			{
				if(gobj.frame >= 3) continue;
				gobj.delayDestroyObject();
				this.pbomb.destroyObject();
				this.pbomb = null;
				
				if(gobj.life <= 0)
				{
					gobj.frame += 3;
					this.ghited_count++;
					Log.d(LOG_ID, ">> ghited_count : " + this.ghited_count);
					
					switch(this.game_level)
					{
						case 0 :
						case 2 :
							if(this.ghited_count < 4)
							{
								this.checkPlayerAttack(9);
							}
							else
							{
								// The fourth destroyed object is flagged lremove and plays
								// final_destroy (key 11) instead of ground_object_destroy (key 9).
								gobj.lremove = true;
								this.checkPlayerAttack(11);
							}
							
							if(this.game_level == 2) this.setGameScore(50);
							break;
							
						case 1 :
							this.hited_count++;
							this.checkPlayerAttack(9);
							this.setGameScore(10);
							break;
					}
				}
				break;
			}
		}
	}
	
	
	// Enemy bomb hit to ground
	@Override
	public void enemyBombToGround(String type, WeaponItem witem)
	{
		// Only in level 0: an enemy bomb in a ground object's column destroys it at once and
		// counts toward the four losses that end the run.
		if(type == "bomb")
		{
			for(GroundObject gobj : this.gcab)
			{
				if(this.game_level == 0 && witem.countx == gobj.countx)
				{
					if(gobj.frame >= 3) continue;
					gobj.delayDestroyObject();
					witem.remove = true;
					gobj.frame += 3;
					this.ghited_count++;
					
					if(this.ghited_count < 4)
					{
						this.checkPlayerAttack(9);
					}
					else
					{
						gobj.lremove = true;
						this.checkPlayerAttack(11);
					}
				}
			}
		}
	}
	
	
	// Return game status
	public boolean isRunning()
	{
		return this.is_running;
	}
	
	
	// Render Schedule
	public class RenderRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Reposts itself every RENDER_TIME, so drawing continues until removeGameEvent(true)
			// removes it.
			invalidate();
			rhandler.postDelayed(this, RENDER_TIME);
		}
	}
	
	
	// GameControl Schedule
	public class GameControlRunnable implements Runnable
	{
		@Override
		public void run()
		{
			switch(gcid)
			{
				case 0 :
					// score_count is 0 only on the first pass, so the 0 → 1 → 0 cycle runs one
					// round. Once game_ready is set, the label flags are left alone.
					if(score_count == 0)
					{
						score_str = mem_stage;
						delayGCTime(1, 2000);
						if(!game_ready)
						{
							vtxt_level = true;
							vtxt_score = false;
						}
					}
					else
					{
						if(!game_ready)
						{
							vtxt_level = true;
							vtxt_score = false;
						}
					}
					break;
					
				case 1 :
					if(score_count == 0)
					{
						score_str = mem_score;
						delayGCTime(0, 3000);
						if(!game_ready)
						{
							vtxt_level = false;
							vtxt_score = true;
						}
					}
					score_count++;
					break;
					
				case 2 :
					// Runs once per level start, from onCompletion case 1. The score text is reset
					// to "0" only the first time, when game_ready is still false.
					if(!game_ready)
					{
						score_str = "0";
						if(!game_ready)
						{
							vtxt_level = false;
							vtxt_score = true;
						}
						game_ready = true;
						Log.d(LOG_ID, ">> start heli battle game !!");
					}
					break;
			}
		}
	}
	
	
	// MoveControl Schedule
	public class MoveRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Moves one cell, checks pass-through hits along the axis it moved on, then checks
			// same-cell collisions with helicopters.
			if(pheli != null)
			{
				switch(mvaction)
				{
					case 0 : // LEFT
						pheli.setPosition(-1, 0);
						checkEnemyMissleHited();
						break;
						
					case 1 : // UP
						pheli.setPosition(0, -1);
						checkEnemyBombHited();
						break;
						
					case 2 : // RIGHT
						pheli.setPosition(1, 0);
						checkEnemyMissleHited();
						break;
						
					case 3 : // DOWN
						pheli.setPosition(0, 1);
						checkEnemyBombHited();
						break;
				}
				
				
				// Enemy heli crash player
				if(pheli != null)
				{
					// Enemy heli crash
					for(EnemyHelicopter eheli : ehcab)
					{
						if(pheli.countx == eheli.countx && pheli.county == eheli.county && !pheli.ground_down)
						{
							playerDamage();
							eheli.crashed = true;
							Log.d(LOG_ID, ">> crash player with enemy helicopter !!");
						}
					}
				}
				// Recorded last, so the next move's pass-through check sees the cell this move
				// ended in.
				pheli.memx = pheli.countx;
				pheli.memy = pheli.county;
			}
		}
	}
	
	
	// Enemy tank create schedule
	public class EnemyTankCreateRunnable implements Runnable
	{
		@Override
		public void run()
		{
			Log.d(LOG_ID, ">> GameBaseView Enemy Tank Create!!");
			
			// Adds a ground object that moves and fires, then reposts itself after a random delay
			// of 2 to 4 GAME_TIME periods; for example, 9000 to 18000 ms at 4500.
			int gtime = GAME_TIME[GameConfig.GAME_MODE][game_stage];
			GroundObject gobj = new GroundObject(ct, density, game_level, 3, -1, gtime);
			gobj.setOnGameControlListener(GameBaseView.this);
			gobj.startEnemyMove();
			gobj.startEnemyFire();
			gcab.add(gobj);
			
			int time = ConvertUnit.getRandom(gtime * 2, gtime * 4);
			ethandler.postDelayed(this, time);
		}
	}
	
	
	// Enemy heli create schedule
	public class EnemyHeliCreateRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Reposts before checking the limit, so spawning keeps trying even while ENEMY_LIMIT
			// helicopters are alive.
			int etime = GAME_TIME[GameConfig.GAME_MODE][game_stage];
			int spawn_time = ConvertUnit.getRandom(etime - 500, etime + 1000);
			ehhandler.postDelayed(this, spawn_time);
			
			Log.d(LOG_ID, ">> create num : " + ehcab.size() + "/" + ENEMY_LIMIT[GameConfig.GAME_MODE][game_stage]);
			
			if(ehcab.size() <= ENEMY_LIMIT[GameConfig.GAME_MODE][game_stage] - 1)
			{
				int gtime = GAME_TIME[GameConfig.GAME_MODE][game_stage];
				int rany = ConvertUnit.getRandom(0, 3);
				EnemyHelicopter eheli = new EnemyHelicopter(GameBaseView.this, ct, density, game_stage, game_level, 3, rany, gtime);
				eheli.setOnGameControlListener(GameBaseView.this);
				eheli.startEnemyMove();
				
				int wid = 0;
				// For example, at stage 0 ran_limit is 9, so draws of 9 or more pass 1 as the
				// weapon id and draws of 8 or more start firing. At stage 9, (int)(9 / 1.5) = 6
				// gives ran_limit 3.
				int ran_limit = 9 - (int) (game_stage / 1.5);
				int ftype = ConvertUnit.getRandom(0, 10);
				int mtype = ConvertUnit.getRandom(0, 10);
				if(mtype >= ran_limit) wid = 1;
				if(ftype >= (ran_limit - 1)) eheli.startEnemyFire(wid, 200);
				ehcab.add(eheli);
				
				int add_ran = ConvertUnit.getRandom(0, 11);
				// In mode 1, a draw of at most game_stage + 2 replaces the pending post with a
				// quicker one after 500 to 1000 ms.
				if(add_ran <= (game_stage + 2) && GameConfig.GAME_MODE == 1)
				{
					ehhandler.removeCallbacks(ehrb);
					ehhandler.removeCallbacksAndMessages(null);
					ehhandler.postDelayed(this, ConvertUnit.getRandom(500, 1000));
				}
			}
		}
	}
	
	
	// Game Scene Schedule
	public class GameSceneRunnable implements Runnable
	{
		@Override
		public void run()
		{
			switch(nextid)
			{
				case 0 : // Next
					mplayer_id = 0;
					if(game_level < 2)
					{
						// The level 0 bonus is 100 per surviving ground object; for example, one
						// lost gives 300.
						if(game_level == 0) setGameScore((4 - ghited_count) * 100);
						setSound("next_stage");
					}
					else
					{
						// After level 2 the bonus track plays, and 2 s later case 1 adds the life
						// bonus.
						setSound("next_stage_bonus");
						nextid = 1;
						gshandler.postDelayed(this, 2000);
					}
					// The level advances now, so readyBeforeNextStage, which runs when the track
					// ends with id 0, sees the next level.
					controlGameLevel();
					break;
					
				case 1 : // Counting bonus point
					// Adds 50 per remaining life; for example, 2 lives give 100. A surviving
					// player is then refilled to 3.
					setGameScore(pheli.life * 50);
					gshandler.removeCallbacks(this);
					gshandler.removeCallbacksAndMessages(null);
					if(pheli.life > 0) pheli.life = 3;
					break;
					
				case 2 : // Game over
					gameOver();
					gshandler.removeCallbacks(this);
					gshandler.removeCallbacksAndMessages(null);
					break;
			}
		}
	}
	
	
	// Fly sound Schedule
	public class FlySoundRunnable implements Runnable
	{
		@Override
		public void run()
		{
			// Restores the fly loop's volume after the 800 ms mute and clears any duplicate
			// pending posts.
			muteFlySound(false);
			flyhandler.removeCallbacks(this);
			flyhandler.removeCallbacksAndMessages(null);
		}
	}
}
