/*
 * Holds one saved Wi-Fi network: its id, MAC, SSID, auto-connect flag and connection counters,
 * whose names match columns of the access_point table. cellCount is not a constructor argument; it
 * starts at 0 and is set afterwards through setCellCount. toString shows the network as "ssid
 * (mac)".
 */
package com.belderex.smartwifitoggler;

public class AccessPoint{
	
	int id;
	String mac;
	String ssid;
	boolean auto;
	int cellCount;
	int connTime;
	float avgFailedAttempts;
	int totalFailedAttempts;
	int autoLocks;
	int avgFailedMultiplier;
	
	public AccessPoint(int id, String mac, String ssid, boolean auto, int connTime, float avgFailedAttempts, int avgFailedMultiplier, int totalFailedAttempts, int autoLocks)
	{
		this.id=id;
		this.mac=mac;
		this.ssid=ssid;
		this.auto=auto;
		cellCount=0;
		this.connTime=connTime;
		this.avgFailedAttempts=avgFailedAttempts;
		this.avgFailedMultiplier=avgFailedMultiplier;
		this.autoLocks=autoLocks;
		this.totalFailedAttempts=totalFailedAttempts;
	}
	public void setCellCount(int count)
	{
		cellCount=count;
	}
	public int getCellCount()
	{
		return cellCount;
	}
	@Override 
	public String toString()
	{
		return ssid+" ("+mac+")";
	}
}
