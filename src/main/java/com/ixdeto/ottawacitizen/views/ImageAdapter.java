/*
 * Feeds a grid of photo thumbnails, one ImageView per PhotoData entry, sized so that COLUMN_COUNT
 * cells fill the screen width. Each getView shows a placeholder and then asks a PhotoView to load
 * the photo's bitmap. The PhotoView is stored as a tag on the ImageView, and the loaded bitmap is
 * applied only if that tag still holds the same object, so a recycled cell shows only its latest
 * request.
 */
package com.ixdeto.ottawacitizen.views;

import android.app.Activity;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.models.GalleryEntry;
import com.ixdeto.ottawacitizen.models.PhotoData;
import com.welvotec.library.logging.Log;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
    private static final int BOTTOM_PADDING = 1;

    private static final int RIGHT_PADDING = 1;

    private static final int LEFT_PADDING = 1;

    private static final int TOP_PADDING = 1;

    public static final int COLUMN_COUNT = 3;

    private final transient List<PhotoData> _photos;

    private final transient Activity _activity;

    private final transient CacheHelper _cacheHelper;

    private int _imageWidth;

    private int _imageHeight;

    public ImageAdapter(Activity activity, List<PhotoData> photos) {
        _photos = photos;
        _activity = activity;
        _cacheHelper = new CacheHelper(_activity);

        initializeImageDimensions();
    }

    @Override
    public int getCount() {
        return _photos.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than the photo.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    private void initializeImageDimensions() {
        DisplayMetrics metrics = new DisplayMetrics();
        _activity.getWindowManager().getDefaultDisplay().getMetrics(metrics);
        // Each cell gets an equal share of the screen width less the horizontal padding, and its
        // height is the width times 0.6451613, rounded down. On a 1080 px wide screen: 1080 / 3 =
        // 360, minus 2 is 358, and 358 × 0.6451613 ≈ 230.97 gives 230 px.
        _imageWidth = (int) (metrics.widthPixels / (COLUMN_COUNT * 1.0F)) - (RIGHT_PADDING + LEFT_PADDING);
        _imageHeight = (int) Math.floor(_imageWidth * 0.6451613F);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ImageView view;
        if (convertView == null) {
            view = new ImageView(_activity);
            view.setScaleType(ImageView.ScaleType.CENTER_CROP);
            view.setPadding(LEFT_PADDING, TOP_PADDING, RIGHT_PADDING, BOTTOM_PADDING);
            // Size, padding and scale type are set only for new views; recycled views keep what
            // they were given here.
            view.setLayoutParams(new AbsListView.LayoutParams(_imageWidth, _imageHeight));
        } else {
            view = (ImageView) convertView;
        }

        view.setImageResource(R.drawable.list_news_thumb);
        GalleryEntry photo = _photos.get(position);
        PhotoView delayedImageSource = new PhotoView(_cacheHelper, photo, view);
        // Set before process, because a cache hit calls onComplete at once and the tag check must
        // already pass.
        view.setTag(R.id.imageViewPhotoHandler, delayedImageSource);

        delayedImageSource.process(_activity, new PhotoView.OnBitmapReadyHandler() {

            @Override
            public void onComplete(final Bitmap image) {

                Object delayedSource = view.getTag(R.id.imageViewPhotoHandler);
                // A recycled view holds a newer PhotoView in its tag, so an older request's bitmap
                // is dropped; clearing the tag also makes any further reply for this request fail
                // the check.
                if (delayedSource == delayedImageSource) {
                    view.setTag(R.id.imageViewPhotoHandler, null);
                    view.setImageBitmap(image);
                }
            }

        });

        Log.w("Getting image from cache");
        return view;
    }

}
