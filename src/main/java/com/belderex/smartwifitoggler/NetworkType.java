/*
 * A fixed set of three network type constants, with no behaviour attached.
 */
package com.belderex.smartwifitoggler;

public enum NetworkType {
	GSM, CDMA, UNKNOWN
}
