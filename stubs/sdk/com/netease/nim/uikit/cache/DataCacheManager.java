// Stand-in for the NetEase IM UI kit's DataCacheManager (the stand-in has no contact cache to build).
package com.netease.nim.uikit.cache;

public class DataCacheManager {
    public static void buildDataCacheAsync() {
    }
}
