/*
 * Base for thumbnail-grid gallery screens. onCreate shows a loading dialog, sets up the button bar
 * and the grid, then fetches data in two chained cache lookups: first the entry endpoint data,
 * then the gallery request that a subclass builds from it. Subclasses choose that request, extract
 * the PhotoData list from its result and decide what a tapped thumbnail opens. If either lookup
 * fails, the message is logged and the dialog is dismissed, leaving the grid empty. Every intent
 * passed to startActivity here gets this activity's analytics context added.
 */
package com.ixdeto.ottawacitizen;

import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;

import com.ixdeto.ottawacitizen.analytics.AnalyticsManager;
import com.ixdeto.ottawacitizen.analytics.BaseActivityContext;
import com.ixdeto.ottawacitizen.analytics.EventContentType;
import com.ixdeto.ottawacitizen.base.BaseActivity;
import com.ixdeto.ottawacitizen.base.CacheCallback;
import com.ixdeto.ottawacitizen.cache.CacheHelper;
import com.ixdeto.ottawacitizen.configuration.EntryEndpointData;
import com.ixdeto.ottawacitizen.models.PhotoData;
import com.ixdeto.ottawacitizen.models.SectionData;
import com.ixdeto.ottawacitizen.service.PrioritizedTask;
import com.ixdeto.ottawacitizen.service.ServiceCall;
import com.ixdeto.ottawacitizen.servicecall.EntryServiceCall;
import com.ixdeto.ottawacitizen.utils.PopupManager;
import com.ixdeto.ottawacitizen.utils.Tools;
import com.ixdeto.ottawacitizen.views.ButtonBar;
import com.ixdeto.ottawacitizen.views.ImageAdapter;
import com.welvotec.library.logging.Log;

import java.util.List;

public abstract class GalleryGridActivity extends BaseActivity
{
	protected ButtonBar _buttonBar;
	
	protected GridView _gridView;
	
	protected CacheHelper _cacheHelper;
	
    private Dialog _dataLoadingPopup;
	
	@Override
	public void onCreate(Bundle savedInstanceState) 
	{
	    super.onCreate(savedInstanceState);
	
        setContentView(R.layout.gallery_grid);
        
        // The dialog is shown before any lookup starts and is dismissed only through
        // hideLoadingDialog, which runs on success, on either error and in onDestroy.
        showLoadingDialog();
        
        updateTitleBar();
        
        initializeButtonBar();
        
        initializeGridView();
		
		// Must exist before fetchGalleryData, and the grid and button bar are set up earlier so
		// that populateGalleryView can use them.
		_cacheHelper = new CacheHelper(this);
		
		fetchGalleryData();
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
	
	@Override
	protected void onDestroy() 
	{
		super.onDestroy();

		hideLoadingDialog();
		Tools.unbindDrawables(findViewById(R.id.gallery_grid_root_view));
	}
	
	/**
	 * Receives the bundle from the second lookup and the SectionData that lookup passes as its
	 * extra.
	 */
	protected abstract List<PhotoData> getPhotos(Bundle data, SectionData section);
	
	/**
	 * Builds the second request from the entry endpoint data that the first lookup returns.
	 */
	protected abstract ServiceCall getServiceCall(EntryEndpointData entryData);
	
	protected abstract void showGalleryItem(int position);
	
	@Override
    public void startActivity(Intent intent)
    {
        // The context is added before delegating, so the analytics context is attached to every
        // intent passed to this method.
        BaseActivityContext.addToIntent(intent, this);
		
        super.startActivity(intent);
    }
	
	private void fetchGalleryData() 
	{
		// Both lookup stages share this single error path.
		final Runnable fetchErrorHandler = new Runnable() 
		{
			public void run() 
			{	
				hideLoadingDialog();
			}
		};
	
	    // First stage: its extra is cast to EntryEndpointData. The second request starts only
	    // inside this callback because it depends on that data. Both stages run at VISIBLE
	    // priority.
	    _cacheHelper.get(new EntryServiceCall(), new CacheCallback() 
		{	    	
			@Override
			public void onCachedDataReceived(int resultCode, final Bundle data, Object extra) 
			{	
	            final EntryEndpointData entryData = (EntryEndpointData)extra;
			
	            _cacheHelper.get(getServiceCall(entryData), new CacheCallback() 
	            {
	                @Override
	                public void onCachedDataReceived(int resultCode, final Bundle data, Object extra) 
	                {
	                	hideLoadingDialog();
	                	            
	                    // The second stage's extra is cast to SectionData and passed to the
	                    // subclass together with the result bundle.
	                    populateGalleryView(getPhotos(data, (SectionData)extra));
	                }
	
	                @Override
	                public void onCacheError(int resultCode, Bundle data) 
	                {
	                	Log.e("%s", data.getString(ServiceCall.MESSAGE_KEY));
	                    
	                	fetchErrorHandler.run();
	                }
	            }, PrioritizedTask.PriorityClass.VISIBLE);
			}
	
			@Override
			public void onCacheError(int resultCode, Bundle data) 
			{
			    Log.e("couldn't load start endpoint. %d - %s", resultCode, data.getString(ServiceCall.MESSAGE_KEY));
                
			    fetchErrorHandler.run();
			}
		}, PrioritizedTask.PriorityClass.VISIBLE);
	}
	
	/**
     * Shows the loading dialog on the activity
     */
    private void showLoadingDialog()
    {
        PopupManager popupManager = new PopupManager(this);
        
        _dataLoadingPopup = popupManager.getLoadingPopUpDialog();
        _dataLoadingPopup.show();
    }
    
    /**
     * Hides the loading dialog on the activity
     */
    protected void hideLoadingDialog()
    {
        // Can run more than once for the same dialog (success or error, then onDestroy); the null
        // check covers the case where no dialog was ever created.
        if(_dataLoadingPopup != null)
            _dataLoadingPopup.dismiss();
    }
    
    /**
     * Initializes the {@link GridView}
     */
    private void initializeGridView()
    {
        _gridView = (GridView) findViewById(R.id.gridview);
        // The column count comes from the adapter's constant so the grid layout matches the
        // adapter.
        _gridView.setNumColumns(ImageAdapter.COLUMN_COUNT);
        _gridView.setHorizontalSpacing(0);
		
		_gridView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) 
			{
				showGalleryItem(position);
			}
		});
    }
    
    /**
     * Initializes the {@link ButtonBar}
     */
    private void initializeButtonBar()
    {
        _buttonBar = (ButtonBar) findViewById(R.id.buttonBar);
        
        // Placeholder title, replaced by the photo count once a non-empty list arrives.
        _buttonBar.setTitle("PHOTOS");
    }
    
    /**
     * Populates the {@link GridView}
     */
    protected void populateGalleryView(List<PhotoData> photos) 
    {
        // An empty list leaves the placeholder title and sets no adapter, but the page view is
        // still logged. With 12 photos the count resource is formatted with 12.
        if(!photos.isEmpty())
        {
            _buttonBar.setTitle(String.format(getResources().getString(R.string.photosCount), photos.size()));
            
            ImageAdapter imageAdapter = new ImageAdapter(this, photos);
    
            _gridView.setAdapter(imageAdapter);
        }
        
        sendAnalytics();
    }
    
    private void sendAnalytics()
    {
    	AnalyticsManager.getSharedManager().logPageView(BaseActivityContext.make(this), EventContentType.Gallery);
    }
}
