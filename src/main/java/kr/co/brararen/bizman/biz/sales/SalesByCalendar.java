/*
 * Shows sales on a calendar with a chart. OnReady adds a BizCalendar to the activity's content
 * layout, points it at this program's calendar and chart queries, and loads both. A change to
 * str_code reloads both.
 */
package kr.co.brararen.bizman.biz.sales;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

import kr.co.brararen.bizman.BizCalendar;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.R;

/**
 * SalesByCalendar
 */

public class SalesByCalendar extends BizView {
    public BizCalendar _calendar = null;

    public SalesByCalendar(Context context) {
        super(context);
    }

    public void initView() {
        super.initView();
    }

    public void OnReady() {
        super.OnReady();

        this._calendar = new BizCalendar(_activity);
        FrameLayout content_layout = _activity.findViewById(R.id.content_layout);
        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        content_layout.addView(this._calendar, param);

        // The paths must be set before the refresh calls that use them. For program group g and id
        // p, they are query/g/p.sql and query/g/p_chart.sql.
        this._calendar._calendar_sql = "query/"+_program_group+"/"+_program_id+".sql";
        this._calendar._chart_sql = "query/"+_program_group+"/"+_program_id+"_chart.sql";
        this._calendar.refresh();
        this._calendar.refreshChart();
    }
    public void OnChange(String name) {
        super.OnChange(name);
        if (name.equals("str_code")) {
            this._calendar.refresh();
            this._calendar.refreshChart();
        }
    }
    public void OnScan(String code) { super.OnScan(code); }
    public void OnFocus(String name) { super.OnFocus(name); }
    public void OnItemSelected(int index) { super.OnItemSelected(index); }
    /**
     * Adds no keys of its own and returns true whenever the base handler accepts the key.
     */
    public boolean OnKey(String key) {
        if(!super.OnKey(key)) return false;

        return true;
    }
    public void OnActivate() { super.OnActivate(); }
    public void OnBack() { super.OnBack(); }
    public void OnExit() { super.OnExit(); }
}
