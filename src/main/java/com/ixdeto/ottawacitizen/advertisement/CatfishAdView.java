/*
 * A LinearLayout that hosts a Google Mobile Ads AdView; it stays GONE until an ad loads, then
 * after a two-second delay slides in, stays for a set duration and slides out. createAdView must
 * run before loadAd, because loadAd uses the ad view directly. Once loading succeeds, show() posts
 * a delayed slide-in; when the slide-in ends, the sibling view is pinned above the ad and a hide
 * is scheduled; when the slide-out ends, the view goes GONE and the state listener gets onHideAd.
 * Pending hides are kept in paired queues so that cancelLoad can remove them.
 */
package com.ixdeto.ottawacitizen.advertisement;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewParent;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.welvotec.library.logging.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ConcurrentLinkedQueue;

/**
 * AdView that animates in and out.
 */
public class CatfishAdView extends LinearLayout implements OnAdStateListener {

	protected static final String TAG = CatfishAdView.class.getSimpleName();

	/** Catfish ads do not pop up immediately */
	private static final long CATFISH_DELAY = 2000;

	private boolean _loading;
	/**
	 * Paired with _tasks: the entries at the same position belong together, and clearHandlers
	 * polls both in step.
	 */
	private ConcurrentLinkedQueue<Handler> _handlers;
	private ConcurrentLinkedQueue<Runnable> _tasks;
	private AdView _adView;
	private AdSize _adSize;

	private PostmediaAdRequest _adRequest;
	private String _fullAdUnitId;

	private Animation _animateIn;
	private Animation _animateOut;

	/**
	 * Default time in milliseconds between the end of the slide-in and the start of the slide-out;
	 * createAdView replaces it.
	 */
	private static final long DURATION = 10000L;
	private long _duration;

	private List<Animation> _animations;
	private OnAdStateListener _catfishListener;
	private View _siblingView;

	/**
	 * Constructor
	 */
	public CatfishAdView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public CatfishAdView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		_duration = DURATION;
		_animations = new ArrayList<>();
		_animateIn = AnimationUtils.loadAnimation(context, R.anim.ad_animation_in);
		_animateOut = AnimationUtils.loadAnimation(context, R.anim.ad_animation_out);
		setVisibility(View.GONE);
		setBackgroundColor(Color.WHITE);
		initAnimations();
		// The default listener is this view, whose callbacks do nothing, so _catfishListener is
		// non-null until setAdStateListener is called.
		_catfishListener = this;
		_handlers = new ConcurrentLinkedQueue<>();
		_tasks = new ConcurrentLinkedQueue<>();
	}

	/**
	 * Create the google ad view
	 */
	public void createAdView(Activity activity, AdSize adSize, String fullAdUnitId, long duration) {
		if (_adView != null) {
			Log.w("Call to createAdView when _adView already exists");
			// Detaches the old view's listener so that its late callbacks no longer reach this
			// instance.
			_adView.setAdListener(null);
		}

		_duration = duration;
		_adSize = adSize;
		_fullAdUnitId = fullAdUnitId;
		_adView = new AdView(activity);
		_adView.setAdSize(adSize);
		_adView.setAdUnitId(fullAdUnitId);

		_adView.setAdListener(adListener);
		// Drops the previous ad view so that the layout holds a single child.
		removeAllViews();

		final LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		addView(_adView, layoutParams);
	}

	/**
	 * Set the view to connect to the catfish ad
	 */
	public void setSiblingView(View view) {
		_siblingView = view;
	}

	private void initAnimations() {
		_animations.add(_animateIn);
		_animations.add(_animateOut);

		final AnimationListener inAnimationListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("in AnimationStart");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("in AnimationEnd");
				// Once visible, the sibling is placed above the ad, and the slide-out is scheduled
				// _duration ms later.
				setSiblingConnected(true);
				animateOut(_duration);
			}
		};

		final AnimationListener outAnimationListener = new AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {
				Log.d("out AnimationStart");
			}

			@Override
			public void onAnimationRepeat(Animation animation) {
			}

			@Override
			public void onAnimationEnd(Animation animation) {
				Log.d("out AnimationEnd");
				setVisibility(View.GONE);
				_catfishListener.onHideAd();
			}
		};

		_animateIn.setAnimationListener(inAnimationListener);
		_animateOut.setAnimationListener(outAnimationListener);
	}

	private boolean isAnimating() {
		for (final Animation animation : _animations) {
			if (isAnimating(animation)) {
				return true;
			}
		}

		return false;
	}

	private boolean isAnimating(Animation animation) {
		// True between start and end; an animation that never started counts as idle.
		return animation.hasStarted() && !animation.hasEnded();
	}

	public void setAdStateListener(OnAdStateListener catfishListener) {
		_catfishListener = catfishListener;
	}

	/**
	 * Fails if createAdView has not created _adView, and also after cancelLoad or a failed load,
	 * which both clear it. The request is kept so it can be reloaded on open and shown in debug
	 * dialogs.
	 */
	public void loadAd(PostmediaAdRequest adRequest) {
		_adRequest = adRequest;
		_catfishListener.onShowAd();
		Log.d("loadAd");
		_adView.loadAd(adRequest.getGoogleAdRequest());
	}

	private void show() {
		Log.d("show");

		// busy loading
		if (_loading) {
			Log.d("busy loading");
			return;
		}

		// busy animating
		if (isAnimating()) {
			Log.d("busy animating");
			return;
		}

		// Captured so the delayed task can tell whether the ad view was replaced or cleared by
		// cancelLoad during the delay.
		final AdView displayedView = _adView;
		final Runnable inAnimation = new Runnable() {
			@Override
			public void run() {
				// not the correct adView anymore
				if (displayedView != _adView) {
					return;
				}

				// Nothing reposts the task, so when an animation is still running at this point,
				// this load is not shown.
				if (isAnimating()) {
					Log.d("waiting on animation to finish...");
				} else {
					animateIn();
				}
			}
		};

		// The handler runs on the calling thread's Looper; it is not stored in _handlers, so only
		// the identity check above stops a stale run.
		new Handler().postDelayed(inAnimation, CATFISH_DELAY);
	}

	/**
	 * Cancel all animation of the catfish ad
	 */
	public void cancelAnimation() {
		Log.d("cancelAnimation");
		// Stops any running animation and unpins the sibling before hiding, so the layout no
		// longer anchors it to a GONE view.
		clearAnimation();
		setSiblingConnected(false);
		setVisibility(View.GONE);
		_catfishListener.onHideAd();
	}

	/**
	 * Cancel loading the catfish ad
	 */
	public void cancelLoad() {
		Log.d("cancelLoad");
		if (_adView != null) {
			_adView.setAdListener(null);
			_adView = null;
		}

		clearHandlers();
		// Resets the loading flag so that a later show() is not rejected.
		_loading = false;
	}

	/**
	 * Cancel loading and animating of the catfish ad
	 */
	public void cancel() {
		cancelLoad();
		cancelAnimation();
	}

	private void setSiblingConnected(boolean connected) {
		if (_siblingView != null) {
			// the parent must be a RelativeLayout
			final ViewParent parent = getParent();
			if (parent != null) {
				if (parent instanceof RelativeLayout) {
					final RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) _siblingView.getLayoutParams();
					// Anchoring to id 0 removes the ABOVE rule when disconnecting.
					lp.addRule(RelativeLayout.ABOVE, connected ? getId() : 0);
					_siblingView.setLayoutParams(lp);
				} else {
					throw new RuntimeException("Catfish ad needs to be in a RelativeLayout");
				}
			}
		}
	}

	private void animateIn() {
		Log.d("start animate in");
		setVisibility(View.VISIBLE);
		startAnimation(_animateIn);
	}

	private void animateOut(long delay) {
		final Handler handler = new Handler();
		final Runnable task = new Runnable() {
			@Override
			public void run() {
				setSiblingConnected(false);
				startAnimation(_animateOut);
			}
		};

		// Recorded so that clearHandlers can cancel the hide before it runs.
		_handlers.add(handler);
		_tasks.add(task);
		handler.postDelayed(task, delay);
	}

	private void clearHandlers() {
		// Stops as soon as either queue is empty.
		while (!(_handlers.isEmpty() || _tasks.isEmpty())) {
			Log.d("clear handle");
			final Handler handler = _handlers.poll();
			final Runnable task = _tasks.poll();
			handler.removeCallbacks(task);
		}
	}

	private AdListener adListener = new AdListener() {
		@Override
		public void onAdLoaded() {
			Log.d("onAdLoaded");
			// Removes any hide left over from the previous cycle before the new ad is shown.
			clearHandlers();
			_loading = false;
			show();

			AdDebugUtils.showAdOpenedDialogIfNeeded("Catfish", _fullAdUnitId, _adSize, _adRequest, getContext());
		}

		@Override
		public void onAdFailedToLoad(int errorCode) {
			Log.d("onAdFailedToLoad");
			// Clears _adView, so showing again requires another createAdView.
			cancelLoad();
			AdDebugUtils.showAdFailedDialogIfNeeded("Catfish", _fullAdUnitId, _adSize, _adRequest, getContext(),
					errorCode);
		}

		@Override
		public void onAdOpened() {
			AnalyticsManager.getSharedManager().logAction("Advertisement opened");
			// reload the ad
			_adView.loadAd(_adRequest.getGoogleAdRequest());
		}

		@Override
		public void onAdLeftApplication() {
			Log.d("onAdLeftApplication");
		}
	};

	@Override
	public void onShowAd() {
	}

	@Override
	public void onFinishAd() {
	}

	@Override
	public void onHideAd() {
	}
}
