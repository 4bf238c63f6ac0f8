package com.im.utils;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import cn.finalteam.galleryfinal.ImageLoader;
import cn.finalteam.galleryfinal.widget.GFImageView;

import com.veldelin.cus.xyketang.R;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.Request;
import com.bumptech.glide.request.target.ImageViewTarget;

/**
 * Glide Image loader
 *
 */
public class GlideImageLoader implements ImageLoader {
    @Override
    public void displayImage(Activity activity,
                             final String path,
                             final GFImageView imageView,
                             Drawable defaultDrawable,
                             int width,
                             int height) {
        Glide.with(activity)
                .load("file://" + path)
                .placeholder(defaultDrawable)
                .error(defaultDrawable)
                .override(width, height)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .skipMemoryCache(true)
                .into(new ImageViewTarget<GlideDrawable>(imageView) {
                    @Override
                    protected void setResource(GlideDrawable resource) {
                        imageView.setImageDrawable(resource);
                    }

                    @Override
                    public void setRequest(Request request) {
                        // Storing the request under R.id.adapter_item_tag_key leaves the view's
                        // plain tag free for other code.
                        imageView.setTag(R.id.adapter_item_tag_key, request);
                    }

                    @Override
                    public Request getRequest() {
                        return (Request) imageView.getTag(R.id.adapter_item_tag_key);
                    }
                });

    }

    /**
     * Empty: displayImage never fills Glide's memory cache, so there is nothing here to drop.
     */
    @Override
    public void clearMemoryCache() {

    }
}
