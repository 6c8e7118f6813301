/*
 * Holds one Wi-Fi access point from a scan as public fields, and toString prints every field
 * except scanIndex for logging.
 */
package com.galsaza.model;

/**
 * wifi扫描项
 */
public class ApScanItem {
	//wifi的SSID
	public String ssid;
	//bssid：表示路由器的mac地址
	public String bssid;
	//代表无线WiFi信号的强度。通常认为rssi>-55为强信号，而-85以下为弱信号
	public int rssi;  
	//Channel:表示当前路由器无线网络的通道序号
	public int channel;  
	public String auth;  
	public String encryption;  
	public int extChannel;  
	/**
	 * Starts at 0 for each new item and is left out of toString.
	 */
	public int scanIndex = 0;
	 
	@Override
	public String toString() {
		return "ApScanItem [SSID=" + ssid + ", BSSID=" + bssid + ", RSSI=" + rssi + ", Channel=" + channel
				+ ", Auth=" + auth + ", Encry=" + encryption + ", Extch=" + extChannel + "]";
	}
	
	
}
