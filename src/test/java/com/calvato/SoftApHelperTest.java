/*
 * Checks SoftApHelper.getSecurityType on capability strings set through type. WPA2-PSK and SAE
 * both give SECURITY_PSK, WEP gives SECURITY_WEP, and a string with no security marker gives
 * SECURITY_NONE.
 */
package com.calvato;

import static org.junit.Assert.assertEquals;

import android.net.wifi.ScanResult;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The security of a scanned network picks how the phone's configuration for it is made. */
@RunWith(RobolectricTestRunner.class)
public class SoftApHelperTest {

	private static int type(String capabilities) {
		ScanResult r = new ScanResult();
		r.capabilities = capabilities;
		return SoftApHelper.getSecurityType(r);
	}

	@Test
	public void capabilitiesGiveOpenWepOrPsk() {
		assertEquals(SoftApHelper.SECURITY_PSK, type("[WPA2-PSK-CCMP][ESS]"));
		assertEquals(SoftApHelper.SECURITY_PSK, type("[RSN-SAE-CCMP][ESS]"));
		assertEquals(SoftApHelper.SECURITY_WEP, type("[WEP][ESS]"));
		assertEquals(SoftApHelper.SECURITY_NONE, type("[ESS]"));
	}
}
