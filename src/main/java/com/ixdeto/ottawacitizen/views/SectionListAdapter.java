/*
 * Builds the section menu list: a header and the daily sections, then the external sections, then
 * a header and the weekly sections. The list is first built from the section index alone. The
 * constructor also starts a background load of each section's data. Each loaded result is recorded
 * in sectionDataById and triggers a full rebuild through updateListContents, so names and daily or
 * weekly placement can change as data arrives. Each row type builds its own view through bindView,
 * and external and real sections share bindNormalRow.
 */
package com.ixdeto.ottawacitizen.views;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.google.common.base.Function;
import com.google.common.base.MoreObjects;
import com.google.common.base.Optional;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.ixdeto.ottawacitizen.R;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.MetaData;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.models.SectionIndex;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.servicecall.SectionDataServiceCall;

import java.lang.ref.SoftReference;
import java.util.List;
import java.util.Map;

public class SectionListAdapter extends BaseAdapter {
    private final Activity activity;
    private final List<SectionIndex> sectionIndices;
    private final List<EntryEndpointData.ExternalSection> externalSections;
    private List<SectionItem> items;
    /**
     * Loaded section data keyed by section id; filled by SectionLoadCallback and read on every
     * rebuild, with the index used for any id not yet present.
     */
    private Map<String, SectionDataProxy> sectionDataById = Maps.newHashMap();


    public SectionListAdapter(Activity act, EntryEndpointData entryData, MetaData metaData) {
        activity = act;
        // The copies are fixed here, so later changes to the metadata or entry data do not reach
        // this adapter.
        sectionIndices = ImmutableList.copyOf(metaData.getSectionIndices());
        externalSections = ImmutableList.copyOf(entryData.getExternalSections());

        // Loads start before the first build; a result that arrives is merged by a later rebuild.
        preloadSections(entryData);
        updateListContents();
    }

    public void updateListContents() {
        List<SectionItem> dailySections = Lists.newLinkedList();
        List<SectionItem> weeklySections = Lists.newLinkedList();

        for (SectionIndex index : sectionIndices) {
            // Uses loaded data when present, otherwise only the index's own name and type.
            SectionDataProxy data = sectionDataById.get(index.getId());
            RealSection sectionItem;
            if (data != null) {
                sectionItem = new RealSection(index, data);
            }
            else {
                sectionItem = new RealSection(index);
            }

            if (sectionItem.isWeekly()) {
                weeklySections.add(sectionItem);
            }
            else {
                dailySections.add(sectionItem);
            }
        }

        // A lazy view; addAll below copies it, creating fresh item objects on each rebuild.
        Iterable<SectionItem> externalSectionItems = Iterables.transform(externalSections, new Function<EntryEndpointData.ExternalSection, SectionItem>() {
            @Override
            public ExternalSectionItem apply( EntryEndpointData.ExternalSection input) {
                return new ExternalSectionItem(input);
            }
        });


        ImmutableList.Builder<SectionItem> itemsBuilder = ImmutableList.builder();
        // Headers are added only for non-empty groups, and external sections get no header of
        // their own but follow the daily group. With two daily sections, one external section and
        // no weekly sections, the list is the SECTIONS header, two daily rows and one external
        // row.
        if (!dailySections.isEmpty()) {
            itemsBuilder.add(new HeaderItem("SECTIONS"));
            itemsBuilder.addAll(dailySections);
        }
        itemsBuilder.addAll(externalSectionItems);

        if (!weeklySections.isEmpty()) {
            itemsBuilder.add(new HeaderItem("WEEKLY SECTIONS"));
            itemsBuilder.addAll(weeklySections);
        }

        items = itemsBuilder.build();
        // The rebuilt list replaces the old one whole before the list view is told to redraw.
        notifyDataSetChanged();
    }

    private void preloadSections(EntryEndpointData entryData) {
        CacheHelper cacheHelper = new CacheHelper(activity);
        CacheCallback sectionLoadHandler = new SectionLoadCallback(this);

        for (SectionIndex index : sectionIndices) {
            cacheHelper.get(new SectionDataServiceCall(entryData, index.getId()), sectionLoadHandler, PrioritizedTask.PriorityClass.BACKGROUND);
        }
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public SectionItem getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return items.get(position).getItemViewType();
    }

    @Override
    public int getViewTypeCount() {
        // Must cover every value getItemViewType returns: 0 for real sections, 1 for external ones
        // and 2 for headers.
        return 3;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return items.get(position).bindView(position, convertView, parent);
    }

    private View bindNormalRow(SectionItem item, int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = activity.getLayoutInflater().inflate(R.layout.list_row_section, parent, false);
        }

        TextView sectionName = (TextView) convertView.findViewById(R.id.sectionName);
        // A null name shows as the text (null) rather than an empty row.
        sectionName.setText(MoreObjects.firstNonNull(item.getName(), "(null)"));
        // Position 0 gets the top-row background only when the list has more than one item; a
        // single-item list and all later rows use the middle-row background.
        if (items.size() == 1) {
            convertView.setBackgroundResource(R.drawable.z_list_section_middle_row_bg_selector);
        }
        else if (position == 0) {
            convertView.setBackgroundResource(R.drawable.z_list_section_top_row_bg_selector);
        }
        else {
            convertView.setBackgroundResource(R.drawable.z_list_section_middle_row_bg_selector);
        }
        return convertView;
    }

    private static final class SectionLoadCallback implements CacheCallback {
        /**
         * A soft reference, so pending loads do not keep the adapter strongly reachable; once the
         * reference is cleared, results are dropped.
         */
        private SoftReference<SectionListAdapter> listAdapter;

        public SectionLoadCallback(SectionListAdapter listAdapter) {
            this.listAdapter = new SoftReference<SectionListAdapter>(listAdapter);
        }

        @Override
        public void onCachedDataReceived(int resultCode, Bundle resultData, Object extra) {
            SectionListAdapter adapter = listAdapter.get();
            if (adapter != null) {
                SectionData cachedSectionData = (SectionData) extra;
                // Keyed by the loaded data's id, which must equal the index id for
                // updateListContents to find it; a second result for the same id replaces the
                // first.
                adapter.sectionDataById.put(cachedSectionData.getId(), new SectionDataProxy(cachedSectionData));

                adapter.updateListContents();
            }
        }

        /**
         * Failures are ignored, so that section keeps showing its index name and type.
         */
        @Override
        public void onCacheError(int resultCode, Bundle resultData) {
        }
    }



    /**
     * Keeps only the name, id and type strings of loaded section data.
     */
    public static  class SectionDataProxy {
        public final String name;
        public final String id;
        public final String type;

        public SectionDataProxy(String name, String id, String type) {
            this.name = name;
            this.id = id;
            this.type = type;
        }

        public SectionDataProxy(SectionData sd) {
            this(sd.getName(), sd.getId(), sd.getType());
        }
    }

    public interface SectionItem {
        String getName();
        int getItemViewType();
        View bindView(int position, View convertView, ViewGroup parent);
    }


    /**
     * Group title row with view type 2, inflated from its own layout rather than through
     * bindNormalRow.
     */
    public class HeaderItem implements SectionItem {

        public final String title;
        public HeaderItem(String title) {
            this.title = title;
        }

        public String getName() {
            return title;
        }

        @Override
        public int getItemViewType() {
            return 2;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView =  activity.getLayoutInflater().inflate(R.layout.list_row_section_type, parent, false);
            }

            TextView titleText = (TextView) convertView.findViewById(R.id.title);
            titleText.setText(getName());

            return convertView;
        }
    }


    public class ExternalSectionItem implements SectionItem {

        public final EntryEndpointData.ExternalSection section;

        public ExternalSectionItem(EntryEndpointData.ExternalSection section) {
            this.section = section;
        }

        public String getName() {
            return section.name;
        }

        @Override
        public int getItemViewType() {
            return 1;
        }

        @Override
        public View bindView(int position, View convertView, ViewGroup parent) {
            return bindNormalRow(this, position, convertView, parent);
        }
    }


    public class RealSection implements SectionItem {

        public final SectionIndex sectionIndex;
        /**
         * Absent until the section's data has loaded.
         */
        public final Optional<SectionDataProxy> sectionData;

        public RealSection(SectionIndex sectionIndex) {
            this.sectionIndex = sectionIndex;
            this.sectionData = Optional.absent();
        }

        public RealSection(SectionIndex sectionIndex, SectionDataProxy data) {
            this.sectionIndex = sectionIndex;
            this.sectionData = Optional.of(data);
        }

        public String getName() {
            // Prefers the loaded name and falls back to the index name.
            return sectionData.isPresent() ? sectionData.get().name : sectionIndex.getName();
        }

        public int getItemViewType() {
            return 0;
        }

        public View bindView(int position, View convertView, ViewGroup parent) {
            return bindNormalRow(this, position, convertView, parent);
        }

        public String getId() {
            return sectionIndex.getId();
        }

        public boolean isWeekly() {
            // Weekly only on an exact, case-sensitive match with Weekly; loaded data overrides the
            // index type, and a null type throws.
            return sectionData.isPresent() ? sectionData.get().type.equals("Weekly") : sectionIndex.getType().equals("Weekly");
        }
    }
}
