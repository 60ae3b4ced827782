package kr.co.brararen.bizman;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * List view of ItemList: keeps the selected row and the selected editable cell
 * (an index into the list's _editables).
 */
public class ItemListView extends ListView {
	public int _selectedIndex = -1;
	public int _selectedCellIndex = 0;

	public ItemListView(Context context) {
		super(context);
	}

	public ItemListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
