package com.lansanix.hqpayrn.common.util

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.EncodeHintType
import com.google.zxing.MultiFormatWriter
import com.google.zxing.common.BitMatrix
import com.google.zxing.qrcode.QRCodeWriter
import com.lansanix.hqpayrn.presenter.Bitmap_add

/** Draws QR codes and bar codes as bitmaps with ZXing; a QR code may carry a centred logo. */
object QrCodeUtils {

    /** A size x size QR code of text with the given quiet-zone margin, the logo drawn in its middle; null on failure. */
    @JvmStatic
    fun createQrCode(text: String, size: Int, margin: Int = 0, logo: Bitmap? = null): Bitmap? {
        return try {
            val hints = hashMapOf<EncodeHintType, Any>(
                EncodeHintType.CHARACTER_SET to "UTF-8",
                EncodeHintType.MARGIN to margin
            )
            val matrix = QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, size, size, hints)
            Bitmap_add.addLogo(toBitmap(matrix), logo)
        } catch (e: Exception) {
            null
        }
    }

    /** A width x height CODE_128 bar code of text; null on failure. */
    @JvmStatic
    fun createBarCode(text: String, width: Int, height: Int): Bitmap? {
        return try {
            toBitmap(MultiFormatWriter().encode(text, BarcodeFormat.CODE_128, width, height))
        } catch (e: Exception) {
            null
        }
    }

    private fun toBitmap(matrix: BitMatrix): Bitmap {
        val w = matrix.width
        val h = matrix.height
        val pixels = IntArray(w * h)
        for (y in 0 until h) {
            for (x in 0 until w) {
                pixels[y * w + x] = if (matrix.get(x, y)) Color.BLACK else Color.WHITE
            }
        }
        val bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
        bitmap.setPixels(pixels, 0, w, 0, 0, w, h)
        return bitmap
    }
}
