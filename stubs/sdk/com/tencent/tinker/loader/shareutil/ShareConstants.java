package com.tencent.tinker.loader.shareutil;

/**
 * Stand-in for the Tinker hot-patch loader's ShareConstants (not served on Maven Central): the flags an
 * application passes to TinkerApplication.
 */
public class ShareConstants {
    public static final int TINKER_DISABLE = 0x00;
    public static final int TINKER_DEX_MASK = 0x01;
    public static final int TINKER_NATIVE_LIBRARY_MASK = 0x02;
    public static final int TINKER_RESOURCE_MASK = 0x04;
    public static final int TINKER_ENABLE_ALL = TINKER_DEX_MASK | TINKER_NATIVE_LIBRARY_MASK | TINKER_RESOURCE_MASK;
}
