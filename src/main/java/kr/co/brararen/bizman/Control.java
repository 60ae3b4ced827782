/*
 * Button used as a typed form field that keeps a raw value apart from the text it shows. At
 * inflate time it fills missing alias, name and value, and picks a type from its tag or from alias
 * patterns checked by Cmf. It builds option lists for SELECT:, YEAR and WEEK tags, then passes the
 * initial value through setValue. setValue strips and truncates the value, then stores and renders
 * it for the current type; setOptions replaces the option lists from row maps. Key events are
 * consumed, and touches set _pressing.
 */
package kr.co.brararen.bizman;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.Button;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.LinkedHashMap;

public class Control extends Button {
	/**
	 * True from touch down until touch up or cancel.
	 */
	public boolean _pressing = false;
	public String alias = "";
	public boolean custom = false;
	public boolean primary = false;
	public boolean notnull = false;
	public boolean durable = false;
	public String name = "";
	public String value = "";
	public String tag = "";
	public int type = 0;
	public int length = 0;
	public boolean justFocused = false;

	/**
	 * Three parallel option stores: options holds codes in order, optionItems holds list labels,
	 * and optionTexts maps each code to the text that setValue shows.
	 */
	public LinkedHashMap<String, String> optionTexts = new LinkedHashMap<String, String>();
	public ArrayList<String> optionItems = new ArrayList<String>();
	public ArrayList<String> options = new ArrayList<String>();
	
	public Control(Context context) {
		super(context, null, R.attr.borderlessButtonStyle);
	}
	
	public Control(Context context, AttributeSet attrs) {
		super(context, attrs, R.attr.borderlessButtonStyle);
		// Unset string attributes come back null and are filled in onFinishInflate.
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.Control);
		alias = a.getString(R.styleable.Control_alias);
		name = a.getString(R.styleable.Control_name);
		value = a.getString(R.styleable.Control_value);
		custom = a.getBoolean(R.styleable.Control_custom, false);
		primary = a.getBoolean(R.styleable.Control_primary, false);
		notnull = a.getBoolean(R.styleable.Control_notnull, false);
		durable = a.getBoolean(R.styleable.Control_durable, false);
		// 0 means setValue never truncates.
		length = a.getInt(R.styleable.Control_length, 0);
		a.recycle();
	}

	/**
	 * Values stored in type; setValue switches on them.
	 */
	public static final int TEXT = 0;
	public static final int DATE = 1;
	public static final int NUMBER = 2;
	public static final int SELECT = 3;
	public static final int PASSWORD = 4;
	public static final int EDIT = 5;
	public static final int TEXTAREA = 6;
	public static final int TOGGLE = 7;
	public static final int IMAGE = 8;
	public static final int YEAR = 9;
	public static final int WEEK = 10;
	public static final int CAMERA = 11;
	public static final int GALLERY = 12;
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Returning true consumes every key, so the default Button key handling never runs;
		// onKeyUp does the same.
		return true;
	}
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		return true;
	}
	
	@SuppressLint("NewApi")
	@Override protected void onFinishInflate() {
		super.onFinishInflate();
		try {
			// Drops the button style's text transformation, such as all-caps, so values show
			// exactly as set.
			setTransformationMethod(null);
			if (android.os.Build.VERSION.SDK_INT >= 21) {
				setStateListAnimator(null);
			}
			setSingleLine(true);
			setClickable(true);
			// Falls back to the entry name of the view id, e.g. "pkg:id/editDate" gives
			// "editDate"; any exception, such as a view with no id, lands in the catch below.
			if (alias == null) {
				String[] temp = getResources().getResourceName(getId()).split("/", -1);
				alias = temp[temp.length - 1];
			}
			if (name == null) name = (alias == null) ? "" : alias;
			if (value == null || value.length() == 0) value = getText().toString();
			// Unless the alias starts with "textView", a numeric or date-like alias sets the tag
			// to NUMBER or DATE, replacing any tag from the layout.
			if (alias.indexOf("textView") != 0) {
				if (Cmf.isNumeric(alias)) setTag("NUMBER");
				else if (Cmf.isDate(alias)) setTag("DATE");
			}
			Object t = getTag();
			tag = (t == null) ? "" : t.toString();
			
			if (tag.equals("DATE")) type = DATE;
			else if (tag.equals("NUMBER")) type = NUMBER;
			else if (tag.equals("PASSWORD")) type = PASSWORD;
			else if (tag.equals("EDIT")) type = EDIT;
			else if (tag.equals("IMAGE")) type = IMAGE;
			else if (tag.equals("TEXTAREA")) type = TEXTAREA;
			else if (tag.equals("TOGGLE")) {
				type = TOGGLE;
				value = value.equals("ON") ? "ON" : "OFF";
			}
			else if (tag.equals("SELECT")) type = SELECT;
			else if (tag.indexOf("SELECT:") == 0) { type = SELECT;
				String list = tag.substring("SELECT:".length());
				String[] elements = list.split(",", -1);
				for (int i = 0; i < elements.length; i++) {
					String[] splits = elements[i].split(":", -1);
					if (splits.length == 2) {
						options.add(splits[0]);
						optionItems.add(splits[0] + " : " + splits[1]);
						optionTexts.put(splits[0], splits[1]);
					}
				}
			}
			else if (tag.indexOf("YEAR") == 0) { type = YEAR;
				Calendar calendar = Calendar.getInstance();
				int thisYear = calendar.get(Calendar.YEAR);
				// Offers ten years, from thisYear - 5 to thisYear + 4, and defaults an empty value
				// to the current year.
				for (int i = thisYear - 5; i < thisYear + 5; i++) {
					options.add("" + i);
					optionItems.add(i + "년");
					optionTexts.put("" + i, i + "년");
				}
				if (value.length() == 0) value = "" + thisYear;
			}
			else if (tag.indexOf("WEEK") == 0) { type = WEEK;
				// Offers weeks 1 to 53 and defaults an empty value to the current WEEK_OF_YEAR.
				for (int i = 1; i < 54; i++) {
					options.add("" + i);
					optionItems.add(i + "주차");
					optionTexts.put("" + i, i + "주차");
				}
				Calendar calendar = Calendar.getInstance();
				int thisWeek = calendar.get(Calendar.WEEK_OF_YEAR);
				if (value.length() == 0) value = "" + thisWeek;
			}
			else if (alias.indexOf("image") == 0) { type = IMAGE;
			}
			else {
				type = TEXT;
			}
			
			if (type == NUMBER) setGravity(Gravity.RIGHT|Gravity.CENTER_VERTICAL);
			if (!custom)
				setPadding(10, 5, 10, 5);
			// Arrow glyph captions become plain < and >.
			if (value.equals("◀")) value = "<";
			else if (value.equals("▶")) value = ">";
			String inflated = value;
			// Clearing the value for IMAGE makes setValue see a changed value, so it starts the
			// image load.
			if (type == IMAGE) value = "";
			// Views whose alias starts with "textView" keep their inflated text unformatted.
			if (alias.indexOf("textView") != 0) setValue(inflated);
		}
		catch (Exception e) { Log.d("DEBUG", e.toString()); }
	}
	
	public Date getDate() {
		// Expects yyyyMMdd; an unparsable value gives the current time.
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyyMMdd");
		Date date = null;
		try {
			date = dateFormat.parse(value);
		}
		catch (ParseException e) {
			date = new Date();
		}
		return date;
	}
	
	public String getValue() {
		return value;
	}
	
	public void setFirstValue() {
		if (type != SELECT) return;
		if (options.size() > 0) {
			setValue(options.get(0));
		}
		else {
			setValue("");
		}
	}
	
	public void setValue(String value) {
		if (value == null) return;
		// A "##" suffix sets the text colour, e.g. "120##FF0000" stores 120 in red; a missing or
		// bad colour is ignored.
		if (value.indexOf("##") > 0) {
			String[] temp = value.split("##");
			value = temp[0];
			try {
				setTextColor(Color.parseColor("#" + temp[1]));
			}
			catch (Exception ee) {
				
			}
		}
		if (justFocused) {
			justFocused = false;
		}
		// Truncation runs before type formatting, so for NUMBER the commas count: with length 3,
		// "1,234" becomes "1,2" and then is stored as "12".
		if (length > 0 &&  value.length() > length) {
			value = value.substring(0, length);
		}
		switch (type) {
		case IMAGE:
			setGravity(Gravity.CENTER);
			setTextColor(Color.DKGRAY);
			setText((isFocusable() && value.length() == 0) ? "사진첨부하기" : "");
			// The image is reloaded only when the value changes. When loading ends, the height is
			// scaled to the current width, e.g. width 300 with a 600x400 bitmap gives 200, and the
			// parent takes that height too.
			if (!value.equals(this.value)) {
				this.value = value;
				if (android.os.Build.VERSION.SDK_INT >= 16) {
					setBackground(null);
				} else {
					setBackgroundDrawable(null);
				}
				final Control control = this;
				new LoadImage(new LoadImage.Listener(){
					@Override
					public void onFinished(Bitmap bitmap){
						if (bitmap == null) return;
						int width = control.getWidth();
						int height = width * bitmap.getHeight() / bitmap.getWidth();
						control.setHeight(height);
						ViewGroup.LayoutParams param = control.getLayoutParams();
						param.height = height;
						control.setLayoutParams(param);
						ViewGroup vg = (ViewGroup)control.getParent();
						param = vg.getLayoutParams();
						param.height = height;
						vg.setLayoutParams(param);
						if (android.os.Build.VERSION.SDK_INT >= 16) {
							control.setBackground(new BitmapDrawable(getResources(), bitmap));
						} else {
							control.setBackgroundDrawable(new BitmapDrawable(getResources(), bitmap));
						}
					}
				}).execute(this.value);
			}
			break;
		case DATE:
			// Slashes and dashes are removed before storing, and the text shows Cmf.toDate
			// followed by Cmf.getWeek in parentheses.
			this.value = value.replaceAll("/", "").replaceAll("-", "");
			setText(this.value.length() != 0 ? 
				Cmf.toDate(this.value) + " (" + Cmf.getWeek(this.value) + ")" :
				""
			);
			break;
		case NUMBER:
			this.value = value.replaceAll(",", "");
			setText(Cmf.toCurrency(this.value));
			break;
		case SELECT:
		case YEAR:
		case WEEK:
			// A notnull SELECT may stay blank; any other empty value takes the first option, and
			// the text is looked up in optionTexts by code.
			if ((type == SELECT && this.notnull) && value.length() == 0) {
				this.value = "";
				setText("");
			}
			else {
				this.value = (value.length() == 0 && options.size() > 0) ?
					options.get(0) : value;
				setText(this.optionTexts.get(this.value));
			}
			break;
		case PASSWORD:
			this.value = value;
			if (value.length() > 0) {
				// Formats 0 with zero padding to the value's length and turns each zero into an
				// asterisk, e.g. "abc" shows "***".
				String s = "%0" + value.length() + "d";
				setText(String.format(s, 0).replaceAll("0", "*"));
			}
			else {
				setText("");
			}
			break;
		case TOGGLE:
			this.value = value.equals("ON") ? "ON" : "OFF";
			// The stored value is normalized to ON or OFF, but the text shows the argument as
			// given.
			setText(value);
			break;
		default:
			this.value = value;
			setText(value);
			break;
		}
	}
	
	public void setOptions(ArrayList<LinkedHashMap<String, String>> items) {
		// The type switches to SELECT even when items is null, and the existing lists are then
		// kept.
		type = SELECT;
		if (items == null) return;
		options.clear();
		optionItems.clear();
		optionTexts.clear();
		// Optional fields begin with an empty code labelled 전체선택, which setOptions selects by
		// default below.
		if (!notnull) {
			options.add("");
			optionItems.add("전체선택");
			optionTexts.put("", "전체선택");
		}
		for (int i = 0; i < items.size(); i++) {
			LinkedHashMap<String, String> temp = items.get(i);
			// Rows with codes and names list only the name; rows with code and name list "code :
			// name".
			if (temp.containsKey("codes") && temp.containsKey("names")) {
				options.add(temp.get("codes"));
				optionItems.add(temp.get("names"));
				optionTexts.put(temp.get("codes"), temp.get("names"));
			}
			else if (temp.containsKey("code") && temp.containsKey("name")) {
				options.add(temp.get("code"));
				optionItems.add(temp.get("code") + " : " + temp.get("name"));
				optionTexts.put(temp.get("code"), temp.get("name"));
			}
		}
		if (this.notnull) {
			setValue("");
		}
		else if (options.size() > 0) {
			setValue(options.get(0));
		}
	}

	@Override
    public void setBackgroundResource(int resid) {
        super.setBackgroundResource(resid);
		// Padding is reapplied after a new background so the field keeps its inner spacing.
		if (!custom)
			setPadding(10, 5, 10, 5);
    }

	@Override
    public void setBackgroundColor(int color) {
        super.setBackgroundColor(color);
    }

	@Override public boolean onTouchEvent(MotionEvent event) {
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				_pressing = true;
				break;
			case MotionEvent.ACTION_UP:
			case MotionEvent.ACTION_CANCEL:
				_pressing = false;
				break;
		}
		// Still delegates so normal click handling takes place.
		return super.onTouchEvent(event);
	}
}
