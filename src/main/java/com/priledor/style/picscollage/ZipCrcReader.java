/*
 * Computes a CRC32 over a zip file's central directory, located through the
 * end-of-central-directory record. readCrc opens the file, findEndRecord scans backward for the
 * record and reads the directory's size and offset, and computeCrc hashes exactly that byte range
 * before the file is closed.
 */
package com.priledor.style.picscollage;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;
import java.util.zip.ZipException;

final class ZipCrcReader {
  /**
   * Checked exceptions, such as ZipException for a file that is too short or lacks the record, are
   * rethrown unchecked.
   */
  static long readCrc(File file) {
    try {
      RandomAccessFile zipRaf = null;
      try {
        zipRaf = new RandomAccessFile(file, "r");
        long crc = computeCrc(zipRaf, findEndRecord(zipRaf));
        return crc;
      } finally {
        if (zipRaf != null) zipRaf.close();
      }
    } catch (Throwable t) {
      throw sneakyThrow(t);
    }
  }

  /**
   * The record is at least 22 bytes, and a trailing comment up to 65536 bytes may follow it, so
   * the search runs from length minus 22 back to that bound, one byte at a time.
   */
  private static ZipEndRecord findEndRecord(RandomAccessFile raf) throws IOException {
    if (raf.length() - 22 < 0) {
      throw new ZipException("File too short to be a zip file: " + raf.length());
    }

    long stopOffset = raf.length() - 22L - 65536L;
    if (stopOffset < 0) {
      stopOffset = 0;
    }
    long pos = raf.length() - 22;

    // The constant is byte-reversed because zip fields are little-endian while readInt reads
    // big-endian.
    int endSignature = Integer.reverseBytes(101010256);

    for (; ; ) {
      raf.seek(pos);
      if (raf.readInt() == endSignature) break;
      pos -= 1L;
      if (pos < stopOffset) {
        throw new ZipException("End Of Central Directory signature not found");
      }
    }

    // Skips the four 2-byte disk and entry count fields to reach the directory size and offset.
    raf.skipBytes(2);
    raf.skipBytes(2);
    raf.skipBytes(2);
    raf.skipBytes(2);

    ZipEndRecord r = new ZipEndRecord();
    // Each 4-byte field is reversed and masked to an unsigned long.
    r.centralDirSize = (Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL);
    r.centralDirOffset = (Integer.reverseBytes(raf.readInt()) & 0xFFFFFFFFL);
    return r;
  }

  private static long computeCrc(RandomAccessFile raf, ZipEndRecord end) throws IOException {
    CRC32 crc = new CRC32();
    long directoryChecksumCount = end.centralDirSize;
    raf.seek(end.centralDirOffset);

    // Reads in chunks of at most 16384 bytes; a directory size of 0 reads nothing and yields the
    // CRC of empty input.
    int readCount = (int) Math.min(16384L, directoryChecksumCount);
    byte[] buffer = new byte[16384];
    int read = raf.read(buffer, 0, readCount);
    // An early end of file stops the loop with a CRC over only the bytes read.
    while (read != -1) {
      crc.update(buffer, 0, read);

      directoryChecksumCount -= read;
      if (directoryChecksumCount == 0L) {
        break;
      }
      read = raf.read(buffer, 0, (int) Math.min(16384L, directoryChecksumCount));
    }
    return crc.getValue();
  }

  // Rethrows checked exceptions without declaring them
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }

  static final class ZipEndRecord {
    long centralDirOffset;
    long centralDirSize;
  }

}
