package org.teleal.cling.support.playqueue.callback.source;

/**
 * Text helpers for the play-queue XML: null-safe strings and XML entity escaping.
 */
public class TextUtils2 {

	private static final String[][] ENTITIES = { { "&", "&amp;" }, { "<", "&lt;" }, { ">", "&gt;" },
			{ "\"", "&quot;" }, { "'", "&apos;" } };

	/** null becomes "". */
	public static String toSafeString(String s) {
		return s == null ? "" : s;
	}

	/** Escapes the five XML markup characters; null becomes "". */
	public static String escapeText(String s) {
		if (s == null)
			return "";
		StringBuilder sb = new StringBuilder(s.length() + 16);
		for (int i = 0; i < s.length(); i++) {
			char ch = s.charAt(i);
			switch (ch) {
			case '&': sb.append("&amp;"); break;
			case '<': sb.append("&lt;"); break;
			case '>': sb.append("&gt;"); break;
			case '"': sb.append("&quot;"); break;
			case '\'': sb.append("&apos;"); break;
			default: sb.append(ch);
			}
		}
		return sb.toString();
	}

	/** Reverses escapeText (and &#39;); &amp; is replaced last so "&amp;lt;" gives "&lt;". */
	public static String unescapeText(String s) {
		if (s == null)
			return "";
		String r = s.replace("&#39;", "'");
		for (int i = ENTITIES.length - 1; i >= 1; i--)
			r = r.replace(ENTITIES[i][1], ENTITIES[i][0]);
		return r.replace("&amp;", "&");
	}

	/** Null-safe and unescaped, so that a later encodeXml escapes each character only once. */
	public static String normalizeText(String s) {
		return unescapeText(toSafeString(s));
	}

	public static String encodeXml(String s) {
		return escapeText(s);
	}

	public static String decodeXml(String s) {
		return unescapeText(s);
	}

	/** Text cut out of raw XML: trimmed and unescaped once (CDATA markers are left to the caller). */
	public static String unwrapText(String s) {
		return unescapeText(toSafeString(s).trim());
	}
}
