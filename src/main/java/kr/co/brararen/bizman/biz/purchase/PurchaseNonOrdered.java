/*
 * Screen for recording purchases that have no matching order. Scanning an item code looks it up
 * and loads it into the form, and price or quantity edits recompute tax, net price and amount
 * before the entry is saved. The top-level commands are send, which opens the list of entries, and
 * save. The list offers delete and confirm; confirm submits the whole list to a server procedure
 * for the chosen supply date and then clears it. ENTER drives the flow: on the code field it
 * scans, and elsewhere it moves on, saving when next() returns false.
 */
package kr.co.brararen.bizman.biz.purchase;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

public class PurchaseNonOrdered extends BizView {
	
	public PurchaseNonOrdered(Context context) {
		super(context);
	}

	@Override
	public void initView() {
		super.initView();
	}
	
	@Override
	public void OnReady() {
		super.OnReady();
		
		// Each label here equals a command string compared in OnKey below, so the two must be kept
		// in step.
		_functions = new ArrayList<String>() {{
			add("전송");
			add("저장");
		}};
		
		_list._functions = new ArrayList<String>() {{
			add("삭제");
			add("확정");
		}};
		
		set("supply_date", Cmf.getWeekDay());
	}

	@Override
	public void OnScan(String code) {
		super.OnScan(code);
		
		if(code.length() == 0) {
			Cmf.toast("생활재코드를 입력해주세요.");
			return;
		}

		// Looks the code up with this screen's own SQL file and the current form values. A null
		// result is shown through msg, and set returning false means no row was found.
		new Ajax(new Ajax.Listener() {
				public Object onStart(String... param) {
					return null;
				}
				
				public void onFinished(Object result, String msg) {
					ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>> )result;
					if(data == null) {
						Cmf.toast(msg);
					} else {
						if(!set(data)) {
							Cmf.toast("조회된 내역이 없습니다");
						} else {
							// On a hit, next starts from the code field so the loaded item can be
							// edited.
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
		
		// Choosing a list item continues the same way as a successful scan.
		next("scan_code");
	}
	
	@Override
	public void OnChange(String id) {
		if(id.equals("supply_date")) {
            Date today = new Date();
            // A supply date before the current moment is rejected and reset with
            // Cmf.getCurrentYMD, while OnReady's default comes from Cmf.getWeekDay.
            if (today.after(_controls.get(id).getDate())) {
                Cmf.toast("금일 이전날짜를 선택할 수 없습니다.");
                set("supply_date", Cmf.getCurrentYMD());
            }
		} else if(id.equals("pprc")) {
			double tax = 0;
			double pprc = Cmf.parseDouble(get("pprc"));

			if(get("tax").equals("과세")) {
				// pprc is treated as including 10% tax: for pprc 1000, 1000/1.1 is about 909.09,
				// so tax is floor(90.91) = 90 and wprc is 910. Untaxed items keep tax 0 and wprc
				// equal to pprc.
				tax = Math.floor(pprc - (pprc / 1.1));
			}
			
			double wprc = pprc - tax;
			
			set("vat", tax+"");
			set("wprc", wprc+"");
			set("pamt", Cmf.parseDouble(get("pur_qty")) * pprc + "");
		} else if(id.equals("pur_qty")) {
			// Only the amount depends on quantity; qty 3 at pprc 1000 gives pamt "3000.0", because
			// the double is turned into text with its decimal part.
			double pprc = Cmf.parseDouble(get("pprc"));
			set("pamt", Cmf.parseDouble(get("pur_qty")) * pprc + "");
		}
	}
	
	@Override
	public boolean OnKey(String cmd) {
		// A false from the base handler stops the command before any screen-specific action.
		if(super.OnKey(cmd) == false) 
			return false;
		
		if(cmd.equals("저장")) {
			// An empty item name means no lookup has filled the form, so save reruns the scan on
			// the typed code and returns without saving.
			if(get("itm_name").length() == 0) {
				OnScan(get("scan_code"));
				return false;
			}
			
			if(save() == false)
				return false;

			focus("scan_code");
			Cmf.toast(_activity._title + " 저장 완료되었습니다");
		} else if(cmd.equals("ENTER")) {
			if(isFocused("scan_code")) {
				OnScan(get("scan_code"));
			} else {
				if(next() == false) {
					OnKey("저장");
				}
			}
		} else if(cmd.equals("전송")) {
			// show returns the number of list rows; with zero rows the send command only reports
			// that there is nothing to send.
			if(_list.show() == 0) {
				Cmf.toast("전송할 데이터가 없습니다");
				return false;
			}
		} else if(cmd.equals("삭제")) {
			// delete returns how many rows it removed, and zero means nothing was selected, so the
			// list stays open.
			if(delete(_list._datas) == 0) {
				Cmf.toast("삭제할 데이터를 먼저 선택해주세요.");
				return false;
			}

			_list.hide();
		} else if(cmd.equals("확정")) {
			if(_list._datas.size() == 0) {
				Cmf.toast("입력된 데이터가 없습니다");
				return false;
			}
			
			// Confirming submits the list through RF_DL_ImportDetail_Prc02 with the device id and
			// supply date appended. Local rows are removed with delete() only after a non-null
			// reply, so a failed submit leaves them in place.
			Cmf.confirm(_list._datas.size()+"건의 매입데이터를 저장합니다.", new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					new Ajax(new Ajax.Listener() {
							public Object onStart(String... param) {
								return null;
							}
							
							public void onFinished(Object result, String msg) {
								ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>> )result;
								if(data == null) {
									Cmf.toast(msg);
								} else {
									delete();
									_list.hide();
									focus("scan_code");
									Cmf.toast(_activity._title + " 저장 완료되었습니다");
								}
							}
						}).execute(new String[] {
								getSqlMergeServer() + "{call RF_DL_ImportDetail_Prc02(:x_device_id, :x_supply_date, :output)};|", 
								getPostData() + "&x_device_id="+Cmf.gets("device_id")+"&x_supply_date=" + get("supply_date")
								});
				}
			}, null);
		}
		
		return true;
	}

	@Override
	public void OnActivate() {
		super.OnActivate();
		focus("scan_code");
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
