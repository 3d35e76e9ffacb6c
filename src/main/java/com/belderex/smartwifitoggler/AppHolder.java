/*
 * Declares an empty final class with no fields, methods or behavior.
 */
package com.belderex.smartwifitoggler;

public final class AppHolder {
}
