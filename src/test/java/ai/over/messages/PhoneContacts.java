/*
 * Serves contact rows from a static list to any query on the platform contacts authority. install
 * fills the list and registers the provider. query picks its answer from the URI path: phone rows
 * for one contact, an empty email result, a number look-up, or otherwise the contact list. insert,
 * update and delete return null or 0 and touch no rows.
 */
package ai.over.messages;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.provider.ContactsContract;
import android.telephony.PhoneNumberUtils;

import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.List;

/** The phone's contacts provider, holding rows as the phone keeps them: contacts, their phone data rows and the number look-up. */
public class PhoneContacts extends ContentProvider {

	/** {contact id, display name, number[, photo thumbnail uri]} per phone row. */
	static final List<Object[]> rows = new ArrayList<>();

	public static void install(Object[]... phoneRows) {
		// Earlier rows are dropped, so each test sees only its own; this must run before the app
		// queries contacts.
		rows.clear();
		for (Object[] row : phoneRows)
			rows.add(row);
		Robolectric.setupContentProvider(PhoneContacts.class, ContactsContract.AUTHORITY);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sort) {
		String path = uri.getPath();
		if (path.startsWith("/data/phones")) {
			MatrixCursor c = new MatrixCursor(new String[]{"data1", "data2", "is_super_primary"});
			for (Object[] r : rows)
				if (selection.endsWith(" " + r[0]))
					c.addRow(new Object[]{r[2], 2, 0});
			return c;
		}
		if (path.startsWith("/data/emails"))
			return new MatrixCursor(new String[]{"data1", "data2"});
		boolean lookup = path.startsWith("/phone_lookup/");
		MatrixCursor c = new MatrixCursor(lookup ? new String[]{"_id", "display_name", "photo_thumb_uri"}
			: new String[]{"_id", "display_name", "photo_uri", "photo_thumb_uri", "has_phone_number"});
		List<Object> seen = new ArrayList<>();
		for (Object[] r : rows)
			if (!seen.contains(r[0]) && (!lookup || PhoneNumberUtils.compare(uri.getLastPathSegment(), (String) r[2]))) {
				seen.add(r[0]);
				// The photo thumbnail is the optional fourth element of a row.
				c.addRow(lookup ? new Object[]{r[0], r[1], r.length > 3 ? r[3] : null} : new Object[]{r[0], r[1], null, null, "1"});
			}
		return c;
	}

	@Override
	public boolean onCreate() {
		return true;
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return null;
	}

	@Override
	public int delete(Uri uri, String selection, String[] args) {
		return 0;
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] args) {
		return 0;
	}
}
