/*
 * Builds list rows from the maps in _parent._datas, turning each map into a vertical stack of
 * horizontal lines of TextViews. Keys starting with "lf" start a new line, keys without "__" are
 * skipped, and the "selected" key marks a highlighted row. A cell key has the form
 * code__<type><weight>__options. A new row creates the views and stores them in a tag table by
 * key. A recycled row looks them up again and resets only colour, options, text and background, so
 * it must carry the same keys.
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

public class ItemListAdapter extends BaseAdapter
{
	public ItemList _parent = null;
	
	@Override
	public int getCount()
	{
		if (_parent == null) return 0;
		// With no parent set the list is empty, and getItem and getView return null.
		return _parent._datas.size();
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public Object getItem(int position)
	{
		if (_parent == null) return null;
		return _parent._datas.get(position);
	}

    @Override
    public View getView(int _row, View _cv, ViewGroup _parentView)
    {
    	if (_parent == null) return null;

		View v =  _cv;
        Context context = _parentView.getContext();
        // Neighbouring rows are used to blank repeated leading cells and to mark merged
        // backgrounds.
        LinkedHashMap<String, String> prev = null, next = null;
    	
        if (_row > 0)
        {
        	prev = _parent._datas.get(_row - 1);
        }
        
        if (_row < _parent._datas.size() - 1)
        {
        	next = _parent._datas.get(_row + 1);
        }

        LinkedHashMap<String, String> data = _parent._datas.get(_row);
        Set<String> keys = data.keySet();
        // Only the presence of the key matters, not its value.
        boolean isSel = data.containsKey("selected");
		// lfcnt is the number of lines in the row, since each "lf" key adds one. lf is the 1-based
		// line being drawn, so lf < lfcnt means the last line has not been reached.
		int lfcnt = 1, lf = 1;
		// once a subtotal cell is met, the rest of the row is drawn as a sum row
		boolean isSum = false;
		String colorSuffix = "_xcrs";

		for (String key : keys)
		{
			if (key.indexOf("lf") == 0) lfcnt++;
		}

		if (v == null)
        {
	    	LinearLayout lo = new LinearLayout(context);
				
			lo.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams param0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
			Hashtable<String, TextView> tags = new Hashtable<String, TextView>();
	    	LinearLayout la = null;
	    	// tolWei sums the cell weights of the current line and becomes its weight sum; i is
	    	// the 1-based column index within the line.
	    	int tolWei = 0, wei = 0;
	    	TextView tv;
	    	String[] seg;
	    	int i = 0;
	    	boolean sel;
			boolean isDate, isNumber;
			String pad = " ";

		    for (String k : keys)
	    	{
				if (k.equals("selected")) continue;
				if (la == null)
				{
					la = new LinearLayout(context);
					la.setOrientation(LinearLayout.HORIZONTAL);
				}
				
				if (k.indexOf("lf") == 0)
				{
					lf++;

					// Closes the current line, then resets the weight total and the column index
					// for the next one.
					la.setWeightSum(tolWei);
					lo.addView(la, param0);
					la = null;
					tolWei = wei = 0;
					i = 0;

					continue;
				}

				else if (k.indexOf("__") < 0)
				{
					continue;
				}
	
				seg = k.split("__", -1);
				String code = seg[0];
				String txt = data.get(k);

	    		isNumber = false;
				isDate = false;
	    		
	    		// If nothing is editable the whole selected row is highlighted; otherwise only the
	    		// cell whose key matches the editable at the list's selected cell index is.
	    		sel = isSel && (_parent._editables.size() == 0 || k.equals(_parent._editables.get(_parent._list._selectedCellIndex)));
				
				wei = 1;
	    		
	    		if (seg.length > 1)
		    	{
					isNumber = seg[1].charAt(0) == 'n';
					isDate = seg[1].charAt(0) == 'd';
					
					// The first character is always the type, so the weight must follow it. "n30"
					// is a right-aligned currency column of weight 30, "d10" a date, and "t20"
					// plain text.
					wei = Integer.parseInt(seg[1].substring(1)); 
		    	}
				
				i++;
				tolWei	+= wei;
				
				tv = new TextView(context);

				// With fixed columns the weight is also used as a width in dp; otherwise the width
				// is 0 and the layout weight alone sizes the cell.
				tv.setWidth(_parent._fixed > 0 ? Cmf.convertDpToPixel(wei) : 0);

				tv.setSingleLine(true);
				tv.setLines(1);
				la.addView(tv, new LinearLayout.LayoutParams(0, Cmf.convertDpToPixel(_parent._defaultHeight), wei));
				tags.put(k, tv);
				
				tv.setGravity(isNumber ? Gravity.RIGHT : Gravity.LEFT);
				tv.setTextColor(sel ? Color.WHITE : Color.BLACK);
				
				// Each option after the type is a "#" colour, RIGHT, CENTER or a positive font
				// size. For example, "amt__n30__#FF0000__12" gives red 12-size text. A bad colour
				// is ignored.
				for (int j = 2; j < seg.length; j++)
				{
					if (seg[j].indexOf("#") == 0)
					{
						try
						{
							tv.setTextColor(Color.parseColor(seg[j]));
						}
						
						catch (Exception e) {}
					}

					else if (seg[j].equals("RIGHT"))
					{
						tv.setGravity(Gravity.RIGHT);
					}

					else if (seg[j].equals("CENTER"))
					{
						tv.setGravity(Gravity.CENTER);
					}
					
					else
					{
						int fs = Cmf.parseInt(seg[j]);
						if (fs > 0)
							tv.setTextSize(Cmf.convertDpToPixelFont(fs));
					}
				}

				// A per-row colour under code + "_xcrs" is applied last, so it overrides option
				// colours. The key has no "__", so the loop never draws it as a cell.
				if (data.containsKey(code + colorSuffix))
				{
					tv.setTextColor(Color.parseColor(data.get(code + colorSuffix)));
				}
				
				String t;

				// The subtotal label itself is always shown. From that cell on, isSum blanks every
				// later cell unless it is a numeric column that Cmf.isNeedToSum accepts.
				if (txt.equals("소계"))
				{
					t = txt;
				}

				else if (isSum && (!isNumber || !Cmf.isNeedToSum(code)))
				{
					t = "";
				}

				else if (_parent._editables.size() == 0 && _parent._fixed > 0 && _parent._fixed >= i && prev != null && Cmf.getRollupKey(data, i - 1).equals(Cmf.getRollupKey(prev, i - 1)))
				{
					t = "";
				}
				
				else if (isDate)
				{
					t = pad + Cmf.toDate(txt);
				}

				else
				{
					t = isNumber ? Cmf.toCurrency(txt) + pad : pad + txt;
				}

				tv.setText(t);
				
				// isSum is set after the text but before the background, so the subtotal cell
				// itself also gets cell_sum.
				if (txt.equals("소계")) isSum = true;
				
				if (_parent._noBorder)
				{
					// Only the last line of a borderless row gets a bottom border.
					tv.setBackgroundResource(lf < lfcnt ? R.drawable.cell_noborder : R.drawable.cell_bottom);
				}
				
				else
				{
					// Editable cells get the cell drawable. Without fixed columns, odd rows are
					// striped with cell_sum; otherwise cells get cell_label.
					tv.setBackgroundResource(_parent._editables.contains(k) ? R.drawable.cell : _parent._fixed == 0 && _row % 2 == 1 ? R.drawable.cell_sum : R.drawable.cell_label);
				}
			
				// The overrides rank subtotal first, then selection, then a merge with the next
				// row when its rollup key matches.
				if (isSum)
				{
					tv.setBackgroundResource(R.drawable.cell_sum);
				}
				
				else if (sel)
				{
					tv.setBackgroundResource(R.drawable.cell_selected);
				}
				
				else if (_parent._editables.size() == 0 && _parent._fixed > 0 && _parent._fixed >= i && next != null && Cmf.getRollupKey(data, i - 1).equals(Cmf.getRollupKey(next, i - 1)))
				{
					tv.setBackgroundResource(R.drawable.cell_merged_label);
				}
	    	}
		    
			// The last line has no trailing "lf" key, so it is added here.
			if (la != null)
			{
				la.setWeightSum(tolWei);
				lo.addView(la, param0);
			}
			
	    	lo.setTag(tags);
			v = lo;
        }
        
        else
        {
    		boolean isNumber = false;
            // Cells are found by key in the table stored when the row was built, so weights,
            // widths and line breaks are not recomputed.
            Hashtable<String, TextView> tags = (Hashtable<String, TextView>) v.getTag();
    		TextView tv;
    		String[] seg;
    		int i = 0;
    		boolean sel;
            boolean isDate;
    		String pad = " ";
    		
	        for (String k : keys)
    		{
    			if (k.equals("selected")) continue;

    			if (k.indexOf("lf") == 0)
    			{
    				lf++;
    				// Resets the column index so that the rollup checks use the same 1-based
    				// position as a new row.
    				i = 0;
    				continue;
    			}

    			if (k.indexOf("__") < 0) continue;
    			
        		isNumber = false;
    			seg = k.split("__", -1);
    			String code = seg[0];
    			String txt = data.get(k);
				isDate = false;
    			
    			sel = isSel && (_parent._editables.size() == 0 || k.equals(_parent._editables.get(_parent._list._selectedCellIndex)));
    	    		
    	    		if (seg.length > 1)
    		    	{
						isNumber = seg[1].charAt(0) == 'n';
						isDate = seg[1].charAt(0) == 'd';
    		    	}
    			
    			i++;
    			tv = tags.get(k);
    	    	tv.setTextColor(sel ? Color.WHITE : Color.BLACK);

    			for (int j = 2; j < seg.length; j++)
    			{
    				if (seg[j].indexOf("#") == 0)
    				{
    					try
    					{
    						tv.setTextColor(Color.parseColor(seg[j]));
    					}
    					
    					catch (Exception e) {}
    				}

    				else if (seg[j].equals("RIGHT"))
    				{
    					tv.setGravity(Gravity.RIGHT);
    				}

    				else if (seg[j].equals("CENTER"))
    				{
    					tv.setGravity(Gravity.CENTER);
    				}

    				else
    				{
        				int fs = Cmf.parseInt(seg[j]);
        				
        				if (fs > 0)
        					tv.setTextSize(Cmf.convertDpToPixelFont(fs));
    				}
    			}
    			
				if (data.containsKey(code + colorSuffix))
				{
					tv.setTextColor(Color.parseColor(data.get(code + colorSuffix)));
				}
				
				String t;

				if (txt.equals("소계"))
				{
					t = txt;
				}

				else if (isSum && (!isNumber || !Cmf.isNeedToSum(code)))
				{
					t = "";
				}

				else if (_parent._editables.size() == 0 && _parent._fixed > 0 && _parent._fixed >= i && prev != null && Cmf.getRollupKey(data, i - 1).equals(Cmf.getRollupKey(prev, i - 1)))
				{
					t = "";
				}
				
				else if (isDate)
				{
					t = pad + Cmf.toDate(txt);
				}

				else
				{
					t = isNumber ? Cmf.toCurrency(txt) + pad : pad + txt;
				}
				
				tv.setText(t);
    			
				if (txt.equals("소계")) isSum = true;
				
				if (_parent._noBorder)
				{
					tv.setBackgroundResource(lf < lfcnt ? R.drawable.cell_noborder : R.drawable.cell_bottom);
				}
				
				else
				{
					tv.setBackgroundResource(_parent._editables.contains(k) ? R.drawable.cell : _parent._fixed == 0 && _row % 2 == 1 ? R.drawable.cell_sum : R.drawable.cell_label);
				}
				
	        	if (isSum)
	        	{
	        		tv.setBackgroundResource(R.drawable.cell_sum);
	        	}
	        	
	        	else if (sel) tv.setBackgroundResource(R.drawable.cell_selected);

	        	else if (_parent._editables.size() == 0 && _parent._fixed > 0 && _parent._fixed >= i && next != null && Cmf.getRollupKey(data, i - 1).equals(Cmf.getRollupKey(next, i - 1)))
				{
					tv.setBackgroundResource(R.drawable.cell_merged_label);
				}
    		}
        }

        return v;
    }
}
