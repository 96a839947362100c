/*
 * Loads the bitmap for one gallery photo on behalf of a caller. process qualifies the entry's URL
 * through ImageUtil and returns the bitmap at once from the memory cache when it is there;
 * otherwise it fetches the bitmap through CacheHelper. A fetched bitmap is cached and passed to
 * the handler from the latest process call. Fetch errors are only logged, so the handler is not
 * called for them.
 */
package com.ixdeto.ottawacitizen.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.widget.ImageView;

import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.BitmapCache;
import com.ixdeto.ottawacitizen.cache.BitmapMemoryCache;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.models.GalleryEntry;
import com.ixdeto.ottawacitizen.service.PostMediaHttpTaskRunner;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.service.ServiceCall;
import com.ixdeto.ottawacitizen.servicecall.ImageServiceCall;
import com.ixdeto.ottawacitizen.utils.ImageUtil;
import com.welvotec.library.logging.Log;

import java.util.Locale;

public class PhotoView {
    private final transient GalleryEntry _photo;

    private final transient CacheHelper _cacheHelper;

    private final ImageUtil _util;

    /**
     * URL of the latest process call; replies for any other URL are ignored.
     */
    private CharSequence _url;

    private OnBitmapReadyHandler _callback;

    public interface OnBitmapReadyHandler {
        void onComplete(Bitmap image);
    }

    public PhotoView(CacheHelper cacheHelper, GalleryEntry photo, ImageView view) {
        super();
        _photo = photo;
        _cacheHelper = cacheHelper;
        // Built around the target view and used here only to qualify the photo URL.
        _util = new ImageUtil(view);
    }

    public void process(Context ctx, final OnBitmapReadyHandler callback) {
        _callback = callback;
        _url = _util.qualifyUrl(_photo.getImageURL());

        BitmapCache cache = BitmapMemoryCache.create();
        Bitmap bitmap = cache.get(_url);

        if (bitmap != null) {
            // Called synchronously, before process returns.
            callback.onComplete(bitmap);
        } else {
            _cacheHelper.get(new ImageServiceCall(ctx, _url), new PhotoCallback(_url), PostMediaHttpTaskRunner.FetchPool.IMAGE, PrioritizedTask.PriorityClass.VISIBLE);

        }
    }

    private class PhotoCallback implements CacheCallback {
        private final CharSequence _fetchUrl;

        public PhotoCallback(CharSequence fetchUrl) {
            _fetchUrl = fetchUrl;

        }

        @Override
        public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
            // Drops the reply if process has since been called on this object for another URL.
            if (_fetchUrl.equals(_url)) {
                Bitmap image = (Bitmap) extra;
                BitmapCache cache = BitmapMemoryCache.create();
                // Stored in the memory cache that process checks first, so a later request for
                // this URL skips the fetch.
                cache.put(_url, image);
                _callback.onComplete(image);
            }
        }

        @Override
        public void onCacheError(int resultCode, Bundle resultData) {
            Log.e(String.format((Locale) null, "%s", resultData.getString(ServiceCall.MESSAGE_KEY)));
        }
    }
}
