package com.ixdeto.ottawacitizen.service;

import android.content.Context;
import android.os.Handler;
import android.os.Parcel;
import android.os.Parcelable;

import com.ixdeto.ottawacitizen.base.ActivityResultReceiver;
import com.ixdeto.ottawacitizen.base.CacheCallback;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * A request definition: subclasses supply the URL, type, valid methods and model parsing. Equality
 * is used to merge duplicate requests and as the memory-cache key.
 */
public abstract class ServiceCall implements Parcelable {

	public static final String PATH_KEY = "path";
	public static final String URL_KEY = "url";
	public static final String MESSAGE_KEY = "message";

	public static final String SERVICE_CALL_KEY = "serviceCall";
	public static final String CALLBACK_KEY = "callback";

	/*-------------------------------
	  * Fields
	  -------------------------------*/
	private final List<String> _validMethods = new ArrayList<String>();
	protected transient Context _context;
	private transient Parceler _parceler;


	/*-------------------------------
	  * Constructors
	  -------------------------------*/
	public ServiceCall() {
		// getValidMethods is a subclass method called from this constructor, so it runs before the
		// subclass's own field initializers; it must not depend on them.
		_parceler = new Parceler();
		initValidHttpMethods();
	}
	

	/*-------------------------------
	  * Methods
	  -------------------------------*/
	public abstract String getURL();
	public abstract int getType();

	/**
	 * A method for creating an object model from a response's data.
	 * 
	 * @param dataInputStream
	 *            containing a response's data.
	 * @return an object model.
	 */
	public abstract Object getObjectModel(final InputStream dataInputStream);

	/**
	 * Returns the list of acceptable HTTP methods. Optionally - this can be an
	 * empty array.
	 */
	protected abstract String[] getValidMethods();

	/**
	 * Allows subclasses to decide whether the request prefers gzip or not. Default is to accept it.
	 * @return <code>true</code> to accept gzip, <code>false</code> otherwise.
	 */
	public boolean useCompression() {
		return true;
	}

	/**
	 * Sets the context; it must be set before receivers can be created.
	 */
	public void setContext(final Context context) {
		_context = context;
	}

	/**
	 * Creates a receiver that is pointed at a service response.
	 */
	public ActivityResultReceiver createReceiver(CacheCallback receiver) {
		if(_context == null) {
			// setContext must come first; PostMediaHttpTask.run does this before executing the
			// fetch.
			throw new IllegalStateException("A Context must be set to createReceiver.");
		}

		// The Handler uses the calling thread's Looper, so this must be called on a thread that
		// has one.
		ActivityResultReceiver resultReceiver = new ActivityResultReceiver(new Handler());
		resultReceiver.setReceiver(receiver);
		return resultReceiver;
	}


	/*-------------------------------
	  * Utility methods
	  -------------------------------*/

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// Only records the parcel; subclasses write their own fields through getParceler after
		// calling this.
		_parceler.setParcel(dest);
	}

	/**
	 * Set the parcel from the create from Parcel method, preparing it for reading.
	 */
	protected void fromParcel(Parcel parcel) {
		_parceler.setParcel(parcel);
	}

	public void setParceler(final Parceler parceler) {
		_parceler = parceler;
	}

	protected Parceler getParceler() {
		return _parceler;
	}

	@Override
	public int describeContents() {
		return 0;
	}


	private void initValidHttpMethods() {
		final String[] httpMethods = getValidMethods();

		_validMethods.clear();

		// A null array from getValidMethods throws here; an empty array gives an empty list.
		for (final String methodName : httpMethods) {
			_validMethods.add(methodName);
		}
	}

	@Override
	public int hashCode() {
		final int prime = 31;
		int result = 1;
		// Only the valid-methods list is hashed, matching equals; the URL takes no part in it.
		result = prime * result + ((_validMethods == null) ? 0 : _validMethods.hashCode());
		return result;
	}

	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		// Calls of different subclasses are never equal, even with the same methods.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final ServiceCall other = (ServiceCall) obj;
		if (_validMethods == null) {
			if (other._validMethods != null) {
				return false;
			}
		}
		else if (!_validMethods.equals(other._validMethods)) {
			return false;
		}
		return true;
	}
	
}
