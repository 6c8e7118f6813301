/*
 * Extends the shared source entry with Pandora proxy, login, station and search-result fields.
 * isSuccess reads the result code in markSearch, and the enum pairs each code with a label.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemPandora extends SourceItemBase {

	public String httpProxy = "";

	public String loginUsername = "";
	public String loginPassword = "";
	public String stationId = "0";
	public String markSearch = "0";// 1 = succeed; 2 = failed 3 = Wrong Password 4 = Internal Error 5 = Sorry, Pandora
									// is
									// not
									// available in your country

	public enum EnumMarkSearch {
		/**
		 * Each label begins with its code, 1 for ONE through 6 for Six.
		 */
		ONE("1  成功"), TWO("2 失败"), Three("3 Wrong email address or password "), Four("4 Internal error"), Five(
				"5  Pandora is not available in your country.Set up a control proxy (see manpage)"), Six(" 6  Invalid partner login.");

		private String status;

		private EnumMarkSearch(String val) {
			this.status = val;
		}
	}

	@Override
	public String toString() {
		return "SourceItemPandora [Name=" + name + ", Source=" + source + ", SearchUrl=" + searchUrl + ", Quality="
				+ quality + ", UpdateTime=" + updateTime + ", LastPlayIndex=" + lastPlayIndex + ", TrackNumber="
				+ trackNumber + ", Http_proxy=" + this.httpProxy + ", Login_username=" + this.loginUsername
				+ ", Login_password=" + this.loginPassword + ", StationID=" + this.stationId + ", MarkSearch="
				+ this.markSearch + "]";
	}
	
	/**
	 * Only the trimmed code 1 counts as success, so " 1 " returns true. Null, empty or any other
	 * code returns false.
	 */
	public boolean isSuccess(){
		if(this.markSearch == null) return false;
		if(this.markSearch.trim().equals("1")) return true;
		return false;
	}
}
