/*
 * Turns bytes from a stream or file into a read-only tree of JsonObject2 and JsonArray values.
 * Data that begins with HEADER is AES-decrypted from the first byte after the header, and other
 * data is read as UTF-8. JSONTokener then reads one JSON value, and convertObject and convertArray
 * rebuild objects and arrays recursively into the read-only types. Scalars are passed on
 * unchanged. The public loaders give JsonObject2.EMPTY whenever the top-level value is not an
 * object, including arrays, scalars and failed reads or parses. Errors are swallowed rather than
 * reported.
 */
package com.priledor.style.picscollage;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

public final class JsonLoader {

	private static byte[] HEADER = {};

	private static Object parse(byte[]data) {

		// Data that starts with HEADER is encrypted; the rest is plain UTF-8 JSON.
		byte[] header = HEADER;
		// Data shorter than the header cannot carry it and is taken as plain text.
		boolean hasheader = data.length >= header.length;
		if (hasheader) {
			for (int i = 0; i < header.length; i++) {
				if (data[i] != header[i]) {
					hasheader = false;
					break;
				}
			}
		}
		String json;
		if (hasheader) {
			json = decrypt(data, HEADER.length);
		}
		else {
			try {
				json = new String(data, "UTF-8");
			}
			catch (UnsupportedEncodingException exception) {
				return null;
			}
		}

		Object result = null;
		JSONTokener tokener = new JSONTokener(json);
		try {
			// Only the first value is read, so text after it is ignored: '{"a":1} x' yields the
			// object. A parse error leaves result null, and null is returned.
			result = tokener.nextValue();
		}
		catch (JSONException exception) {
		}

		if (result instanceof JSONObject) {
			return convertObject((JSONObject) result);
		}
		if (result instanceof JSONArray) {
			return convertArray((JSONArray) result);
		}
		return result;

	}

	private static Object readFile(File file) {
		InputStream input = null;

		try {
			input = new FileInputStream(file);
			// The file stream is closed in finally. loadFromStream leaves closing its stream to
			// the caller.
			return parse(readBytes(input));
		}
		catch (FileNotFoundException exception) {

		}
		finally {
			if (input != null) {
				try {
					input.close();
				}
				catch (Exception exception) {
				}
			}
		}

		return null;
	}

	public static JsonObject2 loadFromStream(InputStream stream) {

		Object result = parse(readBytes(stream));
		return result instanceof JsonObject2 ? (JsonObject2) result : JsonObject2.EMPTY;

	}

	public static JsonObject2 loadFromFile(File file) {

		Object result = readFile(file);
		return result instanceof JsonObject2 ? (JsonObject2) result : JsonObject2.EMPTY;

	}

	private static JsonObject2 convertObject(JSONObject json) {

		// LinkedHashMap keeps the key order that JSONObject.keys() returned.
		Map<String, Object> map = new LinkedHashMap<String, Object>();
		Iterator<String> iterator = json.keys();
		while (iterator.hasNext()) {
			String key = iterator.next();
			// JSON null values come back from opt as JSONObject.NULL and are stored unchanged.
			Object value = json.opt(key);
			if (value instanceof JSONArray) {
				value = convertArray((JSONArray) value);
			} else if (value instanceof JSONObject) {
				value = convertObject((JSONObject) value);
			}
			map.put(key, value);
		}
		return new JsonObject2(map);

	}

	private static JsonArray convertArray(JSONArray json) {

		List<Object> list = new ArrayList<Object>();
		for (int i = 0; i < json.length(); i++) {
			Object value = json.opt(i);
			if (value instanceof JSONArray) {
				value = convertArray((JSONArray) value);
			}
			else if (value instanceof JSONObject) {
				value = convertObject((JSONObject) value);
			}
			list.add(value);
		}
		return new JsonArray(list);

	}

	private static byte[] readBytes(InputStream stream) {
		ByteArrayOutputStream output = new ByteArrayOutputStream();

		// The stream is read in 1024-byte chunks. Any IOException discards the bytes read so far
		// and yields null.
		byte[] buf = new byte[1024];
		while (true) {
			int n;
			try {
				n = stream.read(buf);
			}
			catch (IOException exception) {
				return null;
			}
			if (n == -1) break;
			output.write(buf, 0, n);
		}

		return output.toByteArray();
	}

	private static String decrypt(byte[] data, int start) {
		char[] key = {};
		// Unmask the stored key characters before use.
		for (int i = 0; i < 32; i++) {
			// Each character is XORed with a mask that depends only on its position, i*i%255; for
			// i=3 the mask is 9.
			key[i] ^= i * i % 255;
		}
		// Only the first 16 characters form the key, so their bytes in the platform default
		// charset become a 16-byte AES key.
		String string = String.valueOf(key, 0, 16);
		try {
			SecretKeySpec keySpec = new SecretKeySpec(string.getBytes(), "AES");
			// Any failure in cipher setup, padding or decoding returns null, and the caller then
			// finds no JSON value.
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
			cipher.init(Cipher.DECRYPT_MODE, keySpec);
			byte[] plaintext = cipher.doFinal(data, start, data.length - start);
			return new String(plaintext, "UTF-8");
		}
		catch (Exception exception) {
		}
		return null;
	}

}
