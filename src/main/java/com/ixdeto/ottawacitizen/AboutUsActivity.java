/*
 * Shows the About Us screen. onCreate inflates the layout, titles the button bar, binds two text
 * views and fills them from two raw HTML resources; the second gets the build's git version and
 * version code in place of a "#version" marker. onStart and onStop report the screen to the shared
 * analytics manager, and onPause finishes the activity once it leaves the foreground.
 */
package com.ixdeto.ottawacitizen;

import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.ixdeto.ottawacitizen.generated.GitVersion;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.ixdeto.ottawacitizen.views.ButtonBar;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

public class AboutUsActivity extends BaseActivity {

    private TextView _aboutUsText1;
    private TextView _aboutUsText2;
    private ButtonBar _buttonBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.about_us);

        _buttonBar = (ButtonBar) findViewById(R.id.buttonBar);
        _buttonBar.setTitle("ABOUT US");

        _aboutUsText1 = (TextView) findViewById(R.id.aboutContent1);
        _aboutUsText2 = (TextView) findViewById(R.id.aboutContent2);
        // Runs after both text views are bound, since updateAboutText writes into them.
        updateTitleBar();
        updateAboutText();
    }

    @Override
    protected void onStart() {
        super.onStart();
        AnalyticsManager.getSharedManager().startActivity(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        AnalyticsManager.getSharedManager().stopActivity(this);
    }

    /**
     * Both resources are read inside one try. An IOException on the first leaves both views
     * unchanged, and one on the second leaves only the first view filled; either way the error is
     * logged, not thrown.
     */
    private void updateAboutText() {
        if (_aboutUsText1 != null) {
            try {
                InputStream inputStream = getResources().openRawResource(R.raw.about_us1);
                String html = Tools.toString(inputStream);
                _aboutUsText1.setText(Html.fromHtml(html));
                InputStream inputStream2 = getResources().openRawResource(R.raw.about_us2);
                String html2 = Tools.toString(inputStream2);
                // Every literal "#version" in the second page becomes, for example, "a1b2c3 (42)"
                // from the git version and version code. The null locale keeps the formatting
                // locale-independent, and htmlEncode escapes characters such as < or & before the
                // text is parsed as HTML.
                html2 = html2.replaceAll("#version", TextUtils.htmlEncode(String.format((Locale) null, "%s (%s)",
                        GitVersion.GIT_VERSION,
                        PostmediaApplication.getApplication().getVersionCode())));
                _aboutUsText2.setText(Html.fromHtml(html2));
            } catch (IOException e) {
                Log.d("failed to read About text.");
                Log.e(android.util.Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Finishing on pause closes the screen whenever it is left, so returning leads to the
        // previous activity rather than back to this one.
        finish();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        finish();
    }
}
