/*
 * Screen for registering purchase returns. Scanning a code loads the item and also refreshes the
 * maker options for the maker_code field. Save validates the form and posts it to the _save SQL
 * file; when the reply carries an output value and an image_url is set, both are passed to Upload
 * before success is reported. Cmf.__loading is raised once per save and lowered once on each
 * outcome of the save callbacks. Changing the supply date clears the form, and exit finishes the
 * activity.
 */
package kr.co.brararen.bizman.biz.purchase;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;
import kr.co.brararen.bizman.Upload;

public class PurchaseReturn extends BizView {
	/**
	 * Maker rows fetched during a scan's onStart and applied in that scan's onFinished; null until
	 * a scan has run.
	 */
	ArrayList<LinkedHashMap<String, String>> _maker_code = null;
	
	public PurchaseReturn(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		super.initView();
	}
	
	@Override
	public void OnReady() {
		super.OnReady();
		
		_functions = new ArrayList<String>() {{
			add("저장");
			add("종료");
		}};
		
		set("supply_date", Cmf.getWeekDay());
		
		_controls.get("irgoods_fg").setOptions(Cmf._codes.get("irgoods_fg"));
		_controls.get("irreason_fg").setOptions(Cmf._codes.get("irreason_fg"));
	}
	
	@Override
	public void OnChange(String id) {
		// Unlike the other handlers, this one calls the base OnChange before its own checks.
		super.OnChange(id);
		
		if(id.equals("supply_date")) {
			Date today = new Date();
            if (today.after(_controls.get(id).getDate())) {
                Cmf.toast("금일 이전날짜를 선택할 수 없습니다.");
                set("supply_date", Cmf.getCurrentYMD());
            }
            // The form is cleared on every supply date change, including right after a rejected
            // date has been reset.
            clear();
		} else if(id.equals("pur_qty")) {
			// Quantity times pprc gives pamt; qty 2 at pprc 500 becomes "1000.0".
			double pprc = Cmf.parseDouble(get("pprc"));
			set("pamt", Cmf.parseDouble(get("pur_qty")) * pprc + "");
		}
	}
	
	@Override
	public void OnScan(String code) {
		super.OnScan(code);
		
		if(code.length() == 0) {
			Cmf.toast("생활재코드를 입력해주세요.");
			return;
		}

		new Ajax(new Ajax.Listener() {
				public Object onStart(String... param) {
					// onStart sends a separate request for query/common/maker_code.sql with the
					// stored id, password and form values, and keeps the parsed rows in
					// _maker_code.
					String json = Cmf.ajax(Cmf.getServerUrl(), "id="+Cmf._id+"&pwd="+Cmf._pwd+"&query=query/common/maker_code.sql&"+getFormStr());
					_maker_code = Ajax.parseJson(json);
					return null;
				}
				
				public void onFinished(Object result, String msg) {
					ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>> )result;
					if(data == null) {
						Cmf.toast(msg);
					} else {
						// 제조사 콤보박스 생성
						if(_maker_code != null) {
							// Maker options are replaced only when that request produced rows, so
							// a failed fetch keeps the previous options.
							_controls.get("maker_code").setOptions(_maker_code);
						}
						
						if(!set(data)) {
							Cmf.toast("조회된 내역이 없습니다");
						} else {
							next("scan_code");
						}
					}
				}
			}).execute(new String[] {
					"query/"+_program_group+"/"+_program_id+".sql",
					getFormStr()
					});
	}

	@Override
	public void OnFocus(String id) {
		super.OnFocus(id);		
	}
	
	@Override
	public void OnItemSelected(int position) {
		super.OnItemSelected(position);
		
		next("scan_code");
	}
	
	@Override
	public boolean OnKey(String cmd) {
		if(super.OnKey(cmd) == false) 
			return false;
		
		if(cmd.equals("저장")) {
			if(get("itm_name").length() == 0) {
				OnScan(get("scan_code"));
				return false;
			}
			
			// An empty item name triggers a rescan first; only a loaded item that also passes
			// validate is posted.
			if(!validate())
				return false;
			
			// Every branch of the callbacks below lowers this counter exactly once, whether the
			// save succeeds, fails or goes through Upload.
			Cmf.__loading++;
			
			new Ajax(new Ajax.Listener() {
					public Object onStart(String... param) {
						return null;
					}
					
					public void onFinished(Object result, String msg) {
						ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>> )result;
						if(data == null) {
							Cmf.toast(msg);
							Cmf.__loading--;
						} else {
							String output = "";
							// output is taken from the first row and stays empty when the reply
							// has no rows or lacks that key.
							if(data.size() > 0 && data.get(0).containsKey("output") == true)
								output = data.get(0).get("output");
							
							// Without an image or an output value the save ends here. Otherwise
							// Upload receives image_url and output, and its empty msg means
							// success.
							if(get("image_url").length() == 0 || output.length() == 0) {
								focus("scan_code");
								Cmf.__loading--;		// 완료메시지 표시전에 로딩창 닫기
								Cmf.toast(_activity._title + " 저장 완료되었습니다");
							} else {
								new Upload(new Upload.Listener() {
										@Override
										public void onFinished(String msg) {
											if(msg.length() > 0) {
												Cmf.toast(msg);
												Cmf.__loading--;
											} else {
												focus("scan_code");
												Cmf.__loading--;
												Cmf.toast(_activity._title + " 저장 완료되었습니다");
											}
										}
									}).execute(new String[] { get("image_url"), output });
							}
						}
					}
				}).execute(new String[] { 
						"query/" + _program_group + "/" + _program_id + "_save.sql",
						getFormStr()
						});
		} else if(cmd.equals("ENTER")) {
			if(isFocused("scan_code")) {
				OnScan(get("scan_code"));
			} else {
				if(next() == false) {
					OnKey("저장");
				}
			}
		} else if(cmd.equals("종료")) {
			// Exit closes the whole activity rather than a list.
			_activity.finish();
		}
		
		return true;
	}

	@Override
	public void OnActivate() {
		super.OnActivate();
	}
	
	@Override
	public void OnBack() {
		super.OnBack();
	}

	@Override
	public void OnExit() {
		super.OnExit();
	}
}
