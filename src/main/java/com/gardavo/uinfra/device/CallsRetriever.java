/*
 * Static helpers over the Android call log content provider: they read rows into sets of
 * CallObject, insert entries, rewrite an entry's call type and rank frequent callers. Every read
 * goes through retrieveCallsBulk, which checks the call-log permission, runs the query with the
 * shared projection and converts each row with createCallObjectFromCursor. getTopCallers builds on
 * getAll through getCallersSortedDesc, which counts calls per cached name. Provider errors in
 * reads, inserts and updates are logged and swallowed, so callers get an empty or partial set, or
 * nothing happens, instead of an exception.
 */
package com.gardavo.uinfra.device;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.CallLog;
import android.text.TextUtils;

import com.nu.art.infra.android.core.logger.Log;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class CallsRetriever {

	private final static String TAG = "CallsReceiver";

	/**
	 * Columns requested by every query. createCallObjectFromCursor looks each column up by name,
	 * so dropping one here makes getColumnIndex return -1 there.
	 */
	static final String[] CALL_LOG_PROJECTION = new String[] {	CallLog.Calls._ID,
																CallLog.Calls.TYPE,
																CallLog.Calls.NUMBER,
																CallLog.Calls.DATE,
																CallLog.Calls.DURATION,
																CallLog.Calls.CACHED_NAME };

	/**
	 * Private so the class is used only through its static methods.
	 */
	private CallsRetriever() {

	}

	public static Set<CallObject> getIncomingCalls(Context context) {

		return getCalls(context, CallLog.Calls.INCOMING_TYPE);
	}

	public static Set<CallObject> getOutgoingCalls(Context context) {

		return getCalls(context, CallLog.Calls.OUTGOING_TYPE);
	}

	public static Set<CallObject> getMissedCalls(Context context) {

		return getCalls(context, CallLog.Calls.MISSED_TYPE);
	}
	
	static private Set<CallObject> getCalls(Context context, int callType) {

		// Selects rows of the given type that are still flagged NEW = 1, meaning not yet marked as
		// seen; for missed calls this builds type = 3 AND new = 1.
		final String selection = CallLog.Calls.TYPE + " = " + callType + " AND " + CallLog.Calls.NEW + " = 1 ";
		
		return retrieveCallsBulk(	context,
									CallLog.Calls.CONTENT_URI,
									CALL_LOG_PROJECTION,
									selection,
									null,
									CallLog.Calls.DEFAULT_SORT_ORDER);
	}

	/**
	 * Returns calls of every type whose date is strictly later than sinceTime, in epoch
	 * milliseconds as the call log stores it.
	 */
	public static Set<CallObject> getAll(Context context, long sinceTime) {

		final String selection = CallLog.Calls.DATE + " > " + sinceTime;
		
		return retrieveCallsBulk(	context,
									CallLog.Calls.CONTENT_URI,
									CALL_LOG_PROJECTION,
									selection,
									null,
									CallLog.Calls.DEFAULT_SORT_ORDER);
	}
	
	/**
	 * Reads the row at the cursor's current position, so the caller must have placed the cursor on
	 * a valid row.
	 */
	private static CallObject createCallObjectFromCursor(Cursor cursor) {

		long id = cursor.getLong(cursor.getColumnIndex(CallLog.Calls._ID));
		int type = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.TYPE));
		String number = cursor.getString(cursor.getColumnIndex(CallLog.Calls.NUMBER));
		long duration = cursor.getInt(cursor.getColumnIndex(CallLog.Calls.DURATION));
		String name = cursor.getString(cursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
		// DATE is read as text and parsed, so a null or non-numeric value throws here, which ends
		// the loop in retrieveCallsBulk.
		long date = Long.parseLong(cursor.getString(cursor.getColumnIndex(CallLog.Calls.DATE)));

		return new CallObject(id, type, date, duration, number, name);
	}
	
	/**
	 * Collects into a HashSet, so the provider's sort order is lost and rows with the same id
	 * collapse into one, because CallObject equality is by id.
	 */
	private static Set<CallObject> retrieveCallsBulk(	Context context,
														Uri uri,
														String[] projection,
														String selection,
														String[] selectionArgs,
														String sortedBy) {

		Set<CallObject> set = new HashSet<>();

		// Without the permission the query is skipped, and an empty set is returned instead of the
		// provider throwing a SecurityException.
		if (!ApplicationPermissions.hasReadCallLog(context)) {
			Log.i(TAG, "No permission to read call logs");
			return set;
		}

		Cursor cursor = null;
		try {
			cursor = context.getContentResolver().query(uri, projection, selection, selectionArgs, sortedBy);
		} catch (Exception e) {
			Log.e(TAG, "Failed to read call logs");
			if (cursor != null && !cursor.isClosed())
				cursor.close();
			return set;
		}
		
		// query can return null, for example when the provider is unavailable, and this is treated
		// as no rows.
		if (cursor == null)
			return set;
		
		try {
			// On an empty cursor moveToFirst leaves it after the last row, so the loop runs zero
			// times.
			cursor.moveToFirst();
			while (!cursor.isAfterLast()) {
				CallObject call = createCallObjectFromCursor(cursor);
				set.add(call);
				cursor.moveToNext();
			}
		} catch (Exception e) {
			// A failure partway through keeps the rows already added, so the method returns a
			// partial set.
			Log.e(TAG, "Failed to read call logs");
		} finally {
			if (cursor != null && !cursor.isClosed())
				cursor.close();
		}

		return set;
	}

	@SuppressLint("MissingPermission")
	public static void addCallLog(Context context, int callType, String callerNo, String name, long startTime, long duration) {

		try {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.CACHED_NAME, name);
			values.put(CallLog.Calls.NUMBER, callerNo);
			// duration arrives in milliseconds and the call log stores seconds, so 65400 becomes
			// 65 with the fraction truncated.
			values.put(CallLog.Calls.DURATION, duration / 1000);
			values.put(CallLog.Calls.TYPE, callType);
			values.put(CallLog.Calls.DATE, startTime);

			context.getContentResolver().insert(CallLog.Calls.CONTENT_URI, values);
		} catch (Exception e) {
			Log.e(TAG, "Failed to add call log");
		}
	}

	public static void tempChangeToIncomingCall(Context context, long callId) {
		
		try {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.TYPE, CallLog.Calls.INCOMING_TYPE);
			// Changes the type to incoming only for the row whose _ID equals callId; the number of
			// rows updated is ignored.
			context.getContentResolver().update(Uri.parse("content://call_log/calls"), values, "_ID = " + callId, null);
			values.clear();
		} catch (Exception e) {
			Log.e(TAG, "Failed s");
		}
	}

	public static void tempChangeToMissedCall(Context context, long callId) {
		
		try {
			ContentValues values = new ContentValues();
			values.put(CallLog.Calls.TYPE, CallLog.Calls.MISSED_TYPE);
			context.getContentResolver().update(Uri.parse("content://call_log/calls"), values, "_ID = " + callId, null);
			values.clear();
		} catch (Exception e) {
			Log.e(TAG, "Failed s");
		}
	}

	/**
	 * Collects up to numOfMaxUsers names, starting with favorites in the order ContactsUtils
	 * returns them and then adding cached caller names from the last daysAgo days by descending
	 * call count, skipping names already taken. For example, a limit of 3 with favorites [A] and
	 * counts {B:5, A:4, C:2} gives [A, B, C].
	 */
	public static List<String> getTopCallers(Context context, int numOfMaxUsers, int daysAgo) {

		Map<String, Integer> callLogMap = getCallersSortedDesc(context, daysAgo);
		ArrayList<String> topCallers = new ArrayList<>();

		List<ContactObject> favorites = ContactsUtils.getFavoriteContacts(context);
		if (favorites != null)
			for (ContactObject favCo : favorites) {
				topCallers.add(favCo.getContactName());
				if (topCallers.size() == numOfMaxUsers)
					return topCallers;
			}

		if (topCallers.size() >= numOfMaxUsers)
			return topCallers;

		if (callLogMap == null)
			return null;

		// Keys come out in the order set by the TreeMap comparator, so the most-called names are
		// tried first.
		for (String callerName : callLogMap.keySet()) {
			if (topCallers.contains(callerName))
				continue;

			topCallers.add(callerName);
			if (topCallers.size() == numOfMaxUsers)
				return topCallers;
		}

		return topCallers;
	}

	@SuppressWarnings("unchecked")
	private static Map<String, Integer> getCallersSortedDesc(Context context, int daysAgo) {

		// The window starts at the current time minus daysAgo days in the default time zone; for
		// example, 7 reaches back to the same clock time one week earlier.
		Calendar pastDate = Calendar.getInstance();
		pastDate.add(Calendar.DAY_OF_MONTH, -daysAgo);

		Set<CallObject> allCalls = CallsRetriever.getAll(context, pastDate.getTimeInMillis());
		final Map<String, Integer> callers = new HashMap<String, Integer>();

		for (CallObject currCall : allCalls) {
			// Calls with no cached name are not counted, so numbers without a name never appear
			// among the top callers.
			if (TextUtils.isEmpty(currCall.getContactName()))
				continue;

			int num = 0;
			if (callers.containsKey(currCall.getContactName()))
				num = callers.get(currCall.getContactName());

			callers.put(currCall.getContactName(), ++num);
		}

		// Orders names by descending count from callers. The comparator never returns 0, so names
		// with equal counts stay separate keys instead of being merged by the TreeMap.
		Comparator comparator = new Comparator<String>() {
			@Override
			public int compare(String caller1, String caller2) {

				return callers.get(caller1) >= callers.get(caller2) ? -1 : 1;
			}
		};

		Map<String, Integer> sortedCalls = new TreeMap<String, Integer>(comparator);
		sortedCalls.putAll(callers);

		return sortedCalls;
	}
}
