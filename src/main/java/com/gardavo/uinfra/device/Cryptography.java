/*
 * Hashes text to hex, encrypts byte arrays with AES in CBC mode, and encrypts or decrypts whole
 * files with a key derived from a password. encryptAES and decryptAES share a layout of a 16-byte
 * IV followed by ciphertext. copyToEncrypted and copyToDecrypted share a file layout of a 16-byte
 * salt, then a 16-byte IV, then ciphertext. Each method can only read what its partner wrote, and
 * failures are logged and reported as null or false.
 */
package com.gardavo.uinfra.device;

import android.text.TextUtils;
import android.util.Base64;

import com.nu.art.infra.android.core.logger.Log;

import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.CipherOutputStream;
import javax.crypto.KeyGenerator;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.PBEKeySpec;
import javax.crypto.spec.SecretKeySpec;

public class Cryptography {

	/**
	 * Fixed prefix joined to the password before key derivation in both file methods; changing it
	 * leaves existing encrypted files undecryptable.
	 */
	private static final String mNotThatItHelpsButScrambleALittleBitMore = "yX.";

	/**
	 * Writes each byte as two lowercase hex digits, high half first; the loop body runs twice per
	 * byte, once for each half. Byte 0xAB gives "ab", and -1 gives "ff" after masking.
	 */
	private static String convertToHex(byte[] data) {
		StringBuilder buf = new StringBuilder();
		for (byte byteData : data) {
			int halfbyte = (byteData >>> 4) & 0x0F;
			int two_halfs = 0;
			do {
				if ((0 <= halfbyte) && (halfbyte <= 9))
					buf.append((char) ('0' + halfbyte));
				else
					buf.append((char) ('a' + (halfbyte - 10)));
				halfbyte = byteData & 0x0F;
			} while (two_halfs++ < 1);
		}
		return buf.toString();
	}

	/**
	 * Null or empty text is returned unchanged. Otherwise it returns the 40-character hex SHA-1 of
	 * the text's UTF-8 bytes, or null if hashing fails.
	 */
	public static String SHA1(String text) {
		if (TextUtils.isEmpty(text))
			return text;
		try {
			return basicHash("SHA-1", text);
		} catch (Exception ex) {
			Log.e("Cryptography", "Failed to encrypt sha1");
		}
		return null;
	}

	/**
	 * Same contract as SHA1 but with MD5, giving 32 hex characters.
	 */
	public static String MD5(String text) {
		if (TextUtils.isEmpty(text))
			return text;
		try {
			return basicHash("MD5", text);
		} catch (Exception ex) {
			Log.e("Cryptography", "Failed to encrypt md5");
		}
		return null;
	}

	// SHA-1, MD5, ...
	private static String basicHash(String type, String text) throws NoSuchAlgorithmException, UnsupportedEncodingException {
		// type must be a standard MessageDigest algorithm name; an unknown one throws
		// NoSuchAlgorithmException to the caller.
		MessageDigest msdDigest = MessageDigest.getInstance(type);

		msdDigest.update(text.getBytes("UTF-8"));
		byte[] hash = msdDigest.digest();

		return convertToHex(hash);
	}

	/**
	 * key must be 16, 24 or 32 bytes long, or init throws and null is returned. A 20-byte
	 * plaintext pads to 32 bytes, so the result is 48 bytes.
	 */
	public static byte[] encryptAES(byte[] key, byte[] plainText) {
		byte[] encryptedData = null;

		try {
			SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, skeyspec);

			// The random IV leads the output; decryptAES reads it back from there.
			byte[] body = cipher.doFinal(plainText);
			// copyOf keeps the 16 IV bytes and zero-fills up to the full length, leaving room for
			// the body at offset 16.
			encryptedData = Arrays.copyOf(cipher.getIV(), 16 + body.length);
			System.arraycopy(body, 0, encryptedData, 16, body.length);
		} catch (Exception ex) {
			Log.e("Cryptography", "Failed to encrypt data");
		}

		return encryptedData;
	}

	public static byte[] decryptAES(byte[] key, byte[] cipherData) {
		byte[] decryptedData = null;

		try {
			SecretKeySpec skeyspec = new SecretKeySpec(key, "AES");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			// The first 16 bytes are taken as the IV. Input shorter than that, or bad padding,
			// throws inside the try and yields null.
			cipher.init(Cipher.DECRYPT_MODE, skeyspec, new IvParameterSpec(cipherData, 0, 16));

			decryptedData = cipher.doFinal(cipherData, 16, cipherData.length - 16);
		} catch (Exception ex) {
			Log.e("Cryptography", "Failed to decrypt data");
		}

		return decryptedData;
	}

	public static String generate16ByteKey() {
		try {
			KeyGenerator generator = KeyGenerator.getInstance("AES");
			// Returns the first 16 characters of the Base64 text of a fresh AES key, not the raw
			// key bytes; null on failure.
			return Base64.encodeToString(generator.generateKey().getEncoded(), Base64.DEFAULT).substring(0, 16);
		} catch (Exception ex) {
			Log.e("Cryptography", "Failed to generate AES key");
		}
		return null;
	}

	// The whole password makes the AES key, through PBKDF2 with the file's own random salt.
	private static SecretKeySpec passwordKey(String password, byte[] salt) throws Exception {
		// The same password and salt always give the same key, which is how copyToDecrypted
		// rebuilds the key from the stored salt.
		byte[] key = SecretKeyFactory.getInstance("PBKDF2WithHmacSHA1").generateSecret(new PBEKeySpec(password.toCharArray(), salt, 10000, 128)).getEncoded();
		return new SecretKeySpec(key, "AES");
	}

	/**
	 * Decrypts a file written by copyToEncrypted with the same password into targetFilePath,
	 * creating or overwriting it. Returns false if setup or copying throws.
	 */
	public static boolean copyToDecrypted(String sourceFilePath, String targetFilePath, String password) {
		String algorithm = "AES/CBC/PKCS5Padding";
		Cipher cipher;
		FileInputStream fis = null;
		FileOutputStream fos = null;
		CipherOutputStream cos = null;

		try {
			cipher = Cipher.getInstance(algorithm);

			// The file starts with the salt and the IV that copyToEncrypted wrote.
			fis = new FileInputStream(new File(sourceFilePath));
			byte[] head = new byte[32];
			// readFully throws if the file has fewer than 32 bytes, which ends in false.
			new DataInputStream(fis).readFully(head);
			String scrambledPass = mNotThatItHelpsButScrambleALittleBitMore.concat(password);
			SecretKeySpec sks = passwordKey(scrambledPass, Arrays.copyOf(head, 16));

			cipher.init(Cipher.DECRYPT_MODE, sks, new IvParameterSpec(head, 16, 16));

			File file = new File(targetFilePath);
			if (!file.exists())
				file.createNewFile();
			fos = new FileOutputStream(file);

			cos = new CipherOutputStream(fos, cipher);

			byte[] buf = new byte[4096];
			int read;
			while ((read = fis.read(buf)) != -1) {
				cos.write(buf, 0, read);
			}

			cos.flush();
		} catch (Exception error) {
			Log.e("Cryptography", "Failed to securely copy the file. Error: ", error);
			return false;
		} finally {
			try {
				// Closing cos first runs the cipher's final step and writes the last block before
				// the underlying stream closes; flush alone does not write it.
				if (cos != null)
					cos.close();
				if (fos != null)
					fos.close();
				if (fis != null)
					fis.close();
			} catch (Exception e) {}
		}

		return true;
	}

	/**
	 * Encrypts sourceFilePath into targetFilePath under the password. A 100-byte file becomes 32
	 * header bytes plus 112 ciphertext bytes.
	 */
	public static boolean copyToEncrypted(String sourceFilePath, String targetFilePath, String password) {
		String algorithm = "AES/CBC/PKCS5Padding";
		Cipher cipher;
		FileInputStream fis = null;
		CipherInputStream cis = null;
		FileOutputStream fos = null;

		try {
			cipher = Cipher.getInstance(algorithm);

			String scrambledPass = mNotThatItHelpsButScrambleALittleBitMore.concat(password);
			byte[] salt = new byte[16];
			// A fresh salt per file gives each file its own key, even when the password is the
			// same.
			new SecureRandom().nextBytes(salt);
			SecretKeySpec sks = passwordKey(scrambledPass, salt);
			// No IV is passed, so init picks a random one, which getIV later returns for the
			// header.
			cipher.init(Cipher.ENCRYPT_MODE, sks);

			File file = new File(targetFilePath);
			if (!file.exists())
				file.createNewFile();
			fis = new FileInputStream(new File(sourceFilePath));

			cis = new CipherInputStream(fis, cipher);

			fos = new FileOutputStream(file);
			// Salt and IV head the file; copyToDecrypted reads them back.
			fos.write(salt);
			fos.write(cipher.getIV());

			byte[] buf = new byte[4096];
			int read;
			while ((read = cis.read(buf)) != -1) {
				fos.write(buf, 0, read);
			}

			fos.flush();
		} catch (Exception error) {
			Log.e("Cryptography", "Failed to securely copy the file. Error: ", error);
			return false;
		} finally {
			try {
				if (fos != null)
					fos.close();
				if (cis != null)
					cis.close();
				if (fis != null)
					fis.close();
			} catch (Exception e) {}
		}

		return true;
	}
}
