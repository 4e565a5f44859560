/*
 * Loads a single image into an ImageView through Glide, with a placeholder, an error image and
 * disk caching of the downloaded source.
 */
package com.galsatix.jsjklibrary.connective;

import android.content.Context;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.signature.StringSignature;

/**
 * 网络请求公共类：图片加载
 */
public class HttpPostRequestCommon {

    private Context mContext;

    public HttpPostRequestCommon(Context context) {
        mContext = context;
    }

    /**
     * 加载单张网络图片并缓存到磁盘；同一cacheKey和version的图片从缓存读取，换version则重新下载
     */
    public void loadImageForSingleWithCache(ImageView imageView, String url, int placeholderResId, int errorResId,
                                            String version, String cacheKey) {
        // The signature is cacheKey and version concatenated, e.g. "a.png" and "2" give "a.png2";
        // a new signature misses the cache and forces a fresh download.
        Glide.with(mContext)
                .load(url)
                .placeholder(placeholderResId)
                .error(errorResId)
                .diskCacheStrategy(DiskCacheStrategy.SOURCE)
                .signature(new StringSignature(cacheKey + version))
                .into(imageView);
    }
}
