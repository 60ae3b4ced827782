/*
 * Drives a scan-driven order screen with two save paths: a single scanned item saved from the form
 * fields, or edited rows of a query list saved in one batch. The supply date in a_yyyymmdd drives
 * the derived week number and order date. The order date plus the session close time gates every
 * save. OnReady sets the dates and moves past the deadline if needed. OnScan loads one item into
 * the form. OnKey routes the 조회, 저장, ENTER and 종료 keys. OnChangeList checks each quantity edit in
 * the list.
 */
package kr.co.brararen.bizman.biz.order;

import android.content.Context;
import android.content.DialogInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

public class OrderEntry extends BizView{

	public OrderEntry(Context activity) {
		super(activity);
	}

	@Override
	public void initView() {
		super.initView();

	}
	
	@Override
	public void OnReady() {
		super.OnReady();
		
		// The main screen offers 조회 and 저장, while the list overlay offers 저장 and 종료; both route
		// through OnKey.
		_functions = new ArrayList<String>() {{ add("조회"); add("저장"); }};
		_list._functions = new ArrayList<String>() {{ add("저장"); add("종료"); }};
		
		set("a_yyyymmdd", Cmf.getWeekDay(1));
		// OnChange must run here because it derives a_ord_date, which the close-time check below
		// reads.
		OnChange("a_yyyymmdd");
		
		try {
			SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
			Date now = new Date();
			// The order date, with any dashes removed, gives yyyyMMdd; the close time must supply
			// HHmm, and "00" fills the seconds to match the 14-digit pattern.
			Date close_time = sdf.parse(get("a_ord_date").replaceAll("-", "") + Cmf.gets("s_ord_close_time") + "00");
			
			// Past the deadline, the supply date moves to getWeekDay(2) and the order date is
			// derived again; if parsing fails, the first date stays.
			if (now.after(close_time)) {
				set("a_yyyymmdd", Cmf.getWeekDay(2));
				OnChange("a_yyyymmdd");
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		
		_controls.get("a_dep_code").setOptions(Cmf._codes.get("dep_code"));
	}

	@Override
	public void OnScan(String code) {
		super.OnScan(code);

		// An empty code is rejected before any request is sent.
		if (code.length() == 0) { Cmf.toast("생활재코드를 입력해주세요."); return; }
		
		new Ajax(new Ajax.Listener() {
			@Override	public Object onStart(String... args) { return null; }
			@Override
			public void onFinished(Object obj, String message) {
				ArrayList<LinkedHashMap<String, String>> result = (ArrayList<LinkedHashMap<String, String>>)obj;
				if (result == null) { Cmf.toast(message); return; }
				
				// Focus advances past the scan field only when set accepts the returned rows.
				if (OrderEntry.this.set(result)) {
					next("a_scan_code");
				} else {
					Cmf.toast("조회된 내역이 없습니다");
				}
			}
		}).execute("query/" + _program_group + "/" + _program_id + ".sql", getFormStr());
		
	}
	
	@Override
	public void OnFocus(String id) {
		super.OnFocus(id);
	}
	
	@Override
	public void OnItemSelected(int position) {
		super.OnItemSelected(position);
		
		// Choosing an item returns focus to the field after the scan code, ready for the next
		// step.
		next("a_scan_code");
	}
	
	@Override
	public void OnChange(String id) {
		// Example: supply date Sunday becomes Monday and the order date becomes Saturday; supply
		// Tuesday gives order date Monday. If the date does not parse, nothing changes.
		if (id.equals("a_yyyymmdd")) {
			try {
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				cal.setTime(sdf.parse(get("a_yyyymmdd")));
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					cal.add(Calendar.DATE, 1);
					set("a_yyyymmdd", sdf.format(cal.getTime()));
				}
				
				set("a_weeks", cal.get(Calendar.WEEK_OF_YEAR) + "");
				
				// order date is the day before supply, skipping Sunday
				cal.add(Calendar.DATE, -1);
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					cal.add(Calendar.DATE, -1);
				}
				
				set("a_ord_date", sdf.format(cal.getTime()));
			} catch (ParseException e) {}
		}
	}
	
	@Override
	public boolean OnChangeList(int y, String id, String value) {
		// The id is compared by its part before "__", so any suffixed ord_qty column is checked.
		if (id.split("__")[0].equals("ord_qty")) {
			// A row with remarks cannot take a quantity; the remark is shown as the reason and
			// false is returned.
			if (_list.getValue(y, "remarks").length() > 0) {
				Cmf.toast(_list.getValue(y, "remarks"));
				return false;
			}
			
			int limit_qty = Cmf.parseInt(_list.getValue(y, "limit_qty"));
			// A limit of zero or less means no limit; with limit_qty 5, entering 6 is refused.
			if (limit_qty > 0 && Cmf.parseInt(value) > limit_qty) {
				Cmf.toast("한정수량이 초과되었습니다\r\n한정수량 : " + _list.getValue(y, "limit_qty"));
				return false;
			}
		}
		
		return true;
	}
	
	/**
	 * Sends the batch form built by OnKey; on success it closes the list and returns focus to the
	 * scan field.
	 */
	public void saveList(String form) {
		new Ajax(new Ajax.Listener() {
			@Override	public Object onStart(String... args) { return null; }
			@Override
			public void onFinished(Object obj, String message) {
				ArrayList<LinkedHashMap<String, String>> result = (ArrayList<LinkedHashMap<String, String>>)obj;
				if (result == null) { Cmf.toast(message); return; }
				
				_list.hide();
				focus("a_scan_code");
				
				Cmf.toast(_activity._title + " 저장 완료되었습니다");
			}
		}).execute("query/" + _program_group + "/" + _program_id + "_save.sql", form);
	}
	
	@Override
	public boolean OnKey(String key) {
		// The base handler can veto any key before this screen acts on it.
		if (!super.OnKey(key)) return false;

		if (key.equals("저장")) {
			try {
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
				Date now = new Date();
				// This repeats the deadline check from OnReady, so a screen left open past the
				// close time still cannot save.
				Date close_time = sdf.parse(get("a_ord_date").replaceAll("-", "") + Cmf.gets("s_ord_close_time") + "00");
				
				if (now.after(close_time)) {
					Cmf.toast("발주마감시간이 지났습니다.");
					return false;
				}
			} catch (ParseException e) {
				e.printStackTrace();
			}
			
			// Without the list, the save uses the form fields loaded by OnScan, under the same
			// remarks and limit rules as list edits.
			if (!_list._isShown) {
				if (get("remarks").length() > 0) {
					Cmf.toast(get("remarks"));
					return false;
				}
				
				int limit_qty = Cmf.parseInt(get("limit_qty"));
				if (limit_qty > 0 && Cmf.parseInt(get("ord_qty")) > limit_qty) {
					Cmf.toast("한정수량이 초과되었습니다\r\n한정수량 : " + get("limit_qty"));
					return false;
				}
				
				// No item name means the scan was not looked up yet, so this runs the lookup
				// instead of saving.
				if (get("itm_name").length() == 0) { OnScan(get("a_scan_code")); return false; }
				
				new Ajax(new Ajax.Listener() {
					@Override	public Object onStart(String... args) { return null; }
					@Override
					public void onFinished(Object obj, String message) {
						ArrayList<LinkedHashMap<String, String>> result = (ArrayList<LinkedHashMap<String, String>>)obj;
						if (result == null) { Cmf.toast(message); return; }
						
						focus("a_scan_code");
						
						Cmf.toast(_activity._title + " 저장 완료되었습니다");
					}
				}).execute("query/" + _program_group + "/" + _program_id + "_save.sql", getFormStr());
			} else {
				int count = 0;
				StringBuilder result = new StringBuilder();
				
				// Only rows carrying a "modified" key are sent; each adds all its fields as
				// &key=value pairs, then the session form.
				for (int y = 0; y < _list._datas.size(); y++) {
					LinkedHashMap<String, String> row = _list._datas.get(y);
					if (row.containsKey("modified")) {
						for (Map.Entry<String, String> entry : row.entrySet()) {
							result.append("&" + entry.getKey() + "=" + entry.getValue());
						}
						
						result.append(Cmf._sessionForm);
						count++;
					}
				}
				
				if (result.length() == 0) {
					Cmf.toast("저장할 데이터가 없습니다.");
					return false;
				}
				
				// The count shown is the number of modified rows, and the save runs only after the
				// user confirms.
				Cmf.confirm(	count + "건의 발주데이터를 저장합니다.", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										saveList(result.toString());
									}
								}, null);
			}
		} else if (key.equals("ENTER")) {
			// ENTER on a filled scan field looks up that item; on an empty one it opens the list
			// query.
			if (isFocused("a_scan_code")) {
				if (get("a_scan_code").length() > 0) { OnScan(get("a_scan_code")); return false; }
				OnKey("조회");
			} else {
				// When no next field takes focus, ENTER saves.
				if (!next()) {
					OnKey("저장");
				}
			}
		} else if (key.equals("조회")) {
			new Ajax(new Ajax.Listener() {
				@Override	public Object onStart(String... args) { return null; }
				@Override
				public void onFinished(Object obj, String message) {
					ArrayList<LinkedHashMap<String, String>> result = (ArrayList<LinkedHashMap<String, String>>)obj;
					if (result == null) { Cmf.toast(message); return; }
					if (result.size() > 1) {
						_list._noFooter = true;
						// Only ord_qty is editable in the list, and OnChangeList guards those
						// edits.
						_list.setEditables("ord_qty");
						_list.setData(result);
						_list.show();
					} else {
						Cmf.toast("조회된 내역이 없습니다.");
					}
				}
			}).execute("query/" + _program_group + "/" + _program_id + "_list.sql", getFormStr());
		} else if (key.equals("종료")) {
			// On the main screen 종료 does nothing here; it only closes the list overlay.
			if (!_list._isShown) return true;
			_list.hide();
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
