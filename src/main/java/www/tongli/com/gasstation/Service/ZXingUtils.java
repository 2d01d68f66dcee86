/*
 * Renders text as a black-on-white QR code bitmap of the requested width and height. Null or empty
 * content returns null, and so does a WriterException from encoding.
 */
package www.tongli.com.gasstation.Service;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public class ZXingUtils {

    public static Bitmap createQRImage(String content,int width,int height) {

        try {

            if (content == null ||"".equals(content) || content.length() < 1) {

                return null;

            }

            Hashtable<EncodeHintType, String> hst = new Hashtable<EncodeHintType, String>();

            // The UTF-8 character set hint lets non-ASCII text be encoded.
            hst.put(EncodeHintType.CHARACTER_SET, "utf-8");

            QRCodeWriter writer = new QRCodeWriter();

            BitMatrix m = writer.encode(content, BarcodeFormat.QR_CODE,width, height, hst);

            // Pixels are stored row by row at y * width + x; with width 200, pixel (3, 2) sits at
            // index 403.
            int[] p = new int[width * height];

            for (int y = 0; y < height; y++) {
                for (int x = 0; x < width; x++) {
                    if (m.get(x, y)) {
                        p[y * width + x] = 0xff000000;
                    }else {
                        p[y * width + x] = 0xffffffff;
                    }
                }
            }

            Bitmap bmp = Bitmap.createBitmap(width, height,

                    Bitmap.Config.ARGB_8888);

            // A stride of width matches that row layout of the array.
            bmp.setPixels(p, 0, width, 0, 0, width, height);
            return bmp;

        } catch (WriterException e) {

            e.printStackTrace();
        }

        return  null;
    }
}
