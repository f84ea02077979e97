package ai.over.messages.managers.contacts;

import android.Manifest;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract.PhoneLookup;
import android.text.TextUtils;

import com.gardavo.uinfra.device.ApplicationPermissions;
import com.gardavo.uinfra.device.ContactObject;
import com.gardavo.uinfra.device.ContactsUtils;
import com.nu.art.infra.android.core.infraApi.BaseManager;

/**
 * Finds the phone-book contact of a caller number.
 */
public class ContactsManager
	extends BaseManager {

	@Override
	protected void init() {
	}

	public ContactObject getContact(String phoneNumber) {
		return getContactByNumber(getApplication(), phoneNumber);
	}

	/**
	 * Null when the number is empty, READ_CONTACTS is not granted or no contact has this number.
	 */
	public ContactObject getContactByNumber(Context context, String phoneNumber) {
		if (TextUtils.isEmpty(phoneNumber) || !ApplicationPermissions.hasPermission(context, Manifest.permission.READ_CONTACTS))
			return null;

		// PhoneLookup matches the number in any format ("+1 555-123-4567" finds "5551234567").
		Uri uri = Uri.withAppendedPath(PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phoneNumber));
		Cursor cursor = context.getContentResolver().query(uri, new String[]{PhoneLookup._ID, PhoneLookup.DISPLAY_NAME, PhoneLookup.PHOTO_THUMBNAIL_URI}, null, null, null);
		if (cursor == null)
			return null;

		try {
			return cursor.moveToFirst() ? ContactsUtils.getContactFromCursor(context, cursor) : null;
		} finally {
			cursor.close();
		}
	}
}
