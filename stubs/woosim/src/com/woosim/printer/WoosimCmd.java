// Stand-in for the label printer vendor's SDK, which no registry serves: only the members the app
// calls. Commands are plain ESC/POS-style byte sequences.
package com.woosim.printer;

public class WoosimCmd {
	public static byte[] initPrinter() {
		return new byte[] {0x1B, 0x40};
	}

	public static byte[] setPrintingWidth(int width) {
		return new byte[] {0x1D, 0x57, (byte) (width & 0xFF), (byte) (width >> 8)};
	}

	public static byte[] setPageMode() {
		return new byte[] {0x1B, 0x4C};
	}

	public static byte[] PM_setStdMode() {
		return new byte[] {0x1B, 0x53};
	}

	public static byte[] setTextStyle(boolean bold, boolean underline, boolean reverse, int width, int height) {
		return new byte[] {0x1B, 0x45, (byte) (bold ? 1 : 0), 0x1B, 0x2D, (byte) (underline ? 1 : 0),
				0x1D, 0x42, (byte) (reverse ? 1 : 0), 0x1D, 0x21, (byte) (((width - 1) << 4) | (height - 1))};
	}

	public static byte[] setTextAlign(int align) {
		return new byte[] {0x1B, 0x61, (byte) align};
	}

	public static byte[] moveAbsPosition(int position) {
		return new byte[] {0x1B, 0x24, (byte) (position & 0xFF), (byte) (position >> 8)};
	}

	public static byte[] printData() {
		return new byte[] {0x0C};
	}
}
