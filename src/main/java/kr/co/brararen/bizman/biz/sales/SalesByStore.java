/*
 * Drives a sales-by-store screen that compares a sale period with the period before it. On ready
 * it parses the weekday date from Cmf into a calendar, fills the current period with that day and
 * the previous period with the day before, and loads the property selector from cached codes.
 * Selecting a property reloads the warehouse selector from str_code.sql using the current form.
 * The inquiry key sends the validated form to the program's own SQL file and shows the rows.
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

public class SalesByStore extends BizView  {
	public SalesByStore(Context context) {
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

		// If the date fails to parse, the stack trace is printed and the calendar keeps the
		// current time from getInstance, so the fields fall back to today and yesterday.
		try {
			cal.setTime(sdf.parse(Cmf.getWeekDay()));
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// 판매기간
		set("a_sal_fdate", sdf.format(cal.getTime()));
		set("a_sal_tdate", sdf.format(cal.getTime()));

		// 직전기간
		cal.add(Calendar.DATE, -1);
		set("a_sal_dfdate", sdf.format(cal.getTime()));
		set("a_sal_dtdate", sdf.format(cal.getTime()));

		_controls.get("a_piproperty").setOptions(Cmf._codes.get("piproperty"));
		_controls.get("a_piproperty").setFirstValue();
		// OnChange is called here so that the warehouse list is fetched at startup for the first
		// property.
		OnChange("a_piproperty");
	}

	@Override
	public void OnChange(String id) {
		super.OnChange(id);

		if (id.equals("a_piproperty")) {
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

					// Each time a property change returns data, the warehouse selector is
					// repopulated and reset to its first entry.
					_controls.get("a_whcode").setOptions(data);
					_controls.get("a_whcode").setFirstValue();
				}
			}).execute("query/common/str_code.sql", getFormStr());
		}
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

					// Fewer than two rows shows the no-records toast and leaves _list untouched.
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
