/*
 * Builds a row of image buttons for a story screen. Each add method creates a transparent
 * ImageView with its drawable and click behaviour, appends it to an internal list and returns the
 * builder for chaining. addToButtonBar then gives the buttons to a ButtonBar in the order they
 * were added. The font-size button opens a dialog with a single-choice list and applies the chosen
 * size, and the share button reads the current story only when it is tapped.
 */
package com.ixdeto.ottawacitizen.utils;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.google.common.base.Optional;
import com.google.common.base.Supplier;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.Lists;
import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.models.SelectableListItem;
import com.ixdeto.ottawacitizen.models.StoryData;
import com.ixdeto.ottawacitizen.views.ButtonBar;
import com.ixdeto.ottawacitizen.views.SingleChoiceListAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BarButtonsBuilder {
    private Context context;
    /**
     * Keeps buttons in insertion order; nothing clears it, so each addToButtonBar call passes
     * every button added so far.
     */
    private List<ImageView> buttons = Lists.newArrayList();

    public BarButtonsBuilder(Context context) {
        this.context = context;
    }

    /**
     * The caller supplies the whole click action; the builder only sets the button's look.
     */
    public BarButtonsBuilder addRelatedArticles(final View.OnClickListener onClickListener) {
        final int transparent = context.getResources().getColor(android.R.color.transparent);

        ImageView button = new ImageView(context);
        button.setImageResource(R.drawable.z_selector_related_stories_button);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setBackgroundColor(transparent);
        button.setOnClickListener(onClickListener);
        button.invalidate();

        buttons.add(button);
        return this;
    }

    public BarButtonsBuilder addFontSize() {
        final int transparent = context.getResources().getColor(android.R.color.transparent);

        ImageView button = new ImageView(context);
        button.setImageResource(R.drawable.z_selector_font_resize_button);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setBackgroundColor(transparent);

        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new popup and dialog are built on every tap, so nothing is kept between
                // openings.
                final PopupManager popupManager = new PopupManager(context);
                final View fontResizePopup = popupManager.getFontResizePopupUI();
                // gets a dialog set to show a Layout as its view (fontResizePopup)
                final Dialog fontResizeDialog = popupManager.showDialogPopUp(context.getString(R.string.pt_FontResize),
                        fontResizePopup, R.drawable.btn_font_size_on_without_line);

                final ListView fontResizeSelectionListView = (ListView) fontResizePopup
                        .findViewById(R.id.fontResizeOptionsList);
                final String[] fontResizeArray = context.getResources().getStringArray(R.array.font_resize_values);
                // The stored preference is a string holding an index into font_resize_values; it
                // is parsed below, so it must be a valid integer within the array, or parseInt or
                // getFontSizeList throws.
                String fontSizeIndexFromUserPrefs = Tools.getStringUserPreference(context,
                        Constants.UP_LAST_FONT_SIZE);

                // With no saved preference, the first entry, index 0, is marked as selected.
                if (fontSizeIndexFromUserPrefs == null) {
                    fontResizeSelectionListView.setAdapter(new SingleChoiceListAdapter(context,
                            getFontSizeList(fontResizeArray, 0)));

                } else {
                    fontResizeSelectionListView.setAdapter(new SingleChoiceListAdapter(context,
                            getFontSizeList(fontResizeArray, Integer.parseInt(fontSizeIndexFromUserPrefs))));
                }

                fontResizeSelectionListView.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

                fontResizeSelectionListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // hide the dialog
                        if (fontResizeDialog != null) {
                            fontResizeDialog.dismiss();
                        }

                        // Logs the label at the tapped position; the list order therefore has to
                        // match font_resize_values, and the position itself, not the label, is
                        // what setFontSize receives.
                        AnalyticsManager.getSharedManager().logAction("Font size changed",
                                Optional.of(ImmutableMap.of(AnalyticsManager.ANALYTICS_CONTEXT_FONT_SIZE, fontResizeArray[position])));

                        Tools.setFontSize(context, position);
                    }
                });

                fontResizeSelectionListView.setDividerHeight(0);
            }
        });

        button.invalidate();

        buttons.add(button);
        return this;
    }

    public BarButtonsBuilder addShare(final Supplier<StoryData> currentStorySupplier) {
        final int transparent = context.getResources().getColor(android.R.color.transparent);

        ImageView button = new ImageView(context);
        button.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
        button.setImageResource(R.drawable.z_selector_content_share_button);
        button.setBackgroundColor(transparent);

        // Set the button action
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The supplier is read at tap time, so the share uses whichever story is current
                // then; if there is no story, the tap does nothing.
                StoryData currentStory = currentStorySupplier.get();

                if (currentStory != null) { // We just want to do something when the story is visible
                    // The title fills both subject and Facebook message, the abstract fills both
                    // text and Facebook description, and the story URL fills both short URL and
                    // SMS body.
                    Map<Constants.ShareContentParameters, String> params = new HashMap<Constants.ShareContentParameters, String>();

                    // set the parameters for your content and build the dialog
                    params.put(Constants.ShareContentParameters.SC_EXTRA_SUBJECT, currentStory.getTitle());

                    params.put(Constants.ShareContentParameters.SC_EXTRA_TEXT, currentStory.getAbstract());

                    // Facebook params
                    params.put(Constants.ShareContentParameters.SC_FACEBOOK_MESSAGE, currentStory.getTitle());

                    params.put(Constants.ShareContentParameters.SC_FACEBOOK_DESCRIPTION, currentStory.getAbstract());

                    params.put(Constants.ShareContentParameters.SC_SHORT_URL, currentStory.getStoryURL());

                    params.put(Constants.ShareContentParameters.SC_SMS_BODY, currentStory.getStoryURL());

                    // Shares as text/plain; the manager gets the context, the parameter map and
                    // the pt_ContentShare string.
                    PostMediaContentShareManager pMContentShareManager = new PostMediaContentShareManager(context,
                            "text/plain", context.getString(R.string.pt_ContentShare), params);

                    // Show ShareContent dialog
                    pMContentShareManager.presentShareDialog();
                }
            }
        });

        button.invalidate();

        buttons.add(button);
        return this;
    }

    public void addToButtonBar(ButtonBar bar) {
        for (ImageView iv : buttons) {
            // Each button gets its own LayoutParams object that wraps its content, with the same
            // weight from LAYOUT_WEIGHT, so every button has an equal share of any weighted space.
            LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, Constants.LAYOUT_WEIGHT);
            bar.addImageButton(iv, lp);
        }
    }

    /**
     * Wraps every label in a SelectableListItem and marks the one at selectedIndex; an index
     * outside the array, or an empty array, makes list.get throw IndexOutOfBoundsException.
     */
    private List<SelectableListItem> getFontSizeList(String[] fontResizeArray, int selectedIndex) {
        List<SelectableListItem> list = new ArrayList<SelectableListItem>();

        for (String s : fontResizeArray) {
            list.add(new SelectableListItem(s));
        }

        list.get(selectedIndex).setSelected(true);
        return list;
    }
}
