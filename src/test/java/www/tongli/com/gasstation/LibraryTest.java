/*
 * Checks two helpers under Robolectric. The first test checks that the QR helper draws a
 * two-colour bitmap of the requested size, that ZXing's own reader decodes it back to the input,
 * and that it returns null for empty or null text. The second checks that the query builder joins
 * URL-encoded pairs with '&'.
 */
package www.tongli.com.gasstation;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.HashMap;

import www.tongli.com.gasstation.Service.ZXingUtils;
import www.tongli.com.gasstation.api.WebUtils;

/** The QR image and the query string. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /** A black and white bitmap of the asked size that reads back as the content; empty content gives null. */
    @Test
    public void qrImageIsBlackAndWhiteAtAskedSizeAndReadsBack() throws Exception {
        Bitmap qr = ZXingUtils.createQRImage("同力加油站 T1", 240, 200);
        assertEquals(240, qr.getWidth());
        assertEquals(200, qr.getHeight());
        int[] pixels = new int[240 * 200];
        qr.getPixels(pixels, 0, 240, 0, 0, 240, 200);
        // Each pixel must be exactly opaque black or opaque white, with no grey from scaling.
        assertTrue(Arrays.stream(pixels).allMatch(p -> p == 0xff000000 || p == 0xffffffff));
        // At least one black pixel, so an all-white bitmap cannot pass.
        assertTrue(Arrays.stream(pixels).anyMatch(p -> p == 0xff000000));
        // RGBLuminanceSource reads the same ARGB ints, so the decode checks the drawn bitmap
        // itself rather than the encoder's matrix.
        BinaryBitmap read = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(240, 200, pixels)));
        assertEquals("同力加油站 T1", new QRCodeReader().decode(read).getText());

        assertNull(ZXingUtils.createQRImage("", 240, 200));
        assertNull(ZXingUtils.createQRImage(null, 240, 200));
    }

    /** Two keys give a=1&amp;b=2 in either order; an empty map gives ""; values are URL-encoded. */
    @Test
    public void queryStringJoinsPairsWithAmpersand() throws Exception {
        HashMap<String, String> params = new HashMap<>();
        assertEquals("", WebUtils.buildQuery(params, "UTF-8"));
        params.put("a", "1");
        params.put("b", "2");
        String query = WebUtils.buildQuery(params, "UTF-8");
        // HashMap iteration order is not fixed, so both orders are accepted.
        assertTrue(query, query.equals("a=1&b=2") || query.equals("b=2&a=1"));

        params.clear();
        params.put("store", "A&B=1 加油");
        // This is form encoding in UTF-8: '&' gives %26, '=' gives %3D, a space gives '+', and
        // each of the two Chinese characters becomes three %XX bytes.
        assertEquals("store=A%26B%3D1+%E5%8A%A0%E6%B2%B9", WebUtils.buildQuery(params, "UTF-8"));
    }
}
