// Stand-in for the video player SDK's PlayerViewController (a video player, not rebuilt): it plays
// nothing; it keeps and shows the URL it was asked to play and lets it go on destroy().
package com.kaltura.playersdk;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.kaltura.playersdk.events.KPlayerJsCallbackReadyListener;

public class PlayerViewController extends RelativeLayout {

	private final TextView _urlView;

	public PlayerViewController(Context context, AttributeSet attrs) {
		super(context, attrs);
		_urlView = new TextView(context);
		addView(_urlView);
	}

	public void addComponents(String iframeUrl, Activity activity) {
		_urlView.setText(iframeUrl);
	}

	/**
	 * Never called back here, unlike the SDK.
	 */
	public void registerJsCallbackReady(KPlayerJsCallbackReadyListener listener) {
	}

	public void destroy() {
		_urlView.setText(null);
	}
}
