/*
 * Inflates the app's popup layouts and wraps a view in a title-less dialog styled for popups,
 * optionally filling in a title and icon. Dialogs are returned to the caller, and only
 * showDialogPopUp shows one.
 */
package com.ixdeto.ottawacitizen.utils;

import android.app.Dialog;
import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.R;

public class PopupManager {

	public static final String AD_VIEW_TAG = "com.ixdeto.ottawacitizen.utils.PopupManager.AD_VIEW_TAG";

	private final Context _context;

	private final LayoutInflater _layoutInflater;

	public PopupManager(Context context) {
		_context = context;
		// Looked up once and reused by every inflate call.
		_layoutInflater = (LayoutInflater) _context
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}

	public View getRelatedArticlesPopupUI() {
		// Inflated with no parent, so the layout_ attributes on the XML root are ignored and the
		// view is not attached anywhere.
		return _layoutInflater
				.inflate(R.layout.popup_related_articles, null);
	}

	public View getNoConnectionPopupUI() {
		return _layoutInflater
				.inflate(R.layout.popup_no_connection, null);
	}

	public View getFontResizePopupUI() {
		return _layoutInflater
				.inflate(R.layout.popup_font_resize, null);
	}

	public View getSplashPopupUI() {
		return _layoutInflater
				.inflate(R.layout.splash, null);
	}

	/**
	 * With a non-empty title, popupUI must contain views with ids alertTitle and popup_title_icon;
	 * an icon id of -1 hides the icon, and an empty title leaves both views untouched.
	 */
	public Dialog createDialogPopUp(String title, View popupUI,
			int titleIconResId) {
		Dialog dialogUIPopUp = new Dialog(_context,
				R.style.popupBackgroundStyle);
		if (!TextUtils.isEmpty(title)) {
			TextView titleForDialog = (TextView) popupUI
					.findViewById(R.id.alertTitle);
			titleForDialog.setText(title);
			ImageView titleIcon = (ImageView) popupUI
					.findViewById(R.id.popup_title_icon);
			if (titleIconResId == -1) {
				titleIcon.setVisibility(View.GONE);
			} else {
				titleIcon.setImageResource(titleIconResId);
			}
		}
		// Must come before setContentView, because Android rejects window feature requests after
		// content is set.
		dialogUIPopUp.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialogUIPopUp.setContentView(popupUI);
		return dialogUIPopUp;
	}

	public Dialog showDialogPopUp(String title, View popupUI, int iconId) {
		Dialog dialogUIPopUp = createDialogPopUp(title, popupUI, iconId);
		dialogUIPopUp.show();
		return dialogUIPopUp;
	}

	/**
	 * Built but not shown; the caller decides when to show and dismiss it.
	 */
	public Dialog getLoadingPopUpDialog() {
		Dialog popUpUI = new Dialog(_context,
				R.style.loadingPopupBackgroundStyle);
		popUpUI.requestWindowFeature(Window.FEATURE_NO_TITLE);
		View popUpCustomLoadingLayout = _layoutInflater
				.inflate(R.layout.popup_data_loading, null);
		popUpUI.setContentView(popUpCustomLoadingLayout);
		return popUpUI;
	}

}
