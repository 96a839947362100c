/*
 * Builds a share dialog listing installed activities that accept ACTION_SEND for one MIME type,
 * kept to the Facebook and Twitter apps and any activity whose class name contains "mail". The
 * constructor does all the setup, and presentShareDialog only shows the result. Tapping an entry
 * dismisses the dialog and launches that exact activity with text assembled from the params map,
 * shaped per target: mail gets body, link and app name, Twitter gets a length-checked line, and
 * others get subject and link. Each launch is logged to analytics first.
 */
package com.ixdeto.ottawacitizen.utils;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.common.base.Optional;
import com.google.common.collect.ImmutableMap;
import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public final class PostMediaContentShareManager {
        
    private static final String TAG = PostMediaContentShareManager.class.getSimpleName();
    /**
     * Character budget for the tweet text; the short link is counted by a fixed 12-character text.
     */
    private static final int TWITTER_CHARACTER_LIMIT = 115;


    private Context _context;
    private ShareContentListAdapter _adapter;
    private Dialog _shareContentDialogue;
    /**
     * Share text keyed by parameter; subject, text, SMS body and short URL are read at selection
     * time, not in the constructor.
     */
    private Map<Constants.ShareContentParameters, String> _params;
    private String _mimeType;

    public PostMediaContentShareManager(Context context, final String mimeType, String title, Map<Constants.ShareContentParameters, String>params) {
        _context = context;
        _params = params;
        _mimeType = mimeType;

        // Built first so the list view below can be bound to it.
        _adapter = getShareContentListAdapter(context, mimeType);
        _shareContentDialogue = new Dialog(_context, R.style.popupBackgroundStyle);
        _shareContentDialogue.requestWindowFeature(Window.FEATURE_NO_TITLE);
        LinearLayout popUpDialogLayout  = (LinearLayout)(LayoutInflater.from(_context).inflate(R.layout.popup_share_content, null));
        TextView titleForDialog   = (TextView)popUpDialogLayout.findViewById(R.id.alertTitle);
        titleForDialog.setText("Share");
        ListView listOfOptions = (ListView)popUpDialogLayout.findViewById(R.id.shareContentOptionsList);
        listOfOptions.setAdapter(_adapter);
        listOfOptions.setOnItemClickListener(new AdapterView.OnItemClickListener(){
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
                // Dismisses before launching so the dialog does not stay over the target app.
                if(_shareContentDialogue != null)
                    _shareContentDialogue.dismiss();
                processAppSelection(position);
            }
        });

        ImageView shareButton = (ImageView)popUpDialogLayout.findViewById(R.id.popup_title_icon);
        shareButton.setImageResource(R.drawable.btn_share_content_on_without_line);
        
        _shareContentDialogue.setContentView(popUpDialogLayout);
    }

    @SuppressWarnings("deprecation")
    private void processAppSelection(int choice){
        // The position indexes the filtered, label-sorted list the adapter was built from.
        final ResolveInfo launchable = _adapter.getItem(choice);
        final ActivityInfo activity = launchable.activityInfo;
        final ComponentName name=new ComponentName(activity.applicationInfo.packageName,
                                                   activity.name);
        final String subject = _params.get(Constants.ShareContentParameters.SC_EXTRA_SUBJECT);
        final String body = _params.get(Constants.ShareContentParameters.SC_EXTRA_TEXT);
        final String sms = _params.get(Constants.ShareContentParameters.SC_SMS_BODY);
        final String articleShortURL = _params.get(Constants.ShareContentParameters.SC_SHORT_URL);
        
        if ("com.android.bluetooth".equals(activity.applicationInfo.packageName)){
            // we probably don't need to do anything for bluetooth
        }
        else {
            Intent shareContentIntent;
            // Mail is detected by the activity class name, ignoring case; the text is the body, a
            // blank line, the short URL, a blank line and "- " plus the app name.
            if (activity.name.toLowerCase().contains("mail")){
                // Sending EMAIL
                shareContentIntent = new Intent(Intent.ACTION_SEND);
                String[] recipients=new String[0];
                shareContentIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                shareContentIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                shareContentIntent.putExtra(Intent.EXTRA_TEXT, body + "\n\n" + articleShortURL + "\n\n- " + _context.getString(R.string.app_name));
            }
            else{
                // Sending to facebook, or twitter
                shareContentIntent = new Intent(Intent.ACTION_SEND);
                // Non-mail targets get two empty recipient strings instead of an empty array.
                String[] recipients={"", ""};
                shareContentIntent.putExtra(Intent.EXTRA_EMAIL, recipients);
                shareContentIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
                // A literal "null" in any case counts as a missing link, just like an empty one.
                if (TextUtils.isEmpty(articleShortURL) || "null".equals(articleShortURL.toLowerCase())){
                    // No short link: share the body only
                    shareContentIntent.putExtra(Intent.EXTRA_TEXT, body);
                }
                else{
                    if(activity.name.toLowerCase().contains("twitter")){
                        // Estimate the tweet length with a placeholder short link
                        String twitterTextForSizing = subject + ", t.co/1234567 via @CityNewsDaily";
                        String twitterText;
                        if (twitterTextForSizing.length() > TWITTER_CHARACTER_LIMIT){
                            // Generic wording with the real link, used so a long subject does not
                            // push the tweet over the limit.
                            twitterText = "Check out this story from " + _context.getString(R.string.app_name_in_sentence) + " " + articleShortURL;
                        }
                        else{
                            twitterText = subject + ", " + articleShortURL + " via @CityNewsDaily";
                        }
                        shareContentIntent.putExtra(Intent.EXTRA_TEXT, twitterText);
                    }
                    else{
                        shareContentIntent.putExtra(Intent.EXTRA_TEXT, subject + ", " + articleShortURL);
                    }
                }
                // The SMS body goes only to non-mail targets.
                shareContentIntent.putExtra("sms_body", sms);
            }
            shareContentIntent.setType(_mimeType);
            shareContentIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            // NEW_TASK lets this start from a context that is not an Activity; setComponent below
            // makes the intent explicit, so no system chooser appears.
            shareContentIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            shareContentIntent.setComponent(name);

            // Logged before startActivity, so the share is recorded even if the launch fails.
            AnalyticsManager.getSharedManager()
                            .logAction("Share", Optional.of(ImmutableMap.of(AnalyticsManager.ANALYTICS_CONTEXT_SHARE_SERVICE, activity.applicationInfo.packageName)));

            _context.startActivity(shareContentIntent);
        }
    }

    public void presentShareDialog() {
        if(_shareContentDialogue != null)
            _shareContentDialogue.show();
    }

    private ShareContentListAdapter getShareContentListAdapter(Context context, String mimeType) {
        // Queries ACTION_SEND with CATEGORY_DEFAULT for the MIME type and sorts the matches by
        // their display label.
        final PackageManager pm=context.getPackageManager();
        Intent main=new Intent(Intent.ACTION_SEND, null);
        main.addCategory(Intent.CATEGORY_DEFAULT);
        main.setType(mimeType);
        List<ResolveInfo> launchables=pm.queryIntentActivities(main, 0);
        Collections.sort(launchables, new ResolveInfo.DisplayNameComparator(pm));
        
        List<ResolveInfo> filteredList = new ArrayList<ResolveInfo>();
        // The filter keeps the label order; class names are matched ignoring case, like the check
        // in processAppSelection.
        for (ResolveInfo rf : launchables){
            if ("com.facebook.katana".equals(rf.activityInfo.applicationInfo.packageName) ||
                "com.twitter.android".equals(rf.activityInfo.applicationInfo.packageName) ||
                rf.activityInfo.name.toLowerCase().contains("mail"))
                filteredList.add(rf);
        }
        return(new ShareContentListAdapter(_context, pm, filteredList));
    }
}
