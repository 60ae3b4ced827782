// Stand-in for the label printer vendor's SDK, which no registry serves: the app only creates it.
package com.woosim.printer;

import android.os.Handler;

public class WoosimService {
	public WoosimService(Handler handler) {
	}
}
