/*
 * Configures Glide's disk cache and registers no extra components.
 */
package com.ralnotia.uhome.application;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.load.engine.cache.DiskLruCacheFactory;
import com.bumptech.glide.module.GlideModule;
import com.ralnotia.uhome.util.MyFileUtils;

public class MyGlideModule implements GlideModule {

	@Override
	public void applyOptions(Context context, GlideBuilder builder) {
		// A 20 MB (20,971,520 byte) LRU cache in a "glide" folder under MyFileUtils' cache path.
		builder.setDiskCache(new DiskLruCacheFactory(MyFileUtils
				.getCachePath(context), "glide", 1024 * 1024 * 20));
	}

	@Override
	public void registerComponents(Context arg0, Glide arg1) {

	}

}
