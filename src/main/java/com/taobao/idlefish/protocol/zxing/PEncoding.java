/*
 * Declares a protocol that turns a string into a square QR code bitmap, in one variant taking a
 * center image size and one taking a Context.
 */
package com.taobao.idlefish.protocol.zxing;

import android.content.Context;
import android.graphics.Bitmap;

import com.taobao.idlefish.protocol.Protocol;

/**
 * 该组件用于生成二维码
 */
public interface PEncoding extends Protocol {

    /**
     * 创建二维码
     *
     * @param str           二维码的内容
     * @param widthAndHeght 二维码的宽高值 ,注意：这里是一个正方形
     */
    Bitmap createQRCode(String str, int widthAndHeght, int centerImageSize);

    Bitmap createQRCodeWithIcon(Context context, String str, int widthAndHeight);


}
