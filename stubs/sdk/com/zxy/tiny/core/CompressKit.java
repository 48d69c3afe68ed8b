package com.zxy.tiny.core;

/**
 * Stand-in for the Tiny image compression library's CompressKit (the app's fork, not served on Maven Central):
 * holds the largest size, in KB, that a compressed file may have when the options name none. The app sets it
 * before each compression.
 */
public class CompressKit {
    public static int DEFAULT_MAX_COMPRESS_SIZE = 1024 * 2;
}
