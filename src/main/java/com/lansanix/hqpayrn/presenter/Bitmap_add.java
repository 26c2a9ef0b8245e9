/*
 * Draws a logo over the centre of a QR code bitmap into a new ARGB_8888 bitmap, with the logo
 * scaled so its width is one eighth of the code's width.
 */
package com.lansanix.hqpayrn.presenter;

import android.graphics.Bitmap;
import android.graphics.Canvas;

public class Bitmap_add {


    /**
     * 给二维码添加logo
     * @param qrcode 原图
     * @param logo 需要添加的logo
     * @return 返回新的图片
     */
    public static Bitmap addLogo(Bitmap qrcode, Bitmap logo) {
        // A null or zero-sized code gives null. A null or zero-sized logo returns the same code
        // bitmap unchanged rather than a copy.
        if (qrcode == null) {
            return null;
        }
        if (logo == null) {
            return qrcode;
        }

        int qrcodeWidth = qrcode.getWidth();
        int qrcodeHeight = qrcode.getHeight();
        int logoWidth = logo.getWidth();
        int logoHeight = logo.getHeight();
        if (qrcodeWidth == 0 || qrcodeHeight == 0) return null;
        if (logoHeight == 0 || logoWidth == 0) return qrcode;

        // For a code 400 wide and a logo 100 wide, the scale is 400/8/100 = 0.5, so the logo is
        // drawn 50 pixels wide.
        float scale = qrcodeWidth * 1.0f / 8/ logoWidth;

        Bitmap bmp = Bitmap.createBitmap(qrcodeWidth, qrcodeHeight, Bitmap.Config.ARGB_8888);

        try {
            Canvas canvas = new Canvas(bmp);
            canvas.drawBitmap(qrcode, 0, 0, null);
            // Scaling about the code's centre keeps the logo, positioned centred in unscaled
            // coordinates, centred after scaling.
            canvas.scale(scale, scale, qrcodeWidth / 2, qrcodeHeight / 2);
            canvas.drawBitmap(logo, (qrcodeWidth - logoWidth) / 2, (qrcodeHeight - logoHeight) / 2, null);
            canvas.save();
            canvas.restore();
        } catch (Exception e) {
            bmp = null;
            e.getStackTrace();
        }
        return bmp;
    }
}
