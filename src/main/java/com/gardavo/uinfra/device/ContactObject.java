/*
 * Holds one contact: its id, display name, primary number type, photo and thumbnail URIs, and maps
 * from each phone number and email address to its type code. toJson and fromJson convert it to and
 * from a JSONObject, writing each map as an array of {phoneNumber or email, type} objects and
 * leaving out null URIs and empty maps. fromJson always builds non-null maps, but the constructors
 * keep whatever maps they receive. getPhoneNumbers filters the number map by type, and
 * getMobileNumbers applies that filter to the two mobile types.
 */
package com.gardavo.uinfra.device;

import android.net.Uri;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ContactObject {

	private long id;
	private String contactName;
	private int primaryNumberType;
	private Uri photoUri;
	private Uri thumpPhotoUri;
	private HashMap<String, Integer> phoneNumbers; // Number, type
	private HashMap<String, Integer> contactEmails; // email, type

	public ContactObject(long id, String contactName, int primaryNumberType, HashMap<String, Integer> phoneNumbers,
			Uri photoUri, Uri thumpPhotoUri) {
		// Delegates to the full constructor with a null email map.
		this(id, contactName, primaryNumberType, phoneNumbers, photoUri, thumpPhotoUri, null);
	}

	public ContactObject(long id, String contactName, int primaryNumberType, HashMap<String, Integer> phoneNumbers,
			Uri photoUri, Uri thumpPhotoUri, HashMap<String, Integer> emails) {
		this.id = id;
		this.contactName = contactName;
		this.primaryNumberType = primaryNumberType;
		this.phoneNumbers = phoneNumbers;
		this.photoUri = photoUri;
		this.thumpPhotoUri = thumpPhotoUri;
		this.contactEmails = emails;
	}

	public JSONObject toJson() throws JSONException {

		JSONObject json = new JSONObject();
		json.put("id", this.id);
		json.put("contactName", this.contactName);
		json.put("primaryNumberType", this.primaryNumberType);

		if (this.photoUri != null)
			json.put("photoUri", this.photoUri.toString());
		if (this.thumpPhotoUri != null)
			json.put("thumbPhotoUri", this.thumpPhotoUri.toString());

		// Keys in the map are unique, so each number is written once, and the array follows
		// HashMap iteration order rather than insertion order.
		if (this.phoneNumbers != null && !this.phoneNumbers.isEmpty()) {
			JSONArray numbers = new JSONArray();

			for (String phoneNo : phoneNumbers.keySet()) {
				JSONObject phoneJson = new JSONObject();
				phoneJson.put("phoneNumber", phoneNo);
				phoneJson.put("type", phoneNumbers.get(phoneNo));

				numbers.put(phoneJson);
			}
			// The array goes under the key contactNumber, the same key fromJson reads back.
			json.put("contactNumber", numbers);
		}

		if (this.contactEmails != null && !this.contactEmails.isEmpty()) {
			JSONArray emailArr = new JSONArray();

			for (String email : this.contactEmails.keySet()) {
				JSONObject emailJson = new JSONObject();
				emailJson.put("email", email);
				emailJson.put("type", this.contactEmails.get(email));

				emailArr.put(emailJson);
			}

			json.put("contactEmails", emailArr);
		}
		

		return json;
	}

	public static ContactObject fromJson(JSONObject contactJson) throws JSONException {

		long id = contactJson.getLong("id");
		String contactName = contactJson.getString("contactName");
		// A missing primaryNumberType reads as 0.
		int primaryNumberType = contactJson.optInt("primaryNumberType", 0);
		Uri photoUri = null, thumbPhotoUri = null;
		// A null fallback combined with the isEmpty check leaves the URI null when the key is
		// absent or holds an empty string.
		String photoUriStr = contactJson.optString("photoUri", null);
		if (!TextUtils.isEmpty(photoUriStr))
			photoUri = Uri.parse(photoUriStr);

		String thumbUriStr = contactJson.optString("thumbPhotoUri", null);
		if (!TextUtils.isEmpty(thumbUriStr))
			thumbPhotoUri = Uri.parse(thumbUriStr);

		HashMap<String, Integer> phoneNumbers = new HashMap<>();
		if (contactJson.has("contactNumber")) {
			JSONArray contactNumbers = contactJson.getJSONArray("contactNumber");

			for (int i = 0; i < contactNumbers.length(); i++) {
				final JSONObject numberJson = contactNumbers.getJSONObject(i);

				// A phoneNumber repeated in the array overwrites the earlier entry, so the last
				// type wins; a missing phoneNumber or type throws JSONException.
				phoneNumbers.put(numberJson.getString("phoneNumber"), numberJson.getInt("type"));
			}
		}
		
		HashMap<String, Integer> emails = new HashMap<>();
		if (contactJson.has("contactEmails")) {
			JSONArray contactEmails = contactJson.getJSONArray("contactEmails");

			for (int i = 0; i < contactEmails.length(); i++) {
				final JSONObject emailJson = contactEmails.getJSONObject(i);

				emails.put(emailJson.getString("email"), emailJson.getInt("type"));
			}
		}

		return new ContactObject(id, contactName, primaryNumberType, phoneNumbers, photoUri, thumbPhotoUri, emails);
	}

	public long getId() {

		return id;
	}

	public String getContactName() {

		return contactName;
	}

	public int getPrimaryNumberType() {

		return primaryNumberType;
	}

	/**
	 * Keeps numbers whose stored type is among types, compared with Integer equals; for example,
	 * types (2) on {a:2, b:1} gives [a]. The phone map must be non-null here.
	 */
	public List<String> getPhoneNumbers(Integer... types) {

		List<Integer> acceptableTypes = Arrays.asList(types);

		List<String> numbers = new ArrayList<>();
		for (String phone : this.phoneNumbers.keySet())
			if (acceptableTypes.contains(this.phoneNumbers.get(phone)))
				numbers.add(phone);

		return numbers;
	}

	public HashMap<String, Integer> getAllPhoneNumbers() {

		// Returns the internal map itself, so changes the caller makes affect this object.
		return phoneNumbers;
	}

	public int getPhoneNumberCount() {

		return this.phoneNumbers.size();
	}

	public Uri getPhotoUri() {

		return photoUri;
	}

	public Uri getThumbPhotoUri() {

		return thumpPhotoUri;
	}

	@Override
	public boolean equals(Object o) {

		if (this == o)
			return true;

		// Equality compares ids only and ignores the name, numbers, emails and photos.
		if (((ContactObject) o).getId() != this.id)
			return false;

		return true;
	}

	public List<String> getMobileNumbers() {

		// Phone.TYPE_MOBILE and Phone.TYPE_WORK_MOBILE are the contacts provider's type codes for
		// mobile numbers.
		return this.getPhoneNumbers(Phone.TYPE_MOBILE, Phone.TYPE_WORK_MOBILE);
	}

	public HashMap<String, Integer> getAllEmails() {

		return this.contactEmails;
	}
}
