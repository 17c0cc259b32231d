/*
 * Builds the user's promotional QR code from the configured registration prefix followed by the
 * logged-in user's imid. ZXing encodes the link into a 600-pixel square bitmap. A passed avatar
 * bitmap is scaled over the centre of the code. An encoding failure only prints the stack trace
 * and leaves the image view without a bitmap.
 */
package com.jm.jy.actvity;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Bundle;
import android.widget.ImageView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.google.zxing.qrcode.decoder.ErrorCorrectionLevel;
import com.jm.jy.R;
import com.jm.jy.application.NtsApplication;
import com.jm.jy.base.NtsBaseActivity;
import com.jm.jy.utils.AppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 我的二维码：推广链接的二维码，中间为传入的头像"bitmap"
 */
public class QRCodeActivity extends NtsBaseActivity {

    /**
     * Width and height in pixels of the generated code.
     */
    private static final int SIZE = 600;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_qrcode);
        Back_Finsh();
        SetMidTitle("我的二维码");
        String link = AppConfig.getInstance().getREGISTTOPEOPLE() + NtsApplication.getInstance().getLoginStep1Code0().iminfo.imid;
        Bitmap avatar = getIntent().getParcelableExtra("bitmap");
        try {
            ((ImageView) findViewById(R.id.qrcode_image)).setImageBitmap(createQRCode(link, avatar));
        } catch (WriterException e) {
            e.printStackTrace();
        }
    }

    private Bitmap createQRCode(String text, Bitmap avatar) throws WriterException {
        Map<EncodeHintType, Object> hints = new HashMap<>();
        hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
        // 高纠错，中间盖上头像仍可识别
        hints.put(EncodeHintType.ERROR_CORRECTION, ErrorCorrectionLevel.H);
        // Sets the quiet zone to one module instead of ZXing's default of four.
        hints.put(EncodeHintType.MARGIN, 1);
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, SIZE, SIZE, hints);
        // Row-major colour array: the module at column x, row y goes to index y * SIZE + x, which
        // is the layout setPixels expects with stride SIZE.
        int[] pixels = new int[SIZE * SIZE];
        for (int y = 0; y < SIZE; y++) {
            for (int x = 0; x < SIZE; x++) {
                pixels[y * SIZE + x] = matrix.get(x, y) ? Color.BLACK : Color.WHITE;
            }
        }
        Bitmap bitmap = Bitmap.createBitmap(SIZE, SIZE, Bitmap.Config.ARGB_8888);
        bitmap.setPixels(pixels, 0, SIZE, 0, 0, SIZE, SIZE);
        if (avatar != null) {
            // The avatar box runs from 2/5 to 3/5 of the side: 600 * 2 / 5 = 240, so the rect
            // spans 240 to 360. That is a 120-pixel square, one fifth of the width, and the null
            // source rect scales the whole avatar into it.
            int start = SIZE * 2 / 5;
            new Canvas(bitmap).drawBitmap(avatar, null, new Rect(start, start, SIZE - start, SIZE - start), null);
        }
        return bitmap;
    }
}
