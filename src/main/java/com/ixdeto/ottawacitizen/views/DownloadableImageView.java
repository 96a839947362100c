/*
 * Shows a bitmap for a URL, taken from the in-memory bitmap cache when present and otherwise
 * fetched through CacheHelper. setImageUrl records the wanted URL in _imageUrl. Each fetch carries
 * its own URL in an ImageCallback, and a result or error is applied only if that URL is still the
 * wanted one, so a view reused for another URL ignores late replies. Fetched bitmaps are put in
 * the memory cache before being shown. onMeasure reports every measured size to the listener set
 * with setOnSizedChanged.
 */
package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.google.common.base.Optional;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.BitmapCache;
import com.ixdeto.ottawacitizen.cache.BitmapMemoryCache;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.service.PostMediaHttpTaskRunner;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.service.ServiceCall;
import com.ixdeto.ottawacitizen.servicecall.ImageServiceCall;
import com.welvotec.library.logging.Log;

import java.util.Locale;

/**
 * Downloads an image from a url and keeps it in the in-memory bitmap cache.
 */
public class DownloadableImageView extends ImageView {

    private static final Locale LOCALE = Locale.getDefault();
    private BitmapCache _cache = BitmapMemoryCache.create();
    private final Handler _handler = new Handler();
    /**
     * Starts empty, so a first call with an empty URL counts as a repeat and does nothing.
     */
    private CharSequence _imageUrl = "";
    private OnViewMeasuredListener _dimensionListener;
    private CacheHelper _cacheHelper = new CacheHelper(getContext());

    public DownloadableImageView(Context context) {
        this(context, null);
    }

    public DownloadableImageView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public DownloadableImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        _dimensionListener = new OnViewMeasuredListener() {
            @Override
            public void onDimensionsChanged(int width, int height) {
                // No-op until a listener is set
            }
        };
    }

    public void setImageUrl(CharSequence nextUrl) {
        setImageUrl(nextUrl, Optional.<ImageLoadedCallback> absent());
    }

    public void setImageUrl(CharSequence nextUrl, Optional<ImageLoadedCallback> callback) {

        // Equal URLs are ignored, so rebinding the same URL neither clears the image nor
        // refetches; nextUrl must not be null, because equals is called on it.
        if (nextUrl.equals(_imageUrl)) {
            return;// Ignore repetition
        }

        _imageUrl = nextUrl;
        // A cache hit is shown and reported synchronously, before setImageUrl returns.
        final Bitmap image = _cache.get(_imageUrl);
        if (image != null) {
            setImageBitmap(image);

            if (callback.isPresent()) {
                callback.get().imageLoaded(DownloadableImageView.this);
            }

        } else {
            // Clears the previous picture so it is not shown while the new one loads; an empty URL
            // leaves the view blank and calls no callback.
            setImageBitmap(null);

            if (!TextUtils.isEmpty(_imageUrl)) {
                // The callback captures the URL requested now, which is how stale replies are
                // recognised later.
                _cacheHelper.get(new ImageServiceCall(getContext(), nextUrl), new ImageCallback(_imageUrl, callback), PostMediaHttpTaskRunner.FetchPool.IMAGE,
                        PrioritizedTask.PriorityClass.VISIBLE);
            }
        }
    }

    public void setOnSizedChanged(OnViewMeasuredListener onResizeListener) {
        _dimensionListener = onResizeListener;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // Called after every measure pass, not only when the size changes; the default listener
        // ignores it.
        _dimensionListener.onDimensionsChanged(getMeasuredWidth(), getMeasuredHeight());
    }

    @Override
    public void setImageResource(int resource) {
        Bitmap image = BitmapFactory.decodeResource(getResources(), resource);
        setImageBitmap(image);
        // Clearing the URL makes a later setImageUrl with the earlier URL load again instead of
        // being skipped as a repeat.
        _imageUrl = "";
    }

    public interface OnViewMeasuredListener {
        void onDimensionsChanged(int width, int height);

    }

    public interface ImageLoadedCallback {
        void imageLoaded(DownloadableImageView view);

        void imageLoadFailed(DownloadableImageView view);
    }

    /**
     * Ties one fetch to the URL and the optional listener it was started for.
     */
    private class ImageCallback implements CacheCallback {
        private CharSequence _fetchUrl;

        private Optional<ImageLoadedCallback> _callback;

        public ImageCallback(CharSequence fetchUrl, Optional<ImageLoadedCallback> callback) {
            this._fetchUrl = fetchUrl;

            this._callback = callback;
        }

        @Override
        public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
            // Check that this callback is for the same url still...
            if (_fetchUrl.equals(_imageUrl) && extra != null) {
                // Reached only when the reply is for the current URL and carries a bitmap; a null
                // extra is skipped without calling the callback.
                Bitmap image = (Bitmap) extra;
                _cache.put(_imageUrl, image);
                setImageBitmap(image);

                if (_callback.isPresent()) {
                    _callback.get().imageLoaded(DownloadableImageView.this);
                }
            }
        }

        @Override
        public void onCacheError(int resultCode, Bundle resultData) {
            // Logged for every error, even one for an outdated URL; the null locale formats
            // without localisation.
            Log.e(String.format((Locale) null, "%s", resultData.getString(ServiceCall.MESSAGE_KEY)));

            // An error for an older url is dropped, as its image would be.
            if (_callback.isPresent() && _fetchUrl.equals(_imageUrl)) {
                _callback.get().imageLoadFailed(DownloadableImageView.this);
            }
        }

    }

}
