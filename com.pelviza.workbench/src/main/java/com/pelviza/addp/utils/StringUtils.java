/*
 * Utility class in this package that declares no members at all.
 */
package com.pelviza.addp.utils;

public class StringUtils {
}
