package com.zxy.tiny.common;

/**
 * Stand-in for the Tiny image compression library's FileResult (not served on Maven Central): the outcome of
 * one file compression.
 */
public class FileResult {
    public boolean success;
    public String outfile;
    public Throwable throwable;
}
