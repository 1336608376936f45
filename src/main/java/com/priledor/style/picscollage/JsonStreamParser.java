/*
 * Parses a JSON document from a stream into plain Java values: LinkedHashMap for objects, List for
 * arrays, and String, Boolean, Integer or Double for scalars. parseStream first reads a
 * fixed-length header; if it matches the marker, the rest is AES-decrypted and inflated with the
 * caller's Inflater, and otherwise the header bytes are put back in front of the stream so plain
 * JSON parses intact. readValue and readArray recurse through the token stream, dropping JSON
 * nulls from objects and arrays. readMap is the only public entry and always returns a map, empty
 * when parsing fails or the top-level value is not an object.
 */
package com.priledor.style.picscollage;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public final class JsonStreamParser {

    static final class JsonException extends Exception {
        JsonException(String msg) {
            super(msg);
        }
    }


    private static Object parseStream(InputStream is, Inflater inflater) {
        // The buffer is sized from the static header, so the comparison below matches its length
        // exactly.
        final byte[] readHeader = new byte[header.length];
        try {
            is.read(readHeader);
        } catch (IOException e) {
            return null;
        }
        boolean needDecompress = Arrays.equals(readHeader, header);
        if (needDecompress) {
            InputStream decrypted = decryptStream(is);
            if (decrypted != null) {
                // The caller's Inflater is used, so resetting or ending it stays with the caller;
                // this method never closes the stream either.
                decrypted = new InflaterInputStream(decrypted, inflater);
            }
            is = decrypted;
        } else {
            is = new SequenceInputStream(new ByteArrayInputStream(readHeader), is);
        }
        JsonReader jsonReader;
        try {
            jsonReader = new JsonReader(new InputStreamReader(is, "UTF-8"));
            return readValue(jsonReader);
        } catch (IOException e) {
            return null;
        } catch (JsonException e) {
            return null;
        }
    }

    private static Object readValue(JsonReader jsonReader) throws JsonException, IOException {
        Object nextValue;
        JsonToken token = jsonReader.peek();
        switch (token) {
            case STRING:
                nextValue = jsonReader.nextString();
                break;
            case BOOLEAN:
                nextValue = jsonReader.nextBoolean();
                break;
            case BEGIN_ARRAY:
                nextValue = readArray(jsonReader);
                break;
            case BEGIN_OBJECT:
                // LinkedHashMap keeps the document's key order; with a duplicate key the later
                // value replaces the earlier one.
                Map map = new LinkedHashMap<>();
                jsonReader.beginObject();
                while (jsonReader.hasNext()) {
                    String name = jsonReader.nextName();
                    Object value = readValue(jsonReader);
                    // A null value leaves the key out, so {"a":null} parses to an empty map.
                    if (value != null) {
                        map.put(name, value);
                    }
                }
                jsonReader.endObject();
                nextValue = map;
                break;
            case NUMBER:
                String number = jsonReader.nextString();
                try {
                    // Integer is tried first: "42" gives Integer 42, "3.5" gives Double 3.5, and
                    // "3000000000" overflows int and becomes Double 3.0E9.
                    nextValue = Integer.parseInt(number);
                } catch (NumberFormatException e) {
                    try {
                        nextValue = Double.parseDouble(number);
                    } catch (NumberFormatException doubleError) {
                        // A number that neither parser accepts becomes null and is then dropped by
                        // the enclosing object or array.
                        nextValue = null;
                    }
                }
                break;
            case NULL:
                jsonReader.nextNull();
                nextValue = null;
                break;
            default:
                throw new JsonException("Invalid jsonToke : " + token);
        }
        return nextValue;
    }

    private static List readArray(JsonReader jsonReader) throws JsonException, IOException {
        List list = new ArrayList<>();
        jsonReader.beginArray();
        while (jsonReader.hasNext()) {
            Object value = readValue(jsonReader);
            // As with objects, nulls are dropped, so [1,null,2] gives a two-element list.
            if (value != null) {
                list.add(value);
            }
        }
        jsonReader.endArray();
        return list;
    }

    public static Map<String, Object> readMap(InputStream is, Inflater inflater) {
        Object object = parseStream(is, inflater);
        // Covers parse failures as well as a top-level array or scalar.
        if (object == null || !(object instanceof Map)) {
            return new LinkedHashMap<>();
        }
        return (Map) object;
    }

    private static InputStream decryptStream(InputStream is) {
        if (is == null) {
            return null;
        }
        StringBuilder sb = new StringBuilder();
        // Builds the key by the same quarter reordering as CryptoHelper.buildAesKey, applied to
        // the same literal as KEY_256.
        sb.append("Iu[Ki}96TZp]pri/".subSequence(4, 8))
                .append("Iu[Ki}96TZp]pri/".subSequence(0, 4))
                .append("Iu[Ki}96TZp]pri/".subSequence(12, 16))
                .append("Iu[Ki}96TZp]pri/".subSequence(8, 12));
        CipherInputStream cipherStream = null;
        try {
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            cipher.init(Cipher.DECRYPT_MODE, new SecretKeySpec(sb.toString().getBytes("UTF-8"), "AES"));
            // Decryption happens lazily as bytes are read; if the cipher cannot be set up, null is
            // returned.
            cipherStream = new CipherInputStream(is, cipher);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return cipherStream;
    }

    /** 加密压缩数据的头部标记 */
    private static byte[] header = new byte[]{65, 67, 66, 74, 65, 1, 0};
}
