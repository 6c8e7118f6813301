/*
 * Classifies a playback source string by matching it against fixed names or the device-prefixed
 * names from SourceNames. Each check is a static, independent test that returns false for null.
 * The matching style differs per source: exact equality, suffix, case-insensitive substring or
 * case-insensitive equality, so one string can satisfy several checks.
 */
package org.teleal.cling.support.playqueue.callback.source;

import com.galsaza.utils.StringUtils;

/**
 * 用于方便定义所有与source有关的方法。
 *
 */
public class SourceClassifier implements SourceNames {

	/**
	 * 本地手机播放
	 */
	public static boolean isRemoteLocal(String source) {
		if (source == null) {
			return false;
		} else {
			// Exact match against the prefix built from this device's name, so a name carrying
			// another device's name returns false.
			return source.equals(REMOTE_LOCAL);
		}
	}

	/**
	 * Tunein Radio
	 */
	public static boolean isTuneIn(String source) {
		if (source == null) {
			return false;
		}
		return source.equals("TuneIn");
	}

	/**
	 * Tunein Radio
	 */
	public static boolean isNewTuneIn(String source) {
		if (source == null) {
			return false;
		}
		return source.equals("newTuneIn");
	}

	/**
	 * 豆瓣
	 */
	public static boolean isDouban(String source) {
		if (StringUtils.isEmpty(source)) {
			return false;
		}
		return source.equals("Douban");
	}

	/**
	 * 天天动听----注意：天天动听搜索的SOURCE也一样。
	 */
	public static boolean isTianTian(String source) {
		if (source == null) {
			return false;
		} else {
			// Suffix matching accepts both TIANTIAN_DONGTING and TTPOD_SEARCH, since each is
			// PREFIX followed by the tested suffix.
			return source.endsWith("天天动听") || isTtpodSearch(source);
		}
	}

	/**
	 * 天天动听搜索
	 */
	private static boolean isTtpodSearch(String source) {
		if (source == null) {
			return false;
		}
		return source.endsWith("ttpod_search");
	}

	/**
	 * 有网络播放
	 */
	public static boolean isOnlineRadio(String source) {
		if (source == null) {
			return false;
		}
		// Douban and Pandora are case-sensitive suffixes, while TuneIn is a lowercase substring
		// test, so "newTuneIn" or "tunein" both count.
		return source.endsWith("Douban") || source.endsWith("Pandora")
				|| source.toLowerCase().contains("TuneIn".toLowerCase())
				|| source.toLowerCase().contains("newTuneIn".toLowerCase());
	}

	/**
	 * iHeartRadio
	 */
	public static boolean isIHeartRadio(String source) {
		if (source == null) {
			return false;
		}
		return source.endsWith("iHeartRadio");
	}

	/**
	 * Qplay
	 */
	public static boolean isQplay(String source) {
		if (source == null) {
			return false;
		}
		// Case-insensitive substring, e.g. "myQplay" becomes "MYQPLAY" and matches.
		return source.toUpperCase().contains("QPLAY");
	}

	public static boolean isAliRpc(String source) {
		if (source == null) {
			return false;
		}
		return source.toUpperCase().contains("ALI-RPC");
	}

	/**
	 * Local UPnP Server.
	 */
	public static boolean isUPnPServer(String source) {
		if (source == null) {
			return false;
		}
		return source.equalsIgnoreCase("UPnPServer");
	}
}
