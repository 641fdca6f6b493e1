/*
 * Base class for game objects. It holds the shared screen position, frame index, sprite bitmap and
 * drawing Matrix and Paint.
 */
package q3k.app.game.helibattle.object;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.Paint;

public class GameBase {
	
    public static final String LOG_ID = "HeliBattle";

    // Common Position
	public int px, py, frame, level, acttime = 0;
    public int type;
	
	// Common Resources
	public Bitmap bmp = null;
	public Matrix mat = new Matrix();
	public Paint pt = new Paint();
	
    /**
     * Smooths scaled sprites through antialiasing and bitmap filtering, with dithering turned off.
     */
    public GameBase() {
    	pt.setAntiAlias(true);
		pt.setFilterBitmap(true);
		pt.setDither(false);
    }
}
