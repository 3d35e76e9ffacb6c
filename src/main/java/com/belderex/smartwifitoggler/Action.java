/*
 * Actions a trigger can take, each tied to the integer code that WifiTrigger.actionFromCode
 * matches.
 */
package com.belderex.smartwifitoggler;

public enum Action {
	
	UNKNOWN(0),
	LOCK_WIFI(1),
	UNLOCK_WIFI(2),
	DISABLE_DATA(3),
	ENABLE_DATA(4);
	
	private int code;
	Action(int code)
	{
		this.code=code;
	}
	public int getCode(){
		return code;
	}
}
