/*
 * Static helpers that scale bitmaps to a density-independent size, convert dp to pixels, cut one
 * frame out of a horizontal sprite strip, and pick random integers. The object classes use them to
 * size their sprites, pick the frame to draw and make their move and fire timing random.
 */
package q3k.app.game.helibattle.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;

import java.util.Random;

public class ConvertUnit {
	/**
	 * Scale bitmap
	 */
	public static Bitmap convertPixelBitmap(Context ct, Bitmap bmp, int dp) {
		int picw = bmp.getWidth();
		int pich = bmp.getHeight();
		int bound = getDpToPixel(ct, dp);
		float scalex = (float)bound / picw;
		float scaley = (float)bound / pich;
		// Keeps the smaller factor so that both sides fit inside the square bound while keeping
		// the aspect ratio; for example a 400x100 image with a 200 px bound gives factors 0.5 and
		// 2, uses 0.5 and yields 200x50.
		if (scalex > scaley)
			scalex = scaley;
		
		Matrix m = new Matrix();
		m.postScale(scalex, scalex);
		return Bitmap.createBitmap(bmp, 0, 0, picw, pich, m, true);
	}
	
	/**
	 * Convert DP to Pixel
	 */
	public static int getDpToPixel(Context ct, int dp) {
		float density = ct.getResources().getDisplayMetrics().density;
		return Math.round(dp * density);
	}
	
	public static Bitmap createBitmap(Bitmap bmp, int count, int max) {
		// bmp.getWidth() / max is integer division done before the float conversion, so with a 400
		// px strip and max 4 each frame is 100 px and count 2 starts at x 200.
		float bmp_size = bmp.getWidth() / max;
		int bmpx = (int)(count * bmp_size);
		return Bitmap.createBitmap(bmp, bmpx, 0, (int)bmp_size, bmp.getHeight(), null, true);
	}
	
	public static int getRandom(int min, int max) {
		Random ran = new Random();
		// Both ends are included; nextInt throws if range is not positive, so max must be at least
		// min.
		int range = (max - min) + 1;
		return min + ran.nextInt(range);
	}
}
