// Stand-in for the MenuDrawer library (renamed package com.menucontroller.drawermenu.library): only its screen-metrics helper, nested ScreenMetrics (not in the served net.simonvt.menudrawer), is used.
package com.menucontroller.drawermenu.library;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class MenuDrawer {

	/** Screen metrics in pixels. */
	public static class ScreenMetrics {

		/** Height of the status bar (0 when the system does not say). */
		public static int getStatusBarHeight(Activity activity) {
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		}

		/** Screen width. */
		public static int getScreenWidth(Context context) {
			return context.getResources().getDisplayMetrics().widthPixels;
		}

		/** Screen height. */
		public static int getScreenHeight(Activity activity) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm.heightPixels;
		}
	}
}
