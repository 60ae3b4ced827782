/*
 * Subclass of the library's barcode CaptureActivity with no members of its own.
 */
package kr.co.brararen.bizman;

import com.journeyapps.barcodescanner.CaptureActivity;

public class AnyOrientationCaptureActivity extends CaptureActivity {
}
