// Stand-in for the WireMe media server fork (org.wireme.mediaserver.MediaServerConfig): the HTTP port the phone serves its music on.
package org.wireme.mediaserver;

public class MediaServerConfig {

	public static final int port = 8192;
}
