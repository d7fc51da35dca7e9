/*
 * Renders the coupon's code into a black-and-white bitmap on a worker thread. It then signals the
 * coupon screen's handler, whether or not a bitmap was made.
 */
package com.ralbetor.ttp.view;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

/** Draws the coupon code as a Code 128 barcode into barcode, then sends 21. */
final class BarcodeThread extends Thread {
    private TTPActCoupon coupon;

    BarcodeThread(TTPActCoupon coupon) {
        this.coupon = coupon;
    }

    @Override
    public final void run() {
        if (coupon.couponCode != null) {
            try {
                // The writer is asked for 400 by 120 pixels, but the size of the matrix it returns
                // is read back below rather than assumed.
                BitMatrix matrix = new MultiFormatWriter().encode(coupon.couponCode, BarcodeFormat.CODE_128, 400, 120);
                int width = matrix.getWidth();
                int height = matrix.getHeight();
                int[] pixels = new int[width * height];
                for (int y = 0; y < height; y++) {
                    for (int x = 0; x < width; x++) {
                        // Pixels are stored row by row with a stride equal to the width, which is
                        // the layout createBitmap expects: with a width of 400, the point (5, 2)
                        // lands at 2*400+5 = 805.
                        pixels[y * width + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                    }
                }
                coupon.barcode = Bitmap.createBitmap(pixels, width, height, Bitmap.Config.ARGB_8888);
            } catch (WriterException ex) {
                ex.printStackTrace();
            }
        }
        // Sent even when the code is null or encoding failed, so the handler always hears back; in
        // those cases barcode keeps whatever value it had before.
        coupon.handler.sendEmptyMessage(21);
    }
}
