// Stand-in for the WireMe media server fork (MediaServerInfo): the name the phone's server goes by.
package org.wireme.mediaserver;

import android.os.Build;

public class MediaServerInfo {

	public static String getDeviceName() {
		return Build.MODEL;
	}
}
