package com.ixdeto.ottawacitizen;

import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * New window opened by the comments page. Its WebView goes back to the opening WebView through the
 * message given to newInstance, and the page loads in it.
 */
public class WebFragment extends Fragment {

	private Message resultMsg;
	private WebView webView;

	/**
	 * A Message cannot go into the arguments, so it is held in a field.
	 */
	public static WebFragment newInstance(Message resultMsg) {
		WebFragment fragment = new WebFragment();
		// The field does not survive re-creation by the system; such a fragment has a null
		// message.
		fragment.resultMsg = resultMsg;
		return fragment;
	}

	/**
	 * The WebView is made and handed over once. A later popup replacing this one destroys the view,
	 * and popping it back shows the same WebView again, taken out of the wrapper the fragment
	 * manager had put it in.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// A View can have only one parent, so the kept WebView is taken off its old wrapper before
		// it is returned again.
		if (webView != null && webView.getParent() != null) {
			((ViewGroup) webView.getParent()).removeView(webView);
		}
		if (webView == null) {
			// Made only on the first call, so the opener receives exactly one WebView.
			webView = new WebView(getActivity());
			webView.getSettings().setJavaScriptEnabled(true);
			// Links load in this WebView rather than in a browser
			webView.setWebViewClient(new WebViewClient());
			webView.setWebChromeClient(new WebChromeClient() {
				@Override
				public void onCloseWindow(WebView window) {
					// A script closing the window removes this fragment as if Back had been
					// pressed.
					getFragmentManager().popBackStack();
				}
			});

			// A fragment the system re-creates has no message: its opener is gone
			if (resultMsg != null) {
				((WebView.WebViewTransport) resultMsg.obj).setWebView(webView);
				// Delivers the transport to the opener, which then loads the new window's page
				// into this WebView.
				resultMsg.sendToTarget();
			}
		}
		return webView;
	}

	/**
	 * Back goes back inside the window while it has history. False leaves the key to the activity,
	 * which then pops this window off the back stack.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
			webView.goBack();
			return true;
		}
		return false;
	}
}
