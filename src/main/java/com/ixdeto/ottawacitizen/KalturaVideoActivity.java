/*
 * Plays one video in an embedded Kaltura player view. onCreate builds an embed URL from a
 * reference id or an entry id in the intent, and preparePlayer adds an autoplay flag and loads
 * that URL into the player. Resume and pause report video start and stop to aggregate analytics,
 * and the player is destroyed with the activity. returnToGallery reopens the gallery screen from
 * the index and gallery set this activity received.
 */
package com.ixdeto.ottawacitizen;

import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.WindowManager;

import com.ixdeto.ottawacitizen.analytics.AggregateAnalytics;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.kaltura.playersdk.PlayerViewController;
import com.kaltura.playersdk.events.KPlayerEventListener;
import com.kaltura.playersdk.events.KPlayerJsCallbackReadyListener;
import com.welvotec.library.logging.Log;

import java.util.Random;

/**
 * Activity for playing video with Kaltura player
 */
public class KalturaVideoActivity extends BaseActivity implements KPlayerEventListener, KPlayerJsCallbackReadyListener {

	/**
	 * Set by GalleryFlipperActivity.playVideo when the video's vendor is not "Kaltura";
	 * VIDEO_ENTRY_ID below is set when it is.
	 */
	public static final String VIDEO_REFERENCE_ID =
			"com.ixdeto.ottawacitizen.KalturaVideoActivity.VIDEO_REFERENCE_ID";

	public static final String VIDEO_ENTRY_ID =
			"com.ixdeto.ottawacitizen.KalturaVideoActivity.VIDEO_ENTRY_ID";

	private static final String KALTURA_PARTNER_ID = "YOUR_KALTURA_PARTNER_ID";
    private static final String KALTURA_UI_CONF_ID = "YOUR_KALTURA_UI_CONF_ID";
	/**
	 * Both templates take five arguments in order: partner id, partner id again followed by a
	 * literal 00 (partner 123 gives sp/12300), UI config id, partner id, then the video id. %%5B
	 * and %%5D print as %5B and %5D, the encoded brackets of flashvars[referenceId].
	 */
	private static final String KALTURA_URL_STRING_REFERENCE_ID =
			"https://cdnapisec.kaltura.com/p/%s/sp/%s00/" +
					"embedIframeJs/uiconf_id/%s/partner_id/%s?iframeembed=true&flashvars%%5BreferenceId%%5D=%s";

	private static final String KALTURA_URL_STRING_ENTRY_ID =
			"https://cdnapisec.kaltura.com/p/%s/sp/%s00/" +
					"embedIframeJs/uiconf_id/%s/partner_id/%s/?iframeembed=true&entry_id=%s";

    PlayerViewController player;

    private Uri videoUri;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_video_kaltura);

        String videoReferenceId = getIntent().getStringExtra(VIDEO_REFERENCE_ID);
        String videoEntryId = getIntent().getStringExtra(VIDEO_ENTRY_ID);
        // Both ids are checked in turn, so if both extras are present the entry-id URL replaces
        // the reference-id one.
        String urlString = "";

        if (videoReferenceId != null) {

            urlString = String.format(
                    KALTURA_URL_STRING_REFERENCE_ID,
                    KALTURA_PARTNER_ID, KALTURA_PARTNER_ID, KALTURA_UI_CONF_ID,
                    KALTURA_PARTNER_ID, videoReferenceId);
        }

        if (videoEntryId != null) {

            urlString = String.format(
                    KALTURA_URL_STRING_ENTRY_ID,
                    KALTURA_PARTNER_ID, KALTURA_PARTNER_ID, KALTURA_UI_CONF_ID,
                    KALTURA_PARTNER_ID, videoEntryId);
        }

		if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
			getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		}

        // Stored before preparePlayer, which builds the final URL from it.
        videoUri = Uri.parse(urlString);

        preparePlayer();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    public void preparePlayer() {

        new Random().nextInt(1000000);
        Uri.Builder builder = videoUri.buildUpon();
        // Uri.Builder encodes the parameter name, so the brackets reach the URL as %5B and %5D.
        builder.appendQueryParameter("flashvars[autoPlay]", "true");

        // Looked up here rather than earlier, but still after setContentView in onCreate, which
        // this lookup depends on.
        player = (PlayerViewController) findViewById(R.id.player);
        String videoUrl = builder.toString();
        Log.d("Playing video: " + videoUrl);
        player.addComponents(videoUrl, this);
        player.registerJsCallbackReady(this);
    }

    /**
     * Passes back the same index (0 if it is absent) and the same gallery set this activity
     * received, so the gallery reopens at the page that launched the video.
     */
    public void returnToGallery() {

        Intent returnIntent = new Intent(this, GalleryFlipperActivity.class);
        returnIntent.putExtra(GalleryFlipperActivity.SELECTED_IMAGE_INDEX,
                getIntent().getIntExtra(GalleryFlipperActivity.SELECTED_IMAGE_INDEX, 0));
        returnIntent.putParcelableArrayListExtra(GalleryFlipperActivity.GALLERY_SET,
                getIntent().<Parcelable>getParcelableArrayListExtra(GalleryFlipperActivity.GALLERY_SET));

        startActivity(returnIntent);
    }

    @Override
    public void onKPlayerEvent(Object body) {
    }

    @Override
    public String getCallbackName() {
        return null;
    }

    @Override
    public void jsCallbackReady() {
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // player is assigned in onCreate through preparePlayer, so it is set by the time the
        // activity is destroyed.
        player.destroy();
    }

    @Override
	protected void onResume() {
		super.onResume();
        // Tracked each time the activity returns to the foreground, so one video can produce
        // several start and stop pairs with onPause.
        AggregateAnalytics.getShared().trackVideoStart();
	}

    @Override
    protected void onPause() {
        super.onPause();
        AggregateAnalytics.getShared().trackVideoStop();
    }
}
