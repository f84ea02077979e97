/*
 * Checks the device utilities under Robolectric against in-memory fakes. It covers AES round trips
 * and password-based file copies, and call-log counting through a cursor registered on the shadow
 * content resolver. It also reads a contact from a MatrixCursor and derives the device id as the
 * telephony and Wi-Fi shadows change what they report. Each test grants its permissions on the
 * shadow application before calling the code and builds its data inline, so no test depends on
 * another.
 */
package com.gardavo.uinfra.device;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.database.MatrixCursor;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.provider.CallLog;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboCursor;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Map;

/** The device utilities: ciphers and hashes, call and contact reads, the device id. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class DeviceUtilitiesTest {

	/**
	 * Copies from into to through the cipher in the chosen direction and fails the test unless the
	 * call reports success. It returns the written file decoded as UTF-8, so callers can compare
	 * it with the plaintext.
	 */
	private static String copy(File from, File to, String password, boolean encrypt) throws Exception {
		assertTrue(encrypt ? Cryptography.copyToEncrypted(from.getPath(), to.getPath(), password) : Cryptography.copyToDecrypted(from.getPath(), to.getPath(), password));
		return new String(Files.readAllBytes(to.toPath()), "UTF-8");
	}

	@Test
	public void ciphersRoundTripAndHashesTellCharactersApart() throws Exception {
		// The generated key's string bytes serve directly as the raw key for a byte-array round
		// trip.
		byte[] key = Cryptography.generate16ByteKey().getBytes();
		assertEquals("call me", new String(Cryptography.decryptAES(key, Cryptography.encryptAES(key, "call me".getBytes()))));
		// The files live in the Robolectric application's cache directory, and sealed and opened
		// are reused by both password cases.
		File dir = RuntimeEnvironment.getApplication().getCacheDir(), plain = new File(dir, "plain"), sealed = new File(dir, "sealed"), opened = new File(dir, "opened");
		Files.write(plain.toPath(), "a voice message".getBytes("UTF-8"));
		// A short password and a longer one are each sealed and opened, so both lengths must
		// derive a working key.
		copy(plain, sealed, "1234", true);
		assertEquals("a voice message", copy(sealed, opened, "1234", false));
		copy(plain, sealed, "longpassword1", true);
		assertEquals("a voice message", copy(sealed, opened, "longpassword1", false));
		// The whole password makes the key, not its first 13 characters.
		Cryptography.copyToDecrypted(sealed.getPath(), opened.getPath(), "longpassword1X");
		// The wrong-password call's return value is not checked, only the output's content, so the
		// test holds whether that call reports failure or writes unreadable bytes.
		assertNotEquals("a voice message", new String(Files.readAllBytes(opened.toPath()), "UTF-8"));
		// Two distinct non-ASCII characters must give distinct hashes, so the hash input keeps
		// what tells them apart.
		assertNotEquals(Cryptography.SHA1("\u05d0"), Cryptography.SHA1("\u05d1"));
	}

	@Test
	public void callsAndContactsReadByIdAndName() {
		Application app = RuntimeEnvironment.getApplication();
		// The lookup object shares only the first argument and the number with the stored one, yet
		// the set reports it as contained, so equality and hash code rest on those two fields.
		assertTrue(new HashSet<>(Collections.singleton(new CallObject(4, 1, 10, 0, "111", "Dana"))).contains(new CallObject(4, 3, 20, 5, "111", null)));
		RoboCursor log = new RoboCursor();
		log.setColumnNames(Arrays.asList(CallsRetriever.CALL_LOG_PROJECTION));
		// There are three rows in the order of CALL_LOG_PROJECTION: number 111 twice and number
		// 222 once.
		log.setResults(new Object[][]{{1L, 1, "111", "10", 0, "Dana"}, {2L, 1, "222", "20", 0, "Eli"}, {3L, 1, "111", "30", 0, "Dana"}});
		// Any query on the call-log URI now gets this cursor.
		shadowOf(app.getContentResolver()).setCursor(CallLog.Calls.CONTENT_URI, log);
		shadowOf(app).grantPermissions(Manifest.permission.READ_CALL_LOG);
		// Two distinct names appear, so the map has two keys ordered by count, highest first. The
		// name seen twice comes first with a value of 2.
		Map<String, Integer> counts = ContactsUtils.getTopCallersSortedDesc(app, 7);
		assertEquals("[Dana, Eli]", counts.keySet().toString());
		assertEquals(2, (int) counts.get("Dana"));
		// A new MatrixCursor sits before its first row, so moveToFirst is needed before the reader
		// takes the current row.
		MatrixCursor contacts = new MatrixCursor(new String[]{"_id", "display_name", "photo_uri", "photo_thumb_uri", "has_phone_number"});
		contacts.addRow(new Object[]{7L, "Dana", "content://photos/7", "content://thumbs/7", "1"});
		contacts.moveToFirst();
		// The photo read back comes from the photo_uri column, not the thumbnail column.
		assertEquals("content://photos/7", String.valueOf(ContactsUtils.getContactFromCursor(app, contacts).getPhotoUri()));
	}

	@Test
	public void deviceIdFallsBackPastARefusedImeiAndPlaceholders() {
		Application app = RuntimeEnvironment.getApplication();
		// Both permissions are granted, so an empty id below comes from what the services report,
		// not from a permission check.
		shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.ACCESS_WIFI_STATE);
		// As on Android 10 and later: the permission is granted, yet the IMEI is for privileged apps only.
		shadowOf(app.getSystemService(TelephonyManager.class)).setReadPhoneStatePermission(false);
		// Serial "unknown" and MAC 02:00:00:00:00:00 are what every such device reports.
		assertEquals("", DeviceUtils.getDeviceId(app));
		// The connection info is changed and then set back on the shadow manager, so later reads
		// return the new MAC, which then becomes the id.
		WifiManager wifi = app.getSystemService(WifiManager.class);
		WifiInfo info = wifi.getConnectionInfo();
		shadowOf(info).setMacAddress("a4:50:46:12:34:56");
		shadowOf(wifi).setConnectionInfo(info);
		assertEquals("a4:50:46:12:34:56", DeviceUtils.getDeviceId(app));
	}
}
