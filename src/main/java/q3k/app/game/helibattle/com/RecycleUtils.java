package q3k.app.game.helibattle.com;

import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;

public class RecycleUtils {
	/**
	 * Releases a view tree: drops every background and image, then detaches the children, from
	 * the leaves up.
	 */
	public static void recursiveRecycle(View root) {
		if (root == null)
			return;
		root.setBackground(null);
		if (root instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) root;
			for (int i = 0; i < group.getChildCount(); i++)
				recursiveRecycle(group.getChildAt(i));
			// An AdapterView does not support removeAllViews.
			if (!(root instanceof AdapterView))
				group.removeAllViews();
		}
		if (root instanceof ImageView)
			((ImageView) root).setImageDrawable(null);
	}
}
