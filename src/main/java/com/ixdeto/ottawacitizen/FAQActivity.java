/*
 * Displays a bundled HTML FAQ with clickable links and offers a feedback button that opens an
 * email chooser. onCreate wires the views and the title bar, then updateFAQ reads the raw
 * resource, corrects it and renders it. The screen finishes itself whenever it is paused, so it is
 * never kept in the background.
 */
package com.ixdeto.ottawacitizen;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.ixdeto.ottawacitizen.views.ButtonBar;
import com.welvotec.library.logging.Log;

import java.io.IOException;
import java.io.InputStream;

public class FAQActivity extends BaseActivity implements View.OnClickListener
{
	private static final String TAG = "FAQActivity";

    private ButtonBar _buttonBar;
    private TextView _faqText;
    private Button _feedbackBtn;


    @Override
	protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.faq);

        this._buttonBar = (ButtonBar)this.findViewById(R.id.buttonBar);

        this._buttonBar.setTitle("FAQ");

        this._faqText = (TextView)this.findViewById(R.id.faqContent);

        // Without LinkMovementMethod, links in the rendered HTML would be styled but would not
        // respond to taps.
        this._faqText.setMovementMethod(LinkMovementMethod.getInstance());

        this._feedbackBtn = (Button)this.findViewById(R.id.feedbackBtn);

        this._feedbackBtn.setOnClickListener(this);

        this.updateTitleBar();

        this.updateFAQ();
    }

    @Override
    protected void onStart()
    {
        super.onStart();

        AnalyticsManager.getSharedManager().startActivity(this);
    }

    @Override
    protected void onStop()
    {
        super.onStop();

        AnalyticsManager.getSharedManager().stopActivity(this);
    }

    public void onClick(View v)
    {
        if(v.equals(this._feedbackBtn))
        {
            Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);

            // The chooser lists apps able to send this type, with the recipient and a subject
            // built from the app name prefilled.
            emailIntent.setType("plain/text");

            emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{"support@feedback.example"});
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, this.getString(R.string.app_name) + " Android App Feedback");

            startActivity(Intent.createChooser(emailIntent, "Send mail..."));
        }
    }

    private void updateFAQ()
    {
        if(this._faqText != null)
        {
            try
            {
                InputStream inputStream = this.getResources().openRawResource(R.raw.faq);

                String data = Tools.toString(inputStream);

                // Collapses a doubled word in the raw text before rendering, so "The The app"
                // becomes "The app".
                data = data.replace("The The", "The");

                // If reading fails, the text view keeps its layout content and the error is only
                // logged.
                this._faqText.setText(Html.fromHtml(data));
            }
            catch(IOException e)
            {
                Log.d("failed to read FAQ text.");
                Log.e(android.util.Log.getStackTraceString(e));
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // Because the activity finishes on every pause, even opening the feedback chooser closes
        // it, and returning lands on the previous screen.
        this.finish();
    }

    @Override
    public void onDestroy() {
        this.finish();
        super.onDestroy();
    }

}
