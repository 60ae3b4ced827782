/*
 * Shows a month of daily sales in a week grid over a bar chart. The month buttons shift _month and
 * call refresh() and refreshChart(); both go through query(), whose answer either rebuilds
 * _amounts and redraws the grid through showMonth() or replaces _chart and invalidates the chart
 * view, which drawChart() paints. Data appears only once both SQL fields are set and the refresh
 * methods called, and the context must be a BizActivity, since each query reads its form.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.LinkedHashMap;

/**
 * Month grid of daily sales (rows sal_date yyyyMMdd, sal_amt from _calendar_sql) with a bar chart
 * under it (rows label, sal_amt from _chart_sql). Both are asked with the screen's form and
 * yyyymm. The top 48dp stay free for the screen's own controls.
 */
public class BizCalendar extends LinearLayout {
	public String _calendar_sql = "";
	public String _chart_sql = "";
	/**
	 * Always held on the first day of its month: showMonth counts the leading blanks from this
	 * date's weekday, and adding months from day 1 never gets clipped to a shorter month's last
	 * day.
	 */
	public Calendar _month = Calendar.getInstance();
	public LinkedHashMap<String, String> _amounts = new LinkedHashMap<String, String>();
	public ArrayList<LinkedHashMap<String, String>> _chart = new ArrayList<LinkedHashMap<String, String>>();
	private final TextView _title;
	private final LinearLayout _grid;
	private final View _chartView;

	public BizCalendar(Context context) {
		super(context);
		setOrientation(VERTICAL);
		setPadding(0, Cmf.convertDpToPixel(48), 0, 0);
		_month.set(Calendar.DATE, 1);

		LinearLayout bar = new LinearLayout(context);
		bar.setBackgroundColor(Color.WHITE);
		_title = new TextView(context);
		_title.setGravity(Gravity.CENTER);
		bar.addView(monthButton("<", -1));
		bar.addView(_title, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
		bar.addView(monthButton(">", 1));
		addView(bar, new LayoutParams(LayoutParams.MATCH_PARENT, Cmf.convertDpToPixel(40)));

		_grid = new LinearLayout(context);
		_grid.setOrientation(VERTICAL);
		_grid.setBackgroundColor(Color.WHITE);
		// With height 0 and weights 3 and 2, the grid gets three fifths and the chart two fifths
		// of the height left below the 40dp bar.
		addView(_grid, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 3));

		_chartView = new View(context) {
			@Override
			protected void onDraw(Canvas canvas) {
				drawChart(canvas, getWidth(), getHeight());
			}
		};
		_chartView.setBackgroundColor(Color.WHITE);
		addView(_chartView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 2));
		showMonth();
	}

	/**
	 * Each click moves _month by step (-1 or 1) and asks both queries again; the title and grid
	 * change only when the calendar answer arrives, because showMonth runs there.
	 */
	private Button monthButton(String text, final int step) {
		Button button = new Button(getContext());
		button.setText(text);
		button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				_month.add(Calendar.MONTH, step);
				refresh();
				refreshChart();
			}
		});
		return button;
	}

	public String getMonth() {
		return new SimpleDateFormat("yyyyMM").format(_month.getTime());
	}

	/**
	 * Sends sql with the activity's form string and the current month; on a null result it only
	 * toasts the message and keeps the old data, otherwise the chart flag decides whether the rows
	 * go to the chart or the grid.
	 */
	private void query(String sql, final boolean chart) {
		new Ajax(new Ajax.Listener() {
			@Override
			public Object onStart(String... strings) {
				return null;
			}

			@Override
			public void onFinished(Object obj, String message) {
				if (obj == null) {
					Cmf.toast(message);
					return;
				}
				ArrayList<LinkedHashMap<String, String>> rows = (ArrayList<LinkedHashMap<String, String>>) obj;
				if (chart) {
					_chart = rows;
					_chartView.invalidate();
				} else {
					// Cleared first so no amount from the previous month or from a dropped row
					// stays; if two rows share a sal_date, the later one wins.
					_amounts.clear();
					for (LinkedHashMap<String, String> row : rows) _amounts.put(row.get("sal_date"), row.get("sal_amt"));
					showMonth();
				}
			}
		}).execute(sql, ((BizActivity) getContext())._biz.getFormStr(), "yyyymm=" + getMonth());
	}

	public void refresh() {
		query(_calendar_sql, false);
	}

	public void refreshChart() {
		query(_chart_sql, true);
	}

	/** Rows of 7 days, Sunday first; each day shows its number and amount. */
	public void showMonth() {
		String yyyymm = getMonth();
		_title.setText(Cmf.toDateLocale(yyyymm.substring(0, 4) + "-" + yyyymm.substring(4)));
		_grid.removeAllViews();
		LinearLayout week = newWeek();
		for (int d = 0; d < 7; d++) week.addView(cell(Cmf._dayName[d]), cellParams());
		Calendar day = (Calendar) _month.clone();
		// DAY_OF_WEEK runs from Sunday = 1 to Saturday = 7, so a month starting on a Wednesday (4)
		// gets 3 empty cells before day 1.
		int blanks = day.get(Calendar.DAY_OF_WEEK) - 1;
		week = newWeek();
		for (int i = 0; i < blanks; i++) week.addView(cell(""), cellParams());
		int last = day.getActualMaximum(Calendar.DATE);
		for (int d = 1; d <= last; d++) {
			// blanks + d - 1 is the cell's slot counted from the first week's start; each multiple
			// of 7 opens a row, except for day 1, which goes into the row already opened. With 3
			// blanks, day 5 is slot 7 and starts the second week.
			if ((blanks + d - 1) % 7 == 0 && d > 1) week = newWeek();
			String ymd = yyyymm + (d < 10 ? "0" : "") + d;
			String amount = _amounts.containsKey(ymd) ? Cmf.toCurrency(_amounts.get(ymd)) : "";
			week.addView(cell(d + "\n" + amount), cellParams());
		}
		while (week.getChildCount() < 7) week.addView(cell(""), cellParams());
	}

	private LinearLayout newWeek() {
		LinearLayout week = new LinearLayout(getContext());
		_grid.addView(week, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
		return week;
	}

	private LayoutParams cellParams() {
		return new LayoutParams(0, LayoutParams.MATCH_PARENT, 1);
	}

	private TextView cell(String text) {
		TextView tv = new TextView(getContext());
		tv.setText(text);
		tv.setTextSize(10);
		tv.setTextColor(Color.BLACK);
		tv.setGravity(Gravity.CENTER);
		tv.setBackgroundResource(R.drawable.cell);
		return tv;
	}

	private void drawChart(Canvas canvas, int width, int height) {
		// Nothing is drawn with no rows or when the largest amount is zero or less, so max is
		// never a zero divisor below.
		if (_chart.size() == 0) return;
		double max = 0;
		for (LinkedHashMap<String, String> row : _chart) max = Math.max(max, Cmf.parseDouble(row.get("sal_amt")));
		if (max <= 0) return;
		Paint bar = new Paint();
		bar.setColor(Color.rgb(0x1e, 0x5a, 0xa0));
		Paint text = new Paint();
		text.setColor(Color.BLACK);
		text.setTextSize(Cmf.convertDpToPixel(10));
		float slot = (float) width / _chart.size();
		float bottom = height - text.getTextSize() - 4;
		for (int i = 0; i < _chart.size(); i++) {
			LinkedHashMap<String, String> row = _chart.get(i);
			// Height scales by amount / max over bottom - 4, so the largest bar reaches 4px from
			// the top; with bottom 200, max 1000 and amount 500, top is 200 - 98 = 102.
			float top = bottom - (float) (Cmf.parseDouble(row.get("sal_amt")) / max * (bottom - 4));
			canvas.drawRect(i * slot + slot / 6, top, (i + 1) * slot - slot / 6, bottom, bar);
			canvas.drawText(String.valueOf(row.get("label")), i * slot + 2, height - 2, text);
		}
	}
}
