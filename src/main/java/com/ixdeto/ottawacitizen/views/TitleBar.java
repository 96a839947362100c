/*
 * Builds the app's title bar. The constructor inflates the title bar layout into this layout and
 * hands the weather container to a WeatherView. When the layout has a menu button, it also
 * attaches a popup options menu to that button. The menu combines the shared options menu with any
 * items the hosting context adds when it implements TitleBarProvider. Clicks go to the provider
 * first, then to the built-in FAQ, about and privacy entries, and callers refresh the weather
 * display through update.
 */
package com.ixdeto.ottawacitizen.views;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupMenu;
import android.widget.RelativeLayout;

import com.ixdeto.ottawacitizen.AboutUsActivity;
import com.ixdeto.ottawacitizen.FAQActivity;
import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.WebActivity;

public class TitleBar extends RelativeLayout {

    private  WeatherView _weatherIcon;
    public TitleBar(Context context) {
        // Both shorter constructors chain to the three-argument one, so all inflation and wiring
        // happens in one place.
        this(context, null);
    }

    public TitleBar(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);

        LayoutInflater inflater = LayoutInflater.from(context);
        // The layout is attached to this view, so the findViewById calls below only find their
        // views after this inflate.
        inflater.inflate(R.layout.view_titlebar, this);
        _weatherIcon = new WeatherView(findViewById(R.id.weatherClickableContainer));

        ImageButton menuButton = (ImageButton) findViewById(R.id.menuButton);
        // Layouts without a menu button skip menu setup entirely instead of wiring a listener onto
        // a missing view.
        if (menuButton != null) {
            setupImageButtonMenu();
        }
    }

    public void update()
    {
        // Delegates to the weather widget, which reloads its data through the cache
        // asynchronously.
        _weatherIcon.updateWeather();
    }

    private void setupImageButtonMenu() {
        // The runnable is invoked directly with run, so the listener is attached synchronously on
        // the constructor's thread.
        new Runnable() {
            @TargetApi(Build.VERSION_CODES.HONEYCOMB)
            @Override
            public void run() {
                ImageButton menuButton = (ImageButton) findViewById(R.id.menuButton);

                menuButton.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Captured as final so the menu item listener, created later, can reach
                        // the same context.
                        final Context activity = getContext();
                        PopupMenu popupMenu = new PopupMenu(getContext(), v);
                        MenuInflater menuInflater = popupMenu.getMenuInflater();
                           Menu menu = popupMenu.getMenu();
                        menuInflater.inflate(R.menu.options_menu, menu);

                        // The context may implement TitleBarProvider to add its own menu items
                        if (activity instanceof TitleBarProvider) {
                            ((TitleBarProvider) activity).inflateTitleBarMenu(menuInflater, menu);
                        }

                        popupMenu.show();

                        // Registering the listener after show is still in time, since item clicks
                        // only arrive once the popup is displayed.
                        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
                            @Override
                            public boolean onMenuItemClick(MenuItem item) {

                                // Let the provider handle its own items first
                               if (activity instanceof TitleBarProvider) {
                                    // A true result returns at once, so a provider can take over
                                    // any built-in item with the same id.
                                    boolean handled = ((TitleBarProvider) activity).onTitleBarMenuItemClick(item);
                                 if (handled) {
                                    return true;
                                   }
                                 }

                                if (item.getItemId() == R.id.faq) {
                                      activity.startActivity(new Intent(activity, FAQActivity.class));
                                      return true;
                                  }
                                if (item.getItemId() == R.id.about_us) {
                                    activity.startActivity(new Intent(activity, AboutUsActivity.class));
                                    return true;
                                }
                                if (item.getItemId() == R.id.privacy) {
                                    activity.startActivity(WebActivity.newIntent(activity, "http://www.newsgroup.example/privacy-statement/",  activity.getString(R.string.menu_privacy)));
                                    return true;
                                }

                                // False tells the popup the click was not consumed, for example an
                                // item the provider added but did not handle.
                                return false;
                            }
                        });
                    }
                });
            }
        }.run();
    }

    public static interface TitleBarProvider {
        public void inflateTitleBarMenu(MenuInflater inflater, Menu menu);
        public boolean onTitleBarMenuItemClick(MenuItem item);
    }
}
