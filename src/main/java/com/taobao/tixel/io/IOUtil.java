/*
 * Stream, reader and file helpers that copy through fixed 4096-element buffers; the string readers
 * decode as UTF-8 and the byte readers collect everything in memory.
 */
package com.taobao.tixel.io;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.ByteBuffer;
import java.nio.channels.FileChannel;
import java.nio.charset.StandardCharsets;

public class IOUtil
{
  /**
   * Appends chunks until read returns a negative count at end of input; the reader is left open
   * for the caller.
   */
  public static String readString(Reader reader) throws IOException {
    StringWriter writer = new StringWriter();
    char[] cbuf = new char[4096];
    int n;
    while ((n = reader.read(cbuf)) >= 0) {
      writer.write(cbuf, 0, n);
    }
    return writer.toString();
  }

  /**
   * Neither stream is closed or flushed here, so the caller owns both.
   */
  public static void copy(InputStream input, OutputStream output) throws IOException {
    byte[] b = new byte[4096];
    int n;
    while ((n = input.read(b)) != -1) {
      output.write(b, 0, n);
    }
  }

  public static String toString(InputStream input) throws IOException {
    return IOUtil.readString(new InputStreamReader(input, StandardCharsets.UTF_8));
  }

  public static byte[] toByteArray(InputStream input) throws IOException {
    ByteArrayOutputStream output = new ByteArrayOutputStream();
    IOUtil.copy(input, output);
    return output.toByteArray();
  }

  /**
   * Sizes one buffer from the channel's length and fills it with a single read; try-with-resources
   * closes both channel and stream.
   */
  public static byte[] toByteArray(File file) throws IOException {
    try (FileInputStream input = new FileInputStream(file);
         FileChannel channel = input.getChannel()) {
      ByteBuffer buffer = ByteBuffer.allocate((int) channel.size());
      channel.read(buffer);
      return buffer.array();
    }
  }

  /**
   * The stream is closed in finally even when reading or decoding throws.
   */
  public static String readFileToString(File file) throws IOException {
    FileInputStream input = new FileInputStream(file);
    try {
      return IOUtil.toString(input);
    } finally {
      input.close();
    }
  }
}
