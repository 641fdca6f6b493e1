/*
 * Looks up a resource by name and type inside the app's own package and returns its bitmap; the
 * cast fails unless the resource is a bitmap drawable.
 */
package q3k.app.game.helibattle.com;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;

public class LoadBitmap {
	public static Bitmap load(Context ct, String url, String type) {
		int bid = ct.getResources().getIdentifier(url, type, ct.getPackageName());
		BitmapDrawable bd = (BitmapDrawable)ct.getResources().getDrawable(bid);
		return bd.getBitmap();
	}
}
