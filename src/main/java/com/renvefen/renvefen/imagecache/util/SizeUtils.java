/*
 * Byte multipliers for size units, each 1024 times the one before.
 */
package com.renvefen.renvefen.imagecache.util;

public class SizeUtils {

    public static final long KB_2_BYTE = 1024;
    public static final long MB_2_BYTE = 1024 * KB_2_BYTE;
    public static final long GB_2_BYTE = 1024 * MB_2_BYTE;
}
