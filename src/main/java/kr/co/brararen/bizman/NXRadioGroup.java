/*
 * A radio group that lays its buttons out in horizontal rows of fixed height, stacked vertically,
 * and tracks the selection itself by list index. Each button's id is its position in
 * _radioButtons, so a click calls check with that index, which sets every button's checked state
 * and then tells the optional listener. The two-argument constructor, or a call to addRow, must
 * come before addRadioButton, because buttons are added to _currentRow.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import java.util.ArrayList;

public class NXRadioGroup extends RadioGroup {
	/**
	 * -1 means nothing is checked, and the getters treat any value outside the list's range as no
	 * selection.
	 */
	public int _checkedIndex = -1;
	public ArrayList<RadioButton> _radioButtons = new ArrayList<RadioButton>();
	public LinearLayout _currentRow = null;
	public OnCheckedListener _onCheckedListener = null;
	
	public interface OnCheckedListener {
		void onChecked(int id);
	}
	
	public NXRadioGroup(Context context) {
		super(context);
	}
	
	public NXRadioGroup(Context context, String id) {
		super(context);
		
		setTag(id);
		setOrientation(LinearLayout.VERTICAL);
		setGravity(Gravity.TOP);
		addRow();
	}
	
	public void addRow() {
		_currentRow = new LinearLayout(getContext());
		_currentRow.setOrientation(LinearLayout.HORIZONTAL);
		// Each row fills the group's width and is 40 dp tall, converted to pixels.
		addView(_currentRow, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, Cmf.convertDpToPixel(40.0F)));
	}
	
	public int getRowCount() {
		// Counts the direct children, which are the row layouts that addRow adds.
		return getChildCount();
	}
	
	public void addRadioButton(String text) {
		RadioButton rb = new RadioButton(getContext());
		// The id equals the button's index in _radioButtons; for example, the third button gets id
		// 2, and check relies on this to map an id to a list position.
		rb.setId(_radioButtons.size());
		rb.setBackgroundResource(R.drawable.radio_button);
		rb.setGravity(Gravity.CENTER);
		// Removes the default circle, so only the background drawable shows whether the button is
		// checked.
		rb.setButtonDrawable(null);
		rb.setTextColor(Color.WHITE);
		rb.setText(text);
		
		final NXRadioGroup group = this;
		rb.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				group.check(v.getId());
			}
		});
		
		_radioButtons.add(rb);
		// A width of 0 with weight 1 splits the row's width equally among the buttons in that row.
		_currentRow.addView(rb, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.MATCH_PARENT, 1));
	}
	
	@Override
	public void check(int id) {
		// An id outside the list unchecks every button, and the getters then return null or "".
		_checkedIndex = id;
		for(int i = 0; i < _radioButtons.size(); i++) {
			_radioButtons.get(i).setChecked(i == _checkedIndex);
		}
		
		// When no listener is set, the call throws and the exception is swallowed, so a missing
		// listener is allowed; exceptions from the listener are swallowed as well.
		try {
			_onCheckedListener.onChecked(id);
		} catch(Exception ex) { }
	}
	
	public int getCheckedIndex() {
		return _checkedIndex;
	}
	
	public RadioButton getCheckedRadioButton() {
		if(_checkedIndex >= 0 && _checkedIndex < _radioButtons.size()) {
			return _radioButtons.get(_checkedIndex);			
		}
		return null;
	}
	
	public String getCheckedRadioButtonText() {
		if(_checkedIndex >= 0 && _checkedIndex < _radioButtons.size()) {
			return _radioButtons.get(_checkedIndex).getText().toString();			
		}
		return "";
	}
	
	public void setOnCheckedListener(OnCheckedListener listener) {
		_onCheckedListener = listener;
	}
}
