// Stand-in for the MenuDrawer library (renamed package com.menucontroller.drawermenu.library): only its screen-metrics helper, nested "a", is used.
package com.menucontroller.drawermenu.library;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;

public class MenuDrawer {

	/** Screen metrics in pixels. */
	public static class a {

		/** Height of the status bar (0 when the system does not say). */
		public static int a(Activity activity) {
			int id = activity.getResources().getIdentifier("status_bar_height", "dimen", "android");
			return id > 0 ? activity.getResources().getDimensionPixelSize(id) : 0;
		}

		/** Screen width. */
		public static int a(Context context) {
			return context.getResources().getDisplayMetrics().widthPixels;
		}

		/** Screen height. */
		public static int b(Activity activity) {
			DisplayMetrics dm = new DisplayMetrics();
			activity.getWindowManager().getDefaultDisplay().getMetrics(dm);
			return dm.heightPixels;
		}
	}
}
