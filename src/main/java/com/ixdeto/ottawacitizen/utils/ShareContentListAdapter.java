/*
 * Fills each row of the share list from a ResolveInfo, loading the app's icon and label through
 * the package manager passed in. Rows are inflated from list_row_share only when the list has none
 * to recycle.
 */
package com.ixdeto.ottawacitizen.utils;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixdeto.ottawacitizen.R;

import java.util.List;

/**
 * Rows of the share popup: the icon and label of each app that can receive the content.
 */
public class ShareContentListAdapter extends ArrayAdapter<ResolveInfo> {

    private final PackageManager _packageManager;

    public ShareContentListAdapter(Context context, PackageManager pm, List<ResolveInfo> apps) {
        super(context, R.layout.list_row_share, apps);
        _packageManager = pm;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row is used as it is, and both its icon and its label are overwritten below,
        // so nothing from the app it showed before carries over.
        View row = convertView;
        if (row == null) {
            row = LayoutInflater.from(getContext()).inflate(R.layout.list_row_share, parent, false);
        }
        // loadIcon and loadLabel run on every call, so scrolling loads them again for each row
        // that comes into view.
        ResolveInfo app = getItem(position);
        ((ImageView) row.findViewById(R.id.shareIcon)).setImageDrawable(app.loadIcon(_packageManager));
        ((TextView) row.findViewById(R.id.label)).setText(app.loadLabel(_packageManager));
        return row;
    }
}
