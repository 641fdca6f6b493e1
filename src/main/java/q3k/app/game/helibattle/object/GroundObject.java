/*
 * A ground enemy that moves sideways along a single row of four cells and may fire upward through
 * the listener. The move, fire and remove runnables are each posted on their own Handler.
 * MoveRunnable steps one column per gtime and starts the fire timer the first time it finds
 * do_fire unset; leaving the row flags the object for removal. delayDestroyObject counts hits and,
 * when life runs out, stops the loops and sets remove after a short delay through RemoveRunnable.
 */
package q3k.app.game.helibattle.object;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;

import q3k.app.game.helibattle.com.ConvertUnit;
import q3k.app.game.helibattle.com.GameConfig;
import q3k.app.game.helibattle.com.LoadBitmap;
import q3k.app.game.helibattle.event.GameControlListener;

public class GroundObject extends GameBase {
	
    private static final String LOG_ID = "HeliBattle";

    /**
     * Indexed by the density argument; each value is the dp bound for the six-frame sprite strip.
     */
    private static final int [] OBJECT_SIZE = {
		480, 320, 360, 541, 240, 256, 320
	};

    private static final int [] OBJECT_POSX = {
    	0, 105, 211, 317
    };
	
    /**
     * Indexed by level, so level must be 0, 1 or 2.
     */
    private static final int [] OBJECT_POSY = {
		208, 208, 208
	};
    
    // Indexed by game mode
    private static final int [] OBJECT_LIFE = {
		2, 3
	};
	
	public GameControlListener golistener = null;
	public int countx, movex, mvid, fid, level, gtime, cx;
	public MoveRunnable mrb;
	public FireRunnable frb;
	public RemoveRunnable rrb;
	public int life;
	public boolean remove = false;
	public boolean active_mstop = false;
	public boolean active_fstop = false;
	public boolean active_rstop = false;
	public boolean do_fire      = false;	
	public boolean lremove      = false;	
	// Animation Delay 
	public final Handler mvhandler = new Handler();
	public final Handler fhandler  = new Handler();
	public final Handler rhandler  = new Handler();
	
	public GroundObject(Context ct, int density, int level, int cx, int movex, int gtime) {
		this.level = level;
		// Ground objects run faster than the given time; a gtime of 1500 becomes 1000 ms per step.
		this.gtime = (int)(gtime / 1.5);
		this.cx = cx;
		this.movex = movex;
		mrb = new MoveRunnable();
		frb = new FireRunnable();
		rrb = new RemoveRunnable();
		Bitmap temp_bmp = LoadBitmap.load(ct, "ground_objects", "drawable");
		bmp = ConvertUnit.convertPixelBitmap(ct, temp_bmp, OBJECT_SIZE[density]);
		// The sprite frame is picked by level, so each level draws a different object.
		frame = level;
		countx = cx;
		px = OBJECT_POSX[countx];
		py = OBJECT_POSY[level];
		// Levels 0 and 1 fall to one hit; level 2 takes its life from the game mode, for example 3
		// hits in mode 1.
		if (level < 2) life = 1;
		else resetObjectLife();
	}
	
	public void startEnemyFire() {
		// Level 0 never fires. With gtime 1000, level 1 fires after 200 to 333 ms and level 2
		// after 2000 to 5000 ms.
		switch (level) {
			case 1: delayFireTime(0, ConvertUnit.getRandom(gtime / 5, gtime / 3)); break;
			case 2: delayFireTime(0, ConvertUnit.getRandom(gtime * 2, gtime * 5)); break;
		}
	}
	
	public void resetObjectLife() {
		life = OBJECT_LIFE[GameConfig.GAME_MODE];
	}
	
	public void startEnemyMove() {
		Log.d(LOG_ID, ">> startEnemyMove !!");
		delayMoveTime(0, gtime);
	}
	
	public void delayMoveTime(int id, int time) {
		mvid = id;
		mvhandler.postDelayed(mrb, time);
	}
	
	public void delayFireTime(int id, int time) {
		fid = id;
    	fhandler.postDelayed(frb, time);
    }
	
	public class MoveRunnable implements Runnable {
		@Override
		public void run() {
			Log.d(LOG_ID, ">> Enemy Ground MoveRunnable!!");
			switch (mvid) {
				case 0:
				{
					// movex is expected to be 1 or -1; any other value moves the counter but
					// neither branch runs, so the loop is not reposted.
					countx += movex;
					if (movex == 1) {
						if (countx <= OBJECT_POSX.length - 1) {
							if (!do_fire) 
							    startEnemyFire();
							px = OBJECT_POSX[countx];
							delayMoveTime(0, gtime);
						}
						else {
							remove = true;
							removeMoveEvent();
							removeFireEvent();
							active_mstop = true;
							active_fstop = false;
						}
					}
					if (movex == -1) {
						if (countx >= 0) {
							if (!do_fire) 
							    startEnemyFire();
							px = OBJECT_POSX[countx];
							delayMoveTime(0, gtime);
						}
						else {
							remove = true;
							removeMoveEvent();
							removeFireEvent();
							active_mstop = true;
							active_fstop = false;
						}
						
					}
					break;
				}
			}
			if (active_mstop)
				removeMoveEvent();
		}		
	}
	
	public void removeMoveEvent() {
		mvhandler.removeCallbacks(mrb);
		mvhandler.removeCallbacksAndMessages(null);
		active_mstop = true;
	}
	
	public class FireRunnable implements Runnable {
		@Override
		public void run() {
			Log.d(LOG_ID, ">> Enemy Ground FireRunnable : " + golistener + "/" + level);
			switch (fid) {
				// Fire Missle
				case 0:
				{
					if (golistener != null) {
						switch (level) {
							// Level 1 reports its current column, level 2 the column it was
							// created in.
							case 1: golistener.enemyGroundFire(GroundObject.this, countx); break;
							case 2: golistener.enemyGroundFire(GroundObject.this, cx); break;
						}
						do_fire = true;
					}
					break;
				}
			}
			if (active_fstop)
				removeFireEvent();
		}
	}
	
	public void removeFireEvent() {
		fhandler.removeCallbacks(frb);
		fhandler.removeCallbacksAndMessages(null);
		active_fstop = true;
	}
	
	public Bitmap getGObjectImage() {		
		return ConvertUnit.createBitmap(bmp, frame, 6);
	}
	
	public class RemoveRunnable implements Runnable {
		@Override
		public void run() {
			// lremove keeps the delayed removal from setting remove.
			if (!lremove) remove = true;
			rhandler.removeCallbacks(this);
			if (active_rstop) removeRemoveEvent();
		}
	}
	
	public void removeRemoveEvent() {
		rhandler.removeCallbacks(rrb);
	    rhandler.removeCallbacksAndMessages(null);
	    active_rstop = true;
	}
	
	public void delayDestroyObject() {
		// Each call costs one life; at zero, moving and firing stop and remove is set 800 ms
		// later.
		life--;
		if (life <= 0) {
			removeMoveEvent();
		    removeFireEvent();
		    rhandler.postDelayed(rrb, 800);
		}
	}
	
	public void destroyObject() {
		// The bmp check makes a second call do nothing.
		if (bmp != null) {
			bmp = null;
			golistener = null;
			removeMoveEvent();
			removeFireEvent();
			removeRemoveEvent();
		}
	}
	
	public void setOnGameControlListener(GameControlListener listener) {
		golistener = listener;
	}
}
