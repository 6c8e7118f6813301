/*
 * Builds httpapi.asp command URLs that tell a device which Wi-Fi network to join and fires them
 * with HttpClient2.getAsync. Passwords are turned into hex of their bytes before going into the
 * command; the SSID is sent raw by the two access-point methods and hex-encoded by the two
 * master-AP methods. Open networks are sent as auth OPEN and encry NONE.
 */
package com.galsaza.action;

import android.text.TextUtils;

import com.galsaza.http.HttpClient2;
import com.galsaza.action.log.core.DebugLog;
import com.galsaza.model.ApScanItem;
import com.galsaza.model.DeviceItem;
import com.galsaza.model.DeviceProperty;
import com.galsaza.utils.BytesUtils;
import com.galsaza.utils.okhttp.EmptyCallback;

public class WifiConnector {
	public static void connectAp(String ip, ApScanItem theSelAP, String password, EmptyCallback httpClientCallback) {
		String savedSsid = theSelAP.ssid;
		String strCh = theSelAP.channel + "";

		String auth = "";
		String encryption = "";
		String hex = "";
		// Exact, case-sensitive match on 'NONE'; such a network gets an empty pwd field and the
		// typed password is not used.
		if (theSelAP.encryption.equals("NONE")) {
			auth = "OPEN";
			encryption = "NONE";
		} else {
			auth = theSelAP.auth;
			encryption = theSelAP.encryption;
			// getBytes uses the platform default charset, UTF-8 on Android, so a two-character
			// ASCII password becomes four hex digits.
			hex = BytesUtils.bytesToHex(password.getBytes());
		}
		int chExt;

		chExt = 1;

		String extraP = "";
		extraP = "" + ":chext=" + chExt;

		String command = "wlanConnectApEx:ssid=" + savedSsid + ":ch=" + strCh + ":auth=" + auth + ":encry=" + encryption + ":pwd=" + hex + extraP;

		String url = "http://"+ip+"/httpapi.asp?command="+command;
		// the password is masked in the log output
		DebugLog.logWarn("wlanConnectAp", "wlanConnectAp:"+url.replace(":pwd=" + hex, ":pwd=***")+"   but ssid="+savedSsid+" , hex="+theSelAP.ssid );
		HttpClient2.getAsync(url,httpClientCallback);
	}

	public static void connectHiddenAp(String ip, ApScanItem ap, String password, EmptyCallback httpClientCallback) {
		String command = "wlanConnectHideApEx:" + ap.ssid;
		// Hidden networks carry no channel or auth fields; an empty or null password adds no
		// password segment, giving for example 'wlanConnectHideApEx:Home'.
		if(!TextUtils.isEmpty(password))
			command += ":" + BytesUtils.bytesToHex(password.getBytes());
		String url = "http://" + ip + "/httpapi.asp?command=" + command;
		HttpClient2.getAsync(url,httpClientCallback);
	}

	/**
	 * Sends to slef's own address the master's SSID, channel and psk, hex-encoded and upper-cased;
	 * an empty psk selects OPEN and NONE, anything else WPA2PSK and AES, with chext=0 and no
	 * callback for the response.
	 */
	public static void connectToMasterAp(final DeviceItem slef, final DeviceItem devMaster) {
		DeviceProperty devStatus = devMaster.devStatus;

		String auth = "OPEN";
		String ip = slef.IP;
		String ssid = devStatus.ssid;
		String _ssidHex = BytesUtils.bytesToHex(ssid.getBytes()).toUpperCase();
		String ch = devStatus.WifiChannel;
		auth = devStatus.psk.length() == 0 ? "OPEN" : "WPA2PSK";
		String encryption = devStatus.psk.length() == 0 ? "NONE" : "AES";
		String pwd = BytesUtils.bytesToHex(devStatus.psk.getBytes()).toUpperCase();

		String extraP = "";
		extraP = "" + ":chext=" + 0;

		String command = "ConnectMasterAp:ssid=" + _ssidHex + ":ch=" + ch + ":auth=" + auth + ":encry=" + encryption + ":pwd=" + pwd + extraP;

		HttpClient2.getAsync("http://" + ip + "/httpapi.asp?command=" + command,null);
	}
	/**
	 * command=
	 * multiroom:ConnnectAP:<IP_OF_SLAVE>:ConnectMasterAp:ssid=<SSID>:ch=<CH>:a
	 * uth=<AUTH>:encry=<ENCRY>:pwd=<PWD>:chext=1
	 */
	public static void connectSlaveToMaster(DeviceItem slave,DeviceItem slaveCurrentAP,DeviceItem device) {
		String command = "";
		// The request goes to the device at slaveCurrentAP's address and the command names slaveIP
		// as its target; the hex here is not upper-cased, unlike in connectToMasterAp.
		String ip = slaveCurrentAP.IP;
		String slaveIP = slave.IP;
		DeviceProperty devStatus = device.devStatus;
		String savedSsid = devStatus.ssid;
		String strCh = devStatus.WifiChannel;
		String _ssidHex = BytesUtils.bytesToHex(savedSsid.getBytes());
		String auth = "";
		String encryption = "";
		auth = devStatus.psk.length() == 0 ? "OPEN" : "WPA2PSK";
		encryption = devStatus.psk.length() == 0 ? "NONE" : "AES";
		String pwd = BytesUtils.bytesToHex(devStatus.psk.getBytes());
		command = "multiroom:ConnnectAP:" + slaveIP + ":ConnectMasterAp:ssid="
				+ _ssidHex + ":ch=" + strCh + ":auth=" + auth + ":encry="
				+ encryption + ":pwd=" + pwd + ":chext=" + 1;
		String url = "http://"+ip+"/httpapi.asp?command="+command;
		// the password is masked in the log output
		DebugLog.logWarn("wlanConnectAp", "wlanConnectAp m_s2mstart " + url.replace(":pwd=" + pwd, ":pwd=***"));
		HttpClient2.getAsync(url,null);
	}


}
