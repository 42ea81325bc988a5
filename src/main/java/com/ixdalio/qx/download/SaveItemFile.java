/*
 * Writes downloaded bytes into a file opened for read and write, starting from an offset chosen at
 * construction.
 */
package com.ixdalio.qx.download;

import java.io.IOException;
import java.io.RandomAccessFile;

public class SaveItemFile {

  private RandomAccessFile itemFile;

  public SaveItemFile() throws IOException {
    this("", 0);
  }

  public SaveItemFile(String path, long pos) throws IOException {
    itemFile = new RandomAccessFile(path, "rw");
    itemFile.seek(pos);
  }

  /**
   * Synchronized so that writers sharing an instance don't interleave. Each write moves the file
   * pointer forward, and the method returns the byte count, or -1 after an IOException.
   */
  public synchronized int write(byte[] buff, int offset, int length) {
    int result = length;
    try {
      itemFile.write(buff, offset, length);
    } catch (IOException e) {
      e.printStackTrace();
      result = -1;
    }
    return result;
  }

  public void close() throws IOException {
    if (itemFile != null) {
      itemFile.close();
    }
  }
}
