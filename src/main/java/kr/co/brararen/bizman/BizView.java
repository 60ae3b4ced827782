/*
 * Base screen for the business programs: the constructor turns the activity's program ID into a
 * table name, group and id, then builds the form from a layout resource or, when stored params
 * list the fields, as rows of generated controls with date-range radio groups. iterateControl
 * registers each non-label Control by alias in _controls, in layout order, and each radio group by
 * tag in _radios. That order drives keyboard navigation, validation, form strings and the SQL for
 * a local table of the same name. onAttachedToWindow finishes setup once the list and keyboard
 * views exist, and the key, scan, focus and activity-result callbacks then edit the focused
 * control or the list. initView, OnReady and the other empty hooks are left for subclasses.
 */
package kr.co.brararen.bizman;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.text.InputType;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import androidx.appcompat.app.AlertDialog;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

// 업무화면 부모 클래스 – 비즈니스맨 프로그램 뷰들의 부모 클래스
public class BizView extends FrameLayout implements BizStub {
	public BizActivity _activity = null;
	public BizList _list = null;
	public Keyboard _keyboard = null;
	/**
	 * Root content view: the inflated layout for a custom form, or the generated ScrollView for a
	 * serial form.
	 */
	public View _view = null;
	public float _screenHeight = 0f;
	
	/**
	 * Control that receives typed keys. Only focusable controls other than TOGGLE and IMAGE are
	 * ever assigned here, by focus().
	 */
	public Control _focused = null;
	/**
	 * Radio groups keyed by their view tag, filled by iterateControl. OnDatesChanged looks up
	 * "dates_rd" and "pre_dates_rd" here.
	 */
	public LinkedHashMap<String, NXRadioGroup> _radios = new LinkedHashMap<String, NXRadioGroup>();
	/**
	 * Controls keyed by alias. Insertion order is the depth-first layout order, which sets the
	 * navigation order, the validation order and the column order of every generated SQL
	 * statement.
	 */
	public LinkedHashMap<String, Control> _controls = new LinkedHashMap<String, Control>();
	public ArrayList<String> _functions = new ArrayList<String>();
	
	/**
	 * Used both as a key-value store (get, set, i) and to run SQL against the local table.
	 */
	public DBManager _db = null;
	/**
	 * Last dot-separated segment of the program ID, used as the SQL table name.
	 */
	public String _table = "";
	
	/**
	 * Layout resource id of a custom form. It is left at 0 when the serial form is built.
	 */
	public int _layout = 0;
	public String _program_group = "";
	public String _program_id = "";

	/**
	 * The context must be a BizActivity, because it is cast at once and its _programID drives
	 * everything that follows.
	 */
	public BizView(Context context ) {
		super(context);

		setBackgroundColor(Color.WHITE);
		_db = new DBManager(context);
		_activity = (BizActivity)context;
		
		DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
	    _screenHeight = dm.heightPixels;
	    
		// The -1 limit keeps trailing empty segments. With one segment there is no group, so
		// _program_group stays empty.
		String[] classes = _activity._programID.split("[.]", -1);
		_table = classes[classes.length - 1];
		_program_group = classes.length > 1 ? classes[classes.length - 2] : "";
		_program_id = "";
		// Camel case becomes snake case: each uppercase letter is lowercased and, except at index
		// 0, prefixed by "_", so "SalesList" gives "sales_list".
		for(int i=0; i<_table.length(); i++) {
			if(Character.isUpperCase(_table.charAt(i))) {
				if(i>0) _program_id += "_";
				_program_id += Character.toLowerCase(_table.charAt(i));
			}
			else {
				_program_id += Character.toString(_table.charAt(i));
			}
		}
		
		// Field definitions are stored one per line under "group/id_params". A value with no
		// newline splits into a single element and takes the custom-form path.
		String[] params = _db.get(_program_group + "/" + _program_id + "_params").split("\n", -1);
		if(params.length <= 1) {
			// Custom Form
			try {
				// If the resource lookup or inflation throws, the empty catch falls through to the
				// serial form below.
				_layout = _activity.getResources().getIdentifier(_program_id, "layout", _activity.getPackageName());
				addView(_view = inflate(getContext(), _layout, null));
				initView();
				
				iterateControl((ViewGroup)_view);
				// Returning here means a custom form does not get the initial OnDatesChanged call
				// made at the end of the serial path.
				return;
			}
			catch(Exception ex) {
    		}
		}
		
		// Serial Form (also used when the custom layout cannot be loaded)
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		Calendar calendar = Calendar.getInstance();
		try {
			// The base date comes from Cmf.getWeekDay in yyyyMMdd form. If it cannot be parsed,
			// the calendar stays at the current time.
			calendar.setTime(sdf.parse(Cmf.getWeekDay()));
		} catch (ParseException e) {
			e.printStackTrace();
		}			
		String currentymd = sdf.format(calendar.getTime());
		// Going back 364 days, exactly 52 weeks, lands on the same weekday about a year earlier.
		// This is the default for the pre_ date fields.
		calendar.add(Calendar.DATE, -364);
	    String pcurrentymd = sdf.format(calendar.getTime());

		ScrollView sc = new ScrollView(_activity);
		addView(sc, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
		
		LinearLayout layout = new LinearLayout(getContext());
		layout.setOrientation(LinearLayout.VERTICAL);
		LinearLayout.LayoutParams layoutParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		layoutParam.setMargins(Cmf.convertDpToPixel(2), 0, Cmf.convertDpToPixel(2), 0);
		sc.addView(layout, layoutParam);
		
		// Current horizontal row. It is null right after "LF" or at the start, so the next field
		// opens a new row 40dp high.
		LinearLayout row = null;
		_view = sc;
		
		for(String param : params) {
			if(param.equals("LF")) {
				row = null;
				continue;
			}
			if(row == null) {
				row = new LinearLayout(_activity);
				row.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Cmf.convertDpToPixel(40)));
			}
			// Each line must be "alias=properties". Any other number of "=" signs makes the line
			// be skipped, so property values cannot contain "=".
			String[] props = param.split("=", -1);
			if(props.length != 2) continue;
			
			String type = Cmf.cut(props[1], "type", "TEXT");
			// Every LABEL gets the alias "textView", so iterateControl never registers it, and its
			// name is shown as plain text.
			String alias = type.equals("LABEL") ? "textView" : props[0].trim();
			Control control = new Control(_activity);
			// Width 0 with weight span shares the row in proportion to span: spans 1 and 2 give
			// one third and two thirds.
			row.addView(control, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, Cmf.parseInt(Cmf.cut(props[1], "span", "1"))));
			
			control.setClickable(false);
			control.setFocusable(Cmf.cut(props[1], "editable", "false").equals("true"));
			control.tag = type;
			control.alias = alias;
			control.name = Cmf.cut(props[1], "name", control.alias);
			control.custom = Cmf.cut(props[1], "custom", "false").equals("true");
			control.primary = Cmf.cut(props[1], "primary", "false").equals("true");
			control.notnull = Cmf.cut(props[1], "notnull", "false").equals("true");
			control.durable = Cmf.cut(props[1], "durable", "false").equals("true");
			control.length = Cmf.parseInt(Cmf.cut(props[1], "length", "0"));
			control.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
			control.setMaxLines(1);
			control.setPadding(Cmf.convertDpToPixel(5), 0, 0, 0);
			control.setTag(control.tag);
			// Called directly because this control is built in code rather than inflated.
			// control.type is read only after this call.
			control.onFinishInflate();

			if(control.alias.indexOf("textView") == 0) {
	    		control.setValue(control.name);
			}
			else if(control.type == Control.SELECT) {
				control.setOptions(Cmf._codes.get(control.alias));
				control.setFirstValue();
			}
			
			// A durable value is restored from the Cmf key "_"+alias. When nothing is stored, the
			// fallback is the base date for fdates/tdates, the date 364 days earlier for
			// pre_fdates/pre_tdates, the current value for notnull fields, and otherwise the
			// "value" property. The result is written straight back to the store.
			if(control.durable) {
				control.setValue(Cmf.gets("_" + control.alias, 
						Cmf.isOneOf(control.alias, "fdates", "tdates") ? currentymd : 
							Cmf.isOneOf(control.alias, "pre_fdates", "pre_tdates") ? pcurrentymd : 
								control.notnull ? control.value : Cmf.cut(props[1], "value", "")) );
				Cmf.sets("_" + control.alias, control.getValue());
			}
			// Each tdates or pre_tdates field gets a radio group on its own row below it. An "LF"
			// entry in the option list starts a second radio row, so the tdates group has two rows
			// and an 80dp row height.
			if(Cmf.isOneOf(alias, "tdates", "pre_tdates")) {
				String options = (alias.equals("tdates") ? "당일|전주|당월|금년" : "전일|전주|전월|전년");
				if(alias.equals("tdates"))	options += "|LF|전일|전전주|전월|전년";
				String alias2 = (alias.equals("tdates") ? "dates_rd" : "pre_dates_rd");
				// The last checked index is restored per program. It defaults to 0 for dates_rd
				// and to 3 for pre_dates_rd, which is its fourth option, "전년".
				int id = _db.i(_program_group + "/" + _program_id + "_" + alias2, alias2.equals("dates_rd") ? 0 : 3);
				NXRadioGroup radioGroup = new NXRadioGroup(_activity, alias2);
				String[] values = options.split("[|]", -1);
				for(int i=0; i<values.length; i++) {
					if(values[i].equals("LF")) radioGroup.addRow();
					else radioGroup.addRadioButton(values[i]);
				}			
				radioGroup.setOnCheckedListener(new NXRadioGroup.OnCheckedListener() {			
					@Override
					public void onChecked(int newid) {
						OnDatesChanged();
					}
				});			
				radioGroup.check(id);
				
				// The radio group's row becomes the current row, so a field after it with no "LF"
				// line would be placed beside the group.
				row = new LinearLayout(_activity);
				row.setOrientation(LinearLayout.HORIZONTAL);
				layout.addView(row, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Cmf.convertDpToPixel(radioGroup.getRowCount() * 40)));
				row.addView(radioGroup, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));	
			}
		}
		// Order matters here: initView runs before registration, and iterateControl must fill
		// _radios and _controls before OnDatesChanged reads them.
		initView();
		
		iterateControl((ViewGroup)_view);
		
		OnDatesChanged();
	}
	
	/**
	 * Runs once: _list is null only on the first attach, so reattaching does not repeat table
	 * preparation, clearing or the loading counter decrement.
	 */
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		
		if(_list == null) {
			_list = (BizList)_activity.findViewById(R.id.list);
			_keyboard = (Keyboard)_activity.findViewById(R.id.keyboard);
			_keyboard._biz = this;
			// prepareTable needs _controls, which the constructor has already filled, and clear
			// then blanks every non-durable field before OnReady.
			prepareTable();
			clear();
			
			OnReady();
			_activity.refreshButtons();
			Cmf.__loading--;
		}
	}
	
	/**
	 * Recursive depth-first walk. Radio groups are registered by tag and not descended into, so
	 * any Control inside a radio group is never registered. A missing tag throws inside the try
	 * and is only logged.
	 */
	public void iterateControl(ViewGroup parentView) {
    	int numChildViews = parentView.getChildCount();
    	for (int i = 0; i < numChildViews; i++) {
	    	View childView = parentView.getChildAt(i);
	    	if (childView instanceof ViewGroup) {
				if(childView instanceof NXRadioGroup) {
					try {
						_radios.put(childView.getTag().toString(), (NXRadioGroup)childView);
					}
					catch(Exception ex) {
						Log.d("", ex.toString());
	    			}
				}
				else {
					iterateControl((ViewGroup) childView);
				}
	    	}
	    	else if (childView instanceof Control) {
	    		Control control = (Control) childView;

	    		// Every Control found gets text size 15, labels included, before labels are
	    		// skipped.
	    		control.setTextSize(15);
				if(control.alias == null || control.alias.indexOf("textView") == 0) continue;
				try {
					// With a duplicate alias the later control replaces the earlier one, but the
					// key keeps its original position in the LinkedHashMap.
					_controls.put(control.alias, control);
				}
				catch(Exception ex) {
					Log.d("", ex.toString());
    			}
				// Focusable controls get the edit or toggle background and take focus on tap.
				// Non-focusable ones get the disabled background, except "setup", which is given a
				// white background when it is an IMAGE.
				if(control.isFocusable()) {
					if(!control.custom) {
						if(control.type == Control.TOGGLE)
							control.setBackgroundResource(R.drawable.toggle);
						else 
							control.setBackgroundResource(R.drawable.edit);
					}
					control.setOnClickListener(new OnClickListener() {
						@Override
						public void onClick(View v) {
							focus(((Control)v).alias);
						}
					});
				}
				else {
					if(!control.custom) {
						if(!control.alias.equals("setup"))	
							control.setBackgroundResource(R.drawable.disabled);
						else if(control.type == Control.IMAGE)
							control.setBackgroundColor(Color.WHITE);
					}
				}
			}
    	}
	}
	
	public boolean next() {
		boolean next = _focused == null;
		for(Map.Entry<String, Control> item : _controls.entrySet()) {
		    Control control = item.getValue();
		    // TOGGLE and IMAGE are skipped because focus() only triggers their action and never makes
		    // them _focused. With nothing focused, the first eligible control is chosen. Returns
		    // false past the last control.
		    if(next && control.isFocusable() && control.type != Control.TOGGLE && control.type != Control.IMAGE) {
		    	focus(control.alias);
	    		return true;
		    }
		    // The flag is raised after the check, so the focused control itself is never chosen
		    // again and the search starts with the control after it.
		    if(control == _focused) next = true;
		}
		
		return false;
	}
	
	/**
	 * Same search as next(), but it starts after the control with the given alias and does not
	 * need anything focused. It returns false if the alias is not registered or no eligible
	 * control follows it.
	 */
	public boolean next(String alias) {
		boolean next = false;
		for(Map.Entry<String, Control> item : _controls.entrySet()) {
		    Control control = item.getValue();
		    if(next && control.isFocusable() && control.type != Control.TOGGLE && control.type != Control.IMAGE) {
		    	focus(control.alias);
	    		return true;
		    }
		    if(control.alias.equals(alias)) next = true;
		}
		
		return false;
	}
	
	public boolean previous() {
		// With nothing focused it reports true without moving.
		if(_focused == null) return true;
		Control prev = null;
		boolean bFound = false;
		for(Map.Entry<String, Control> item : _controls.entrySet()) {
		    Control control = item.getValue();
		    // prev holds the last eligible control seen before _focused. If _focused is the first
		    // eligible control, nothing moves and false is returned.
		    if(control == _focused) {
		    	bFound = true;
			    if(prev != null) {
			    	focus(prev.alias);
					return true;
				}
		    }
		    else if(!bFound && control.isFocusable() && control.type != Control.TOGGLE && control.type != Control.IMAGE) {
	    		prev = control;
	    	}
	    }
		
		return false;
	}
	
	/**
	 * TOGGLE and IMAGE only run their OnFocus action and never become _focused. Non-focusable and
	 * unknown aliases are ignored.
	 */
	public void focus(String alias) {
		if(!_controls.containsKey(alias)) return;
		
		Control control = _controls.get(alias);
		if(control.type == Control.TOGGLE || control.type == Control.IMAGE) {
			OnFocus(control.alias);
			return;
		}
		else if(!control.isFocusable())
			return;
		// The previous control gets its normal background back before the new one is highlighted.
		// Custom controls keep their own backgrounds.
		if(_focused != null && !_focused.custom) _focused.setBackgroundResource(R.drawable.edit);
		_focused = control;
		if(!control.custom) _focused.setBackgroundResource(R.drawable.edit_focused);
		OnFocus(_focused.alias);
		// justFocused makes the next typed character replace the value instead of appending to it,
		// as OnKey does.
		_focused.justFocused = true;
		
		try {
			ScrollView sc = (ScrollView)this.findViewById(R.id.scrollView);
			if(sc != null) {
				// top sums the offsets of the control's ancestors up to the scroll view. For
				// example, top 500 with a 40px control, scrollY 0 and a 400px viewport gives 540 >
				// 400, so the view scrolls to 140. If top is above scrollY, the view scrolls up to
				// top.
				int top = 0;
				View parentView = (View)_focused.getParent();
				while(!parentView.equals(sc)) {
					top += parentView.getTop();
					parentView = (View)parentView.getParent();
				}
				if(top < sc.getScrollY())	sc.smoothScrollTo(0, top);
				else if(_focused.getHeight() + top > sc.getScrollY() + sc.getHeight()) 
						sc.smoothScrollTo(0, _focused.getHeight() + top - sc.getHeight());
			}
		}
		catch (Exception e) {}
	}
	
	public boolean isFocused(String name) {
		return _focused == null ? false : _focused.alias.equals(name);
	}
	
	public void initView() {
		// 변수 초기화
	}
	
	public void OnReady() {
		// 화면을 띄우고 처음 작동하는 부분
	}	
	
	// custom functions
	public void OnDatesChanged() {
		if(_radios.containsKey("dates_rd")) {
			NXRadioGroup rg = _radios.get("dates_rd");
			_db.set(_program_group + "/" + _program_id + "_dates_rd", rg.getCheckedIndex() + "");
			switch(rg.getCheckedRadioButtonText()) {
			case "당일": 
				_controls.get("fdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, 0, 0, 0, 0, 0));
				_controls.get("tdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, 0, 0, 0, 0, 0));
				break;
			case "전주": 
				// For "전주" and "전전주", tdates is computed from the fdates value just set, so fdates
				// must be assigned first.
				_controls.get("fdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, 0, -1, 0, 0, 0));
				_controls.get("tdates").setValue(Cmf.getYYYYMMDD(_controls.get("fdates").getValue(), 0, 0, 6, 0, 0, 0, 0));
				break;
			case "당월": 
				_controls.get("fdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, 0, 0, 0, 0, 1));
				_controls.get("tdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, 0, 0, 0, 0, 0));
				break;
			case "금년": 
				_controls.get("fdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, 0, 0, 0, 1, 1));
				_controls.get("tdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, 0, 0, 0, 0, 0));
				break;
			case "전일": 
				_controls.get("fdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, -1, 0, 0, 0, 0));
				_controls.get("tdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, -1, 0, 0, 0, 0));
				break;
			case "전전주": 
				_controls.get("fdates").setValue(Cmf.getYYYYMMDD(null, 0, 0, 0, -2, 0, 0, 0));
				_controls.get("tdates").setValue(Cmf.getYYYYMMDD(_controls.get("fdates").getValue(), 0, 0, 6, 0, 0, 0, 0));
				break;
			case "전월": 
				_controls.get("fdates").setValue(Cmf.getYYYYMMDD(null, 0, -1, 0, 0, 0, 0, 1));
				_controls.get("tdates").setValue(Cmf.getYYYYMMDD(null, 0, -1, 0, 0, 0, 0, 31));
				break;
			case "전년": 
				_controls.get("fdates").setValue(Cmf.getYYYYMMDD(null, -1, 0, 0, 0, 0, 1, 1));
				_controls.get("tdates").setValue(Cmf.getYYYYMMDD(null, -1, 0, 0, 0, 0, 12, 31));
				break;
			}
		}
		// This block runs after the dates_rd block and shifts the freshly set fdates and tdates,
		// so the comparison range always follows the main range.
		if(_radios.containsKey("pre_dates_rd")) {
			NXRadioGroup rg = _radios.get("pre_dates_rd");
			_db.set(_program_group + "/" + _program_id + "_pre_dates_rd", rg.getCheckedIndex() + "");
			switch(rg.getCheckedRadioButtonText()) {
			case "전일": 
				_controls.get("pre_fdates").setValue(Cmf.getYYYYMMDD(_controls.get("fdates").getValue(), 0, 0, -1, 0, 0, 0, 0));
				_controls.get("pre_tdates").setValue(Cmf.getYYYYMMDD(_controls.get("tdates").getValue(), 0, 0, -1, 0, 0, 0, 0));
				break;
			case "전주": 
				_controls.get("pre_fdates").setValue(Cmf.getYYYYMMDD(_controls.get("fdates").getValue(), 0, 0, -7, 0, 0, 0, 0));
				_controls.get("pre_tdates").setValue(Cmf.getYYYYMMDD(_controls.get("tdates").getValue(), 0, 0, -7, 0, 0, 0, 0));
				break;
			case "전월": 
				_controls.get("pre_fdates").setValue(Cmf.getYYYYMMDD(_controls.get("fdates").getValue(), 0, -1, 0, 0, 0, 0, 0));
				_controls.get("pre_tdates").setValue(Cmf.getYYYYMMDD(_controls.get("tdates").getValue(), 0, -1, 0, 0, 0, 0, 0));
				break;
			case "전년": 
				_controls.get("pre_fdates").setValue(Cmf.getYYYYMMDD(_controls.get("fdates").getValue(), 0, 0, -364, 0, 0, 0, 0));
				_controls.get("pre_tdates").setValue(Cmf.getYYYYMMDD(_controls.get("tdates").getValue(), 0, 0, -364, 0, 0, 0, 0));
				break;
			}
		}
	}
	
	/**
	 * scan_code is preferred over a_scan_code, and a scan is dropped when neither exists. Going
	 * through set() means OnChange is not called.
	 */
	@Override
	public void OnScan(String code) {
		if(!_controls.containsKey("scan_code") && !_controls.containsKey("a_scan_code")) return;
		String alias = _controls.containsKey("scan_code") ? "scan_code" : "a_scan_code";
		BizView.this.set(alias, code);
	}
	
	/**
	 * Hides the list and copies the chosen row's values into the form by alias.
	 */
	@Override
	public void OnItemSelected(int idx) {
		_list.hide();
		set(_list._datas.get(idx));
	}
	
	/**
	 * While the list is shown with editable columns and a selected row, keys edit the selected
	 * cell and return false. Otherwise they go to the focused form control and return true, except
	 * that true is returned at once when nothing is focused.
	 */
	@Override
	public boolean OnKey(String key) {
		if(_list._isShown) {
			int y = _list._list._selectedIndex;
	    	if(_list._editables.size() > 0 && y >= 0) {
	    		// LONGDEL clears the cell. "<" and ">" move across editable cells, and ENTER also
	    		// moves right.
	    		if(key.equals("LONGDEL")) {
	    			_list.setValue(y, _list._editables.get(_list._list._selectedCellIndex), "");
					return false;
	    		}
	    		if(key.equals("<")) {
	    			_list.selectCell(y, _list._list._selectedCellIndex - 1);
					return false;
	    		}
				if(key.equals(">") || key.equals("ENTER")) {
	    			_list.selectCell(y, _list._list._selectedCellIndex + 1);
					return false;
	    		}
				if(key.equals("DEL")) {
					String value = _list._datas.get(y).get(_list._editables.get(_list._list._selectedCellIndex));
					if(value.length() > 0)
						value = value.substring(0, value.length() - 1);
	    			_list.setValue(y, _list._editables.get(_list._list._selectedCellIndex), value);
					return false;
	    		}
	    		if(key.length() == 1) {
	    			String value = _list._datas.get(y).get(_list._editables.get(_list._list._selectedCellIndex));
	    			// "-" toggles a leading minus: "120" becomes "-120", and pressing it again
	    			// removes every "-". If the cell was just selected, the key replaces the value
	    			// instead.
	    			if(key.equals("-")) {
	    				if(value.indexOf("-") < 0)	value = "-" + value;
	    				else	value = value.replace("-", "");
	    			}
	    			else 
	    				value += key;
	    			_list.setValue(y, _list._editables.get(_list._list._selectedCellIndex), _list._justSelected ? key : value);
					return false;
	    		}
	    	}
		}
		
		if(_focused == null) return true;
		
		// For the form, LONGDEL clears the value and reports the change. ENTER and multi-character
		// keys other than the named ones change nothing.
		if(key.equals("LONGDEL")) {
			_focused.setValue("");
			OnChange(_focused.alias);
		}
		else if(key.equals("<")) previous();
		else if(key.equals(">")) next();
		else if(key.equals("DEL")) {
			String value = _focused.getValue();
			if(value.length() > 0)
				value = value.substring(0, value.length() - 1);
			_focused.setValue(value);
			OnChange(_focused.alias);
		}
		else if(!key.equals("ENTER") && key.length() == 1) {
			// These types take their value from a picker, dialog or toggle, so any character key
			// opens that instead of typing. For NUMBER, "-" toggles a leading minus and other
			// characters are appended.
			switch(_focused.type) {
			case Control.DATE:
			case Control.SELECT:
			case Control.PASSWORD:
			case Control.EDIT:
			case Control.TEXTAREA:
			case Control.TOGGLE:
			case Control.YEAR:
			case Control.WEEK:
				OnFocus(_focused.alias);
				return true;
			case Control.NUMBER:
				if(key.equals("-")) {
					String value = _focused.getValue();
					if(value.indexOf("-") < 0)	value = "-" + value;
					else	value = value.replace("-", "");
					_focused.setValue(value);
					OnChange(_focused.alias);
					return true;
				}
			}
			
			// After focus(), the first key replaces the value: a NUMBER showing "50" becomes "7",
			// not "507".
			if(_focused.justFocused) {
				_focused.setValue(key);
			}
			else {
				_focused.setValue(_focused.value + key);
			}
			OnChange(_focused.alias);
		}
		
		return true;
	}
	
	@Override
	public void OnActivate() {
		// 화면이 활성화 되었을 경우
	}
	
	/**
	 * Back closes the topmost layer first: an active scanner, then the keyboard, then the list.
	 * Only after that does it leave the screen, asking for confirmation on the Login screen.
	 */
	@Override
	public void OnBack() {
		if(_activity._barcodeView != null && _activity._isDecoding) {
			_activity.disableScanner();
			return;
		}
		if(_keyboard._isShown) {
			_keyboard.hide();
			return;
		}
		if(_list._isShown) {
			_list.hide();
			return;
		}
		if(_activity._biz instanceof Login) {
	    	AlertDialog.Builder alert = new AlertDialog.Builder(_activity);
	    	// The message uses the part of the title before " - ".
	    	alert.setMessage(_activity.getTitle().toString().split(" - ")[0] + " 종료하시겠습니까?");
	    	alert.setPositiveButton("확인", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
					_activity.finish();
			    }
	    	}).setNegativeButton("취소", new DialogInterface.OnClickListener() {
	    		public void onClick(DialogInterface dialog, int which) {
	    		}
	    	}).setOnCancelListener(new DialogInterface.OnCancelListener() {
	    		public void onCancel(DialogInterface dialog) {
	    		}
	    	});
	    	AlertDialog diag = alert.create();
	    	diag.show();
		}
		else
			_activity.finish();
	}
	
	@Override
	public void OnResume() {
	}
	
	@Override
	public void OnPause() {
		// 다른 화면이 호출되는 경우
	}
	
	@Override
	public void OnExit() {
		// 업무화면을 종료하는 경우
	}
	
	/**
	 * Saves a durable control under "_"+alias, the same key the constructor restores from. Other
	 * controls are not persisted.
	 */
	@Override
	public void OnChange(String alias) {
		if(!_controls.containsKey(alias)) return;
		Control control = _controls.get(alias);
		if(control.durable) Cmf.sets("_" + control.alias, control.getValue());
	}
	
	/**
	 * Default hook that accepts every list edit.
	 */
	public boolean OnChangeList(int y, String alias, String value) {
		return true;
	}
	
	/**
	 * Opens the input that suits the control type. The DATE and SELECT callbacks write to
	 * _focused, which focus() has already set to this control.
	 */
	@Override
	public void OnFocus(final String alias) {
		if(!_controls.containsKey(alias)) return;
		Control control = _controls.get(alias);
		switch(control.type) {
		case Control.DATE:
			((BizActivity)getContext())._keyboard.hide();
			int iYear, iMonth, iDay;
		    // An 8-character value is read as yyyyMMdd, with the month made 0-based for the
		    // picker. Any other length starts the picker at today.
		    if(control.value.length() == 8) {
		    	iYear = Integer.parseInt(control.value.substring(0,4));
		    	iMonth = Integer.parseInt(control.value.substring(4,6)) - 1;
		    	iDay = Integer.parseInt(control.value.substring(6));
		    }
		    else {
		    	Calendar objTime = Calendar.getInstance();
		    	iYear = objTime.get(Calendar.YEAR);
		    	iMonth = objTime.get(Calendar.MONTH);
		    	iDay = objTime.get(Calendar.DAY_OF_MONTH);
		    }
		    
			DatePickerDialog dpd = new DatePickerDialog(getContext(), new DatePickerDialog.OnDateSetListener() {
		        @Override
		        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		            // The picked date is rebuilt as a number: month index 2 and day 5 add 300 + 5,
		            // which gives the zero-padded MMdd digits after the year.
		            _focused.setValue((year*10000+(monthOfYear+1)*100+dayOfMonth) + "");
		            OnChange(_focused.alias);
		        }
		    }, iYear, iMonth, iDay);
			dpd.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    		public void onCancel(DialogInterface dialog) {
	    		}
	    	});
			dpd.setButton(DialogInterface.BUTTON_NEGATIVE, "취소", new DialogInterface.OnClickListener() {
			    @Override
			    public void onClick(DialogInterface dialog, int which) {
			    }
			});
			dpd.show();
			break;
		case Control.SELECT:
		case Control.YEAR:
		case Control.WEEK:
			((BizActivity)getContext())._keyboard.hide();
			AlertDialog.Builder ab = new AlertDialog.Builder(getContext());
			// optionItems and options are indexed together. The current value's position in
			// options is pre-checked, and indexOf gives -1 when it is absent, so no item is
			// checked.
			ab.setSingleChoiceItems(control.optionItems.toArray(new CharSequence[control.optionItems.size()]), control.options.indexOf(control.value), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					_focused.setValue(_focused.options.get(whichButton));
					dialog.dismiss();	
					OnChange(_focused.alias);
				}
			});
			ab.setOnCancelListener(new DialogInterface.OnCancelListener() {
	    		public void onCancel(DialogInterface dialog) {
	    		}
	    	});		
			ab.create();
			ab.show();
			break;
		case Control.PASSWORD:
		case Control.EDIT:
			((BizActivity)getContext())._keyboard.hide();
			AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(getContext());
			final EditText tf = new EditText(getContext());
			tf.setText(control.getValue());
			tf.setInputType(control.type == Control.PASSWORD ? InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD : InputType.TYPE_CLASS_TEXT);
			tf.selectAll();
			alertDialogBuilder.setView(tf);
			// The dialog cannot be cancelled by touching outside it, so only OK, which saves and
			// reports the change, or Cancel closes it.
			alertDialogBuilder.setMessage(control.name).setCancelable(false).setPositiveButton("OK",new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) {
				  control.setValue(tf.getText().toString());
				  
				  OnChange(control.alias);
			  }
			}).setNegativeButton("Cancel",new DialogInterface.OnClickListener() {
			  public void onClick(DialogInterface dialog, int id) { dialog.cancel(); }
			});
			AlertDialog alertDialog = alertDialogBuilder.create();
			// Clearing these window flags lets the EditText in the dialog take focus and bring up
			// the soft keyboard.
			alertDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_ALT_FOCUSABLE_IM | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE);
			alertDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
			alertDialog.show();
			break;
		case Control.TOGGLE:
			// Any value other than "ON", including an empty one, becomes "ON".
			if(control.getValue().equals("ON")) {
				control.setValue("OFF");
			}
			else {
				control.setValue("ON");
			}
			OnChange(control.alias);
			break;
		case Control.IMAGE:
			// The target file name is fixed before the source is chosen. _pictureImageId records
			// which control receives the result in OnActivityResult. Request CAMERA is the camera
			// writing to that file, and GALLERY is the gallery.
			String timeStamp = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
		    String imageFileName = timeStamp + ".jpg";
		    File storageDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
		    _pictureImagePath = storageDir.getAbsolutePath() + "/" + imageFileName;
		    _pictureImageId = alias;
			
			((BizActivity)getContext())._keyboard.hide();
			CharSequence item[] = new CharSequence[] {"카메라", "갤러리"};
			AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
			// Set the alert dialog title and on click listener
			builder.setTitle("소스를 선택하세요")
					.setItems(item, new DialogInterface.OnClickListener() {
			           public void onClick(DialogInterface dialog, int which) {
			               // The 'which' argument contains the index position
			               // of the selected item
			        	   if(which == 0) {
			        		   File file = new File(_pictureImagePath);
			        		   Uri outputFileUri = Uri.fromFile(file);
	
			        		   Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			        		   cameraIntent.putExtra( MediaStore.EXTRA_OUTPUT, outputFileUri );
			        		   _activity.startActivityForResult(cameraIntent, Control.CAMERA);
			        	   }	
			        	   else {
			        		   Intent pickIntent = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
			        		   _activity.startActivityForResult(pickIntent, Control.GALLERY);
			        	   }	
			           }
			    });		 
			// Create and show the alert dialog
			AlertDialog sourceDialog = builder.create();
			sourceDialog.show();
			break;
		default:
			// Show software keyboard if hardware keyboard is not connected
			if(!Cmf.isHardwareKeyboardAvailable()) {
				((BizActivity)getContext())._keyboard.show();
			}				
		}
	}
	
	/**
	 * Blanks every registered control except durable ones, which keep their restored or entered
	 * values.
	 */
	public void clear() {
		for(Map.Entry<String, Control> item : _controls.entrySet()) {
		    Control control = item.getValue();
		    if(!control.durable) control.setValue("");
		}
	}
	
	/**
	 * Unknown aliases are ignored. The value is set without calling OnChange.
	 */
	public void set(String alias, String value) {
		if(!_controls.containsKey(alias)) return;
		Control control = _controls.get(alias);
		control.setValue(value);
	}
	
	/**
	 * Returns an empty string for an unknown alias, not null.
	 */
	public String get(String alias) {
		if(!_controls.containsKey(alias)) return "";
		Control control = _controls.get(alias);
		return control.getValue();
	}
	
	/**
	 * A first row containing "row_height" is taken as the list's column definition, so the form
	 * data starts at index 1. It returns false when there is no data row to show.
	 */
	public boolean set(ArrayList<LinkedHashMap<String, String>> data) {
		if(data.size() == 0) return false;
		if(data.get(0).containsKey("row_height")) {
			_list.setColumns(data.get(0));
			if(data.size() <= 1) return false;
			set(data.get(1));
		}
		else
			set(data.get(0));
		return true;
	}
	
	/**
	 * An extra key alias+"_xcrs" holds a colour string for Color.parseColor, which throws
	 * IllegalArgumentException if the string cannot be parsed.
	 */
	public void set(LinkedHashMap<String, String> data) {
		for(String alias: _controls.keySet()) {
			Control control = _controls.get(alias);
			if(!data.containsKey(alias)) continue;
			control.setValue(data.get(alias));
			if(data.containsKey(alias + "_xcrs")) {
				control.setTextColor(Color.parseColor(data.get(alias + "_xcrs")));
			}
		}		
	}
	
	/**
	 * Builds "&alias=value" pairs in _controls order, with values trimmed and aliases starting
	 * with "s_" and device_id left out, then appends the session form. For example, a="1",
	 * s_x="9", b=" 2 " give "&a=1&b=2" plus the session part.
	 */
	public String getFormStr() {
		StringBuilder result = new StringBuilder();
		for(String alias : _controls.keySet()) {
			if(alias.indexOf("s_") == 0 || alias.equals("device_id")) continue;
			Control control = _controls.get(alias);
			result.append("&" + alias + "=" + control.getValue().trim());
		}
		return result.toString() + Cmf._sessionForm;
	}
	
	/**
	 * Each list row adds its pairs followed by Cmf._sessionForm, so the session part repeats once
	 * per row and separates the rows.
	 */
	public String getPostData() {
		StringBuilder result = new StringBuilder();
		for(int y=0; y<_list._datas.size(); y++) {
			LinkedHashMap<String, String> row = _list._datas.get(y);
			for(Map.Entry<String, String> col : row.entrySet()) {
				String key = col.getKey();
				if(key.indexOf("s_") == 0 || key.equals("device_id")) continue;
				result.append("&" + key + "=" + col.getValue());
			}
			result.append(Cmf._sessionForm);
		}
		return result.toString();
	}
	
	/**
	 * An index at or past the list size gives an empty string. Untrimmed cell values are sent in
	 * column order.
	 */
	public String getListData(int selected_idx) {
		if(selected_idx >= _list._datas.size()) return "";
		StringBuilder result = new StringBuilder();
		LinkedHashMap<String, String> row = _list._datas.get(selected_idx);
		for(Map.Entry<String, String> col : row.entrySet()) {
			String key = col.getKey();
			if(key.indexOf("s_") == 0 || key.equals("device_id")) continue;
			result.append("&" + key + "=" + col.getValue());
		}
		return result.toString();
	}
	
	// 데이터베이스의 자료 관리용 코드
	public boolean prepareTable() {
		String columns = "";
		String primaries = "";
		String sql;
		
		for(String alias : _controls.keySet()) {
			Control control = _controls.get(alias);
			if(columns.length() > 0) columns += ", ";
			columns += alias + " text";
			
			if(control.primary) {
				if(primaries.length() > 0) primaries += ", ";
				primaries += alias;
			}
		}
		if(primaries.length() > 0)
			sql = "create table if not exists " + _table + " (" + columns + ", primary key(" + primaries + "))" ;
		else
			sql = "create table if not exists " + _table + " (" + columns + ")" ;
		// When the stored script differs, ignoring case, from the one just built, the table is
		// dropped and recreated, so changing the fields discards locally saved rows.
		if(sql.compareToIgnoreCase(_db.getTableScript(_table)) != 0) {
			_db.execute("drop table " + _table);
			_db.execute(sql);
		}
		return true;
	}
	
	public boolean validate() {
		for(String alias: _controls.keySet()) {
			Control control = _controls.get(alias);
			String value = control.getValue();
			boolean isInvalid = false;
			// Only notnull controls are checked, and NUMBER counts a value parsing to 0 as empty.
			// The first failing control in layout order gets the message and the focus.
			if(control.notnull) {
				if(control.type == Control.NUMBER)	
					isInvalid = Cmf.parseDouble(value) == 0;
				else if(control.type == Control.DATE)	
					isInvalid = value.length() == 0;
				else
					isInvalid = value.length() == 0; 
			}
			if(isInvalid) {
				Cmf._lastMessage = control.name + "(을)를 입력해주세요.";
				Cmf.toast(Cmf._lastMessage);
				focus(alias);
				return false;
    		}
		}
		
		return true;
	}
	
	/**
	 * Validation failure stops the save and leaves the focus on the first empty required field.
	 * "insert or replace" overwrites a row that has the same primary key.
	 */
	public boolean save() {
		if(!validate()) return false;
		
		String columns = "";
		String values = "";
		
		for(String alias : _controls.keySet()) {
			Control control = _controls.get(alias);
			
			if(columns.length() > 0) columns += ", ";
			columns += alias;
			
			if(values.length() > 0) values += ", ";
			// quotes are doubled so the value stays a single SQL literal
			values += "'" + String.valueOf(control.getValue()).replace("'", "''") + "'";
		}

		return _db.execute("insert or replace into " + _table + " (" + columns + ") values (" + values +")");
	}
	
	/**
	 * Only rows containing a "selected" key are deleted. When every row is selected, and also for
	 * an empty list where 0 equals the size, one unconditional delete of the whole table runs and
	 * returns the count or 0.
	 */
	public int delete(ArrayList<LinkedHashMap<String, String>> datas) {
		int count = 0;
		ArrayList<String> querys = new ArrayList<String>();
		for (int i = 0; i<datas.size(); i++) {
			LinkedHashMap<String, String> map = datas.get(i);
			if (datas.get(i).containsKey("selected")) {
				querys.add(getSqlDeleteLocal(datas.get(i)));
				count ++;
			}
		}
		if (count == datas.size()) { // 총 데이터 개수 삭제시, 각 컬럼 검사 없이 삭제
			if(_db.execute("delete from " + _table))
				return count;
			else
				return 0;
		}
		else {
			return _db.execute(querys);
		}
	}

	/**
	 * Removes every row of the local table.
	 */
	public boolean delete() {
		return _db.execute("delete from " + _table);
	}
	
	/**
	 * Only aliases that exist both as controls and as keys in data become columns, in _controls
	 * order. Quotes are doubled as in save().
	 */
	public String getSqlUpdateLocal(LinkedHashMap<String, String> data) {
		String values = "";
		String columns = "";
		
		for(String alias : _controls.keySet()) {
			Control control = _controls.get(alias);			
			if(!data.containsKey(alias)) continue;
			
			if(columns.length() > 0) columns += ", ";
			columns += alias;
			
			if(values.length() > 0) values += ", ";
			values += "'" + String.valueOf(data.get(alias)).replace("'", "''") + "'";
		}
		
		return "insert or replace into " + _table + " (" + columns + ") values (" + values +")";
	}
	
	/**
	 * The condition joins the primary columns present in data with "and". With no such column the
	 * statement ends in an empty "where ".
	 */
	public String getSqlDeleteLocal(LinkedHashMap<String, String> data) {
		String where = "";
		for(String alias : _controls.keySet()) {
			Control control = _controls.get(alias);			
			if(control.primary && data.containsKey(alias)) {
				if(where.length() > 0) where += " and ";
				where += alias + "=" + "'" + String.valueOf(data.get(alias)).replace("'", "''") + "'";
			}
		}
		
		return "delete from " + _table + " where " + where;
	}
	
	/**
	 * Builds a merge with named binds: primary controls go into the using select and the join
	 * condition, the rest into the update set, and all of them into the insert values. For primary
	 * code and name, on becomes "a.code=b.code " and set becomes " name=:name ".
	 */
	public String getSqlMergeServer() {
		String using = "";
		String on = "";
		String where = "";
		String values = "";
		String set = "";
		for(String alias: _controls.keySet()) {
			Control control = _controls.get(alias);
			if(control.primary) {
				using += ",:" + alias + " as " + alias + " ";
				on += "and a." + alias + "=b." + alias + " ";
				where += "and " + alias + "=:" + alias + " ";
			}
			else {
				set += ", " + alias + "=:" + alias + " ";
			}
			
			values += ",:" + alias + " ";
		}
		
		// Each substring drops the leading separator the loop added: "," for using, set and
		// values, and "and " for on.
		if(using.length() > 0) using = using.substring(1);
		if(on.length() > 0) on = on.substring(4);
		if(where.length() > 0) where.substring(4);
		if(set.length() > 0) set = set.substring(1);
		if(values.length() > 0) values = values.substring(1);
		
		// 서버용 merge 문
		return "merge into " + _table + " a using (select " + using + " from dual) b" + "\r\n" +
		"on (" + on + ")\r\n" +
		"when not matched then" + "\r\n" +
		"insert values (" + values + ")" + "\n" +
		"when matched then" + "\n" +
		"update set " + set +
		";;|";
	}
	
	// etc
	public String _pictureImageId = "";
	/**
	 * Target file of the last image request. OnFocus sets it, together with _pictureImageId,
	 * before the camera or gallery starts.
	 */
	public String _pictureImagePath = "";
	
	/**
	 * Handles the camera and gallery requests from OnFocus and stores the resulting image path in
	 * the control recorded in _pictureImageId.
	 */
	@Override
	public void OnActivityResult(int requestCode, int resultCode, Intent data) {
		// RESULT_CANCELED leaves the control unchanged.
		if(requestCode == Control.CAMERA || requestCode == Control.GALLERY && data != null) {
			if (resultCode == Activity.RESULT_CANCELED) return;
 		
			String path = _pictureImagePath;	
			if(requestCode == Control.GALLERY) {
	    		// Get the Image from data
	    		Uri selectedImage = data.getData();
	    		// For a gallery pick, the file path is read from the MediaStore DATA column of the
	    		// returned URI.
	    		String[] filePathColumn = { MediaStore.Images.Media.DATA };
	    		// Get the cursor
	    		Cursor cursor = getContext().getContentResolver().query(selectedImage,	filePathColumn, null, null, null);
	    		// Move to first row
	    		cursor.moveToFirst();
	    		int columnIndex = cursor.getColumnIndex(filePathColumn[0]);
	    		path = cursor.getString(columnIndex);
	    		cursor.close();
			}
			
			// A bounds-only decode reads the width and height without loading the pixels.
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
	        bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bmOptions);
			int photoW = bmOptions.outWidth;
			int photoH = bmOptions.outHeight;
			int max = 1024;
			// The longer side is capped at 1024 and the aspect ratio kept: 4000x3000 becomes
			// 1024x768, since 3000*1024/4000 = 768. The scaled copy is written to the timestamped
			// path, even for a gallery image.
			if(Math.max(photoH, photoW) > max) {
				int targetH, targetW;
				if(photoH > photoW) {
					targetH = max;
					targetW = photoW * max / photoH;
				}
				else {
					targetH = photoH * max / photoW;
					targetW = max;
				}
				Bitmap bitmap = BitmapFactory.decodeFile(path);
				bitmap = Bitmap.createScaledBitmap(bitmap, targetW, targetH, true);
				Cmf.saveBitmaptoJpeg(bitmap, _pictureImagePath);
			}
			else if(requestCode == Control.GALLERY) {
				// A gallery image that is small enough is used where it is, so the control points
				// at the original file rather than a copy.
				_pictureImagePath = path;
			}
			try {
				// A missing or unregistered _pictureImageId throws here, and the exception is only
				// printed.
				_controls.get(_pictureImageId).setValue(_pictureImagePath);
					
			} catch (Exception e) {
				e.printStackTrace();
			}        
		}
	}
}
