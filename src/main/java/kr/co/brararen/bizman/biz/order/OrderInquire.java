/*
 * Runs a read-only order lookup: it defaults the supply date to today, validates the form, sends
 * it to the program's query, and shows the returned rows in the list. ENTER moves through the
 * fields and runs the query after the last one, and 종료 closes the activity.
 */
package kr.co.brararen.bizman.biz.order;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

public class OrderInquire extends BizView{

	public OrderInquire(Context activity) {
		super(activity);
	}

	@Override
	public void initView() {
		super.initView();

	}
	
	@Override
	public void OnReady() {
		super.OnReady();
		_functions = new ArrayList<String>() {{ add("조회"); add("종료"); }};
		
		set("a_supply_date", Cmf.getCurrentYMD());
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
	public boolean OnKey(String key) {
		// The base handler may veto the key before it is handled here.
		if (!super.OnKey(key)) return false;

		if (key.equals("조회")) {
			// An invalid form sends no request.
			if (!validate()) return false;
			
			new Ajax(new Ajax.Listener() {
				@Override	public Object onStart(String... args) { return null; }
				@Override
				public void onFinished(Object obj, String message) {
					ArrayList<LinkedHashMap<String, String>> result = (ArrayList<LinkedHashMap<String, String>>)obj;
					if (result == null) { Cmf.toast(message); return; }
					if (result.size() > 1) {
						_list.setData(result);
						_list.show();
					} else {
						Cmf.toast("조회된 내역이 없습니다.");
					}
				}
			}).execute("query/" + _program_group + "/" + _program_id + ".sql", getFormStr());
		} else if (key.equals("종료")) {
			_activity.finish();
		} else if (key.equals("ENTER")) {
			// When there is no next field to move to, ENTER runs the lookup.
			if (!next()) {
				OnKey("조회");
			}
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
