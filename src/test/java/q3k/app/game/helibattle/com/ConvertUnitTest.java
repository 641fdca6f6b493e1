/*
 * Checks ConvertUnit's sprite-sheet slicing and its inclusive random range.
 */
package q3k.app.game.helibattle.com;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;
import android.graphics.Color;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.HashSet;
import java.util.Set;

@RunWith(RobolectricTestRunner.class)
public class ConvertUnitTest {

	@Test
	public void framesAreCutInEqualColumns() {
		// 402 px in 4 columns gives 100 px per frame. The red pixel at x 300 becomes x 0 of frame
		// index 3, so frames count from 0 and start at index × width.
		Bitmap sheet = Bitmap.createBitmap(402, 10, Bitmap.Config.ARGB_8888);
		sheet.eraseColor(Color.BLUE);
		sheet.setPixel(300, 5, Color.RED);
		Bitmap frame = ConvertUnit.createBitmap(sheet, 3, 4);
		assertEquals(100, frame.getWidth());
		assertEquals(10, frame.getHeight());
		assertEquals(Color.RED, frame.getPixel(0, 5));
	}

	@Test
	public void randomBoundsAreInclusive() {
		Set<Integer> seen = new HashSet<>();
		// 500 draws must produce 4, 5 and 6 and nothing else, so both bounds are included.
		for (int i = 0; i < 500; i++)
			seen.add(ConvertUnit.getRandom(4, 6));
		assertEquals(Set.of(4, 5, 6), seen);
	}
}
