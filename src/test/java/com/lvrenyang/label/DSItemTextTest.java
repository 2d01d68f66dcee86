/*
 * Builds a label text item at 203 dots per inch and checks the printer bytes it emits: a 13-byte
 * header of little-endian 16-bit fields, then a 1-bit raster whose rows are padded to whole bytes.
 * Size, ink and header are read again after each setter, and each comparison is against the state
 * left by the step before. So the order bold, text size, outer width, direction matters to every
 * later assertion.
 */
package com.lvrenyang.label;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.util.Arrays;

/** The label text item, drawn with real text rendering. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DSItemTextTest {

    /**
     * Reads a little-endian unsigned 16-bit value: bytes 0x4f, 0x00 give 79.
     */
    private static int u16(byte[] cmd, int at) {
        return (cmd[at] & 0xff) | (cmd[at + 1] & 0xff) << 8;
    }

    /**
     * Converts millimetres to dots at 203 dpi, rounding to nearest: 10 mm is 79.92, which gives
     * 80.
     */
    private static int px(double mm) {
        return (int) Math.round(mm / 25.4 * 203);
    }

    private static int ink(byte[] cmd) {
        int black = 0;
        // Starts past the 13-byte header, so only raster bits count as ink.
        for (int i = 13; i < cmd.length; i++) {
            black += Integer.bitCount(cmd[i] & 0xff);
        }
        return black;
    }

    /** At 203 dpi: the 13-byte header, a padded 1-bit raster of the text, setters that redraw and resize, a turned item. */
    @Test
    public void textItemGivesHeaderAndRasterAndSettersRedrawAndResize() {
        DSItemText item = new DSItemText(RuntimeEnvironment.getApplication(), "AB12", 10, 5, 203, 203, 1);
        DSItemTextData size = item.getViewData();
        int w = px(size.mmw);
        int h = px(size.mmh);
        assertEquals(w, item.getLayoutParams().width);
        assertEquals(h, item.getLayoutParams().height);
        byte[] cmd = item.cmdBytes();
        assertArrayEquals(new byte[] {0x1a, 0x21, 0x01}, Arrays.copyOf(cmd, 3));
        // 79 and 39 match 10 and 5 mm at 203 dpi with the fraction dropped (79.92 and 39.96), one
        // below what px would give.
        assertEquals(79, u16(cmd, 3));
        assertEquals(39, u16(cmd, 5));
        // Row width is rounded up to a multiple of 8 so each row fills whole bytes: a 101-dot item
        // gives 104.
        assertEquals((w + 7) / 8 * 8, u16(cmd, 7));
        assertEquals(h, u16(cmd, 9));
        assertEquals(0, u16(cmd, 11));
        // Length is the header plus bytes per row times rows, so nothing follows the raster.
        assertEquals(13 + u16(cmd, 7) / 8 * h, cmd.length);
        int ink = ink(cmd);
        assertTrue(ink > 0);

        item.setBold(true);
        // Bold must change the raster itself: more set bits than the plain text had.
        assertTrue(ink(item.cmdBytes()) > ink);
        // A larger text size keeps the width and grows the height, so the text wraps inside the
        // fixed width.
        item.setTextSize(48);
        DSItemTextData big = item.getViewData();
        assertTrue(big.mmw == size.mmw && big.mmh > size.mmh);
        // An outer width of 0 lets the text run on one line, so the item is wider and shorter than
        // the wrapped one.
        item.setOuterWidth(0);
        DSItemTextData line = item.getViewData();
        assertTrue(line.mmw > big.mmw && line.mmh < big.mmh);

        // Direction 1 swaps the millimetre width and height; the header's row count then follows
        // the turned width, x moves right by that many dots, and the rotation field reads 2.
        item.setDirection(1);
        DSItemTextData turned = item.getViewData();
        assertEquals(line.mmw, turned.mmh, 1e-9);
        assertEquals(line.mmh, turned.mmw, 1e-9);
        cmd = item.cmdBytes();
        assertEquals(px(turned.mmw), u16(cmd, 9));
        assertEquals(79 + u16(cmd, 9), u16(cmd, 3));
        assertEquals(39, u16(cmd, 5));
        assertEquals(2, u16(cmd, 11));
        // After turning, the raster still fills the buffer exactly.
        assertEquals(13 + u16(cmd, 7) / 8 * u16(cmd, 9), cmd.length);
    }
}
