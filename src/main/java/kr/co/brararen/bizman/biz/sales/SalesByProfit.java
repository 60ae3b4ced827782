/*
 * Drives a sales-by-profit screen: once ready it offers two functions, inquiry (조회) and exit (종료),
 * and fetches store codes for the xstr_code selector using the session form before calling next().
 * A non-empty scan or the inquiry key validates the form and sends it to a SQL file named after
 * the program group and id, then fills and shows the result list.
 */
package kr.co.brararen.bizman.biz.sales;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

public class SalesByProfit extends BizView  {
	public SalesByProfit(Context context) {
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
			add("조회");
			add("종료");
		}};

		// Store options load asynchronously, so next() runs only after they arrive; on failure the
		// error is toasted and next() is never called.
		new Ajax(new Ajax.Listener() {
			@Override
			public Object onStart(String... params) {
				return null;
			}

			@Override
			public void onFinished(Object result, String error) {
				ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>>) result;

				if (data == null) {
					Cmf.toast(error);
					return;
				}

				_controls.get("xstr_code").setOptions(data);

				next();
			}
		}).execute("query/common/str_code.sql", Cmf._sessionForm);
	}

	@Override
	public void OnScan(String scanned) {
		super.OnScan(scanned);

		// An empty scan only prompts for a product code; any other scan runs the inquiry through
		// OnKey.
		if (scanned.length() == 0) {
			Cmf.toast("상품코드를 입력해주세요.");
		} else {
			OnKey("조회");
		}
	}

	@Override
	public void OnFocus(String f) {
		super.OnFocus(f);
	}

	@Override
	public void OnItemSelected(int position) {
		super.OnItemSelected(position);
	}

	@Override
	public boolean OnKey(String key) {
		if (!super.OnKey(key)) {
			return false;
		}

		// ENTER calls next() and, when next() returns false, runs the inquiry instead.
		if (key.equals("ENTER")) {
			if (!next()) {
				OnKey("조회");
			}
		} else if (key.equals("조회")) {
			if (!validate()) {
				return false;
			}

			new Ajax(new Ajax.Listener() {
				@Override
				public Object onStart(String... params) {
					return null;
				}

				@Override
				public void onFinished(Object result, String error) {
					ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>>) result;

					if (data == null) {
						Cmf.toast(error);
						return;
					}

					// Zero or one row is treated as no records, so a single returned row is never
					// listed.
					if (data.size() <= 1) {
						Cmf.toast("조회된 내역이 없습니다.");
						return;
					}

					_list.setData(data);
					_list.show();
				}
			}).execute("query/" + _program_group + "/" + _program_id + ".sql", getFormStr());
		} else if (key.equals("종료")) {
			// Exit closes the hosting activity.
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
