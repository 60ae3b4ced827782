// Stand-in for the label printer vendor's SDK, which no registry serves: only the members the app
// calls.
package com.woosim.printer;

import java.io.ByteArrayOutputStream;

public class WoosimBarcode {
	/** GS h height, GS w width, GS H text position, then GS k type length data. */
	public static byte[] createBarcode(int type, int width, int height, boolean hri, byte[] data) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		out.write(0x1D); out.write(0x68); out.write(height);
		out.write(0x1D); out.write(0x77); out.write(width);
		out.write(0x1D); out.write(0x48); out.write(hri ? 2 : 0);
		out.write(0x1D); out.write(0x6B); out.write(type); out.write(data.length);
		out.write(data, 0, data.length);
		return out.toByteArray();
	}
}
