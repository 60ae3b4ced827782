/*
 * Shows rows of string maps as a slide-up table with a header, optional frozen left columns,
 * rollup subtotal rows, a footer of counts and sums, and row or cell selection for in-place
 * editing. show() loads the saved column layout, queries one header row plus the data rows, and
 * hands them to setData. setData rebuilds the header only when the column structure changes, binds
 * the lists through setAdapter, inserts subtotals and fills the footer. With frozen columns, two
 * lists share one adapter and mirror each other's vertical scroll. Selection is kept both as a
 * "selected" key in each row map and in the lists' _selectedIndex fields.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class BizList extends FrameLayout {
    /**
     * Selection modes for _selectable: NO_SELECT ignores clicks, SINGLE_SELECT moves one highlight
     * and reports the row at once, and MULTI_SELECT toggles rows independently.
     */
    public static final int NO_SELECT = 0;
    public static final int SINGLE_SELECT = 1;
    public static final int MULTI_SELECT = 2;
    /**
     * After setAdapter with frozen columns, _list is the scrollable data list inside _dataView and
     * _post_list is the frozen list. Without frozen columns the two layout slots swap roles and
     * _post_list has no adapter.
     */
    public BizHorizontalScrollView _dataView = null;
    public LinearLayout _container = null, _post_container = null;
    public BizListView _list = null, _post_list = null;
    public BizListAdapter _adapter = null;
    public BizActivity _activity = null;
    public EventMask _eventMask = null;

    public String _sub_program_id = "";
    /**
     * Comma-joined structural header keys from the last checkHeader, compared to decide whether
     * header and footer views must be rebuilt.
     */
    public String _header_hash = "";
    /**
     * Header map: a column key looks like "name__Xw", where X is a format letter ('n' numeric, 'd'
     * date in setValue) and w is an integer weight in dp. "lf" starts a new header line, "fs"
     * marks the frozen split and "rs" the rollup split.
     */
    public LinkedHashMap<String, String> _header = new LinkedHashMap<String, String>();
    /**
     * Footer expressions keyed by column, taken from the text after '?' in a header label and
     * evaluated by Cmf.calc2 over the column sums.
     */
    public LinkedHashMap<String, String> _sumfn = new LinkedHashMap<String, String>();
    /**
     * Running sums per footer column. Only numeric columns that Cmf.isNeedToSum accepts get an
     * entry.
     */
    public LinkedHashMap<String, Double> _footer = new LinkedHashMap<String, Double>();
    /**
     * Footer TextViews by column key, plus a "count" entry for the row count. When this map is
     * empty, setFooter builds the footer views.
     */
    public LinkedHashMap<String, TextView> _footerControls = new LinkedHashMap<String, TextView>();
    public ArrayList<LinkedHashMap<String, String>> _datas = new ArrayList<LinkedHashMap<String, String>>();
    public ArrayList<String> _functions = new ArrayList<String>();
    public LinkedHashMap<String, String> _columns = new LinkedHashMap<String, String>();
    /**
     * Full column keys in header order, excluding lf/fs/rs markers. getCell uses a key's index
     * here to decide whether the column is frozen.
     */
    public ArrayList<String> _aliases = new ArrayList<String>();
    public boolean _isShown = false;
    public float _screenHeight = 0;
    /**
     * Shared by both lists' click handlers, so a quick second tap on the other pane still counts
     * as a double tap.
     */
    private long _lastClickTime;

    /**
     * Number of leading columns frozen in _post_list. 0 means a single list without horizontal
     * scrolling.
     */
    public int _fixed = 0;
    /**
     * Number of rollup levels. A positive value makes setData insert subtotal rows, and also
     * freezes that many columns when no "fs" is given.
     */
    public int _rollup = 0;
    /**
     * Weights in dp computed by createHeader: _postWeight is the frozen pane width and
     * _totalWeight the full row width.
     */
    public int _postWeight = 0, _totalWeight = 0;
    /**
     * Row height in dp, used for header, footer and event-mask offset. Overridden by a
     * "row_height" header or saved-column entry.
     */
    public int _defaultHeight = 30;
    public int _selectable = MULTI_SELECT;
    /**
     * List the user's finger started scrolling, or null. Only that list's onScroll copies its
     * position to the other, so the programmatic scroll of the second list is not echoed back.
     */
    public ListView _scrolling = null;

    /**
     * Column keys that can be edited cell by cell. A non-empty list switches selection to cell
     * mode with the keyboard. setHeader expands a bare name such as "qty" to its full key such as
     * "qty__n50".
     */
    public ArrayList<String> _editables = new ArrayList<String>();
    /**
     * Set true by selectRow and false by setValue.
     */
    public boolean _justSelected = false;
    /**
     * When true, every tap in _list goes straight to OnItemSelected without changing the
     * selection.
     */
    public boolean _noDoubleClick = false;
    public boolean _noBorder = false;
    public boolean _noHeader = false;
    public boolean _noFooter = false;

    public BizList(Context context) {
        super(context);
        initView();
    }

    public BizList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public BizList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            // The host must be a BizActivity. If the cast or lookup throws, the exception is
            // swallowed and _activity or _eventMask stays null.
            _activity = (BizActivity) this.getContext();
            _eventMask = (EventMask) findViewById(R.id.mask);
        } catch (Exception e) {
        }
    }

    private void initView() {
        DisplayMetrics dm = getContext().getResources().getDisplayMetrics();
        _screenHeight = dm.heightPixels;
        this.setBackgroundColor(Color.WHITE);
        // Starts pushed down by the full screen height so the panel is off screen until show()
        // animates it to 0.
        this.setTranslationY(_screenHeight);
    }

    public void hide() {
        // Counts rows carrying the "modified" flag that setValue sets. With none, the panel slides
        // away immediately.
        if (!_isShown) return;
        int modifys = 0;
        for (int y = 0; y < _datas.size(); y++)
            if (_datas.get(y).containsKey("modified"))
                modifys++;
        if (modifys == 0) {
            _isShown = false;
            if (_eventMask != null)
                _eventMask.setVisibility(INVISIBLE);
            _activity.refreshButtons();
            // Slides the activity's _list view off screen by screen height, the reverse of show().
            _activity._list.animate().translationY(_screenHeight);
            _activity._biz.OnActivate();
            return;
        }
        // With unsaved edits, a confirmation dialog reports the count and asks whether to leave
        // without them. Only the positive button closes the panel; the null negative listener just
        // dismisses the dialog.
        Cmf.confirm(modifys + "건의 데이터가 입력되었습니다.\n\n입력된 데이터를 무시하고 나가시겠습니까?", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                _isShown = false;
                if (_eventMask != null)
                    _eventMask.setVisibility(INVISIBLE);
                _activity.refreshButtons();
                _activity._list.animate().translationY(_screenHeight);
                _activity._biz.OnActivate();
            }
        }, null);
    }

    public void setSelectable(int code) {
        _selectable = code;
    }

    public void setAdapter(ListAdapter adapter) {
        // The adapter must be a BizListAdapter, or the cast throws. It gets a back-reference to
        // this list so it can read _datas and the layout fields.
        _adapter = (BizListAdapter) adapter;
        _adapter._parent = this;
        // Must run after _fixed is known. setHeader calls this only after scanning for "fs" and
        // "rs".
        if (_fixed > 0) {
            _dataView = (BizHorizontalScrollView) findViewById(R.id.data);
            _container = (LinearLayout) findViewById(R.id.container);
            _list = (BizListView) findViewById(R.id.list_view);
            _list.setAdapter(_adapter);
            _post_container = (LinearLayout) findViewById(R.id.post_container);
            _post_list = (BizListView) findViewById(R.id.post_list_view);
            _post_list.setAdapter(_adapter);
        } else {
            // Without frozen columns, the single visible list is the one in the post_container
            // slot. The other slot's list gets a null adapter, which refreshRow and selectRow
            // check before touching it.
            _dataView = (BizHorizontalScrollView) findViewById(R.id.data);
            _container = (LinearLayout) findViewById(R.id.post_container);
            _list = (BizListView) findViewById(R.id.post_list_view);
            _list.setAdapter(_adapter);
            _post_container = (LinearLayout) findViewById(R.id.container);
            _post_list = (BizListView) findViewById(R.id.list_view);
            _post_list.setAdapter(null);
        }
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (_selectable == NO_SELECT) return;
                if (_activity._keyboard._isShown) return;
                long currentClickTime = System.currentTimeMillis();
                long elapsedTime = currentClickTime - _lastClickTime;
                _lastClickTime = currentClickTime;
                // A tap selects unless it repeats the already selected row within 500 ms and no
                // cells are editable. That repeat, or any tap when _noDoubleClick is set, opens
                // the row through OnItemSelected instead. Example: tap row 3 at t=0, then row 3
                // again at t=300 with no editables: the second tap calls OnItemSelected(3).
                if (!_noDoubleClick && (_list._selectedIndex != position || elapsedTime >= 500 || _editables.size() != 0)) {
                    if (_selectable == SINGLE_SELECT) {
                        // In single-select mode the previous row is cleared first. selectRow
                        // ignores an index of -1, so the first selection is safe.
                        selectRow(_list._selectedIndex, -1, false);
                        selectRow(position, -1);
                        _activity._biz.OnItemSelected(position);
                    } else
                        selectRow(position, -1);
                } else
                    _activity._biz.OnItemSelected(position);
            }
        });
        _list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (_selectable == NO_SELECT) return false;
                // Select-all and deselect-all by long press is only available without frozen
                // columns.
                if (_fixed > 0) return false;
                if (_activity._keyboard._isShown) return false;
                // The pressed row decides the direction: if it was selected, every row is cleared,
                // otherwise every row is marked.
                boolean selected = _datas.get(position).containsKey("selected");
                for (LinkedHashMap<String, String> data : _datas) {
                    if (selected)
                        data.remove("selected");
                    else
                        data.put("selected", "YES");
                }
                _adapter.notifyDataSetChanged();
                // Returning true consumes the long press, so the item click listener does not also
                // run for it.
                return true;
            }
        });
        _list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && _scrolling == null)
                    _scrolling = _list;
                if (scrollState == SCROLL_STATE_IDLE && _scrolling == _list)
                    _scrolling = null;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (_fixed <= 0) return;
                if (_scrolling != _list) return;
                // 첫번째 보이는 아이템의 위치에 맞춰 고정 리스트를 함께 스크롤한다
                View c = _list.getChildAt(0);
                if (c != null) {
                    // setSelectionFromTop exists from API 21. Older devices use a zero-duration
                    // smooth scroll to reach the same item and pixel offset.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        _post_list.setSelectionFromTop(firstVisibleItem, c.getTop());
                    else
                        _post_list.smoothScrollToPositionFromTop(firstVisibleItem, c.getTop(), 0);
                }
            }
        });
        _post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (_selectable == NO_SELECT) return;
                if (_activity._keyboard._isShown) return;
                long currentClickTime = System.currentTimeMillis();
                long elapsedTime = currentClickTime - _lastClickTime;
                _lastClickTime = currentClickTime;
                // Same double-tap rule as _list, but _noDoubleClick is not checked here, so taps
                // on the frozen pane always go through selection first.
                if (_post_list._selectedIndex == position && elapsedTime < 500 && _editables.size() == 0) {
                    _activity._biz.OnItemSelected(position);
                } else {
                    if (_selectable == SINGLE_SELECT) {
                        // Previous selection is read from _list, which selectRow keeps in step
                        // with _post_list.
                        selectRow(_list._selectedIndex, -1, false);
                        selectRow(position, -1);
                        _activity._biz.OnItemSelected(position);
                    } else
                        selectRow(position, -1);
                }
            }
        });
        _post_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
                if (_selectable == NO_SELECT) return false;
                if (_fixed > 0) return false;
                if (_activity._keyboard._isShown) return false;
                boolean selected = _datas.get(position).containsKey("selected");
                for (LinkedHashMap<String, String> data : _datas) {
                    if (selected)
                        data.remove("selected");
                    else
                        data.put("selected", "YES");
                }
                _adapter.notifyDataSetChanged();
                return true;
            }
        });
        _post_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                if (scrollState == SCROLL_STATE_TOUCH_SCROLL && _scrolling == null)
                    _scrolling = _post_list;
                if (scrollState == SCROLL_STATE_IDLE && _scrolling == _post_list)
                    _scrolling = null;
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (_fixed <= 0) return;
                if (_scrolling != _post_list) return;
                // Mirror of _list's onScroll: the frozen list leads while the finger is on it, and
                // the data list follows at the same item and offset.
                View c = _post_list.getChildAt(0);
                if (c != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        _list.setSelectionFromTop(firstVisibleItem, c.getTop());
                    else
                        _list.smoothScrollToPositionFromTop(firstVisibleItem, c.getTop(), 0);
                }
            }
        });
    } //setAdapter

    public void selectRow(int position, int cell) {
        // Out-of-range positions, including -1 for "nothing selected", are ignored.
        if (position > _datas.size() - 1 || position < 0) return;
        // Cells are only addressed while the keyboard is open. Otherwise the first editable cell
        // is used.
        if (!_activity._keyboard._isShown)
            cell = 0;
        _justSelected = true;
        // In edit mode the previous cell is unhighlighted when it sits on a different row or a
        // different cell. Both lists then scroll to the row, the new cell is highlighted and the
        // keyboard opens. Outside edit mode a tap toggles the row's "selected" flag.
        if (_editables.size() > 0) {
            if ((_list._selectedIndex >= 0 && _list._selectedIndex != position) ||
                    (_list._selectedCellIndex >= 0 && _list._selectedCellIndex != cell))
                selectRow(_list._selectedIndex, _list._selectedCellIndex, false);
            _list.smoothScrollToPosition(position);
            if (_post_list.getAdapter() != null)
                _post_list.smoothScrollToPosition(position);
            selectRow(position, cell, true);
            _activity._keyboard.show();
        } else
            selectRow(position, cell, !_datas.get(position).containsKey("selected"));
    }

    /**
     * Moves cell focus with wrap-around across rows. Example with 3 editable columns: (4, 3)
     * becomes (5, 0) and (4, -1) becomes (3, 2). A wrap past the first or last row is dropped by
     * the range check.
     */
    public void selectCell(int position, int cell) {
        if (cell > _editables.size() - 1) {
            cell = 0;
            position++;
        } else if (cell < 0) {
            cell = _editables.size() - 1;
            position--;
        }
        if (position > _datas.size() - 1 || position < 0) return;
        selectRow(position, cell);
    }

    /**
     * Sets or clears the highlight for a row, or for one cell when editables exist and cell is 0
     * or more. The "selected" key in the row map is updated in every path, and on select both
     * lists' _selectedIndex and the cell index are recorded.
     */
    public void selectRow(final int position, final int cell, final boolean select) {
        if (position > _datas.size() - 1 || position < 0) return;
        if (_editables.size() > 0 && cell >= 0) {
            TextView tv = getCell(position, cell);
            if (tv == null) {
                // A row being unselected only loses its mark: the adapter draws it plain once it is on screen.
                if (!select) {
                    _datas.get(position).remove("selected");
                    return;
                }
                // 셀 뷰가 아직 그려지지 않았으면 잠시 후 다시 시도한다
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectRow(position, cell, select);
                    }
                }, 50);
                return;
            }
            LinkedHashMap<String, String> data = _datas.get(position);
            if (select) {
                _list._selectedIndex = position;
                _post_list._selectedIndex = position;
                _list._selectedCellIndex = cell;
                data.put("selected", "YES");
            } else
                data.remove("selected");
            // Cell colors are set on the view directly; the adapter is not asked to redraw the row
            // here.
            int res = select ? R.drawable.cell_selected : R.drawable.cell;
            int color = select ? Color.WHITE : Color.BLACK;
            tv.setTextColor(color);
            tv.setBackgroundResource(res);
            if (_fixed > 0) {
                _list.smoothScrollToPosition(position);
                if (_post_list.getAdapter() != null)
                    _post_list.smoothScrollToPosition(position);
                // getLeft is the cell's x within the full-width row, part of which lies under the
                // frozen pane. Subtracting the pane width keeps the cell visible. Example: pane
                // 120 px, cell left 300, scrollX 250: 300-120=180 < 250, so scroll to 180. Right
                // edge: cell 80 px wide at 300, scrollX 0, view 320 px: 380 > 320, so scroll to
                // 60.
                int left = tv.getLeft();
                if (left - _post_container.getWidth() < _dataView.getScrollX())
                    _dataView.smoothScrollTo(left - _post_container.getWidth(), 0);
                else if (tv.getWidth() + left > _dataView.getScrollX() + _dataView.getWidth())
                    _dataView.smoothScrollTo(tv.getWidth() + left - _dataView.getWidth(), 0);
            }
        } else {
            LinkedHashMap<String, String> data = _datas.get(position);
            if (select) {
                _list._selectedIndex = position;
                _post_list._selectedIndex = position;
                _list._selectedCellIndex = cell;
                data.put("selected", "YES");
            } else
                data.remove("selected");
            // Outside cell mode the row is redrawn through the adapter so it picks up the changed
            // "selected" flag.
            refreshRow(position);
        }
    }

    /**
     * Maps an editable-cell index to its column key and looks up the on-screen TextView. Returns
     * null when there are no editables.
     */
    public TextView getCell(int position, int cell) {
        if (_editables.size() == 0) return null;
        String key = _editables.get(cell);
        if (key == null) return null;
        return getCell(position, key);
    }

    public TextView getCell(int position, String key) {
        int seq = _aliases.indexOf(key);
        // Columns whose index in _aliases is below _fixed live in the frozen list.
        BizListView list = seq < _fixed ? _post_list : _list;
        // Child index is relative to the first visible row. A row scrolled off screen has no
        // child, so null is returned.
        View v = list.getChildAt(position - list.getFirstVisiblePosition());
        if (v == null) return null;
        // Each row view's tag is read as a Hashtable from column key to that column's TextView.
        Hashtable<String, TextView> tag = (Hashtable<String, TextView>) v.getTag();
        if (tag.containsKey(key))
            return tag.get(key);
        else
            return null;
    }

    /**
     * Returns the cell value, null for a missing key, or "" when the position is out of range.
     */
    public String getValue(int position, String key) {
        try {
            return _datas.get(position).get(key);
        } catch (Exception e) {
            return "";
        }
    }

    public void setValue(int position, String key, String value) {
        _justSelected = false;
        // The change is applied when the value is unchanged (OnChangeList is then not called) or
        // when OnChangeList accepts it. In both cases the row ends up marked "modified".
        if (_datas.get(position).get(key).equals(value) || _activity._biz.OnChangeList(position, key, value)) {
            // Numeric columns also adjust the footer by the difference instead of re-summing.
            // Example: footer shows "1,200 ", old 200, new 350 gives 1,200-200+350 = 1,350.
            if (key.indexOf("__n") > 0) {
                double old = Cmf.parseDouble(_datas.get(position).get(key));
                _datas.get(position).put(key, value);
                // The value is stored under both the full key and the bare column name before
                // "__".
                _datas.get(position).put(key.split("__")[0], value);
                TextView tv = getCell(position, key);
                if (tv != null) {
                    tv.setText(Cmf.toCurrency(value) + " ");
                }
                if (_footer.containsKey(key)) {
                    _footerControls.get(key).setText(Cmf.toCurrency(Cmf.parseDouble(_footerControls.get(key).getText().toString()) - old + Cmf.parseDouble(value)) + " ");
                }
            } else {
                _datas.get(position).put(key, value);
                _datas.get(position).put(key.split("__")[0], value);
                TextView tv = getCell(position, key);
                if (tv != null) {
                    // Display formatting mirrors alignment: dates and text get a leading space,
                    // numbers a trailing one.
                    if (key.indexOf("__d") > 0)
                        value = " " + Cmf.toDate(value);
                    else if (key.indexOf("__n") > 0)
                        value = Cmf.toCurrency(value) + " ";
                    else
                        value = " " + value;
                    tv.setText(value);
                }
            }
            _datas.get(position).put("modified", "true");
        }
    }

    // 지정한 행의 뷰를 어댑터로 다시 그린다.
    public void refreshRow(int position) {
        if (_list.getAdapter() != null) {
            ListAdapter adapter = _list.getAdapter();
            View v = _list.getChildAt(position - _list.getFirstVisiblePosition());
            // getView is given the existing child view to refill it in place; nothing is added to
            // the list.
            adapter.getView(position, v, _list);
        }
        // In edit mode the frozen list's row is left alone.
        if (_editables.size() == 0 && _post_list.getAdapter() != null) {
            ListAdapter adapter = _post_list.getAdapter();
            View v = _post_list.getChildAt(position - _post_list.getFirstVisiblePosition());
            adapter.getView(position, v, _post_list);
        }
    }

    /**
     * Builds the header from alternating key and label arguments. An unpaired last key is ignored.
     * Example: ("code__n60","Code","lf","") gives two entries.
     */
    public void setHeader(String... arg) {
        String key = "";
        int i = 0;
        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
        for (String v : arg) {
            i++;
            if (i % 2 == 1) // 홀수번째가 key
                key = v;
            else if (i % 2 == 0)
                data.put(key, v);
        }
        setHeader(data);
    }

    // 헤더 키("이름__형식너비", "lf"는 줄바꿈)로 헤더 뷰를 만든다.
    public View createHeader(LinkedHashMap<String, String> header, boolean post) {
        // Builds one horizontal LinearLayout per header line and stacks them vertically. Each
        // cell's layout weight is its width from the key. Called only after setAdapter, since it
        // reads _list's context.
        BizActivity context = (BizActivity) _list.getContext();
        Set<String> keys = header.keySet();
        LinearLayout view = new LinearLayout(context);
        view.setId(R.id.list_header);
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout row = null;
        int rc = 0;
        // _totalWeight restarts at each "lf", so after the loop it holds the last line's weight.
        // rc also restarts there while _postWeight does not, so the first _fixed cells of every
        // line add to _postWeight.
        _totalWeight = 0;
        _postWeight = 0;
        for (String key : keys) {
            if (row == null) {
                row = new LinearLayout(context);
                row.setBackgroundColor(Color.WHITE);
                row.setOrientation(LinearLayout.HORIZONTAL);
            }
            if (key.indexOf("lf") == 0) {
                row.setWeightSum(_totalWeight);
                view.addView(row, vParam);
                row = null;
                rc = 0;
                _totalWeight = 0;
                continue;
            }
            // Keys without "__", such as "fs", "rs", "sub_code" or "row_height", produce no cell.
            if (key.indexOf("__") < 0) continue;
            String[] props = key.split("__", -1);
            String value = header.get(key);
            // Text after the first '?' in a label is a footer expression and is removed from the
            // shown text.
            String[] values = value.split("\\?", -1);
            if (values.length > 1) {
                value = values[0];
                _sumfn.put(key, values[1]);
            }
            boolean isNumber = false;
            int weight = 1;
            if (props.length > 1) {
                isNumber = props[1].charAt(0) == 'n';
                // The part after the format letter must be an integer, or parseInt throws.
                // Example: "qty__n50" gives numeric with weight 50.
                weight = Integer.parseInt(props[1].substring(1));
            }
            rc++;
            _totalWeight += weight;
            if (rc <= _fixed)
                _postWeight += weight;
            TextView tv = new TextView(context);
            // With frozen columns, cells get absolute widths in dp so the row can scroll
            // horizontally. Otherwise width 0 lets the weights share the screen width.
            tv.setWidth(_fixed > 0 ? Cmf.convertDpToPixel(weight) : 0);
            tv.setBackgroundResource(R.drawable.fcell);
            tv.setTextColor(Color.WHITE);
            tv.setLines(1);
            tv.setSingleLine(true);
            LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(0, Cmf.convertDpToPixel(_defaultHeight), weight);
            row.addView(tv, cParam);
            tv.setText(value);
            tv.setGravity(Gravity.CENTER);
        }
        if (row != null) {
            row.setWeightSum(_totalWeight);
            view.addView(row, vParam);
        }
        return view;
    }

    /**
     * Removes the child with the given id, doing nothing when the group is null or has no such
     * child.
     */
    public void removeView(ViewGroup vg, int id) {
        if (vg == null) return;
        View view = vg.findViewById(id);
        if (view != null) vg.removeView(view);
    }

    /**
     * Only structural keys enter the hash, so a header that differs only in label text keeps the
     * existing views. A different structure clears the header, sums and footer maps and removes
     * header and footer views from both panes.
     */
    public void checkHeader(LinkedHashMap<String, String> header) {
        String hash = "";
        for (String key : header.keySet()) {
            if (key.indexOf("lf") == 0 || key.indexOf("fs") == 0 || key.indexOf("rs") == 0 || key.indexOf("__") > 0)
                hash += (hash.length() > 0 ? "," : "") + key;
        }
        if (!hash.equals(_header_hash)) {
            _header_hash = hash;
            _header.clear();
            _sumfn.clear();
            _footer.clear();
            _footerControls.clear();
            removeView(_container, R.id.list_header);
            removeView(_container, R.id.list_footer);
            removeView(_post_container, R.id.list_header);
            removeView(_post_container, R.id.list_footer);
        }
    }

    public void setHeader(LinkedHashMap<String, String> header) {
        // Replaces each bare editable name with the full key that starts with it. Example:
        // editable "qty" and header key "qty__n50" turn _editables into ["qty__n50"].
        for (String key : header.keySet())
            for (int k = 0; k < _editables.size(); k++) {
                String s = _editables.get(k);
                if (s.indexOf("__") <= 0 && key.indexOf(s + "__") == 0)
                    _editables.set(k, key);
            }
        checkHeader(header); // 요청된 헤더와 현재 뷰의 컬럼구조가 동일하면 그대로 유지.
        // checkHeader left _header filled only when the structure is unchanged. In that case
        // views, aliases and layout stay as they are.
        if (_header.size() > 0) return; // 변경된 컬럼이 없다면 그대로 유지한채 나간다.
        if (header.containsKey("sub_code")) {
            _selectable = SINGLE_SELECT;
            _sub_program_id = header.get("sub_code");
        }
        if (header.containsKey("row_height"))
            _defaultHeight = Cmf.parseInt(header.get("row_height"));
        _header = header;
        _aliases.clear();
        int i = 0;
        _fixed = 0;
        _rollup = 0;
        Set<String> keys = header.keySet();
        // i counts column keys seen so far, so "fs" after two columns gives _fixed = 2. Example:
        // "code__n60","name__n100","fs","qty__n50" gives _fixed = 2 and three aliases.
        for (String key : keys) {
            if (key.compareToIgnoreCase("fs") == 0)
                _fixed = i;
            else if (key.compareToIgnoreCase("rs") == 0)
                _rollup = i;
            if (key.indexOf("__") > 0) {
                _aliases.add(key);
                i++;
            }
        }
        if (_rollup > 0 && _fixed == 0)
            _fixed = _rollup;
        setAdapter(_activity._adapter);
        // Header goes at child index 0 of the primary pane. With _noHeader its height is 0, so it
        // still exists for index-based lookups.
        _container.addView(createHeader(header, false), 0, new LinearLayout.LayoutParams(_fixed > 0 ? Cmf.convertDpToPixel(_totalWeight) : LinearLayout.LayoutParams.MATCH_PARENT, _noHeader ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT));
        if (_fixed > 0) {
            // The frozen pane gets its own full-width header, but the pane is clipped to
            // _postWeight dp. Both lists are widened to the full row width.
            _post_container.addView(createHeader(header, true), 0, new LinearLayout.LayoutParams(Cmf.convertDpToPixel(_totalWeight), _noHeader ? 0 : LinearLayout.LayoutParams.WRAP_CONTENT));
            ViewGroup.LayoutParams p = _post_container.getLayoutParams();
            p.width = Cmf.convertDpToPixel(_postWeight);
            _post_container.setLayoutParams(p);
            p = _list.getLayoutParams();
            p.width = Cmf.convertDpToPixel(_totalWeight);
            _list.setLayoutParams(p);
            p = _post_list.getLayoutParams();
            p.width = Cmf.convertDpToPixel(_totalWeight);
            _post_list.setLayoutParams(p);
        } else {
            // Without frozen columns the primary pane fills the width and the other pane collapses
            // to zero.
            ViewGroup.LayoutParams p = _container.getLayoutParams();
            p.width = LinearLayout.LayoutParams.MATCH_PARENT;
            _container.setLayoutParams(p);
            p = _post_container.getLayoutParams();
            p.width = 0;
            _post_container.setLayoutParams(p);
        }
    }

    /**
     * Builds footer lines in the same layout as the header from _header's keys. It registers
     * TextViews into _footerControls and zeroed sums into _footer, so it must run after setHeader.
     */
    public View createFooter(boolean post) {
        BizActivity context = (BizActivity) _list.getContext();
        Set<String> keys = _header.keySet();
        LinearLayout view = new LinearLayout(context);
        view.setId(R.id.list_footer);
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams vParam = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout row = null;
        int rc = 0;
        int weightSum = 0;
        for (String key : keys) {
            if (row == null) {
                row = new LinearLayout(context);
                row.setBackgroundColor(Color.WHITE);
                row.setOrientation(LinearLayout.HORIZONTAL);
            }
            if (key.indexOf("lf") == 0) {
                row.setWeightSum(weightSum);
                view.addView(row, vParam);
                row = null;
                weightSum = 0;
                rc = 0;
                continue;
            }
            if (key.indexOf("__") < 0) continue;
            String[] props = key.split("__", -1);
            String column = props[0];
            boolean isNumber = false;
            int weight = 1;
            if (props.length > 1) {
                isNumber = props[1].charAt(0) == 'n';
                weight = Integer.parseInt(props[1].substring(1));
            }
            rc++;
            weightSum += weight;
            TextView tv = new TextView(context);
            tv.setWidth(_fixed > 0 ? Cmf.convertDpToPixel(weight) : 0);
            tv.setTextColor(Color.WHITE);
            tv.setLines(1);
            tv.setSingleLine(true);
            LinearLayout.LayoutParams cParam = new LinearLayout.LayoutParams(0, Cmf.convertDpToPixel(_defaultHeight), weight);
            row.addView(tv, cParam);
            tv.setBackgroundResource(R.drawable.fcell);
            tv.setText("");
            if (_fixed > 0) {
                // With frozen columns the frozen pane's footer (post true) takes the count in its
                // first cell and sums for frozen numeric columns. The data pane's footer (post
                // false) takes sums only for columns past the frozen ones.
                if (rc <= _fixed) {
                    if (post) {
                        if (!_footerControls.containsKey("count")) {
                            tv.setGravity(Gravity.LEFT);
                            _footerControls.put("count", tv);
                        } else if (isNumber && Cmf.isNeedToSum(column)) {
                            tv.setGravity(Gravity.RIGHT);
                            _footerControls.put(key, tv);
                            _footer.put(key, 0.0d);
                        } else
                            tv.setGravity(Gravity.RIGHT);
                    }
                } else if (!post) {
                    if (isNumber && Cmf.isNeedToSum(column)) {
                        tv.setGravity(Gravity.RIGHT);
                        _footerControls.put(key, tv);
                        _footer.put(key, 0.0d);
                    } else
                        tv.setGravity(Gravity.RIGHT);
                }
            } else {
                // Without frozen columns the first cell of the footer holds the count.
                if (_footerControls.size() == 0) {
                    tv.setGravity(Gravity.LEFT);
                    _footerControls.put("count", tv);
                } else if (isNumber && Cmf.isNeedToSum(column)) {
                    tv.setGravity(Gravity.RIGHT);
                    _footerControls.put(key, tv);
                    _footer.put(key, 0.0d);
                } else
                    tv.setGravity(Gravity.RIGHT);
            }
        }
        if (row != null) {
            row.setWeightSum(weightSum);
            view.addView(row, vParam);
        }
        return view;
    }

    /**
     * Creates footer views only when none exist. After that it re-sums every footer column over
     * _datas and writes the sums and the row count.
     */
    public void setFooter() {
        if (_noFooter) return;
        if (_footerControls.size() == 0) {
            // Footer is inserted at child index 2 of each pane, so the pane must already hold at
            // least two children or addView throws. The data pane's footer is built first; in
            // frozen mode the count cell is registered only by the frozen pane's footer.
            _container.addView(createFooter(false), 2, new LinearLayout.LayoutParams(_fixed > 0 ? Cmf.convertDpToPixel(_totalWeight) : LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (_fixed > 0)
                _post_container.addView(createFooter(true), 2, new LinearLayout.LayoutParams(Cmf.convertDpToPixel(_totalWeight), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        for (String key : _footer.keySet())
            _footer.put(key, 0.0);
        int rc = 0;
        for (LinkedHashMap<String, String> row : _datas) {
            // Rows containing the value "소계" in any column are skipped, both from the count and
            // from the sums.
            if (row.containsValue("소계")) continue;
            rc++;
            for (String key : _footer.keySet())
                _footer.put(key, _footer.get(key) + Cmf.parseDouble(row.get(key)));
        }
        for (String key : _footer.keySet())
            _footerControls.get(key).setText((_sumfn.containsKey(key) ? Cmf.toCurrency(Cmf.calc2(_sumfn.get(key), _footer)) : Cmf.toCurrency(_footer.get(key).doubleValue())) + " ");
        _footerControls.get("count").setText(" " + Cmf.toCurrency(rc) + "건");
    }

    public void setColumns() {
        try {
            // The saved layout is a string "key:label,key:label" stored under
            // "<group>/<program>_columns". Any exception while reading it is swallowed, leaving
            // _columns as it was.
            String value = _activity._biz._db.get(_activity._biz._program_group + "/" + _activity._biz._program_id + "_columns");
            if (value.length() > 0) {
                String[] heads = value.split(",");
                LinkedHashMap<String, String> columns = new LinkedHashMap<String, String>();
                for (String col : heads) {
                    String[] s = col.split(":");
                    // Entries without a ':' are dropped.
                    if (s.length > 1)
                        columns.put(s[0], s[1]);
                }
                setColumns(columns);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds _columns from the map, keeping only structural keys. It saves them back in the same
     * "key:label" form. row_height changes _defaultHeight but is not saved.
     */
    public void setColumns(LinkedHashMap<String, String> columns) {
        String cols = "";
        _columns.clear();
        for (Map.Entry<String, String> header : columns.entrySet()) {
            String key = header.getKey();
            String value = header.getValue();
            if (key.equals("row_height"))
                _defaultHeight = Cmf.parseInt(columns.get("row_height"));
            else if (key.indexOf("lf") == 0 || key.indexOf("fs") == 0 || key.indexOf("rs") == 0 || key.indexOf("__") > 0) {
                _columns.put(key, value);
                cols += (cols.length() > 0 ? "," : "") + key + ":" + value;
            }
        }
        _activity._biz._db.set(_activity._biz._program_group + "/" + _activity._biz._program_id + "_columns", cols);
    }

    public int show() {
        setColumns();
        // Example with control "qty" and column "qty__n50" labeled "Qty": the first select gives
        // '' as qty, 'Qty' as qty__n50. The second select gives qty as qty, <qty's alias> as
        // qty__n50 from the table. Columns with no matching control read '' in both.
        if (_columns.size() > 0) {
            String cols = "";
            String sql = "";
            LinkedHashMap<String, Control> controls = _activity._biz._controls;
            for (String s : controls.keySet()) {
                sql += "," + s + " as " + s + "\r\n";
                cols += ",'' as " + s + "\r\n";
            }
            for (Map.Entry<String, String> header : _columns.entrySet()) {
                String key = header.getKey();
                String value = header.getValue();
                String[] s = key.split("__", -1);
                if (controls.containsKey(s[0])) {
                    Control control = controls.get(s[0]);
                    sql += "," + control.alias + " as " + key + "\r\n";
                    cols += ",'" + value + "' as " + key + "\r\n";
                } else {
                    sql += ",'' as " + key + "\r\n";
                    cols += ",'' as " + key + "\r\n";
                }
            }
            // Drops the leading comma that each appended item starts with.
            if (sql.length() > 0) sql = sql.substring(1);
            if (cols.length() > 0) cols = cols.substring(1);
            // 첫 행은 헤더, 이후 행은 데이터
            sql = "select \r\n" + cols + "\r\nunion all\r\nselect \r\n" + sql + "\r\nfrom " + _activity._biz._table;
            // The union's first row carries the labels, which setData takes as the header.
            setData(_activity._biz._db.query(sql));
        }
        // Repeat calls on a visible panel just report the row count. With no rows, 0 is returned
        // and the panel stays hidden.
        if (_isShown) return _datas.size();
        if (_datas.size() == 0) return 0;
        _isShown = true;
        if (_eventMask != null)
            _eventMask._biz = _activity._biz;
        _activity._keyboard.hide();
        _activity.disableScanner();
        _activity.refreshButtons();
        animate().translationY(0);
        return _datas.size();
    }

    public void setEditables(String... arg) {
        _editables.clear();
        for (String s : arg)
            _editables.add(s);
    }

    /**
     * Expects the first element to be the header row and removes it from the caller's list. An
     * empty list returns without changing anything.
     */
    public void setData(ArrayList<LinkedHashMap<String, String>> datas) {
        if (datas.size() == 0) return;
        setHeader(datas.get(0)); // first row is the header.
        if (_eventMask != null) {
            if (_fixed > 0) {
                FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                // The first child of the primary pane is the header added by setHeader. Its line
                // count times the row height offsets the event mask so it covers only the rows
                // below the header.
                int headerRows = ((ViewGroup) _container.getChildAt(0)).getChildCount();
                lp.setMargins(0, Cmf.convertDpToPixel(_defaultHeight) * headerRows, 0, 0);
                _eventMask.setLayoutParams(lp);
                _eventMask.setVisibility(VISIBLE);
            } else
                _eventMask.setVisibility(INVISIBLE);
        }
        datas.remove(0);
        if (_rollup > 0) {
            ArrayList<LinkedHashMap<String, String>> subs = new ArrayList<LinkedHashMap<String, String>>();
            _datas.clear();
            for (int y = 0; y < datas.size(); y++) {
                LinkedHashMap<String, String> row = datas.get(y);
                _datas.add(row);
                // Each row is added to the running subtotal of every level, from the highest level
                // index down to 0. When the next row's rollup key at a level differs, or the row
                // is the last, a copy of that level's subtotal is appended and the level is reset.
                // The higher index's subtotal therefore comes first at a shared boundary.
                for (int i = _rollup - 1; i >= 0; i--) {
                    Cmf.add(subs, i, row);
                    if (y == datas.size() - 1 || !Cmf.getRollupKey(row, i).equals(Cmf.getRollupKey(datas.get(y + 1), i))) {
                        _datas.add(Cmf.clone(subs.get(i)));
                        subs.get(i).clear();
                    }
                }
            }
        } else
            _datas = datas;
        setFooter(); // 이때 반드시 _data가 set되어 있어야 한다.
        _adapter.notifyDataSetChanged();
    }

    /**
     * Appends one row from alternating key and value arguments. The adapter is not notified, so
     * the change shows after the next notifyDataSetChanged.
     */
    public void addData(String... arg) {
        String key = "";
        int i = 0;
        LinkedHashMap<String, String> data = new LinkedHashMap<String, String>();
        for (String v : arg) {
            i++;
            if (i % 2 == 1) // 홀수번째가 key
                key = v;
            else if (i % 2 == 0)
                data.put(key, v);
        }
        _datas.add(data);
    }

    public void addData(LinkedHashMap<String, String> data) {
        _datas.add(data);
    }

    /**
     * Empties the rows without notifying the adapter or updating the footer.
     */
    public void clearData() {
        _datas.clear();
    }
}
