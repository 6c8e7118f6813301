/*
 * Extends the shared source entry with Douban login, station, paging and account-statistics
 * fields, all strings with string defaults. An enum pairs each numeric result code with a label.
 * toString prints the base text fields followed by every Douban field.
 */
package org.teleal.cling.support.playqueue.callback.browsequeue.total;

public class SourceItemDouban extends SourceItemBase {
	
	private static String VALUE_TRUE = "true";
	private static String VALUE_FALSE = "false";
	private static String VALUE_DISABLED = "disabled";
	private static String VALUE_COLLECT = "collect";
	private static String VALUE_UNCOLLECT = "uncollect";
	
	public String loginUsername = "";
	public String loginPassword = "";
	/**
	 * Flag values are the string 0 until set.
	 */
	public String autoGenerate = "0";
	public String stationLimit = "0";
	public String markSearch = "0";// 1 = succeed; 2 = failed 3 = Wrong Password 4 = Internal Error 5 = Sorry, Douban is
									// not
									// available in your country
	public String stationId = "0";
	public String description = "";
	public String groupName = "";
	public String collected = "";//collect || uncollect
	public String maxTrackNumber ="";
	/**
	 * Paging values are held as strings, defaulting to 0.
	 */
	public String currentPage = "0";
	public String totalPages ="0";
	
	public String icon = "";
	/**
	 * Account counters are strings defaulting to 0. proStatus and proExpireDate default to empty
	 * instead.
	 */
	public String userId = "0";
	public String likeNum = "0";
	public String bannedNum = "0";
	public String playedNum = "0";
	public String proStatus = "";
	public String proExpireDate = "";
	public String tracks = "0";
	
	/**
	 * Each constant's label starts with its numeric code, from 1 for ONE to 6 for Six. The label
	 * is kept in the private status field.
	 */
	public enum EnumMarkSearch {
		ONE("1  成功"), TWO("2 失败"), Three("3 Wrong email address or password "), Four("4 Internal error"), Five(
				"5  Douban is not available in your country.Set up a control proxy (see manpage)"), Six(" 6  Invalid partner login.");

		private String status;

		private EnumMarkSearch(String val) {
			this.status = val;
		}
	}
	
	@Override
	public String toString() {
		return "SourceItemDouban [Name=" + name + ", Source=" + source + ", SearchUrl=" + searchUrl + ", Quality="
				+ quality + ", UpdateTime=" + updateTime + ", LastPlayIndex=" + lastPlayIndex + ", TrackNumber="
				+ trackNumber + ", " + "Login_username=" + loginUsername + ", Login_password=" + loginPassword
				+ ", StationID=" + stationId + ", StationLimit=" + stationLimit + ", AutoGenerate=" + autoGenerate
				+ ", MarkSearch=" + markSearch + ", icon=" + icon + ", userID=" + userId + ", likeNum=" + likeNum
				+ ", bannedNum=" + bannedNum + ", playedNum=" + playedNum + ", proStatus=" + proStatus
				+ ", proExprieDate=" + proExpireDate + ", tracks=" + tracks + ", Description="
				+ description + ", Group_name=" + groupName + ", Collected=" + collected
				+ ", TotalPages=" + totalPages + ", CurrentPage=" + currentPage + ", MaxTrackNumber="+ maxTrackNumber +"]";
	}
	
}
