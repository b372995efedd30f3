/*
 * Turns a frame's pixel buffer into a ResourceView of detected faces. detectFromBuffer and
 * detectFromBytes map the image format to a detector pixel format, derive rotation degrees from
 * the source and device orientations, and run the net. They then pass the reports and the frame
 * size after transposition to buildResourceView. That method either fills one record per face
 * field by field or, when a NativeFaceInfo is supplied, fills its buffer through MediaChainEngine
 * instead.
 */
package com.taobao.tixel.vision.android;

import android.graphics.ImageFormat;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.support.annotation.NonNull;

import com.taobao.android.alinnkit.core.AliNNFlipType;
import com.taobao.android.alinnkit.entity.FaceDetectionReport;
import com.taobao.android.alinnkit.entity.NativeFaceInfo;
import com.taobao.android.alinnkit.net.FaceDetectionNet;
import com.taobao.android.librace.MediaChainEngine;
import com.taobao.taopai.stage.content.ResourceLayout;
import com.taobao.taopai.stage.content.ResourceView;
import com.taobao.taopai.stage.content.SkeletonInterop;
import com.taobao.taopai.vision.STMobileHumanAction;
import com.taobao.tixel.graphics.OrientationSupport;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public class FaceDetectionSupport {
  /**
   * Null or empty reports give ResourceView.EMPTY. With faceInfo, the record count still equals
   * the report count, but the bytes come from faceInfo, and the blob is null when faceInfo is not
   * valid.
   */
  static ResourceView buildResourceView(FaceDetectionReport[] faceDetectionReports, int width, int height, boolean mirrored, NativeFaceInfo faceInfo) {
    if ((null == faceDetectionReports) || (0 == faceDetectionReports.length)) {
      return ResourceView.EMPTY;
    }

    if (null != faceInfo) {
      final ByteBuffer blob;
      final ResourceLayout layout = STMobileHumanAction.FACE_RECORD_LAYOUT;
      if ((null != faceInfo) && faceInfo.isValid()) {
        final int c = (int) faceInfo.e()[1] + 2;
        blob = ByteBuffer.allocateDirect(c);
        blob.order(ByteOrder.nativeOrder());
        MediaChainEngine.a(blob, faceInfo.e()[0], faceInfo.e()[1], width, height, mirrored);
      } else {
        blob = null;
      }
      return new ResourceView(blob, faceDetectionReports.length, layout);
    } else {
      final ResourceLayout layout = STMobileHumanAction.FACE_RECORD_LAYOUT;
      // Reserves one layout stride per face in native byte order; for example, three reports
      // reserve three strides.
      final ByteBuffer buffer = ByteBuffer.allocateDirect(layout.getStride() * faceDetectionReports.length);
      buffer.order(ByteOrder.nativeOrder());

      final ResourceView view = new ResourceView(buffer, faceDetectionReports.length, layout);
      // The accessor handles are looked up once by their layout keys and reused for every face.
      final int id = view.findAccessor(256);
      final int face = view.findAccessor(259);
      final int landmark = view.findAccessor(272);
      final int pose = view.findAccessor(258);
      final int bbox = view.findAccessor(257);
      // Scratch array reused for the three pose angles of each face.
      final float angles[] = new float[3];

      for (int iFace = 0; iFace < faceDetectionReports.length; ++iFace) {
        final FaceDetectionReport report = faceDetectionReports[iFace];

        view.write1i(id, iFace, report.Cg);
        // Mirroring edits the report's array in place before it is copied into the view. Even
        // indices are treated as x, so width 720 turns x 100 into 620.
        if (mirrored) {
          // mirror x coordinates of the landmarks
          for (int p = 0; p < report.am.length; p += 2) {
            report.am[p] = width - report.am[p];
          }
          SkeletonInterop.mirrorFace(report.am);
        }
        view.putFloats(landmark, iFace, report.am, 0, 212);
        view.write1f(face, iFace, report.score);

        // The box is written as reported, without mirroring.
        final Rect bb = report.rect;
        view.write4i(bbox, iFace,
                     bb.left, bb.top,
                     bb.right, bb.bottom
        );

        // Yaw starts negated and pitch is always stored negated. Mirroring undoes the yaw flip;
        // otherwise roll is flipped. Yaw 10, pitch 5, roll 3 becomes [-10, -5, -3] unmirrored and
        // [10, -5, 3] mirrored.
        float yaw = -report.yaw;
        float pitch = report.pitch;
        float roll = report.cC;

        if (mirrored) {
          yaw = -yaw;
        } else {
          roll = -roll;
        }

        angles[0] = yaw;
        angles[1] = -pitch;
        angles[2] = roll;
        view.writefv(pose, iFace, angles);
      }

      return view;
    }
  }

  /**
   * Accepts YUV_420_888 and YV12, both mapped to the Y pixel format, plus NV21, RGBA_8888 and
   * RGBX_8888. Any other format throws before the net is used. Whether the frame is mirrored is
   * derived from sourceOrientation.
   */
  public static ResourceView detectFromBuffer(
    @NonNull FaceDetectionNet detectionNet,
    ByteBuffer pixelBuffer,
    int format,
    int rowPixels,
    int height,
    int sourceOrientation,
    int deviceOrientation,
    NativeFaceInfo nativeFaceInfo) throws Exception
  {
    final FaceDetectionReport[] reports;

    final FaceDetectionNet.FacePixelFormat pixelFormat;
    switch (format) {
      case ImageFormat.YUV_420_888:
      case ImageFormat.YV12:
        pixelFormat = FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_Y;
        break;
      case ImageFormat.NV21:
        pixelFormat = FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_NV21;
        break;
      case PixelFormat.RGBA_8888:
      case PixelFormat.RGBX_8888:
        pixelFormat = FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_RGBA8888;
        break;
      default:
        throw new IllegalArgumentException("unsupported format: " + format);
    }

    // mirroring reverses the device rotation
    final boolean mirrored = OrientationSupport.isMirrored(sourceOrientation);
    // A mirrored source subtracts the device orientation instead of adding it. A source at 90
    // degrees with the device at 90 gives 180, or 0 when mirrored.
    int aliPreOrientationDegree = OrientationSupport.toDegrees(sourceOrientation)
      + (mirrored ? -deviceOrientation : deviceOrientation) ;

    boolean aliLooseFormat = true;

    final int outDimension = OrientationSupport.concat(
      OrientationSupport.fromDegrees(aliPreOrientationDegree),
      sourceOrientation);
    // Counter-rotates the combined orientation, with the modulo keeping 0 at 0: 90 gives 270, and
    // 0 gives 360 % 360 = 0.
    int aliOrientationDegree = (360 - OrientationSupport.toDegrees(outDimension)) % 360;
    AliNNFlipType aliFlipType = mirrored ? AliNNFlipType.FLIP_Y : AliNNFlipType.FLIP_NONE;

    // Direct buffers go to the overload that takes a pixel format. Heap buffers are passed as
    // their backing array to an overload without one, and ByteBuffer.array() throws for a buffer
    // with no accessible array.
    if (null != nativeFaceInfo) {
      if (pixelBuffer.isDirect()) {
        reports = detectionNet.a(pixelBuffer,
                                 pixelFormat,
                                 rowPixels,
                                 height,
                                 aliPreOrientationDegree,
                                 0,
                                 aliOrientationDegree,
                                 AliNNFlipType.FLIP_NONE,
                                 aliLooseFormat,
                                 nativeFaceInfo);
      } else {
        reports = detectionNet.a(pixelBuffer.array(),
                                 rowPixels,
                                 height,
                                 aliPreOrientationDegree,
                                 0,
                                 aliOrientationDegree,
                                 AliNNFlipType.FLIP_NONE,
                                 aliLooseFormat,
                                 nativeFaceInfo);
      }
    } else {
      if (pixelBuffer.isDirect()) {
        reports = detectionNet.a(pixelBuffer,
                                 pixelFormat,
                                 rowPixels,
                                 height,
                                 aliPreOrientationDegree,
                                 0,
                                 aliOrientationDegree,
                                 AliNNFlipType.FLIP_NONE,
                                 aliLooseFormat,
                                 null);
      } else {
        reports = detectionNet.a(pixelBuffer.array(),
                                 rowPixels,
                                 height,
                                 aliPreOrientationDegree,
                                 0,
                                 aliOrientationDegree,
                                 AliNNFlipType.FLIP_NONE,
                                 aliLooseFormat,
                                 null);
      }
    }

    // The view is sized in output orientation, so a frame 720 wide and 1280 high with a transposed
    // orientation yields 1280 by 720.
    final boolean rot90 = OrientationSupport.isTransposed(sourceOrientation);
    final int cw = rot90 ? height : rowPixels;
    final int ch = rot90 ? rowPixels : height;

    final ResourceView view = FaceDetectionSupport.buildResourceView(reports, cw, ch, mirrored, nativeFaceInfo);
    view.setAuxStorage(pixelBuffer);

    return view;
  }

  /**
   * Byte-array form of detectFromBuffer. Here mirrored is supplied by the caller rather than
   * derived from sourceOrientation, the array always goes to the overload without a pixel format,
   * and no auxiliary storage is attached to the view.
   */
  public static ResourceView detectFromBytes(
    @NonNull FaceDetectionNet detectionNet, byte[] arrayBuffer, int format, int rowPixels, int height,
    int sourceOrientation, int deviceOrientation, boolean mirrored, NativeFaceInfo nativeFaceInfo)
    throws Exception
  {
    final FaceDetectionNet.FacePixelFormat pixelFormat;
    switch (format) {
      case ImageFormat.YUV_420_888:
      case ImageFormat.YV12:
        pixelFormat = FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_Y;
        break;
      case ImageFormat.NV21:
        pixelFormat = FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_NV21;
        break;
      case PixelFormat.RGBA_8888:
      case PixelFormat.RGBX_8888:
        pixelFormat = FaceDetectionNet.FacePixelFormat.FACE_PIXEL_FORMAT_RGBA8888;
        break;
      default:
        throw new IllegalArgumentException("unsupported format: " + format);
    }

    // Same degree math as detectFromBuffer. For example, source 270 with device 90, unmirrored,
    // hands 360 to fromDegrees.
    final int preOrientationDegree = OrientationSupport.toDegrees(sourceOrientation) + (mirrored ? -deviceOrientation : deviceOrientation);
    final int orientationDegree = (360 - OrientationSupport.toDegrees(OrientationSupport.concat(OrientationSupport.fromDegrees(preOrientationDegree), sourceOrientation))) % 360;

    final AliNNFlipType aliNNFlipType = mirrored? AliNNFlipType.FLIP_Y : AliNNFlipType.FLIP_NONE;

    final FaceDetectionReport[] reports = detectionNet.a(arrayBuffer,
                                                         rowPixels,
                                                         height,
                                                         preOrientationDegree,
                                                         0,
                                                         orientationDegree,
                                                         AliNNFlipType.FLIP_NONE,
                                                         true,
                                                         nativeFaceInfo);

    // Width and height are swapped for transposed orientations, as in detectFromBuffer.
    final boolean rot90 = OrientationSupport.isTransposed(sourceOrientation);
    final int cw = rot90 ? height : rowPixels;
    final int ch = rot90 ? rowPixels : height;

    final ResourceView view = FaceDetectionSupport.buildResourceView(reports, cw, ch, mirrored, nativeFaceInfo);

    return view;
  }
}
