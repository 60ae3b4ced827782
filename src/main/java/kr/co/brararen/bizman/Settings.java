/*
 * A settings screen built on BizView. OnReady fills the fields from Cmf._settings and offers save
 * and exit function keys. OnKey acts only after the base class accepts the key. It handles save
 * then finish, exit, a server change that clears two stored values and kills the process, a
 * printer test that checks address and port and then prints a sample show card, and ENTER, which
 * moves to the next field or saves. OnPause reloads the settings through Cmf.getSettings.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;

public class Settings extends BizView {
	public Settings(Context context) {
		super(context);
	}
	
	@Override
	public void initView() {
		super.initView();
	}
	
	@Override
	public void OnReady(){
		super.OnReady();
		
		set("setup", "점포코드");
		set(Cmf._settings);
		
		_functions = new ArrayList<String>(){{
			add("저장");
			add("종료");
		}};
	}
	
	@Override
	public void OnScan(String code){
		super.OnScan(code);
	}
	
	@Override
	public void OnFocus(String id){
		super.OnFocus(id);
	}
	
	@Override
	public void OnItemSelected(int position) {
		super.OnItemSelected(position);
	}
	
	@Override
	public boolean OnKey(String key) {
		// When the base class rejects the key, nothing below runs.
		if(!super.OnKey(key)) return false;
		
		if(key.equals("저장")) {
			if(save()) {
				// The screen closes only when save succeeds, so a failed save leaves it open.
				_activity.finish();
			}
		}else if(key.equals("종료")) {
			_activity.finish();
		}else if(key.equals("서버변경")) {
			Cmf.confirm("서버변경을 위해 프로그램을 종료합니다.\r\n종료된 후 재시작해주세요.\r\n계속하시겠습니까?", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Both values are cleared before killProcess, because code after the kill may
					// never run.
					_db.set("app_name", "");
					_db.set("server_address", "");
					
					int pid = android.os.Process.myPid();
					android.os.Process.killProcess(pid);
					_activity.finish();
				}
				
			}, null);
		}else if(key.equals("프린터 테스트")) {
			final String ip = get("printer_address");
			if(ip.length() == 0) {
				Cmf.toast("프린터 주소를 입력해주세요.");
				focus("printer_address");
				return false;
			}
			final String port = get("printer_port");
			if(port.length() == 0) {
				Cmf.toast("프린터 포트를 입력해주세요.");
				focus("printer_port");
				return false;
			}
			
			// Replaces the buffer, then queues one sample card with fixed values; only the address
			// is passed to execute.
			Printer.initPrinter();
			Printer.putShowCard("에쎄라이트", "한국담배인삼공사", "4500", "88006611");
			new Printer(new Printer.Listener() {
				@Override
				public void onFinished(String message) {
					// An empty message means the print succeeded, so no toast is shown.
					if(message.length() > 0) {
						Cmf.toast(message);
					}
				}
			}).execute(ip);
		}else if(key.equals("ENTER")) {
			// When next() returns false, ENTER is handled as the save key.
			if(!next()) OnKey("저장");
		}
		
		return true;
	}

	@Override
	public void OnPause(){
		super.OnPause();
		
		Cmf.getSettings();
	}

	@Override
	public void OnExit(){
		super.OnExit();
	}
}
