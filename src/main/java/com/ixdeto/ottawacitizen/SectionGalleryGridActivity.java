/*
 * Shows the photos of a section's default gallery in the grid. The section is fetched by the id in
 * the intent, and getPhotos keeps it and hands its default gallery's photos to the grid. A tapped
 * photo opens the gallery flipper at that position, over the same photo list and with the
 * section's name and ad key.
 */
package com.ixdeto.ottawacitizen;

import android.content.Intent;
import android.os.Bundle;

import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.PhotoData;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.service.ServiceCall;
import com.ixdeto.ottawacitizen.servicecall.SectionDataServiceCall;
import com.ixdeto.ottawacitizen.utils.SectionDispatcher;

import java.util.ArrayList;
import java.util.List;

/**
 * The photos of a section's default gallery; SectionActivity opens it only for a section that has
 * a gallery.
 */
public class SectionGalleryGridActivity extends GalleryGridActivity {

	/**
	 * Set by getPhotos; showGalleryItem reads it, so it relies on the section having been loaded
	 * first.
	 */
	private SectionData _section;

	@Override
	protected List<PhotoData> getPhotos(Bundle data, SectionData section) {
		_section = section;
		return section.getDefaultGallery().getPhotos();
	}

	@Override
	protected ServiceCall getServiceCall(EntryEndpointData entryData) {
		return new SectionDataServiceCall(entryData, getIntent().getStringExtra(SectionDispatcher.SECTION_ID));
	}

	@Override
	protected void showGalleryItem(int position) {
		Intent intent = new Intent(this, GalleryFlipperActivity.class);
		intent.putExtra(GalleryFlipperActivity.SELECTED_IMAGE_INDEX, position);
		// putParcelableArrayListExtra takes an ArrayList, so the photos are copied into one.
		intent.putParcelableArrayListExtra(GalleryFlipperActivity.GALLERY_SET,
				new ArrayList<PhotoData>(_section.getDefaultGallery().getPhotos()));
		intent.putExtra(GalleryFlipperActivity.SECTION_NAME, _section.getName());
		intent.putExtra(GalleryFlipperActivity.AD_CONTENT_KEY, _section.getAdContentKey());
		startActivity(intent);
	}
}
