/*
 * Turns each row of the owning BizList's _datas into a list row view. A row is a LinkedHashMap
 * whose keys, in insertion order, describe its cells. A key containing "__" is a cell, split into
 * a name, a type-and-width token and style tokens. A key starting with "lf" begins a new line of
 * cells, and "selected" marks the row as selected. A fresh row builds a vertical LinearLayout of
 * horizontal lines and stores a key-to-TextView Hashtable as its tag, while a recycled view reuses
 * that table and only resets text and styling; both paths use the neighbouring rows to blank and
 * merge repeated leading cells.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Set;

public class BizListAdapter extends BaseAdapter {
	/**
	 * Supplies _datas, _editables, _fixed, _sumfn, _noBorder, _defaultHeight and the selected
	 * cell; while it is null the adapter reports zero rows and builds no views.
	 */
	public BizList _parent = null;

	@Override
	public int getCount() {
		return (_parent == null) ? 0 : _parent._datas.size();
	}

	@Override
	public Object getItem(int position) {
		return (_parent == null) ? null : _parent._datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View v, ViewGroup parent) {
		if (_parent == null) return null;
		Context ctx = parent.getContext();
		// The neighbours stay null at the first and last rows, which turns off the blanking
		// (previous row) and merging (next row) checks there.
		LinkedHashMap<String, String> prevData = null, nextData = null;
		if (position > 0) {
			prevData = _parent._datas.get(position - 1);
		}
		if (position < _parent._datas.size() - 1) {
			nextData = _parent._datas.get(position + 1);
		}
		LinkedHashMap<String, String> data = _parent._datas.get(position);
		Set<String> keys = data.keySet();
		// Once a cell whose value is "소계" has been handled, sum stays true for the rest of the
		// row, so later cells show text only if they are numeric and Cmf.isNeedToSum accepts their
		// name.
		boolean selected = data.containsKey("selected"), sum = false;
		// For example, keys a__t10, lf1, b__t10 give lineCount 2. line then tells whether a cell
		// sits on the last line, which picks the bottom border when _noBorder is set.
		int lineCount = 1, line = 1;
		// keys starting with "lf" mark a line break between rows of cells
		for (String key : keys) {
			if (key.indexOf("lf") == 0) {
				lineCount++;
			}
		}

		if (v != null) {
			// The tag is the Hashtable stored by the creation branch below, so the recycled view
			// must hold a TextView for every cell key of this row.
			@SuppressWarnings("unchecked")
			Hashtable<String, TextView> tag = (Hashtable<String, TextView>)v.getTag();
			// i is the 1-based index of the cell within its line and goes back to 0 at each "lf"
			// key, so the _fixed checks count from the start of each line.
			int i = 0;
			for (String key : keys) {
				if (key.equals("selected")) continue;
				else if (key.indexOf("lf") == 0) {
					line++;
					i = 0;
				}
				else if (key.indexOf("__") >= 0) {
					String[] props = key.split("__", -1);
					String name = props[0];
					String value = data.get(key);
					boolean switched = false, number = false, date = false;
					// A cell is highlighted only in a selected row, and then either every cell is,
					// when there are no editable columns, or only the editable column at the
					// list's _selectedCellIndex.
					if (selected && (_parent._editables.size() == 0 || key.equals(_parent._editables.get(_parent._list._selectedCellIndex)))) switched = true;
					if (props.length > 1) {
						number = (props[1].charAt(0) == 'n');
						date = (props[1].charAt(0) == 'd');
					}
					i++;
					TextView tvLabel = tag.get(key);
					tvLabel.setTextColor(switched ? Color.WHITE : Color.BLACK);
					// Tokens from index 2 on are a "#" colour (an unparsable colour is ignored),
					// RIGHT or CENTER gravity, or a font size that is applied only when it parses
					// to a positive number.
					for (int j = 2; j < props.length; j++) {
						if (props[j].indexOf("#") == 0) {
							try {
								tvLabel.setTextColor(Color.parseColor(props[j]));
							} catch (Exception ee) { }
						} else if (props[j].equals("RIGHT")) {
							tvLabel.setGravity(Gravity.RIGHT);
						} else if (props[j].equals("CENTER")) {
							tvLabel.setGravity(Gravity.CENTER);
						} else {
							int fontSize = Cmf.parseInt(props[j]);
							if (fontSize > 0) tvLabel.setTextSize(Cmf.convertDpToPixelFont(fontSize));
						}
					}
					// The row entry name + "_xcrs" is applied after the style tokens, so its
					// colour wins over them.
					if (data.containsKey(name+"_xcrs")) {
						tvLabel.setTextColor(Color.parseColor(data.get(name+"_xcrs")));
					}
					// A cell listed in _sumfn shows the result of Cmf.calc over the whole row
					// instead of its stored value.
					if (_parent._sumfn.containsKey(key)) {
						value = Cmf.calc(_parent._sumfn.get(key), data);
					}
					String text = "";
					if (value.equals("소계")) {
						text = value;
					}
					else if (sum && (!number || !Cmf.isNeedToSum(name))) {
						text = "";
					}
					else if (_parent._editables.size() == 0 && _parent._fixed > 0 && _parent._fixed >= i && prevData != null && Cmf.getRollupKey(data, i - 1).equals(Cmf.getRollupKey(prevData, i - 1))) {
						text = "";
					}
					else if (date) {
						// Dates get a leading space and numbers a trailing space as padding inside
						// the cell border.
						text = " " + Cmf.toDate(value);
					}
					else if (number) {
						text = Cmf.toCurrency(value) + " ";
					}
					else {
						text = " " + value;
					}
					tvLabel.setText(text);
					// The flag is set after this cell's text, so the "소계" cell still shows its own
					// label, and it carries over into the row's later lines.
					sum = sum || value.equals("소계");
					// A base background comes from _noBorder, editable columns, alternate-row
					// striping when _fixed is 0, or the label style; subtotal, selection or a
					// downward merge with the next row then overrides it.
					int colorId = R.drawable.cell;
					if (_parent._noBorder) {
						colorId = (line < lineCount) ? R.drawable.cell_noborder : R.drawable.cell_bottom;
					}
					else if (_parent._editables.contains(key)) {
						colorId = R.drawable.cell;
					}
					else if (_parent._fixed == 0 && position % 2 == 1) {
						colorId = R.drawable.cell_sum;
					}
					else {
						colorId = R.drawable.cell_label;
					}
					if (sum) {
						colorId = R.drawable.cell_sum;
					}
					else if (switched) {
						colorId = R.drawable.cell_selected;
					}
					else if (_parent._editables.size() == 0 && _parent._fixed > 0 && _parent._fixed >= i && nextData != null && Cmf.getRollupKey(data, i - 1).equals(Cmf.getRollupKey(nextData, i - 1))) {
						colorId = R.drawable.cell_merged_label;
					}
					tvLabel.setBackgroundResource(colorId);
				}
			}
		}
		else {
			// Creation path: each line becomes a horizontal LinearLayout added to the vertical
			// llParent.
			LinearLayout llParent = new LinearLayout(ctx);
			llParent.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams lpv = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Hashtable<String, TextView> tag = new Hashtable<String, TextView>();
			LinearLayout ll = null;
			// sumWeight totals the weights of the current line and becomes its weightSum, so cell
			// widths stay proportional to their weights.
			int sumWeight = 0, i = 0;
			for (String key : keys) {
				if (key.equals("selected")) continue;
				// The line layout is made lazily at the first key after each "lf", so a trailing
				// "lf" leaves no empty line.
				if (ll == null) {
					ll = new LinearLayout(ctx);
					ll.setOrientation(LinearLayout.HORIZONTAL);
				}
				if (key.indexOf("lf") == 0) {
					line++;
					// An "lf" key closes the current line.
					ll.setWeightSum(sumWeight);
					llParent.addView(ll, lpv);
					ll = null;
					sumWeight = 0;
					i = 0;
					continue;
				}
				// Keys without "__" are not cells and add nothing to the line.
				if (key.indexOf("__") < 0) continue;
				String[] props = key.split("__", -1);
				String name = props[0];
				String value = data.get(key);
				boolean switched = false, number = false, date = false;
				if (selected && (_parent._editables.size() == 0 || key.equals(_parent._editables.get(_parent._list._selectedCellIndex)))) switched = true;
				// The weight defaults to 1 without a type token; otherwise the digits after the
				// type letter are parsed, e.g. "amt__n80__RIGHT" gives name amt, a number cell,
				// weight 80 and right alignment.
				int weight = 1;
				if (props.length > 1) {
					if (props[1].charAt(0) == 'n') number = true;
					date = (props[1].charAt(0) == 'd');
					weight = Integer.parseInt(props[1].substring(1));
				}
				i++;
				sumWeight += weight;
				TextView tvLabel = new TextView(ctx);
				// With fixed columns the weight also sets a minimum width in dp; the zero-width
				// weighted layout params share out any remaining space.
				tvLabel.setWidth((_parent._fixed > 0) ? Cmf.convertDpToPixel(weight) : 0);
				tvLabel.setSingleLine(true);
				tvLabel.setLines(1);
				ll.addView(tvLabel, new LinearLayout.LayoutParams(0, Cmf.convertDpToPixel(_parent._defaultHeight), weight));
				tag.put(key, tvLabel);
				// Numbers right-align by default, and RIGHT or CENTER style tokens below can
				// override this.
				tvLabel.setGravity(number ? Gravity.RIGHT : Gravity.LEFT);
				tvLabel.setTextColor(switched ? Color.WHITE : Color.BLACK);
				for (int j = 2; j < props.length; j++) {
					if (props[j].indexOf("#") == 0) {
						try {
							tvLabel.setTextColor(Color.parseColor(props[j]));
						} catch (Exception ee) { }
					}
					else if (props[j].equals("RIGHT")) {
						tvLabel.setGravity(Gravity.RIGHT);
					}
					else if (props[j].equals("CENTER")) {
						tvLabel.setGravity(Gravity.CENTER);
					} else {
						int fontSize = Cmf.parseInt(props[j]);
						if (fontSize > 0) tvLabel.setTextSize(Cmf.convertDpToPixelFont(fontSize));
					}
				}
				if (data.containsKey(name+"_xcrs")) {
					tvLabel.setTextColor(Color.parseColor(data.get(name+"_xcrs")));
				}
				if (_parent._sumfn.containsKey(key)) {
					value = Cmf.calc(_parent._sumfn.get(key), data);
				}
				String text = "";
				if (value.equals("소계")) {
					text = value;
				}
				else if (sum && (!number || !Cmf.isNeedToSum(name))) {
					text = "";
				}
				else if (_parent._editables.size() == 0 && _parent._fixed > 0
					&& _parent._fixed >= i
					&& prevData != null
					&& Cmf.getRollupKey(data, i - 1).equals(Cmf.getRollupKey(prevData, i - 1))
				) {
					text = "";
				}
				else {
					if (date) {
						text = " " + Cmf.toDate(value);
					}
					else if (number) {
						text = Cmf.toCurrency(value) + " ";
					}
					else {
						text = " " + value;
					}
				}
				tvLabel.setText(text);
				sum = sum || value.equals("소계");
				int colorId = R.drawable.cell;
				if (_parent._noBorder) {
					colorId = (line < lineCount) ? R.drawable.cell_noborder : R.drawable.cell_bottom;
				}
				else if (_parent._editables.contains(key)) {
					colorId = R.drawable.cell;
				}
				else if (_parent._fixed == 0 && position % 2 == 1) {
					colorId = R.drawable.cell_sum;
				}
				else {
					colorId = R.drawable.cell_label;
				}
				if (sum) {
					colorId = R.drawable.cell_sum;
				}
				else if (switched) {
					colorId = R.drawable.cell_selected;
				}
				else if (_parent._editables.size() == 0 && _parent._fixed > 0
					&& _parent._fixed >= i
					&& nextData != null
					&& Cmf.getRollupKey(data, i - 1).equals(Cmf.getRollupKey(nextData, i - 1))
				) {
					colorId = R.drawable.cell_merged_label;
				}
				tvLabel.setBackgroundResource(colorId);
			}
			// Closes the last line, which has no "lf" after it.
			if (ll != null) {
				ll.setWeightSum(sumWeight);
				llParent.addView(ll, lpv);
			}
			// Kept so a recycled view can find each cell's TextView by key.
			llParent.setTag(tag);
			v = llParent;
		}
		return v;
	}

}
