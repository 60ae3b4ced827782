// Stand-in for the label printer vendor's SDK, which no registry serves: only the members the app
// calls.
package com.woosim.printer;

import android.graphics.Bitmap;
import android.graphics.Color;

import java.io.ByteArrayOutputStream;

public class WoosimImage {
	/** A raster image at (x, y): one bit a pixel, set where the pixel is dark. */
	public static byte[] printBitmap(int x, int y, int width, int height, Bitmap bmp) {
		int rowBytes = (width + 7) / 8;
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x1D); out.write(0x76); out.write(0x30); out.write(0);
		out.write(rowBytes & 0xFF); out.write(rowBytes >> 8);
		out.write(height & 0xFF); out.write(height >> 8);
		for (int row = 0; row < height; row++) {
			for (int b = 0; b < rowBytes; b++) {
				int bits = 0;
				for (int i = 0; i < 8; i++) {
					int px = b * 8 + i;
					if (px < width) {
						int c = bmp.getPixel(x + px, y + row);
						if (Color.red(c) + Color.green(c) + Color.blue(c) < 384) bits |= 0x80 >> i;
					}
				}
				out.write(bits);
			}
		}
		return out.toByteArray();
	}
}
