/*
 * Builds a print job for a Woosim printer over Wi-Fi and sends it from a background task. Static
 * fields hold the shared service objects and a byte buffer that collects commands. Callers first
 * run initPrinter, which creates the services once and replaces the buffer, then add content with
 * putShowCard, then execute a Printer with the printer address as the first parameter.
 * doInBackground appends the print command, connects, waits while the state is connecting, writes
 * the init command and the buffer, and stops the service in a finally block. onPostExecute hands
 * the result to the listener; an empty string means success.
 */
package kr.co.brararen.bizman;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;

import com.woosim.printer.WoosimBarcode;
import com.woosim.printer.WoosimCmd;
import com.woosim.printer.WoosimImage;
import com.woosim.printer.WoosimService;
import com.woosim.wifiprint.WifiPrintService;

import java.io.ByteArrayOutputStream;

public class Printer extends AsyncTask<String, String, String> {
	public interface Listener {
		void onFinished(String message);
	}
	
	private final Listener _listener;
	
	public static WifiPrintService _printService = null;
	public static WoosimService _woosim = null;
	public static PrintHandler _printHandler = null;
	
	public static ByteArrayOutputStream _byteStream = null;
	
	/**
	 * Messages from the services are ignored; the handler is created because both service
	 * constructors take one.
	 */
	private static class PrintHandler extends Handler{
		public PrintHandler() {}
		
		@Override
		public void handleMessage(Message msg) {
		}
	}
	
	public static void initPrinter() {
		if(_printHandler == null) {
			_printHandler = new PrintHandler();
			_printService = new WifiPrintService(_printHandler);
			_woosim = new WoosimService(_printHandler);
		}
		
		try {
			// Replacing the buffer drops anything that was queued but not yet sent.
			if(_byteStream != null) _byteStream.close();
			_byteStream = new ByteArrayOutputStream();
		}catch(Exception e){}
	}
	
	
	/**
	 * Writes one show card into a local stream and appends it to the shared buffer only after
	 * every part is written, so a failure partway through adds nothing. If initPrinter has not
	 * run, the final write fails and the exception is swallowed.
	 */
	public static void putShowCard(String itm_name, String ven_name, String price, String barcode) {
		ByteArrayOutputStream byteStream = new ByteArrayOutputStream();
		
		try {
			// 인쇄 폭 설정
			byteStream.write(WoosimCmd.setPrintingWidth(450));
			
			// 이미지 처리
			BitmapFactory.Options opi = new BitmapFactory.Options();
			// With inScaled set to false, the logo is decoded at its pixel size rather than scaled
			// for screen density.
			opi.inScaled = false;
			Bitmap bmp = BitmapFactory.decodeResource(Cmf._context.getResources(), R.drawable.logo, opi);
			
			if(bmp != null) {
				// The bitmap data is placed between page-mode and standard-mode commands.
				byte[] data = WoosimImage.printBitmap(0, 0, bmp.getWidth(), bmp.getHeight(), bmp);
				bmp.recycle();
				
				byteStream.write(WoosimCmd.setPageMode());
				byteStream.write(data);
				byteStream.write(WoosimCmd.PM_setStdMode());
			}
			
			// 품명
			byteStream.write(WoosimCmd.setTextStyle(true, false, false, 2, 2));
			byteStream.write(WoosimCmd.setTextAlign(0));
			byteStream.write((itm_name + "\n").getBytes("EUC-KR"));
			
			// 업체
			byteStream.write(WoosimCmd.setTextStyle(false, false, false, 1, 1));
			byteStream.write(WoosimCmd.setTextAlign(0));
			byteStream.write((ven_name + "\n").getBytes("EUC-KR"));
			
			// 금액
			byteStream.write(WoosimCmd.setTextStyle(true, false, false, 2, 2));
			byteStream.write(WoosimCmd.setTextAlign(2));
			// The price passes through Cmf.toCurrency, and the won sign is added after it.
			byteStream.write((Cmf.toCurrency(price) + "원\n").getBytes("EUC-KR"));
			
			int bc_width  = 210;
			int bc_height = 30;
			int bc_module_width = 2;
			int bc_symbology = 73;
			
			// 바코드 폭 추정: 8자리 기준 140, 한 자리당 (210 - 140) / 6 씩 증가
			int bc_unit = (bc_width - 140) / 6;
			// In integer math bc_unit is 70 / 6 = 11. An 8-digit code gives 140, a 13-digit code
			// gives 5 * 11 + 140 = 195, and codes shorter than 8 digits give less than 140.
			int bc_est_width = (barcode.length() - 8) * bc_unit + 140;

			// 오른쪽 정렬 위치
			int bc_align_pos = 430 - bc_est_width;
			
			byteStream.write(WoosimCmd.setTextStyle(false, false, false, 1, 1));
			byteStream.write(WoosimCmd.setTextAlign(2));
			// Moves to 430 minus the estimated width so the barcode ends near dot 430; an 8-digit
			// code starts at 290.
			byteStream.write(WoosimCmd.moveAbsPosition(bc_align_pos));
			// Barcode bytes use the platform default charset, unlike the text lines, which use
			// EUC-KR.
			byteStream.write(WoosimBarcode.createBarcode(bc_symbology, bc_module_width, bc_height, true, barcode.getBytes()));
			_byteStream.write(byteStream.toByteArray());
		}catch(Exception ex) {
		}
	}
	
	public Printer(Listener listener) {
		_listener = listener;
	}
	
	@Override
	protected String doInBackground(String... params) {
		Cmf.__loading++;
		try {
			// The print command is appended last, so the buffer ends with it when it is sent.
			_byteStream.write(WoosimCmd.printData());
			_printService.connect(params[0]);
			// 연결 중(1)인 동안 최대 100회 대기
			int retry = 0;
			// STATE_CONNECTING is polled every 100 ms, so this waits at most about 10 seconds.
			while (retry < 100) {
				if (_printService.getState() != WifiPrintService.STATE_CONNECTING)
					break;
				Thread.sleep(100);
				retry++;
			}
		
			// 2: 연결됨
			if (_printService.getState() == WifiPrintService.STATE_CONNECTED) {
				_printService.write(WoosimCmd.initPrinter());
				_printService.write(_byteStream.toByteArray());
			}else {
				// Any state other than connected after the wait, including still connecting after
				// the limit, returns the failure message.
				return "프린터 연결에 실패하였습니다.";
			}
		}catch(Exception ex) {
			// getMessage can be null; onPostExecute then reports the generic connection-failure
			// text.
			return ex.getMessage();
		}finally {
			// stop runs on success, on failure and after an exception.
			_printService.stop();
		}
		return "";
	}
	
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		try {
			if(_listener == null) return;
			
			if(result != null) {
				_listener.onFinished(result);
			} else {
				_listener.onFinished("프린터 연결에 실패하였습니다.");
			}
		} finally {
			// The finally block balances the increment in doInBackground, even when there is no
			// listener.
			Cmf.__loading--;
		}
	}
}
