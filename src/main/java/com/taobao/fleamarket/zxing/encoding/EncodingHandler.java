/*
 * Draws QR codes as ARGB bitmaps: encode asks ZXing's QRCodeWriter for a square bit matrix and
 * copies it pixel by pixel, black for set bits. The two public methods then mark a centered
 * square, either blanking it white for a logo or painting the app icon there. Both rely on the
 * high error correction chosen in encode, so the covered middle can still be read.
 */
package com.taobao.fleamarket.zxing.encoding;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.drawable.Drawable;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;

import java.util.EnumMap;
import java.util.Map;

/**
 * QR codes as bitmaps, with ZXing; a logo in the middle is covered by the high error correction.
 */
public class EncodingHandler {

    /**
     * With logoWidth above 0, the middle square of that width is left white for a logo.
     */
    public static Bitmap createQRCode(String content, int widthAndHeight, int logoWidth) throws WriterException {
        Bitmap bitmap = encode(content, widthAndHeight);
        if (logoWidth > 0) {
            // For a 300 px code and a 60 px logo, from is 120 and pixels 120 to 179 turn white on
            // both axes.
            int from = (widthAndHeight - logoWidth) / 2;
            for (int y = from; y < from + logoWidth; y++) {
                for (int x = from; x < from + logoWidth; x++) {
                    bitmap.setPixel(x, y, Color.WHITE);
                }
            }
        }
        return bitmap;
    }

    /**
     * The app's icon is drawn in the middle, a fifth of the code wide.
     */
    public static Bitmap createQRCodeWithIcon(Context context, String content, int widthAndHeight) throws WriterException {
        Bitmap bitmap = encode(content, widthAndHeight);
        Drawable icon = context.getApplicationInfo().loadIcon(context.getPackageManager());
        if (icon != null) {
            // For a 300 px code the icon is 60 px square, bounded from 120 to 180.
            int size = widthAndHeight / 5;
            int from = (widthAndHeight - size) / 2;
            icon.setBounds(from, from, from + size, from + size);
            icon.draw(new Canvas(bitmap));
        }
        return bitmap;
    }

    private static Bitmap encode(String content, int size) throws WriterException {
        Map<EncodeHintType, Object> hints = new EnumMap<>(EncodeHintType.class);
        hints.put(EncodeHintType.CHARACTER_SET, "UTF-8");
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // A margin of one module leaves a thin quiet border instead of ZXing's larger default.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(content, BarcodeFormat.QR_CODE, size, size, hints);
        int[] pixels = new int[size * size];
        for (int y = 0; y < size; y++) {
            for (int x = 0; x < size; x++) {
                // BitMatrix is read as get(x, y), column then row, while pixels is filled row by
                // row.
                pixels[y * size + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, size, 0, 0, size, size);
        return bitmap;
    }
}
