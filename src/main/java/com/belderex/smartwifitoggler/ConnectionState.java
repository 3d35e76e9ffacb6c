/*
 * WiFi link states that NetworkModeToggler records and CallStateListener compares against.
 */
package com.belderex.smartwifitoggler;

enum ConnectionState {
	CONNECTED,
	DISCONNECTED,
}
