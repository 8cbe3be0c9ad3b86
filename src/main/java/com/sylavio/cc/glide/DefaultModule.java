/*
 * Configures Glide as it is built: images decode to 16-bit RGB_565 where possible, the in-memory
 * LRU cache gets a tenth of the maximum heap, and decoded data is kept in the app's internal cache
 * directory up to 250 MiB.
 */
package com.sylavio.cc.glide;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.LruResourceCache;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.module.GlideModule;

public class DefaultModule implements GlideModule {
	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		builder.setDecodeFormat(DecodeFormat.PREFER_RGB_565);
		float memoryCacheSizePercentage = (10 / 100F);
		// Example: a 256 MiB heap limit gives about 26.8 million bytes, which is kept; a 32 MiB
		// limit gives about 3.36 million, so the 4 MiB floor is used.
		long userMemoryCacheSize = (long) (Runtime.getRuntime().maxMemory() * memoryCacheSizePercentage);
		long maxMemory = 1024 * 1024 * 4;
		// at least 4MB of memory cache, otherwise 10% of the max heap
		if (userMemoryCacheSize < maxMemory) {
			builder.setMemoryCache(new LruResourceCache((int) maxMemory));
		} else {
			builder.setMemoryCache(new LruResourceCache((int) userMemoryCacheSize));
		}
		builder.setDiskCache(new InternalCacheDiskCacheFactory(context, "image_manager_disk_cache", 250 * 1024 * 1024));
	}

	/**
	 * No extra components are registered.
	 */
	@Override
	public void registerComponents(Context context, Glide glide) {

	}


}
