/*
 * Handles a pre-order screen that works only through the list: 조회 loads rows for the supply date
 * with ord_qty editable, and 저장 sends the modified rows as one batch after the user confirms. Its
 * date handling only moves a Sunday supply date to Monday, and it has no close-time check. Unlike
 * the list, the main screen has no 저장 key, and 종료 closes the list first, then the activity.
 */
package kr.co.brararen.bizman.biz.order;

import android.content.Context;
import android.content.DialogInterface;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

public class PreOrderEntry extends BizView{

	public PreOrderEntry(Context activity) {
		super(activity);
	}

	@Override
	public void initView() {
		super.initView();

	}
	
	@Override
	public void OnReady() {
		super.OnReady();
		
		// 저장 appears only on the list overlay, matching the list-only save in OnKey.
		_functions = new ArrayList<String>() {{ add("조회"); add("종료"); }};
		_list._functions = new ArrayList<String>() {{ add("저장"); add("종료"); }};
		
		set("a_yyyymmdd", Cmf.getWeekDay(1));
	}

	@Override
	public void OnScan(String code) {
		super.OnScan(code);
	}
	
	@Override
	public void OnFocus(String id) {
		super.OnFocus(id);
	}
	
	@Override
	public void OnItemSelected(int position) {
		super.OnItemSelected(position);
	}
	
	@Override
	public void OnChange(String id) {
		if (id.equals("a_yyyymmdd")) {
			try {
				Calendar cal = Calendar.getInstance();
				SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
				cal.setTime(sdf.parse(get("a_yyyymmdd")));
				// A Sunday supply date moves to Monday; an unparsable date is left as typed.
				if (cal.get(Calendar.DAY_OF_WEEK) == Calendar.SUNDAY) {
					cal.add(Calendar.DATE, 1);
					set("a_yyyymmdd", sdf.format(cal.getTime()));
				}
			} catch (ParseException e) {}
		}
	}
	
	@Override
	public boolean OnChangeList(int y, String id, String value) {
		// Rows whose stop_fg is Y refuse quantity edits and show remarks1 as the reason; all other
		// edits pass.
		if (id.split("__")[0].equals("ord_qty") && _list.getValue(y, "stop_fg").equals("Y")) {
			Cmf.toast(_list.getValue(y, "remarks1"));
			return false;
		}
		
		return true;
	}
	
	/**
	 * Sends the batch form and closes the list on success.
	 */
	public void saveList(String form) {
		new Ajax(new Ajax.Listener() {
			@Override	public Object onStart(String... args) { return null; }
			@Override
			public void onFinished(Object obj, String message) {
				ArrayList<LinkedHashMap<String, String>> result = (ArrayList<LinkedHashMap<String, String>>)obj;
				if (result == null) { Cmf.toast(message); return; }
				
				_list.hide();
				
				Cmf.toast(_activity._title + " 저장 완료되었습니다");
			}
		}).execute("query/" + _program_group + "/" + _program_id + "_save.sql", form);
	}
	
	@Override
	public boolean OnKey(String key) {
		if (!super.OnKey(key)) return false;

		if (key.equals("저장")) {
			// Pressing 저장 while the list is hidden does nothing.
			if (_list._isShown) {
				int count = 0;
				StringBuilder result = new StringBuilder();
				
				// Each modified row adds all its fields as &key=value pairs, then the session
				// form; count is shown in the confirm dialog.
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
				
				Cmf.confirm(	count + "건의 발주데이터를 저장합니다.", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										saveList(result.toString());
									}
								}, null);
				
			}
		} else if (key.equals("ENTER")) {
			// ENTER moves to the next field, and after the last one it runs the query.
			if (!next()) {
				OnKey("조회");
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
						_list.setEditables("ord_qty");
						_list.setData(result);
						_list.show();
					} else {
						Cmf.toast("조회된 내역이 없습니다.");
					}
				}
			}).execute("query/" + _program_group + "/" + _program_id + "_list.sql", getFormStr());
		} else if (key.equals("종료")) {
			// 종료 first closes an open list; a second press closes the activity.
			if (!_list._isShown) {
				_activity.finish();
				return true;
			}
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
