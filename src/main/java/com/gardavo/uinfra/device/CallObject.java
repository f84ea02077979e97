/*
 * Holds one call-log entry (row id, call type, start time, duration, number and cached name) and
 * converts it to and from a JSONObject. toJson and fromJson share the key names id, type,
 * timestamp, duration, contactNumber and contactName, so an object written by one can be read back
 * by the other.
 */
package com.gardavo.uinfra.device;

import org.json.JSONException;
import org.json.JSONObject;

public class CallObject {

	private long mId;
	private int mType;
	private long mDate;
	private long mDuration;
	private String mContactNumber;
	private String mContactName;
	
	public CallObject(long id, int type, long date, long duration, String contactNumber, String contactName) {
		
		this.mId = id;
		this.mType = type;
		this.mDate = date;
		this.mDuration = duration;
		this.mContactNumber = contactNumber;
		this.mContactName = contactName;
	}

	public JSONObject toJson() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("id", this.mId);
		json.put("type", this.mType);
		// The date is written under the key timestamp rather than date, and fromJson reads that
		// same key.
		json.put("timestamp", this.mDate);
		json.put("duration", this.mDuration);
		json.put("contactNumber", this.mContactNumber);
		json.put("contactName", this.mContactName);

		return json;
	}

	public static CallObject fromJson(JSONObject callJson) throws JSONException {

		// getLong, getInt and getString throw JSONException when their key is missing, so only
		// contactName is optional; a name left out by toJson because it was null comes back as an
		// empty string.
		return new CallObject(	callJson.getLong("id"),
								callJson.getInt("type"),
								callJson.getLong("timestamp"),
								callJson.getLong("duration"),
								callJson.getString("contactNumber"),
								callJson.optString("contactName", ""));
	}

	public String getContactNumber() {

		return mContactNumber;
	}

	public long getDate() {

		return mDate;
	}

	public long getId() {

		return mId;
	}

	public String getContactName() {

		return mContactName;
	}

	public int getType() {

		return mType;
	}

	public long getDuration() {

		return mDuration;
	}

	/**
	 * Two calls are equal when their ids match. Type, date, duration and names are ignored; the hash is the id's too.
	 */
	@Override
	public boolean equals(Object o) {

		if (this == o)
			return true;

		if (((CallObject) o).getId() != mId)
			return false;

		return true;
	}

	@Override
	public int hashCode() {

		// Folds the 64-bit id into 32 bits by XOR-ing its high and low halves, the same formula as
		// Long.hashCode; for example, id 5 hashes to 5.
		return (int) (mId ^ (mId >>> 32));
	}
}
