/*
 * An enemy helicopter that hops across a 4x4 grid of fixed screen cells, driven by two
 * Handler-posted runnables. MoveRunnable takes one step, may schedule a fire event, and then
 * reposts itself with a random delay until the helicopter leaves the grid. FireRunnable asks the
 * GameControlListener to spawn a missile or bomb. The remove flag, the active_* stop flags and
 * destroyObject let the owner stop both loops and release the object.
 */
package q3k.app.game.helibattle.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;

import q3k.app.game.helibattle.com.ConvertUnit;
import q3k.app.game.helibattle.com.GameConfig;
import q3k.app.game.helibattle.com.LoadBitmap;
import q3k.app.game.helibattle.event.GameControlListener;
import q3k.app.game.helibattle.view.GameBaseView;

public class EnemyHelicopter extends GameBase {
	
    private static final String LOG_ID = "HeliBattle";
	/**
	 * Indexed by the density argument; each value is the dp bound for the whole four-frame sprite
	 * strip.
	 */
	private static final int [] HELI_SIZE = {
		320, 213, 240, 360, 160, 170, 213
	};

	private static final int [] EHELI_POSX = {
	    27, 132, 237, 339
	};
	
	/**
	 * Indexed as [county][countx]; the four rows match the four columns in EHELI_POSX, so both
	 * counters must stay within 0..3 whenever setPosition runs.
	 */
	private static final int [][] EHELI_POSY = {
		{24, 30, 30, 23},
		{65, 71, 71, 64},
		{106, 112, 112, 105},
		{148, 154, 154, 147}	
	};
			
	public int fid;
	public int mvid;
	public int movex = -1;
	public int movey = 1;
	public int chead = 0;
	public int idnum;
	public int countx;
	public int county;
	public int stage;
	public int gtime;
	public int level;
	
	public boolean remove = false;
	public boolean do_mfire = false;
	public boolean do_bfire = false;
	public boolean active_mstop = false;
	public boolean active_fstop = false;
	public boolean checked = false;
	public boolean hited = false;
	public boolean crashed = false;
	
	public GameBaseView gview;
	
	private MoveRunnable mrb;
	private FireRunnable frb;
	
	public GameControlListener glistener = null;
	
	// Animation Delay 
	public final Handler mvhandler = new Handler();
	public final Handler fhandler = new Handler();
	
	public EnemyHelicopter(GameBaseView gview, Context ct, int density, int stage, int level, int cx, int cy, int gtime) {
		this.gview = gview;
		this.stage = stage;
		this.level = level;
		this.countx = cx;
		this.county = cy;
		this.gtime  = gtime;
		mrb = new MoveRunnable();
		frb = new FireRunnable();
		Bitmap temp_eheli = LoadBitmap.load(ct, "heli_enemy", "drawable");
		bmp = ConvertUnit.convertPixelBitmap(ct, temp_eheli, HELI_SIZE[density]);
		setPosition();
	}
	
	public void destroyObject() {
		if (bmp != null) {
			bmp = null;
	    	gview = null;
	    	glistener = null;
	    	removeMoveEvent();
	    	removeFireEvent();
		}
	}
	
	// ---------------------------------------------------------------
	public Bitmap getEnemyHeliImage() {
		// frame equals countx (set in setPosition), so the drawn frame depends on the column.
		return ConvertUnit.createBitmap(bmp, frame, 4);
	}
	
    public void startEnemyMove() {
		int movedir = 0;
		int move_ran = ConvertUnit.getRandom(0, 10);
		// Higher stages make vertical moves likelier; stage 3 gives a limit of 9 - 2 = 7, so only
		// 8, 9 or 10 out of 0..10 (3 in 11) choose vertical.
		if (move_ran > 9 - (int)(stage / 1.5))
			movedir = 1;
		delayMoveTime(movedir, ConvertUnit.getRandom(gtime / 2, gtime));
	}
	
	public void startEnemyFire(int type, int time) {
		delayFireTime(type, time);
	}
	
	public void delayMoveTime(int id, int time) {
		mvid = id;
		mvhandler.postDelayed(mrb, time);
	}
	
	public void delayFireTime(int id, int time) {
		fid = id;
    	fhandler.postDelayed(frb, time);
    }
	
	public void removeMoveEvent() {
		mvhandler.removeCallbacks(mrb);
		// Clears every pending post on this handler, not only mrb.
		mvhandler.removeCallbacksAndMessages(null);
		active_mstop = true;
	}
	
	public void removeFireEvent() {
		fhandler.removeCallbacks(frb);
		fhandler.removeCallbacksAndMessages(null);
		active_fstop = true;
	}
	
	public void clearObject() {
		remove = true;
		removeMoveEvent();
		removeFireEvent();
		active_mstop = true;
		active_fstop = false;
	}
	
	public void setPosition() {
		this.frame = countx;
		this.px = EHELI_POSX[countx];
		this.py = EHELI_POSY[county][countx];
	}
	
	public void setFireWeapon(int id) {
		int ran = ConvertUnit.getRandom(0, 12);
		// Fire chance drops as stage and mode rise; stage 2 with mode 1 needs a roll above 4, so 8
		// of 13 rolls fire. The do_* flags, set once FireRunnable has reported that weapon, block
		// more fire of that kind while they stay set.
		if (ran > stage + (GameConfig.GAME_MODE + 1)) {
			if (id == 0 && !do_mfire)
				startEnemyFire(id, 100);
			if (id == 1 && !do_bfire)
				startEnemyFire(id, 100);
		}
	}

	
	public class MoveRunnable implements Runnable {
		@Override
		public void run() {
			// ran_limit - 1 is the shared threshold for the weapon, the next direction and the
			// heading; stage 3 gives 6, so rolls of 6 to 10 (5 in 11) pass.
			int ran_limit = 9 - (int)(stage / 1.5);
			int ran_num = ConvertUnit.getRandom(0, 10);
			int wep_id = 0;
			if (ran_num >= ran_limit - 1)
				wep_id = 1;
	
			int move_dir = 0;
			int move_num = ConvertUnit.getRandom(0, 10);
			if (move_num >= ran_limit - 1) {
				move_dir = 1;
			}
			
			int head_num = ConvertUnit.getRandom(0, 10);
			// Picks the heading for the step below and move_dir for the next step; the current
			// step's axis comes from mvid, set when this run was scheduled.
			switch (move_dir) {
				// Horizontal move
				case 0:
				{
					movex = -1;
					if (countx < 2) {
						if (head_num >= ran_limit - 1) movex = 1;
					}
					if (countx > 2) movex = -1;
					break;
				}
				
				// Vertical move
				case 1:
				{
					movey = 1;
					if (countx <= 2) {
						if (head_num >= ran_limit - 1) movey = -1;
					}
					// Going down from row 3 or up from row 0 would leave the grid, so the step is
					// turned into a leftward horizontal move.
					if (county == 3 && movey == 1 || county == 0 && movey == -1) {
						movex = -1;
						movey = 0;
						move_dir = 0;
						mvid = 0;
					}					
					break;
				}
			}
			int mvtime = ConvertUnit.getRandom((int)(gtime / 1.2), gtime * 2);
			// countx or county is changed before the bounds check; once it steps off the grid,
			// setPosition is skipped (px and py keep the last valid cell) and clearObject ends the
			// loop instead of rescheduling.
			switch (mvid) {
				case 0: // Horizontal move
				{
					countx += movex;
					if (movex == 1) {
						if (countx <= EHELI_POSX.length - 1) {
							setFireWeapon(wep_id);
							setPosition();
							delayMoveTime(move_dir, mvtime);
						}
						else clearObject();
					}
					if (movex == -1) {
						if (countx >= 0) {
							setFireWeapon(wep_id);
							setPosition();
							delayMoveTime(move_dir, mvtime);
						}
						else clearObject();
						
					}
					break;
				}
				
				case 1: // Vertical move
				{
					county += movey;
					if (movey == 1) {
						if (county <= EHELI_POSY.length - 1) {
							setFireWeapon(wep_id);
							setPosition();
							delayMoveTime(move_dir, mvtime);
						}
						else clearObject();
					}
					if (movey == -1) {
						if (county >= 0) {
							setFireWeapon(wep_id);
							setPosition();
							delayMoveTime(move_dir, mvtime);
						}
						else clearObject();
					}
					break;
				}
			}
			// The listener is told after every step, including the one that flagged removal.
			if (glistener != null)
				glistener.enemyHeliMove();
			if (active_mstop)
				removeMoveEvent();
		}
	}
	
	public class FireRunnable implements Runnable {
		@Override
		public void run() {
			switch (fid) {
				case 0: // Missle Fire
				{
					// A missile needs a cell to its left; it starts one column left of the
					// helicopter and moves left (-1, 0), while a bomb starts in the helicopter's
					// own cell and moves down (0, 1).
					if (glistener != null && countx > 0) {
						glistener.enemyHeliFire(EnemyHelicopter.this, "missle", countx - 1, county, -1, 0);
						do_mfire = true;
					}
					break;
				}
				
				case 1: // Bomb Fire
				{
					if (glistener != null) {
						glistener.enemyHeliFire(EnemyHelicopter.this, "bomb", countx, county, 0, 1);
						do_bfire = true;
					}
					break;
				}
			}
			if (active_fstop)
				removeFireEvent();
		}
	}
	
	public void setOnGameControlListener(GameControlListener listener) {
		glistener = listener;
	}
	
}
