/*
 * Reads and writes the device address book through ContentResolver queries on ContactsContract,
 * and ranks callers from call records fetched by CallsRetriever. The contact readers share one
 * path: a query on Contacts with mProjection, then getContactFromCursor for each row. That method
 * runs two more queries for the contact's phones and emails and packs everything into a
 * ContactObject. addContact and deleteAll are the only methods that write; the rest only read.
 */
package com.gardavo.uinfra.device;

import android.content.ContentProviderOperation;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.provider.BaseColumns;
import android.provider.ContactsContract;
import android.provider.ContactsContract.CommonDataKinds.Email;
import android.provider.ContactsContract.CommonDataKinds.Phone;
import android.provider.ContactsContract.CommonDataKinds.StructuredName;
import android.provider.ContactsContract.Data;
import android.provider.ContactsContract.RawContacts;
import android.text.TextUtils;

import com.nu.art.infra.android.core.logger.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class ContactsUtils {

	/**
	 * Columns requested by the Contacts queries here. getContactFromCursor reads _ID, DISPLAY_NAME
	 * and the photo columns from them, and getAllWithPhones reads HAS_PHONE_NUMBER, so removing
	 * one breaks those readers.
	 */
	private static String[] mProjection = {ContactsContract.Contacts._ID, ContactsContract.Contacts.DISPLAY_NAME, ContactsContract.Contacts.PHOTO_URI, ContactsContract.Contacts.PHOTO_THUMBNAIL_URI, ContactsContract.Contacts.HAS_PHONE_NUMBER};

	/**
	 * Counts calls per contact name over the last datesBackInDays days and returns the names
	 * ordered by count, highest first, with equal counts in name order. For calls A, B, A, C the
	 * counts are A=2, B=1, C=1 and the iteration order is A, B, C. Calls without a contact name
	 * are left out, so unknown numbers never appear.
	 */
	public static Map<String, Integer> getTopCallersSortedDesc(Context context, final int datesBackInDays) {
		Calendar calendar = Calendar.getInstance();
		// The cutoff handed to CallsRetriever is now minus that many days; 7 gives the same moment
		// a week ago.
		calendar.add(Calendar.DAY_OF_MONTH, -datesBackInDays);
		final Map<String, Integer> callCounts = new HashMap<String, Integer>();

		Set<CallObject> calls = CallsRetriever.getAll(context, calendar.getTimeInMillis());

		for (CallObject call : calls) {
			if (TextUtils.isEmpty(call.getContactName()))
				continue;
			int value = 0;
			// A name seen for the first time starts from 0, so each name ends with its total
			// number of calls.
			if (callCounts.containsKey(call.getContactName())) {
				value = callCounts.get(call.getContactName());
			}
			callCounts.put(call.getContactName(), ++value);
		}

		// The comparator reads callCounts live, so the counts must be complete before putAll.
		// Falling back to name order on ties keeps two names with the same count from comparing as
		// equal and being merged into one key.
		Map<String, Integer> sorted_map = new TreeMap<String, Integer>(new Comparator<String>() {
			@Override
			public int compare(final String o1, final String o2) {
				// Names missing from callCounts, such as unknown keys looked up in the returned
				// map, fall back to plain name order.
				if (!callCounts.containsKey(o1) || !callCounts.containsKey(o2) || callCounts.get(o1).equals(callCounts.get(o2))) {
					return o1.compareTo(o2);
				}
				// The larger count sorts first, which gives the descending order.
				return callCounts.get(o1) > callCounts.get(o2) ? -1 : 1;
			}
		});

		sorted_map.putAll(callCounts);

		return sorted_map;
	}

	/**
	 * Returns the display name of the first contact whose number matches through PhoneLookup. When
	 * nothing matches or the query returns no cursor, it returns the number itself.
	 */
	public static String getContactDisplayNameByNumber(String number, Context context) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		String name = number;

		Cursor contactLookup = context.getContentResolver().query(uri, new String[]{BaseColumns._ID, ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);

		try {
			if (contactLookup != null && contactLookup.getCount() > 0) {
				contactLookup.moveToNext();
				name = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.DISPLAY_NAME));
			}
		} finally {
			if (contactLookup != null) {
				contactLookup.close();
			}
		}

		return name;
	}

	/**
	 * Finds a contact whose display name equals name exactly and builds it from the first row;
	 * returns null when none matches.
	 */
	public static ContactObject getContactForName(String name, Context context) {
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, mProjection, ContactsContract.Contacts.DISPLAY_NAME + " == ?", new String[]{name}, null);

		ContactObject contactObject = null;
		try {
			if (cursor != null && cursor.moveToFirst()) {
				contactObject = getContactFromCursor(context, cursor);
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contactObject;
	}

	/**
	 * Looks up phone rows matching phone through the Phone filter URI and makes one ContactObject
	 * per row, holding only that row's number and type. A contact with two matching numbers
	 * therefore appears twice, once per number.
	 */
	public static List<ContactObject> getContactsByPartialNumber(Context context, String phone) {

		List<ContactObject> contacts = new ArrayList<ContactObject>();

		Uri lookupUri = Uri.withAppendedPath(ContactsContract.CommonDataKinds.Phone.CONTENT_FILTER_URI, Uri.encode(phone));
		String[] projection = null;

		// A null projection asks for all columns, and the reads below take the photo columns from
		// that full set.
		Cursor cursor = context.getContentResolver().query(lookupUri, projection, null, null, null);

		try {
			if (cursor != null) {
				while (cursor.moveToNext()) {
					try {
						long id = cursor.getLong(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.CONTACT_ID));
						String name = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.DISPLAY_NAME));
						String number = cursor.getString(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
						int type = cursor.getInt(cursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
						String imageUriString = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));
						String thumbNailUriString = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI));

						HashMap<String, Integer> phones = new HashMap<String, Integer>();
						phones.put(number, type);

						// Empty or null photo strings become null URIs rather than empty ones.
						Uri imageUri = TextUtils.isEmpty(imageUriString) ? null : Uri.parse(imageUriString);
						Uri thumbNailUri = TextUtils.isEmpty(thumbNailUriString) ? null : Uri.parse(thumbNailUriString);
						ContactObject contact = new ContactObject(id, name, type, phones, imageUri, thumbNailUri);
						contacts.add(contact);
					} catch (Exception e) {
						// A row whose read throws is logged and skipped; the remaining rows are
						// still processed.
						Log.e("ContactsUtils", "Failed to parse contact details from cursor", e);
					}
				}
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}

		return contacts;
	}

	/**
	 * @param context the application activity.
	 *
	 * @return the starred contacts, or null if the query failed.
	 */
	public static List<ContactObject> getFavoriteContacts(Context context) {
		// Matches STARRED against "1"; an empty result gives an empty list, not null.
		Cursor cursor = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, mProjection, ContactsContract.Contacts.STARRED + " = ?", new String[]{"1"}, null);

		try {
			if (cursor != null) {
				List<ContactObject> contacts = new ArrayList<ContactObject>();
				while (cursor.moveToNext()) {
					ContactObject contact = getContactFromCursor(context, cursor);
					if (contact != null)
						contacts.add(contact);
				}

				return contacts;
			}
		} finally {
			if (cursor != null) {
				cursor.close();
			}
		}
		return null;
	}

	/**
	 * Builds a ContactObject from the row the cursor is positioned on, which must carry the
	 * mProjection columns. It then queries that contact's phones and emails by its _ID. Each call
	 * costs two extra queries, so the list readers issue 2n + 1 queries for n contacts.
	 */
	public static ContactObject getContactFromCursor(Context context, Cursor cursor) {
		ContentResolver contentResolver = context.getContentResolver();
		long contactId = cursor.getLong(cursor.getColumnIndex(ContactsContract.Contacts._ID));
		String name = cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.DISPLAY_NAME));
		String thumbnailUri = cursor.getString(Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB ? cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_THUMBNAIL_URI) : cursor.getColumnIndex(ContactsContract.Contacts._ID));
		// PHOTO_URI is optional: when the cursor lacks the column, the photo URI stays null
		// instead of the read throwing.
		String photoUri = cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI) < 0 ? null : cursor.getString(cursor.getColumnIndex(ContactsContract.Contacts.PHOTO_URI));

		Uri contactPhotoUri = photoUri != null ? Uri.parse(photoUri) : null;
		Uri contactPhotoThumbnailUri = thumbnailUri != null ? Uri.parse(thumbnailUri) : null;

		final HashMap<String, Integer> allPhones = new HashMap<String, Integer>();
		// Stays 0 unless a phone row is flagged super-primary; if several rows are flagged, the
		// last one read wins.
		int primaryNumberType = 0;

		Cursor phoneCursor = contentResolver.query(Phone.CONTENT_URI, null, Phone.CONTACT_ID + " = " + contactId, null, null);

		if (phoneCursor != null) {
			while (phoneCursor.moveToNext()) {
				String number = phoneCursor.getString(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.NUMBER));
				int numberType = phoneCursor.getInt(phoneCursor.getColumnIndex(ContactsContract.CommonDataKinds.Phone.TYPE));
				int isPrimary = phoneCursor.getInt(phoneCursor.getColumnIndex(Phone.IS_SUPER_PRIMARY));
				if (isPrimary > 0)
					primaryNumberType = numberType;
				// Numbers key the map, so a number listed twice keeps the type from its last row.
				allPhones.put(number, numberType);
			}
			phoneCursor.close();
		}

		final HashMap<String, Integer> allEmails = new HashMap<String, Integer>();

		Cursor emailCur = contentResolver.query(Email.CONTENT_URI, null, Email.CONTACT_ID + " = " + contactId, null, null);

		if (emailCur != null) {
			while (emailCur.moveToNext()) {
				String email = emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.DATA));
				try {
					Integer.valueOf(emailCur.getString(emailCur.getColumnIndex(ContactsContract.CommonDataKinds.Email.TYPE)));
				} catch (Exception e) {
					Log.e("ContactsUtils", "Failed to parse email type", e);
				}
				// Each address is stored with the value 1, so the map only records which addresses
				// exist.
				allEmails.put(email, 1);
			}
			emailCur.close();
		}

		return new ContactObject(contactId, name, primaryNumberType, allPhones, contactPhotoUri, contactPhotoThumbnailUri, allEmails);
	}

	public static boolean hasPhoneNumber(ContactObject contact) {
		return contact.getPhoneNumberCount() > 0;
	}

	/**
	 * Returns every contact, or null when the query returns no cursor.
	 */
	public static List<ContactObject> getAll(Context context) {
		Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, mProjection, null, null, null);

		try {
			if (c != null) {
				List<ContactObject> contacts = new ArrayList<ContactObject>();
				while (c.moveToNext()) {
					ContactObject contact = getContactFromCursor(context, c);
					if (contact != null)
						contacts.add(contact);
				}

				return contacts;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	public static List<ContactObject> getAllWithPhones(Context context) {
		return getAllWithPhones(context, -1);
	}

	/**
	 * Returns up to limit contacts that have a phone number; -1 means no limit, which is what
	 * getAllWithPhones(context) passes.
	 */
	public static List<ContactObject> getAllWithPhones(Context context, int limit) {
		Cursor c = context.getContentResolver().query(ContactsContract.Contacts.CONTENT_URI, mProjection, null, null, null);

		try {
			if (c != null) {
				int counter = 0;
				List<ContactObject> contacts = new ArrayList<ContactObject>();
				while (c.moveToNext()) {
					// The check runs before each row, so with limit 2 the loop stops at the first
					// row after two contacts are added. Limit 0 returns an empty list, and any
					// other negative value never equals the counter, so every row is read.
					if (limit != -1 && counter == limit)
						break;
					// HAS_PHONE_NUMBER is read as a string and parsed. Contacts with 0 are skipped
					// without the extra phone and email queries.
					if (Integer.parseInt(c.getString(c.getColumnIndex(ContactsContract.Contacts.HAS_PHONE_NUMBER))) > 0) {
						ContactObject contact = getContactFromCursor(context, c);
						if (contact != null) {
							contacts.add(contact);
							counter++;
						}
					}
				}

				return contacts;
			}
		} finally {
			if (c != null) {
				c.close();
			}
		}
		return null;
	}

	/**
	 * Inserts a new contact with its name and phone numbers as one batch of operations. A contact
	 * with an empty name is ignored, and emails are not written.
	 */
	public static void addContact(Context context, ContactObject contactObject) {
		if (TextUtils.isEmpty(contactObject.getContactName()))
			return;
		ArrayList<ContentProviderOperation> ops = new ArrayList<ContentProviderOperation>();

		// Operation 0 creates the raw contact with no account. The rows after it use a back
		// reference to index 0 to take its new id, so this operation must stay first in the list.
		ops.add(ContentProviderOperation
						.newInsert(RawContacts.CONTENT_URI)
						.withValue(RawContacts.ACCOUNT_TYPE, null)
						.withValue(RawContacts.ACCOUNT_NAME, null)
						.build());

		// set name
		ops.add(ContentProviderOperation
						.newInsert(Data.CONTENT_URI)
						.withValueBackReference(StructuredName.RAW_CONTACT_ID, 0)
						.withValue(Data.MIMETYPE, StructuredName.CONTENT_ITEM_TYPE)
						.withValue(StructuredName.DISPLAY_NAME, contactObject.getContactName())
						.build());

		// Adds one data row per number, using the map value as the phone type.
		HashMap<String, Integer> allPhones = contactObject.getAllPhoneNumbers();
		for (String number : allPhones.keySet()) {
			// set phone
			ops.add(ContentProviderOperation
							.newInsert(Data.CONTENT_URI)
							.withValueBackReference(Phone.RAW_CONTACT_ID, 0)
							.withValue(Data.MIMETYPE, Phone.CONTENT_ITEM_TYPE)
							.withValue(Phone.NUMBER, number)
							.withValue(Phone.TYPE, allPhones.get(number))
							.build());
		}

		// save everything
		try {
			ContentResolver resolver = context.getContentResolver();
			// A batch failure is logged and swallowed, and the method returns normally either way.
			resolver.applyBatch(ContactsContract.AUTHORITY, ops);
		} catch (Exception e) {
			Log.e("ContactsUtils", "Failed to save contact");
		}

	}

	/**
	 * Deletes every contact visible through Contacts, one delete call per contact through its
	 * lookup-key URI.
	 */
	public static void deleteAll(Context context) {
		ContentResolver cResolver = context.getContentResolver();
		Cursor c = cResolver.query(ContactsContract.Contacts.CONTENT_URI, null, null, null, null);

		while (c.moveToNext()) {
			String lookupKey = c.getString(c.getColumnIndex(ContactsContract.Contacts.LOOKUP_KEY));
			Uri uri = Uri.withAppendedPath(ContactsContract.Contacts.CONTENT_LOOKUP_URI, lookupKey);
			cResolver.delete(uri, null, null);
		}
	}

	/**
	 * Returns the custom ringtone URI of the first contact matching number. It returns null when
	 * there is no match, no cursor, or the ringtone is unset or empty.
	 */
	public static Uri getContactCustomRingtoneUriByNumber(Context context, String number) {
		Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(number));
		Cursor contactLookup = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.CUSTOM_RINGTONE}, null, null, null);

		String ringtone = null;
		if (contactLookup != null) {
			if (contactLookup.moveToNext())
				ringtone = contactLookup.getString(contactLookup.getColumnIndex(ContactsContract.PhoneLookup.CUSTOM_RINGTONE));
			contactLookup.close();
		}

		return TextUtils.isEmpty(ringtone) ? null : Uri.parse(ringtone);
	}

}
