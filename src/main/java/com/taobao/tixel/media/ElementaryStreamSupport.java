/*
 * Java entry points into native code that reads H.264 and H.265 SPS units: getU8Property reads one
 * byte-sized property with a default, and parse turns a unit into a fixed-size native structure.
 * Heap buffers are copied to direct memory before parsing, and negative native results become
 * exceptions.
 */
package com.taobao.tixel.media;

import android.support.annotation.IntDef;
import android.support.annotation.NonNull;

import java.io.IOException;
import java.lang.annotation.Documented;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.nio.Buffer;
import java.nio.ByteBuffer;

public class ElementaryStreamSupport
{
  /**
   * Source-only IntDef annotations restrict the int arguments to the constants below at lint time;
   * they have no effect at run time.
   */
  @Retention(RetentionPolicy.SOURCE)
  @Documented
  @IntDef({
    TYPE_H264_SPS,
    TYPE_H265_SPS
  })
  @interface Type
  {
  }

  @Retention(RetentionPolicy.SOURCE)
  @Documented
  @IntDef({
    PROP_U8_VUI_FULL_RANGE,
    PROP_U8_VUI_MATRIX_COEFFICIENTS,
    PROP_U8_VUI_TRANSFER_CHARACTERISTICS,
    PROP_U8_VUI_COLOR_PRIMARIES
  })
  @interface U8Property
  {
  }

  public static final int TYPE_H264_SPS = 1;
  public static final int TYPE_H265_SPS = 2;

  public static final int PROP_U8_VUI_FULL_RANGE = 1;

  public static final int PROP_U8_VUI_MATRIX_COEFFICIENTS = 2;

  public static final int PROP_U8_VUI_TRANSFER_CHARACTERISTICS = 3;

  public static final int PROP_U8_VUI_COLOR_PRIMARIES = 4;

  /**
   * The default goes to native code; only a negative result counts as failure, so 0 is a valid
   * property value.
   */
  public static int getU8Property(
    @NonNull ByteBuffer data,
    @Type final int type,
    @U8Property final int property,
    final int defValue) throws IllegalArgumentException
  {
    if (null == data) {
      throw new NullPointerException();
    }

    int rv = nGetU8(data, type, property, defValue);
    if (rv < 0) {
      throw new IllegalArgumentException("invalid type=" + type + " prop=" + property + " rv=" + rv);
    }
    return rv;
  }

  /**
   * Parses out a type instance from the buffer
   *
   * @param type Type to parse out
   * @param data A byte buffer describing a ES unit/portion
   * @return A byte buffer holding the parsed out fixed-sized type instance
   * @throws IOException if native parsing fails
   */
  public static ByteBuffer parse(@Type final int type, ByteBuffer data) throws IOException
  {
    // The native size decides the output length; input is read from the buffer's position for its
    // remaining bytes, and a negative status becomes the IOException message.
    final ByteBuffer buffer = toDirectBuffer(data);
    final ByteBuffer output = ByteBuffer.allocateDirect(nSizeOf(type));
    int result;
    if ((result = nParse(type, output, buffer, buffer.position(), buffer.remaining())) < 0) {
      throw new IOException(result + "");
    }
    return output;
  }

  static private ByteBuffer toDirectBuffer(ByteBuffer byteBuffer)
  {
    if (byteBuffer.isDirect()) {
      return byteBuffer;
    }

    // mark and reset put the caller's position back after put consumes the source, so the input
    // buffer looks untouched.
    byteBuffer.mark();

    final ByteBuffer directBuffer = ByteBuffer.allocateDirect(byteBuffer.remaining());
    directBuffer.put(byteBuffer);
    // Rewinding leaves the copy at position 0 with its full length remaining, which parse passes
    // to native code.
    directBuffer.rewind();

    byteBuffer.reset();

    return directBuffer;
  }

  private static native int nSizeOf(@Type int type);

  private static native int nParse(@Type int type, @NonNull Buffer output, @NonNull Buffer data, int offset, int remaining);

  private static native int nGetU8(@NonNull Buffer data, @Type int type, @U8Property int property, int defValue);
}
