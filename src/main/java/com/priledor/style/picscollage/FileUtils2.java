/*
 * Performs small file and stream I/O helpers: writing a string to a file, copying a stream to a
 * path, and reading a raw resource or an internal file into a byte array. Writers create missing
 * parent directories and the file before opening, overwrite existing content, and return false on
 * failure. Readers gather bytes with readStreamBytes and return null on failure, and readFileBytes
 * additionally passes the bytes through CryptoHelper.encryptBytes. Every stream a method opens is
 * closed in a finally block.
 */
package com.priledor.style.picscollage;

import android.content.Context;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/***
 *
 * 把文件读入到输出流
 * 存储内容
 */
public final class FileUtils2 {
    public static boolean writeFile(final File file, final String data) {
        if (!file.exists()) {
            // Assumes the file has a parent path; a failed createNewFile is only logged because
            // the FileOutputStream below reports the real failure.
            file.getParentFile().mkdirs();
            try {
                file.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        FileOutputStream fileOutputStream = null;
        try {
            fileOutputStream = new FileOutputStream(file);
            // The string is written with the platform default charset, replacing any previous
            // content.
            fileOutputStream.write(data.getBytes());
            return true;
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    public static boolean copyStreamToFile(InputStream inputStream, final String path) {
        if (inputStream == null) {
            return false;
        }
        File myFile = new File(path);
        if (!myFile.exists()) {
            myFile.getParentFile().mkdirs();
            try {
                myFile.createNewFile();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        // Copies in 1444-byte chunks until read returns -1; only a complete copy sets flag to
        // true.
        byte[] buffer = new byte[1444];
        FileOutputStream fileOutputStream = null;
        boolean flag = false;
        try {
            fileOutputStream = new FileOutputStream(path);
            int read;

            while ((read = inputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, read);
            }
            flag = true;
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (fileOutputStream != null) {
                    fileOutputStream.close();
                }
                // The caller's input stream is closed here as well, whether or not the copy
                // succeeded.
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return flag;
    }

    public static byte[] readRawResource(Context context, int resId) {

        if (context == null) {
            return null;
        }

        byte[] decryptedBytes = null;

        InputStream openRawResource = null;

        try {
            // A missing resource id throws out of this method; only the stream close is handled
            // here.
            openRawResource = context.getResources().openRawResource(resId);
            if (openRawResource != null) {
                byte[] readStreamBytes = readStreamBytes(openRawResource);
                if (readStreamBytes != null) {
                    decryptedBytes = readStreamBytes;
                }
            }
        } finally {
            if (openRawResource != null) {
                try {
                    openRawResource.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return decryptedBytes;
    }

    public static byte[] readFileBytes(Context context, String fileName) {
        // The name is resolved inside the app's internal files directory.
        File myFile = new File(context.getFilesDir(), fileName);
        FileInputStream inputStream = null;
        byte[] bytes = null;
        try {
            if (myFile.isFile() && myFile.exists()) {
                inputStream = new FileInputStream(myFile);
                bytes = readStreamBytes(inputStream);
                // The caller receives the encrypted form of the file, not its raw bytes.
                bytes = CryptoHelper.encryptBytes(bytes);
            } else {
                AdLog.logDebug("找不到指定的文件");
            }
        } catch (Exception e) {
            AdLog.logDebug("读取文件内容出错");
            e.printStackTrace();
        } finally {
            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return bytes;
    }

    /**
     * Reads to end of stream into memory; zero-length reads are skipped and any read exception
     * discards everything and returns null.
     */
    private static byte[] readStreamBytes(InputStream inputStream) {
        ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int read = -1;
        do {
            try {
                read = inputStream.read(buffer);
                if (read > 0) {
                    byteArrayOutputStream.write(buffer, 0, read);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        } while (read != -1);
        return byteArrayOutputStream.toByteArray();
    }
}
