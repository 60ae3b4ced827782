/*
 * Drives a sales-by-time screen. On ready it sets the sale period to the weekday date from Cmf and
 * the comparison period to the day before. It fills the store selector from cached codes rather
 * than from a query. The inquiry key, or ENTER when next() returns false, validates the form and
 * sends it to the program's SQL file, listing the rows unless fewer than two come back.
 */
package kr.co.brararen.bizman.biz.sales;

import android.content.Context;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

public class SalesByTime extends BizView  {
	public SalesByTime(Context context) {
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

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");;

		Calendar cal = Calendar.getInstance();

		try {
			cal.setTime(sdf.parse(Cmf.getWeekDay()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 판매기간
		set("fdates", sdf.format(cal.getTime()));
		set("tdates", sdf.format(cal.getTime()));

		// Both pre_ dates fall one day before the sale date, so the comparison covers a single
		// day.
		cal.add(Calendar.DATE, -1);
		set("pre_fdates", sdf.format(cal.getTime()));
		set("pre_tdates", sdf.format(cal.getTime()));

		_controls.get("str_code").setOptions(Cmf._codes.get("str_code"));
		_controls.get("str_code").setFirstValue();
	}

	@Override
	public void OnChange(String id) {
		super.OnChange(id);
	}

	@Override
	public void OnScan(String scanned) {
		super.OnScan(scanned);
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
		// Returns false when the base class rejects the key or validation fails. Otherwise it
		// returns true before any query result arrives, because the request completes
		// asynchronously.
		if (!super.OnKey(key)) {
			return false;
		}

		if (key.equals("ENTER")) {
			if (!next()) {
				OnKey("조회");
			}
		} else if (key.equals("조회")) {
			if (!validate()) {
				return false;
			}

			// With _program_group "sales" and _program_id "SalesByTime", the request reads
			// query/sales/SalesByTime.sql.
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

					if (data.size() <= 1) {
						Cmf.toast("조회된 내역이 없습니다.");
						return;
					}

					_list.setData(data);
					_list.show();
				}
			}).execute("query/" + _program_group + "/" + _program_id + ".sql", getFormStr());
		} else if (key.equals("종료")) {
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
