// Stand-in for the youth banner library's Banner: a carousel view. start() builds one ImageView
// per image, shows the current one through the ImageLoader, and with autoplay on turns to the
// next image every delay. No indicator is drawn and pages turn without animation.
package com.youth.banner;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.youth.banner.loader.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class Banner extends FrameLayout {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<Object> images = new ArrayList<>();
    private final List<ImageView> views = new ArrayList<>();
    private final List<Boolean> loaded = new ArrayList<>();
    private ImageLoader imageLoader;
    private int delayTime = 2000;
    private boolean autoPlay = true;
    private int current;

    private final Runnable turn = new Runnable() {
        @Override
        public void run() {
            if (views.size() > 1) {
                show((current + 1) % views.size());
                handler.postDelayed(this, delayTime);
            }
        }
    };

    public Banner(Context context) {
        super(context);
    }

    public Banner(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public Banner setBannerStyle(int style) {
        // Styles only choose an indicator, and none is drawn.
        return this;
    }

    public Banner setImageLoader(ImageLoader imageLoader) {
        this.imageLoader = imageLoader;
        return this;
    }

    public Banner setBannerAnimation(Class<?> transformer) {
        // Pages turn without animation.
        return this;
    }

    public Banner setDelayTime(int delayTime) {
        this.delayTime = delayTime;
        return this;
    }

    public Banner isAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
        return this;
    }

    public Banner setIndicatorGravity(int gravity) {
        // No indicator is drawn.
        return this;
    }

    /** Copies the list: later changes to the caller's list show only after the next setImages. */
    public Banner setImages(List<?> imageList) {
        images.clear();
        if (imageList != null) {
            images.addAll(imageList);
        }
        return this;
    }

    /** (Re)builds the pages from the images and starts turning them when autoplay is on. */
    public Banner start() {
        handler.removeCallbacks(turn);
        removeAllViews();
        views.clear();
        loaded.clear();
        for (int i = 0; i < images.size(); i++) {
            ImageView imageView = new ImageView(getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            imageView.setVisibility(View.GONE);
            addView(imageView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            views.add(imageView);
            loaded.add(false);
        }
        if (views.isEmpty()) {
            current = 0;
            return this;
        }
        show(current < views.size() ? current : 0);
        if (autoPlay && views.size() > 1) {
            handler.postDelayed(turn, delayTime);
        }
        return this;
    }

    public Banner stopAutoPlay() {
        handler.removeCallbacks(turn);
        return this;
    }

    @Override
    protected void onDetachedFromWindow() {
        handler.removeCallbacks(turn);
        super.onDetachedFromWindow();
    }

    private void show(int index) {
        if (current < views.size()) {
            views.get(current).setVisibility(View.GONE);
        }
        current = index;
        ImageView imageView = views.get(index);
        imageView.setVisibility(View.VISIBLE);
        // Each page goes through the loader once, when it is first shown.
        if (!loaded.get(index) && imageLoader != null) {
            loaded.set(index, true);
            imageLoader.displayImage(getContext(), images.get(index), imageView);
        }
    }
}
