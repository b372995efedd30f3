/*
 * Implements the QR-code encoding protocol by handing each call to EncodingHandler. A
 * WriterException thrown during encoding is printed and swallowed, so both methods return null
 * instead of throwing when encoding fails.
 */
package com.taobao.fleamarket.zxing.encoding;

import android.content.Context;
import android.graphics.Bitmap;

import com.google.zxing.WriterException;
import com.idlefish.blink.FishModule;
import com.taobao.idlefish.protocol.zxing.PEncoding;

@FishModule(protocol = "com.taobao.idlefish.protocol.zxing.PEncoding")
public class PEncodingImpl implements PEncoding{
    @Override
    public Bitmap createQRCode(String content, int widthAndHeight, int logoWidth) {
        Bitmap bitmap = null;
        try {
            // Passes the side length and the logo width straight through; bitmap stays null if
            // encoding throws.
            bitmap= EncodingHandler.createQRCode(content,widthAndHeight,logoWidth);
        }catch (WriterException e){
            e.printStackTrace();
        }
        return bitmap;
    }

    @Override
    public Bitmap createQRCodeWithIcon(final Context context, String content, int widthAndHeight) {
        Bitmap bitmap = null;

        try {
            bitmap= EncodingHandler.createQRCodeWithIcon(context,content,widthAndHeight);
        }catch (WriterException e){
            e.printStackTrace();
        }
        return bitmap;
    }
}
