/*
 * Encodes the connection settings string globaldata.ConnectCfg as a 600 by 600 QR code with ZXing
 * and shows it as the whole screen. If encoding fails, a long toast reports it and the ImageView
 * is shown empty.
 */
package com.zallelio.asphinx;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.zallelio.xmldata.globaldata;

/**
 * Shows the server settings of globaldata.ConnectCfg as a QR code, the code that another phone's
 * SetWebServiceActivity scans.
 */
public class ShowQRCodeActivity extends Activity {

    private static final int QR_CODE_SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ImageView qrCodeView = new ImageView(this);
        try {
            BitMatrix matrix = new QRCodeWriter().encode(globaldata.ConnectCfg, BarcodeFormat.QR_CODE,
                    QR_CODE_SIZE, QR_CODE_SIZE);
            // Copies the matrix row by row into an ARGB array at index y * width + x, black for
            // set modules and white for the rest. At 600 by 600 that is 360000 entries.
            int[] pixels = new int[matrix.getWidth() * matrix.getHeight()];
            for (int y = 0; y < matrix.getHeight(); y++) {
                for (int x = 0; x < matrix.getWidth(); x++) {
                    pixels[y * matrix.getWidth() + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
                }
            }
            qrCodeView.setImageBitmap(Bitmap.createBitmap(pixels, matrix.getWidth(), matrix.getHeight(),
                    Bitmap.Config.ARGB_8888));
        } catch (WriterException e) {
            Toast.makeText(this, getString(R.string.gsQRError), Toast.LENGTH_LONG).show();
        }
        setContentView(qrCodeView);
    }
}
