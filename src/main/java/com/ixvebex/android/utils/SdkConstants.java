/*
 * Millisecond durations built up from one second to one day, plus a key-length constant.
 */
package com.ixvebex.android.utils;

public class SdkConstants
{
    public static final long MS_OF_A_SECOND = 1000;
    public static final long MS_OF_A_MINUTE = 60 * MS_OF_A_SECOND;
    public static final long MS_OF_AN_HOUR = 60 * MS_OF_A_MINUTE;
    public static final long MS_OF_A_DAY = 24 * MS_OF_AN_HOUR;

    public static final int LEN_PIC_ENC_KEY = 64;
}
