/*
 * Reads JSON from a stream that is either plain text or a seven-byte marker followed by
 * AES-encrypted, zlib-deflated JSON, and turns it into LinkedHashMap, ArrayList, String, Boolean,
 * Integer and Double values. readStream checks the marker and builds the right chain of streams,
 * readValue and readArray walk the tokens recursively, and parseMap returns the top-level object.
 * Read, decode and parse failures all give null in readStream, which parseMap turns into an empty
 * map.
 */
package com.priledor.style.picscollage;

import android.util.JsonReader;
import android.util.JsonToken;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.SequenceInputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.zip.Inflater;
import java.util.zip.InflaterInputStream;

import javax.crypto.Cipher;
import javax.crypto.CipherInputStream;
import javax.crypto.spec.SecretKeySpec;

public final class SecureJsonParser
{
    private static byte[] magicHeader = new byte[]{65, 67, 66, 74, 65, 1, 0};

    private static Object readStream(InputStream in)
    {
        // The header buffer always has the marker's length, so it is compared in full against the
        // marker.
        byte[] header = new byte[magicHeader.length];
        try
        {
            in.read(header);
        }
        catch (IOException ex)
        {
            return null;
        }
        boolean gzip = false;
        if (header.length == magicHeader.length)
        {
            gzip = true;
            for (int i = 0; i < magicHeader.length; i++)
            {
                if (header[i] != magicHeader[i])
                {
                    gzip = false;
                    break;
                }
            }
        }
        if (gzip)
        {
            in = decryptStream(in);
            if (in != null)
            {
                in = new InflaterInputStream(in, new Inflater());
            }
            else
            {
                in = null;
            }
        }
        else
        {
            // With no marker, the bytes already read are put back in front of the rest of the
            // stream, so plain JSON is parsed from its first byte.
            ByteArrayInputStream headIn = new ByteArrayInputStream(header);
            in = new SequenceInputStream(headIn, in);
        }
        JsonReader reader = null;
        try
        {
            // Decryption and inflation happen lazily as the JsonReader pulls bytes, so their
            // errors arrive as IOException here and lead to null.
            reader = new JsonReader(new InputStreamReader(in, "UTF-8"));

            return readValue(reader);
        }
        catch (UnsupportedEncodingException ex)
        {

        }
        catch (IOException ex)
        {
        }
        catch (ParseException ex)
        {

        }
        finally
        {
            if (reader != null)
            {
                try
                {
                    reader.close();
                }
                catch (IOException e)
                {
                    e.printStackTrace();
                }
            }
        }
        return null;
    }

    public static Map<String, Object> parseMap(InputStream in)
    {
        Object result = readStream(in);
        // Anything other than a top-level JSON object, including a null result, gives a new empty
        // map rather than null.
        if (result != null && result instanceof Map)
        {
            return (Map<String, Object>)result;
        }
        return new LinkedHashMap<String, Object>();
    }

    /**
     * Numbers that fail both parses and JSON null tokens are dropped from objects and arrays.
     */
    private static Object readValue(JsonReader reader) throws ParseException, IOException
    {
        JsonToken jsonToke = reader.peek();
        switch (jsonToke){
            case BEGIN_OBJECT:{
                // LinkedHashMap keeps keys in document order; a repeated key replaces the earlier
                // value but keeps the earlier position.
                Map<String, Object> map = new LinkedHashMap<String, Object>();
                reader.beginObject();
                while(reader.hasNext()){
                    String key = reader.nextName();
                    Object value = readValue(reader);
                    if (value != null)
                    {
                        map.put(key, value);
                    }
                }
                reader.endObject();
                return map;
            }
            case BEGIN_ARRAY:{
                return readArray(reader);
            }
            case STRING:{
                return reader.nextString();
            }
            case BOOLEAN:{
                return reader.nextBoolean();
            }
            case NULL:{
                reader.nextNull();
                return null;
            }
            case NUMBER:{
                // Example: "42" becomes Integer 42; "3000000000" overflows int and becomes Double
                // 3.0E9; "1.5" becomes Double 1.5.
                String number = reader.nextString();
                try
                {
                    return Integer.parseInt(number);
                }
                catch (NumberFormatException ignored)
                {

                }
                try
                {
                    return Double.parseDouble(number);
                }
                catch (NumberFormatException ignored)
                {

                }
                return null;
            }
            default:
                // Tokens that cannot start a value, such as a closing bracket, raise
                // ParseException, which readStream catches and turns into null.
                throw new ParseException("Invalid jsonToke : " + jsonToke);
        }
    }

    private static List readArray(JsonReader reader) throws ParseException, IOException
    {
        List list = new ArrayList();
        reader.beginArray();
        while (reader.hasNext()){
            Object value = readValue(reader);
            // Nulls are skipped, so [1,null,2] becomes a two-element list and later indexes shift
            // down.
            if (value != null)
            {
                list.add(value);
            }
        }
        reader.endArray();
        return list;
    }

    private static InputStream decryptStream(InputStream in)
    {
        if (in == null)
        {
            return null;
        }
        CharSequence keyString = "Iu[Ki}96TZp]pri/";
        // The key is the literal's four-character chunks taken in the order second, first, fourth,
        // third, giving 16 characters and so a 16-byte key for AES-128.
        StringBuilder builder = new StringBuilder();
        builder.append(keyString.subSequence(4, 8));
        builder.append(keyString.subSequence(0, 4));
        builder.append(keyString.subSequence(12, 16));
        builder.append(keyString.subSequence(8, 12));

        try
        {
            // ECB mode needs no IV, so only the key has to match the encrypting side; any setup
            // failure returns null.
            Cipher cipher = Cipher.getInstance("AES/ECB/PKCS7Padding");
            SecretKeySpec key = new SecretKeySpec(builder.toString().getBytes("UTF-8"), "AES");
            cipher.init(Cipher.DECRYPT_MODE, key);
            CipherInputStream inputStream = new CipherInputStream(in, cipher);
            return inputStream;
        }
        catch (Exception ex)
        {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Marks JSON structure that readValue cannot map to a value.
     */
    final static class ParseException extends Exception
    {
        ParseException(String msg){
            super(msg);
        }
    }
}
