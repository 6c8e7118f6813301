// Stand-in for the WireMe media server fork (scan.ScanCallback): told when a media scan starts and ends.
package org.wireme.mediaserver.scan;

import java.io.File;
import java.util.List;

public interface ScanCallback {

	void onStart();

	/** roots: the folders that were scanned. */
	void onFinished(List<File> roots);
}
