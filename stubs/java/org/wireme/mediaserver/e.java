// Stand-in for the WireMe media server fork (obfuscated "e"): its port constant under the name a_4.
package org.wireme.mediaserver;

public class e {

	public static final int a_4 = MediaServerConfig.port;
}
