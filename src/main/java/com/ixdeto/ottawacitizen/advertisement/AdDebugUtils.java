/*
 * Builds and shows debug alert dialogs that describe an ad request: its unit id, its size and its
 * custom targeting parameters, plus an error description for failures. Every show method first
 * checks that the context is usable and that the ad_debugging resource flag is set, so no dialog
 * appears unless debugging is on. For failures, the int overload turns the code into text using
 * the error table, falling back to a generic message, and then hands off to the Optional overload,
 * which builds the message. debugListener connects the failure and opened paths to an AdListener.
 */
package com.ixdeto.ottawacitizen.advertisement;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.common.base.Joiner;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.ixdeto.ottawacitizen.R;

import java.util.Formatter;
import java.util.Locale;
import java.util.Map;

/**
 * Utility class for AdListeners
 */
public class AdDebugUtils {

	/**
	 * Supplies the key/value map shown in the dialogs, one key=value per line; when the provider
	 * is null, no failure or opened dialog is shown.
	 */
	public interface CustomParametersProvider {
		public Map<String, Object> getCustomParameters();
	}

	/**
	 * Descriptions of the Google Mobile Ads error codes
	 */
	public static Map<Integer, String> GOOGLE_MOBILE_ADS_ERRORS = ImmutableMap.<Integer, String>builder()
			.put(AdRequest.ERROR_CODE_INTERNAL_ERROR, "Google Mobile Ads: Internal error")
			.put(AdRequest.ERROR_CODE_INVALID_REQUEST, "Google Mobile Ads: Invalid request")
			.put(AdRequest.ERROR_CODE_NETWORK_ERROR, "Google Mobile Ads: Network error")
			.put(AdRequest.ERROR_CODE_NO_FILL, "Google Mobile Ads: No inventory — unable to fill")
			.build();

	/**
	 * Codes missing from the table come back as absent rather than null.
	 */
	public static Optional<String> lookupGoogleMobileAdsErrorCode(final int errorCode) {
		return Optional.fromNullable(GOOGLE_MOBILE_ADS_ERRORS.get(errorCode));
	}

	/**
	 * Ad listener used to show a dialog if an ad view fails to load or is opened
	 */
	@SuppressWarnings("unused")
	public static AdListener debugListener(final String adName, final String adUnitId,
			final AdSize adSize, final CustomParametersProvider customParametersProvider,
			final Context context) {
		// Only failure and open events show a dialog; the failure dialog names the error code.
		return new AdListener() {
			@Override
			public void onAdFailedToLoad(int errorCode) {
				showAdFailedDialogIfNeeded(adName, adUnitId, adSize, customParametersProvider,
						context, errorCode);
			}

			@Override
			public void onAdOpened() {
				showAdOpenedDialogIfNeeded(adName, adUnitId, adSize, customParametersProvider,
						context);
			}
		};
	}

	/**
	 * Used when no error code exists; the dialog then has no error line.
	 */
	public static void showAdFailedDialogIfNeeded(final String adName, final String adUnitId,
			final AdSize adSize, final CustomParametersProvider customParametersProvider,
			final Context context) {
		showAdFailedDialogIfNeeded(adName, adUnitId, adSize, customParametersProvider, context,
				Optional.<String>absent());
	}

	public static void showAdFailedDialogIfNeeded(final String adName, final String adUnitId,
			final AdSize adSize, final CustomParametersProvider customParametersProvider,
			final Context context, final int googleMobileAdsErrorCode) {
		Optional<String> errorDescription = lookupGoogleMobileAdsErrorCode(googleMobileAdsErrorCode);
		if (!errorDescription.isPresent()) {
			// Fallback for codes missing from the table, e.g. code 42 gives "Google Mobile Ads
			// error 42"; the null Locale means no localization is applied to the number.
			errorDescription = Optional.of(String.format((Locale) null, "Google Mobile Ads error %d", googleMobileAdsErrorCode));
		}
		showAdFailedDialogIfNeeded(adName, adUnitId, adSize, customParametersProvider, context, errorDescription);
	}

	public static void showAdFailedDialogIfNeeded(final String adName, final String adUnitId,
			final AdSize adSize, final CustomParametersProvider customParametersProvider,
			final Context context, final Optional<String> optionalErrorDescription) {
		// A non-Activity context passes, while an Activity passes only while getWindow() returns a
		// window.
		boolean isContextValid = !(context instanceof Activity) || ((Activity) context).getWindow() != null;

		if (isContextValid && context.getResources().getBoolean(R.integer.ad_debugging)) {

			// With the flag on but no provider, nothing is shown.
			if (customParametersProvider != null) {
				// A map {a=1, b=2} becomes "a=1\nb=2".
				final String parameters = Joiner.on("\n").withKeyValueSeparator("=")
						.join(customParametersProvider.getCustomParameters());

				final StringBuilder messageBuilder = new StringBuilder();
				final Formatter formatter = new Formatter(messageBuilder);
				// Message layout: unit id, blank line, size in parentheses or "(no size)", blank
				// line, parameters, then a blank line and the error only if one is present.
				formatter.format((Locale) null, "%s", adUnitId);
				formatter.format((Locale) null, "\n\n(%s)", (adSize == null) ? "no size" : adSize);
				formatter.format((Locale) null, "\n\n%s", parameters);
				if (optionalErrorDescription.isPresent()) {
					formatter.format((Locale) null, "\n\n%s", optionalErrorDescription.get());
				}
				final String message = messageBuilder.toString();

				new AlertDialog.Builder(context)
						.setTitle(String.format("%s failed to load", adName)).setMessage(message)
						.create().show();
			}
		}
	}

	/**
	 * Same checks and layout as the failure dialog but with no error line; the title reads
	 * "<adName> ad code".
	 */
	public static void showAdOpenedDialogIfNeeded(final String adName, final String adUnitId,
			final AdSize adSize, final CustomParametersProvider customParametersProvider,
			final Context context) {
		boolean isContextValid = !(context instanceof Activity) || ((Activity) context).getWindow() != null;

		if (isContextValid && context.getResources().getBoolean(R.integer.ad_debugging)) {
			if (customParametersProvider != null) {
				final String parameters = Joiner.on("\n").withKeyValueSeparator("=")
						.join(customParametersProvider.getCustomParameters());
				final String message = String
						.format("%s\n\n(%s)\n\n%s", adUnitId, (adSize == null) ? "no size" : adSize,
								parameters
						);
				new AlertDialog.Builder(context).setTitle(String.format("%s ad code", adName))
						.setMessage(message).create().show();
			}
		}
	}

	/**
	 * Unlike the other dialogs, this one needs no parameter provider; each stage parameter gets
	 * its own line after the unit id, e.g. unit "u" with ["a","b"] gives "u a\nb\n".
	 */
	public static void showIMAAdDialog(final String adName, final String adUnitId,
			final String[] stageParameters, final Context context) {
		boolean isContextValid = !(context instanceof Activity) || ((Activity) context).getWindow() != null;

		if (isContextValid && context.getResources().getBoolean(R.integer.ad_debugging)) {
			String parameters = "";
			for (String p : stageParameters) {
				parameters += p + "\n";
			}

			final String message = String.format("%s %s", adUnitId, parameters);
			new AlertDialog.Builder(context).setTitle(String.format("%s ad code", adName))
					.setMessage(message).create().show();
		}
	}
}
