/*
 * Runs a sales lookup with two function keys, 조회 and 종료. OnReady sets the current date range to
 * the day from Cmf.getWeekDay and the comparison range to the day before. It fills the
 * a_piproperty and a_dep_code choices from cached codes, then loads the a_whcode choices for the
 * first a_piproperty. A scan or 조회 validates the form, runs the program query and shows the rows
 * in the list, and 종료 closes the activity.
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

/**
 * SalesByGroup:상품군별매출관리
 */

public class SalesByGroup extends BizView {
    public SalesByGroup(Context context) {
        super(context);
    }

    public void initView() {
        super.initView();
    }

    public void OnReady() {
        super.OnReady();

        _functions = new ArrayList<String>() {{
            add("조회");
            add("종료");
        }};

        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        Calendar calendar = Calendar.getInstance();
        try {
            // If the getWeekDay text does not parse as yyyy-MM-dd, the stack trace is printed and
            // the calendar keeps the current time, so the fields get today's date.
            calendar.setTime(sdf.parse(Cmf.getWeekDay()));
        } catch (ParseException e) {
            e.printStackTrace();
        }
        set("a_sal_fdate", sdf.format(calendar.getTime()));
        set("a_sal_tdate", sdf.format(calendar.getTime()));

        // Both comparison dates are one day earlier. Calendar.add rolls the month and year, so the
        // first day of a month gives the last day of the month before.
        calendar.add(Calendar.DATE, -1);
        set("a_sal_dfdate", sdf.format(calendar.getTime()));
        set("a_sal_dtdate", sdf.format(calendar.getTime()));

        _controls.get("a_piproperty").setOptions(Cmf._codes.get("piproperty"));
        _controls.get("a_dep_code").setOptions(Cmf._codes.get("dep_code1"));
        // Options are set before setFirstValue picks one, and OnChange is called directly so that
        // a_whcode loads for that first value.
        _controls.get("a_piproperty").setFirstValue();
        OnChange("a_piproperty");
    }

    public void OnScan(String code) {
        super.OnScan(code);

        // An empty code only shows a toast asking for a product code. Any other code runs 조회 with
        // the form values as they stand after the base OnScan, and the code is not passed to the
        // query here.
        if(code.length() == 0) {
            Cmf.toast("상품코드를 입력해주세요."); return;
        }

        OnKey("조회");
    }

    public void OnChange(String name) {
        super.OnChange(name);
        // Each a_piproperty change reloads the a_whcode choices from the common str_code query
        // with the current form values, then selects the first choice.
        if (name.equals("a_piproperty")) {
            Ajax ajax = new Ajax(new Ajax.Listener() {
                @Override public Object onStart(String... args) { return null; }

                @Override public void onFinished(Object results, String error) {
                    ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>>) results;
                    if (data == null) {
                        Cmf.toast(error);
                        return;
                    }

                    _controls.get("a_whcode").setOptions(data);
                    _controls.get("a_whcode").setFirstValue();
                }
            });
            ajax.execute("query/common/str_code.sql", getFormStr());
        }
    }

    public void OnFocus(String name) { super.OnFocus(name); }
    public void OnItemSelected(int index) { super.OnItemSelected(index); }
    public boolean OnKey(String key) {
        // A false from the base handler stops here; past this check every key returns true except
        // a failed validation.
        if(!super.OnKey(key)) return false;
        if(key.equals("ENTER")) {
            // ENTER moves to the next field and runs 조회 once next reports there is none.
            if(!next()) OnKey("조회");
        } else if (key.equals("조회")) {
            // A failed validation returns false without querying.
            if (!validate()) return false;

            Ajax ajax = new Ajax(new Ajax.Listener() {
                @Override public Object onStart(String... args) { return null; }

                @Override public void onFinished(Object results, String error) {
                    ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>>) results;
                    if (data == null) {
                        Cmf.toast(error); return;
                    }
                    else if(data.size() <= 1) {
                        Cmf.toast("조회된 내역이 없습니다."); return;
                    }

                    _list.setData(data);
                    _list.show();
                }
            });
            ajax.execute("query/"+_program_group+"/"+_program_id+".sql", getFormStr());
        } else if (key.equals("종료")) {
            _activity.finish();
        }
        return true;
    }
    public void OnActivate() { super.OnActivate(); }
    public void OnBack() { super.OnBack(); }
    public void OnExit() { super.OnExit(); }
}
