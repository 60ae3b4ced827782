package kr.co.brararen.bizman;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view of BizList: keeps the selected row and the selected editable cell
 * (an index into the list's _editables).
 */
public class BizListView extends ListView {
	public int _selectedIndex = -1;
	public int _selectedCellIndex = 0;

	public BizListView(Context context) {
		super(context);
	}

	public BizListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
