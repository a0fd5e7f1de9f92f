// Stand-in for the Netroid HTTP library (not served by any registry): only holds the cache folder and size; nothing is cached.
package com.duowan.mobile.netroid.cache;

import java.io.File;

public class DiskCache {

    private final File rootDirectory;
    private final int maxCacheSizeInBytes;

    public DiskCache(File rootDirectory, int maxCacheSizeInBytes) {
        this.rootDirectory = rootDirectory;
        this.maxCacheSizeInBytes = maxCacheSizeInBytes;
    }

}
