/*
 * Thin wrapper that sends string and int reads and writes to whichever Parcel was set last, so one
 * object can serve both directions.
 */
package com.ixdeto.ottawacitizen.service;

import android.os.Parcel;

import java.util.List;

public class Parceler {
	private transient Parcel _parcel;
	
	/**
	 * Every other method uses _parcel directly, so this must be called first.
	 */
	public void setParcel(final Parcel parcel) {
		_parcel = parcel;
	}

	public void writeString(String value) {
		_parcel.writeString(value);
	}

	public void writeInt(int value) {
		_parcel.writeInt(value);
	}
	
	public void writeStringArray(String[] values) {
		_parcel.writeStringArray(values);
	}

	public String readString() {
		return _parcel.readString();
	}

	public int readInt() {
		return _parcel.readInt();
	}

	public void readStringList(List<String> list) {
		_parcel.readStringList(list); 
	}
}
