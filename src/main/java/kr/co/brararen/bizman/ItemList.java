/*
 * Shows rows of string maps as a table split across two list views: a narrower leading pane for
 * the first _fixed columns and a wider pane that carries every column. The first row of each
 * result set is taken as the header, whose keys decide column types, widths, line breaks and the
 * fixed split. setHeader() must run before setAdapter() and setFooter(), because the fixed count
 * and the container lookups come from it. Taps select rows or single editable cells, and a quick
 * second tap hands the row to the activity's OnItemSelected. The saved column layout is stored per
 * program, turned into a query in show(), and fed back through setData().
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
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

public class ItemList extends FrameLayout {

    public BizHorizontalScrollView _dataView=null;
    public LinearLayout _container=null;
    public LinearLayout _post_container=null;
    /**
     * _list is the pane whose header goes into _container. _post_list is the leading-column pane
     * when _fixed > 0. setAdapter() swaps the view ids when there are no fixed columns.
     */
    public ItemListView _list=null, _post_list=null;
    public ItemListAdapter _adapter=null;
    public BizActivity _activity=null;

    /**
     * Comma-joined structural header keys from the last checkHeader(). A change here forces the
     * header and footer to be rebuilt.
     */
    public String _header_hash="";
    public LinkedHashMap<String, String> _header=new LinkedHashMap<String, String>();
    /**
     * Running totals keyed by full column key, such as "qty__n60". They are refilled from zero by
     * setFooter().
     */
    public LinkedHashMap<String, Double> _footer=new LinkedHashMap<String, Double>();
    /**
     * Footer cells keyed like _footer, plus the extra "count" cell that shows the row count.
     */
    public LinkedHashMap<String, TextView> _footerControls=new LinkedHashMap<String, TextView>();
    /**
     * Each row maps column keys to text. The list also stores the marks "selected" and "modified"
     * on the rows themselves.
     */
    public ArrayList<LinkedHashMap<String, String>> _datas=new ArrayList<LinkedHashMap<String, String>>();
    public ArrayList<String> _functions=new ArrayList<String>();
    public LinkedHashMap<String, String> _columns=new LinkedHashMap<String, String>();
    public ArrayList<String> _aliases=new ArrayList<String>();
    /**
     * Shared by both lists' click handlers. A tap on one pane and then the other within 500 ms can
     * therefore still count as a double tap.
     */
    private long _lastClickTime=0;
    /**
     * Number of leading columns frozen in the left pane. 0 means a single pane.
     */
    public int _fixed=0;
    public boolean _rollup=false;
    /**
     * Weights are dp widths when _fixed > 0. _postWeight is the width of the fixed pane and
     * _totalWeight the width of a full header row. _defaultHeight is the header and footer cell
     * height in dp.
     */
    public int _postWeight=0, _totalWeight=0, _defaultHeight=30;
    public boolean _selectable=true;
    /**
     * The list the user is currently dragging, or null. Only that list may push its scroll
     * position to the other one.
     */
    public ListView _scrolling=null;
    /**
     * Column keys or base names that can be edited cell by cell. When this is empty, taps select
     * whole rows.
     */
    public ArrayList<String> _editables=new ArrayList<String>();
    /**
     * Set true by selectRow(position, x) and cleared by setValue().
     */
    public boolean _justSelected=false;

    public boolean _noDoubleClick=false;
    public boolean _noBorder=false;
    public boolean _noHeader=false;
    public boolean _noFooter=false;

    public ItemList(Context context) {
        super(context);
        initView();
    }
    public ItemList(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }
    public ItemList(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    /**
     * A context that is not a BizActivity leaves _activity null, because the cast failure is
     * swallowed.
     */
    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        try {
            _activity = (BizActivity)getContext();
        }
        catch (Exception e) {

        }
    }
    private void initView() {
        setBackgroundColor(Color.WHITE);
    }
    public void setSelectable(boolean selectable) {
        _selectable=selectable;
    }
    /**
     * Binds the _adapter field, not the argument, so _adapter must already exist. It looks up
     * child views by id, so the layout must be inflated first. Listeners are attached again on
     * every call.
     */
    public void setAdapter(ListAdapter adapter) {
        _adapter._parent=this;
        // With fixed columns, both panes share the same adapter, so they show the same rows.
        if (_fixed>0) {
            _dataView = (BizHorizontalScrollView)findViewById(R.id.data);
            _container = (LinearLayout)findViewById(R.id.container);
            _list = (ItemListView)findViewById(R.id.list_view);
            _list.setAdapter(_adapter);
            _post_container = (LinearLayout)findViewById(R.id.post_container);
            _post_list = (ItemListView)findViewById(R.id.post_list_view);
            _post_list.setAdapter(_adapter);
        }
        else {
            _dataView = (BizHorizontalScrollView)findViewById(R.id.data);
            _container = (LinearLayout)findViewById(R.id.post_container);
            _list = (ItemListView)findViewById(R.id.post_list_view);
            _list.setAdapter(_adapter);
            _post_container = (LinearLayout)findViewById(R.id.container);
            _post_list = (ItemListView)findViewById(R.id.list_view);
            // Without fixed columns, the second pane gets no adapter. setHeader() also shrinks its
            // container to zero width.
            _post_list.setAdapter(null);
        }
        _list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                // Taps are ignored while the on-screen keyboard is up. This keeps cell editing
                // from being interrupted.
                if (!_selectable||_activity._keyboard._isShown) return;
                // A fixed-column table with no editable cells does not react to taps at all.
                if (_editables.size()==0&&_fixed>0) {
                    return;
                }

                // With _noDoubleClick set, every tap goes straight to OnItemSelected. Otherwise, a
                // second tap on the same row within 500 ms does, and only when no cells are
                // editable. For example, taps at 1000 and 1300 ms on row 4 open the row, while
                // taps at 1000 and 1600 ms just select it again.
                long clickTime=System.currentTimeMillis();
                long timeGap=clickTime-_lastClickTime;
                _lastClickTime=clickTime;
                if (!_noDoubleClick&&(_list._selectedIndex!=i||timeGap>=500||_editables.size()!=0)) {
                    selectRow(i,-1);
                }
                else {
                    _activity._biz.OnItemSelected(i);
                }
            }
        });
        _list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                // Long press only works in single-pane mode.
                if (!_selectable || _fixed > 0||_activity._keyboard._isShown) return false;
                // The pressed row's current mark decides the action for every row. If it is
                // marked, all rows are unmarked; otherwise all rows are marked.
                boolean selected=_datas.get(i).containsKey("selected");
                for(LinkedHashMap<String, String> item:_datas) {
                    if (selected) {
                        item.remove("selected");
                    }
                    else {
                        item.put("selected", "YES");
                    }
                }
                _adapter.notifyDataSetChanged();
                return true;
            }
        });
        _list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Ownership of scrolling starts when the finger drags this list and no other list
                // already owns it. It ends only when this same list goes idle.
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL&&_scrolling==null) {
                    _scrolling=_list;
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&_scrolling==_list) {
                    _scrolling = null;
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (_fixed>0) {
                    // Only the list the user is dragging copies its offset to the other list. This
                    // keeps the copied scroll from echoing back.
                    if (_scrolling!=_list) return;
                    View c=_list.getChildAt(0);
                    if (c == null) return;
                    // From Lollipop on, the exact first-item offset is copied. Older versions use
                    // a smooth scroll with zero duration instead.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _post_list.setSelectionFromTop(firstVisibleItem, c.getTop());
                    }
                    else {
                        _post_list.smoothScrollToPositionFromTop(firstVisibleItem, c.getTop(),0);
                    }
                }
            }
        });

        _post_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int i, long l) {
                if (!_selectable||_activity._keyboard._isShown) return;
                if (_editables.size()==0&&_fixed>0) return;
                long clickTime=System.currentTimeMillis();
                long timeGap=clickTime-_lastClickTime;
                _lastClickTime=clickTime;
                // Same double-tap rule as the other pane, but this handler does not check
                // _noDoubleClick.
                if (_post_list._selectedIndex==i&&timeGap<500&&_editables.size()==0) {
                    _activity._biz.OnItemSelected(i);
                }
                else {
                    selectRow(i,-1);
                }
            }
        });
        _post_list.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, int i, long l) {
                // Same mark-all or clear-all toggle as the other pane's long press.
                if (!_selectable || _fixed > 0||_activity._keyboard._isShown) return false;
                boolean selected=_datas.get(i).containsKey("selected");
                for(LinkedHashMap<String, String> item:_datas) {
                    if (selected) {
                        item.remove("selected");
                    }
                    else {
                        item.put("selected", "YES");
                    }
                }
                _adapter.notifyDataSetChanged();
                return true;
            }
        });
        _post_list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL&&_scrolling==null) {
                    _scrolling=_post_list;
                }
                if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE&&_scrolling==_post_list) {
                    _scrolling=null;
                }
            }
            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // Mirror of the other pane's sync, in the opposite direction.
                if (_fixed>0) {
                    if (_scrolling!=_post_list) return;
                    View c=_post_list.getChildAt(0);
                    if (c == null) return;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                        _list.setSelectionFromTop(firstVisibleItem, c.getTop());
                    }
                    else {
                        _list.smoothScrollToPositionFromTop(firstVisibleItem, c.getTop(), 0);
                    }
                }
            }
        });
    }
    /**
     * Moves the selection to a row, or to cell x of a row when columns are editable. Out-of-range
     * rows are ignored.
     */
    public void selectRow(int position, int x) {
        if (position>_datas.size()-1||position<0) return;
        // Without the keyboard, cell selection always starts at the first editable column.
        if (!_activity._keyboard._isShown) x=0;
        _justSelected=true;
        if (_editables.size()>0) {
            // The old cell is cleared first whenever the row or the cell index changes, so only
            // one cell stays highlighted.
            if ((_list._selectedIndex>=0&&_list._selectedIndex!=position)||(_list._selectedCellIndex>=0&&_list._selectedCellIndex!=x)) {
                selectRow(_list._selectedIndex, _list._selectedCellIndex, false);
            }
            _list.smoothScrollToPosition(position);
            if (_post_list.getAdapter()!=null) _post_list.smoothScrollToPosition(position);
            selectRow(position, x, true);
            _activity._keyboard.show();
        }
        else {
            // In whole-row mode, a tap toggles the row's "selected" mark.
            selectRow(position, x, !_datas.get(position).containsKey("selected"));
        }
    }
    /**
     * Moves to the neighbouring editable cell and wraps across rows. For example, with 3
     * editables, x = 3 on row 4 becomes x = 0 on row 5, and x = -1 on row 4 becomes x = 2 on row
     * 3. Moves past the first or last row are dropped.
     */
    public void selectCell(int position, int x) {
        if (x>_editables.size()-1) {
            x=0;
            position++;
        }
        else if (x<0) {
            x=_editables.size()-1;
            position--;
        }
        if (position>_datas.size()-1||position<0) return;
        selectRow(position, x);
    }
    /**
     * Sets or clears the selection on one row. In cell mode it paints the cell and scrolls it into
     * view. In row mode it marks the row and redraws it through the adapter.
     */
    public void selectRow(int position, final int x, boolean on) {
        if (position>_datas.size()-1||position<0) return;
        if (_editables.size()>0&&x>=0) {
            final TextView tv=getCell(position, x);
            if (tv == null) {
                // A row being unselected only loses its mark: the adapter draws it plain once it is on screen.
                if (!on) {
                    _datas.get(position).remove("selected");
                    return;
                }
                // the row is not laid out yet; retry shortly
                final int fposition=position;
                final int fx=x;
                final boolean fon=on;
                // The Handler is tied to the calling thread's looper, so the retry runs on the UI
                // thread 50 ms later. It keeps retrying until getCell finds a view.
                Handler handler=new Handler();
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        selectRow(fposition, fx, fon);
                    }
                }, 50 );
                return ;
            }
            LinkedHashMap<String, String> data=_datas.get(position);
            if (on) {
                _list._selectedIndex=position;
                _post_list._selectedIndex=position;
                _list._selectedCellIndex=x;
                data.put("selected", "YES");
            }
            else {
                data.remove("selected");
            }
            // Selected cells get white text on the selected background. Cleared cells go back to
            // black on the plain cell background.
            int cellBackground=R.drawable.cell;
            if (on) cellBackground=R.drawable.cell_selected;
            tv.setTextColor(on?Color.WHITE:Color.BLACK);
            tv.setBackgroundResource(cellBackground);
            // The horizontal scroll is adjusted only in the fixed layout, where the left pane
            // hides the start of the data.
            if (_fixed>0) {
                _list.smoothScrollToPosition(position);
                if (_post_list.getAdapter()!=null) _post_list.smoothScrollToPosition(position);
                int left=tv.getLeft();
                // Keeps the cell to the right of the fixed pane, or inside the right edge. For
                // example, left = 300, fixed pane width = 100, scrollX = 250 gives 200 < 250, so
                // it scrolls to 200. With left = 300, width = 80, scrollX = 0 and view width =
                // 350, 380 > 350, so it scrolls to 30.
                if (left-_post_container.getWidth()<_dataView.getScrollX()) {
                    _dataView.smoothScrollTo(left-_post_container.getWidth(),0);
                }
                else if (left+tv.getWidth()>_dataView.getScrollX()+_dataView.getWidth()) {
                    _dataView.smoothScrollTo(left+tv.getWidth()-_dataView.getWidth(),0);
                }
            }
        }
        else {
            LinkedHashMap<String, String> data=_datas.get(position);
            if (on) {
                _list._selectedIndex=position;
                _post_list._selectedIndex=position;
                _list._selectedCellIndex=x;
                data.put("selected", "YES");
            }
            else {
                data.remove("selected");
            }
            refreshRow(position);
        }
    }
    /**
     * Maps editable index x to its column key and looks up that cell.
     */
    public TextView getCell(int position, int x) {
        if (_editables.size()==0) return null;
        String id= _editables.get(x);
        if (id == null) return null;
        return getCell(position, id);
    }
    /**
     * Returns the on-screen TextView for a row and column, or null when the row is not currently
     * laid out.
     */
    public TextView getCell(int position, String id) {
        int seq= _aliases.indexOf(id);
        ItemListView list;
        // Columns before the fixed split live in _post_list. An id missing from _aliases gives -1,
        // which also lands here.
        if (seq<_fixed) {
            list=_post_list;
        }
        else {
            list=_list;
        }
        // Child views exist only for visible rows, so the position is made relative to the first
        // visible row.
        View v=list.getChildAt(position-list.getFirstVisiblePosition());
        if (v == null) return null;
        // Each row view's tag is read as a table from column key to that cell's TextView.
        Hashtable<String , TextView> tag=(Hashtable<String, TextView>)v.getTag();
        if (tag.containsKey(id)) {
            return tag.get(id);
        }
        return null;
    }
    /**
     * An out-of-range position gives "". A column missing from the row gives null from the map.
     */
    public String getValue(int position, String id) {
        try {
            return _datas.get(position).get(id);
        }
        catch (Exception e) {

        }
        return "";
    }
    /**
     * Stores an edited cell value only if it is unchanged or the activity's OnChangeList accepts
     * it. The value is written under the full key and under its base name before "__", and the row
     * is marked "modified".
     */
    public void setValue(int position, String id, String value) {
        _justSelected=false;
        // The stored value must be non-null for this comparison.
        if (_datas.get(position).get(id).equals(value)||_activity._biz.OnChangeList(position, id, value)) {
            // Numeric columns also move the footer total by the difference. For example, a footer
            // of 1000 with old value 200 and new value 350 becomes 1150 before formatting.
            if (id.indexOf("__n")>0) {
                double old=Cmf.parseDouble(_datas.get(position).get(id));
                _datas.get(position).put(id, value);
                _datas.get(position).put(id.split("__")[0], value);
                TextView tv=getCell(position, id);
                if (tv!=null) {
                    tv.setText(Cmf.toCurrency(value) + " ");
                }
                if (_footer.containsKey(id)) _footerControls.get(id).setText(Cmf.toCurrency(Cmf.parseDouble(_footerControls.get(id).getText().toString())-old+Cmf.parseDouble(value))+" ");
            }
            else {
                _datas.get(position).put(id, value);
                _datas.get(position).put(id.split("__")[0], value);
                TextView tv=getCell(position, id);
                if (tv!=null) {
                    String text;
                    if (id.indexOf("__d")>0) {
                        text=" "+Cmf.toDate(value);
                    }
                    else if (id.indexOf("__n")>0) {
                        text=Cmf.toCurrency(value) + " ";
                    }
                    else {
                        text=" "+value;
                    }
                    tv.setText(text);
                }
            }
            // Set even when the value did not change, as long as the first condition passed.
            _datas.get(position).put("modified", "true");
        }
    }
    /**
     * Rebinds the visible row view in place by passing it to getView as the view to reuse. Rows
     * off screen have no child, and the view getView returns is not kept.
     */
    public void refreshRow(int position) {
        // The second pane is only rebound in row mode, because cell mode repaints single cells
        // directly.
        if (_list.getAdapter()!=null) _list.getAdapter().getView(position, _list.getChildAt(position -_list.getFirstVisiblePosition()), _list);
        if (_editables.size()==0&&_post_list.getAdapter()!=null) _post_list.getAdapter().getView(position, _post_list.getChildAt(position -_post_list.getFirstVisiblePosition()), _post_list);
    }
    /**
     * Takes alternating key and value arguments. For example, ("code__t80", "Code", "qty__n60",
     * "Qty") builds a two-column header, and an unpaired last key is dropped.
     */
    public void setHeader(String... args) {
        String key="";
        int i=0;
        LinkedHashMap<String, String> data=new LinkedHashMap<String, String>();
        for (String arg: args) {
            i++;
            if (i%2==1) {
                key=arg;
            }
            else if (i%2==0) {
                String value=arg;
                data.put(key, value);
            }
        }
        setHeader(data);
    }
    /**
     * Builds the header block: one horizontal row per line, split at keys starting with "lf". Each
     * key containing "__" becomes a white, centred, one-line cell.
     */
    public View createHeader(LinkedHashMap<String, String>header, boolean bPost) {
        BizActivity context= (BizActivity) _list.getContext();
        Set<String> keys=header.keySet();
        LinearLayout view=new LinearLayout(context);
        view.setId(R.id.list_header);
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams vParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout row=null;
        // _totalWeight is reset at each "lf", so it ends as the last line's total. _postWeight
        // adds up the fixed columns of every line.
        _totalWeight=0;
        _postWeight=0;
        int idx=0;
        for(String key:keys) {
            if (row==null) {
                row=new LinearLayout(context);
                row.setBackgroundColor(Color.WHITE);
                row.setOrientation(LinearLayout.HORIZONTAL);
            };
            // Any key beginning with "lf" closes the current line and starts a new one.
            if (key.indexOf("lf")==0) {
                row.setWeightSum(_totalWeight);
                view.addView(row, vParam);
                row=null;
                _totalWeight=0;
                idx=0;
                continue;
            }
            // Keys without "__", such as "fs" or "row_height", make no cell.
            if (key.indexOf("__")<0) continue;
            String[] props=key.split("__", -1);
            String value=header.get(key);
            int weight=1;
            if (props.length>1) {
                // The part after "__" is a type letter followed by the weight. For example,
                // "qty__n60" gives weight 60.
                weight=Integer.parseInt(props[1].substring(1));
            }
            idx++;
            _totalWeight+=weight;
            if (idx<= _fixed) _postWeight+=weight;
            TextView tv=new TextView(context);
            // In fixed mode, cells get absolute dp widths because the pane scrolls. Otherwise,
            // layout weights share the screen width.
            tv.setWidth(_fixed>0?Cmf.convertDpToPixel(weight):0);
            tv.setBackgroundResource(R.drawable.fcell);
            tv.setTextColor(Color.WHITE);
            tv.setLines(1);
            tv.setSingleLine(true);
            // Every header cell is the same height, taken from _defaultHeight in dp.
            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(0, Cmf.convertDpToPixel(_defaultHeight), weight);
            row.addView(tv, params);
            tv.setText(value);
            tv.setGravity(Gravity.CENTER);
        }
        if (row!=null) {
            row.setWeightSum(_totalWeight);
            view.addView(row, vParam);
        }
        return view;
    }
    public void removeView(ViewGroup vg, int id) {
        if (vg==null) return;
        View view=vg.findViewById(id);
        if (view!=null) {
            vg.removeView(view);
        }
    }
    /**
     * Builds a signature from the structural keys. When it differs from the last one, the stored
     * header, totals and footer cells are cleared and the old header and footer views are removed
     * from both containers.
     */
    public void checkHeader(LinkedHashMap<String, String>header) {
        String result="";
        for(String key:header.keySet()) {
            if (key.indexOf("lf")==0||key.indexOf("fs")==0||key.indexOf("rs")==0||key.indexOf("__")>0) {
                result+=(result.length()>0?",":"")+key;
            }
        }
        // An unchanged signature leaves _header filled, so setHeader() returns early and the views
        // are kept.
        if (!result.equals(_header_hash)) {
            _header_hash=result;
            _header.clear();
            _footer.clear();
            _footerControls.clear();
            removeView(_container, R.id.list_header);
            removeView(_container, R.id.list_footer);
            removeView(_post_container, R.id.list_header);
            removeView(_post_container, R.id.list_footer);
        }
    }
    /**
     * Applies a header row. It expands editable names, rebuilds views only when the structure
     * changed, finds the fixed split, and sizes the panes.
     */
    public void setHeader(LinkedHashMap<String, String>header) {
        // Short editable names get their full header key. For example, "qty" becomes "qty__n60".
        // Names that already contain "__" are left alone.
        for(String key:header.keySet()) {
            for(int k=0;k<_editables.size();k++) {
                String editable=_editables.get(k);
                if (editable.indexOf("__")>0) continue;
                if (key.indexOf(editable+"__")==0) {
                    _editables.set(k, key);
                }
            }
        }
        checkHeader(header);
        // A header with the same structure as the current one changes nothing further.
        if (_header.size()>0) return;
        if (header.containsKey("row_height")) {
            _defaultHeight=Cmf.parseInt(header.get("row_height"));
        }
        _header=header;
        _aliases.clear();
        int i=0;
        _fixed=0;
        _rollup=false;
        Set<String> keys=header.keySet();
        // The column count before the first "fs" or "rs" becomes _fixed, and "rs" also turns on
        // rollup subtotals. Because the loop stops at the marker, _aliases then lists only the
        // fixed columns. For example, "code__t80", "name__t120", "fs", "qty__n60" gives _fixed =
        // 2.
        for (String key:keys) {
            if (key.compareToIgnoreCase("fs")==0) {
                _fixed=i;
                break;
            }
            else if (key.compareToIgnoreCase("rs")==0) {
                _fixed=i;
                _rollup=true;
                break;
            }
            else if (key.indexOf("__")>0) {
                _aliases.add(key);
                i++;
            }
        }
        // setAdapter() needs _fixed to pick its views, so it must run only after _fixed is known.
        if (_adapter==null) _adapter=new ItemListAdapter();
        setAdapter(_adapter);
        // The header goes in at index 0 of its container. _noHeader keeps the header view but
        // gives it zero height.
        _container.addView(createHeader(header, false), 0, new LinearLayout.LayoutParams(_fixed>0?Cmf.convertDpToPixel(_totalWeight):LinearLayout.LayoutParams.MATCH_PARENT, _noHeader?0:LinearLayout.LayoutParams.WRAP_CONTENT));
        // Both panes get a full-width header. The fixed pane's container is then narrowed to the
        // fixed columns' width, so it shows only their part.
        if (_fixed>0) {
            _post_container.addView(createHeader(header, true), 0, new LinearLayout.LayoutParams(Cmf.convertDpToPixel(_totalWeight), _noHeader?0:LinearLayout.LayoutParams.WRAP_CONTENT));
            ViewGroup.LayoutParams p=_post_container.getLayoutParams();
            p.width=Cmf.convertDpToPixel(_postWeight);
            _post_container.setLayoutParams(p);
            p=_list.getLayoutParams();
            p.width=Cmf.convertDpToPixel(_totalWeight);
            _list.setLayoutParams(p);
            p=_post_list.getLayoutParams();
            p.width=Cmf.convertDpToPixel(_totalWeight);
            _post_list.setLayoutParams(p);
        }
        else {
            // In single-pane mode, the data container fills the width and the other container is
            // collapsed to zero.
            ViewGroup.LayoutParams p=_container.getLayoutParams();
            p.width=LinearLayout.LayoutParams.MATCH_PARENT;
            _container.setLayoutParams(p);
            p=_post_container.getLayoutParams();
            p.width=0;
            _post_container.setLayoutParams(p);
        }
    }
    /**
     * Builds one footer block laid out like the header. It registers which cells show the row
     * count and which show column totals.
     */
    public View createFooter(boolean bPost) {
        BizActivity context= (BizActivity) _list.getContext();
        Set<String> keys=_header.keySet();
        LinearLayout view=new LinearLayout(context);
        view.setId(R.id.list_footer);
        view.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams vParam=new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        LinearLayout row=null;
        // This local _totalWeight hides the field, so building a footer does not change the header
        // widths.
        int _totalWeight=0;
        int idx=0;
        for(String key:keys) {
            if (row==null) {
                row=new LinearLayout(context);
                row.setBackgroundColor(Color.WHITE);
                row.setOrientation(LinearLayout.HORIZONTAL);
            };
            if (key.indexOf("lf")==0) {
                row.setWeightSum(_totalWeight);
                view.addView(row, vParam);
                row=null;
                _totalWeight=0;
                idx=0;
                continue;
            }
            if (key.indexOf("__")<0) continue;
            String[] props=key.split("__", -1);
            String s=props[0];
            String value=_header.get(key);
            boolean isNumber=false;
            int weight=1;
            if (props.length>1) {
                // A column is summed only if its type letter is 'n' and Cmf.isNeedToSum accepts
                // its base name.
                isNumber=props[1].charAt(0)=='n';
                weight=Integer.parseInt(props[1].substring(1));
            }
            idx++;
            _totalWeight+=weight;
            TextView tv=new TextView(context);
            tv.setWidth(_fixed>0?Cmf.convertDpToPixel(weight):0);
            tv.setTextColor(Color.WHITE);
            tv.setLines(1);
            tv.setSingleLine(true);
            LinearLayout.LayoutParams params= new LinearLayout.LayoutParams(0, Cmf.convertDpToPixel(_defaultHeight), weight);
            row.addView(tv, params);
            tv.setBackgroundResource(R.drawable.fcell);
            tv.setText("");
            // With fixed columns, the fixed pane's copy owns the count cell and totals for the
            // fixed columns. The main copy owns totals for the rest. Cells outside their owner's
            // range stay blank.
            if (_fixed>0) {
                if (idx<=_fixed) {
                    if (bPost){
                        if (!_footerControls.containsKey("count")) {
                            tv.setGravity(Gravity.LEFT);
                            _footerControls.put("count", tv);
                        } else if (isNumber && Cmf.isNeedToSum(s)) {
                            tv.setGravity(Gravity.RIGHT);
                            _footerControls.put(key, tv);
                            _footer.put(key, 0d);
                        } else {
                            tv.setGravity(Gravity.RIGHT);
                        }
                    }
                }
                else {
                    if (!bPost){
                        if (isNumber&&Cmf.isNeedToSum(s)) {
                            tv.setGravity(Gravity.RIGHT);
                            _footerControls.put(key, tv);
                            _footer.put(key, 0d);
                        }
                        else {
                            tv.setGravity(Gravity.RIGHT);
                        }
                    }
                }
            }
            else {
                // In single-pane mode, the first cell always becomes the count cell, even for a
                // numeric column. Totals start from the second cell.
                if (_footerControls.size()==0) {
                    tv.setGravity(Gravity.LEFT);
                    _footerControls.put("count", tv);
                }
                else if (isNumber&&Cmf.isNeedToSum(s)) {
                    tv.setGravity(Gravity.RIGHT);
                    _footerControls.put(key, tv);
                    _footer.put(key, 0d);
                }
                else {
                    tv.setGravity(Gravity.RIGHT);
                }
            }
        }
        if (row!=null) {
            row.setWeightSum(_totalWeight);
            view.addView(row, vParam);
        }
        return view;
    }
    /**
     * The footer views are built only once, while _footerControls is empty. They are inserted at
     * index 2 of each container. Totals are then recomputed from zero over the rows in _datas,
     * subtotal rows aside.
     */
    public void setFooter() {
        if (_noFooter) return;
        if (_footerControls.size()==0) {
            _container.addView(createFooter(false), 2, new LinearLayout.LayoutParams(_fixed>0?Cmf.convertDpToPixel(_totalWeight):LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
            if (_fixed>0) _post_container.addView(createFooter(true), 2, new LinearLayout.LayoutParams(Cmf.convertDpToPixel(_totalWeight), LinearLayout.LayoutParams.WRAP_CONTENT));
        }
        // Totals restart at zero, so calling setFooter() again does not add the same rows twice.
        for(String key:_footer.keySet()) {
            _footer.put(key, 0d);
        }

        int rc=0;
        for(LinkedHashMap<String, String> item:_datas) {
            // Rollup subtotal rows hold 소계 and are left out of the sums and the row count.
            if (item.containsValue("소계")) continue;
            rc++;
            for(String key:_footer.keySet()) {
                _footer.put(key, _footer.get(key) + Cmf.parseDouble(item.get(key)));
            }
        }
        for(String key:_footer.keySet()) {
            _footerControls.get(key).setText(Cmf.toCurrency(_footer.get(key))+" ");
        }
        // The count cell shows the number of rows counted with a "건" suffix.
        _footerControls.get("count").setText(" "+Cmf.toCurrency(rc)+"건");
    }
    /**
     * Reads the saved layout for the current program group and id, in the form
     * "key:value,key:value", and applies it. Entries without a colon are skipped, and any failure
     * leaves _columns as it was.
     */
    public void setColumns() {
        try{
            String column_layout =_activity._biz._db.get(_activity._biz._program_group + "/" + _activity._biz._program_id + "_columns");
            if (column_layout.length()>0) {
                String[] lines=column_layout.split(",");
                LinkedHashMap<String, String> columns=new LinkedHashMap<String, String>();
                for(String s:lines) {
                    String[] props = s.split(":");
                    if (props.length > 1) columns.put(props[0], props[1]);
                }
                setColumns(columns);
            }
        }
        catch (Exception e) {

        }
    }
    /**
     * Keeps only structural keys, moves row_height into _defaultHeight, and writes the filtered
     * list back to storage in the same "key:value" form.
     */
    public void setColumns(LinkedHashMap<String, String> columns) {
        String result="";
        _columns.clear();
        for (Map.Entry<String, String> entry : columns.entrySet()) {
            String key = entry.getKey();
            String value = entry.getValue();
            if (key.equals("row_height")) {
                _defaultHeight=Cmf.parseInt(columns.get("row_height"));
                continue;
            }
            if (key.indexOf("lf")==0||key.indexOf("fs")==0||key.indexOf("rs")==0||key.indexOf("__")>0) {
                _columns.put(key, value);
                result+=(result.length()>0?",":"")+key+":"+value;
            }
        }
        _activity._biz._db.set(_activity._biz._program_group + "/" + _activity._biz._program_id + "_columns", result);
    }
    /**
     * When a saved layout exists, builds a two-part query: a first row of quoted titles, then the
     * data rows from the activity's table. It loads the result through setData() and returns the
     * row count, including any subtotal rows.
     */
    public int show() {
        LinkedHashMap<String, Control> controls;
        setColumns();
        if (_columns.size()>0) {
            String header="";
            String data="";
            controls=_activity._biz._controls;
            // Every control is first selected under its own alias with a blank title, so rows also
            // carry values that are not shown as columns.
            for (String alias : controls.keySet()) {
                data+=","+alias+" as "+alias+"\r\n";
                header += ",'' as " + alias + "\r\n";
            }
            for (Map.Entry<String, String> entry : _columns.entrySet()) {
                String key = entry.getKey();
                String value = entry.getValue();
                String[] props = key.split("__", -1);
                // Known columns select the control's alias under the full key, with the title
                // quoted and single quotes doubled. For example, "qty__n60" titled "Qty" adds
                // "'Qty' as qty__n60". Unknown columns become empty strings.
                if (controls.containsKey(props[0])) {
                    Control control = controls.get(props[0]);
                    data += ","+control.alias+" as " + key + "\r\n";
                    header += ","+"'" + value.replace("'", "''") + "' as " + key + "\r\n";
                }
                else {
                    data += ",'' as " + key + "\r\n";
                    header += ","+"'' as " + key + "\r\n";
                }
            }
            // Each part was built with a leading comma, which is dropped here.
            if (data.length()>0) {
                data=data.substring(1);
            }
            if (header.length()>0) {
                header=header.substring(1);
            }
            // first row carries the column titles, the rest the data
            String q="select \r\n"+header+"\r\nunion all\r\nselect \r\n"+data+"\r\nfrom "+ _activity._biz._table;
            setData(_activity._biz._db.query(q));
        }
        return _datas.size();
    }
    /**
     * Replaces the editable columns. Short base names are allowed, because setHeader() expands
     * them.
     */
    public void setEditables(String... args) {
        _editables.clear();
        for(String arg:args) {
            _editables.add(arg);
        }
    }
    /**
     * The first row is the header. It is applied and then removed from the caller's list, and an
     * empty list leaves everything as it was.
     */
    public void setData(ArrayList<LinkedHashMap<String, String>> datas) {
        if (datas.size()==0) return;
        setHeader(datas.get(0));
        datas.remove(0);
        // In rollup mode, each row is followed by subtotal rows for every fixed level whose rollup
        // key changes at the next row, innermost level first. For example, with level-0 keys A, A,
        // B, level 0 closes after rows 2 and 3.
        if (_fixed>0&&_rollup) {
            ArrayList<LinkedHashMap<String ,String>> sums=new ArrayList<LinkedHashMap<String, String>>();
            _datas.clear();
            for(int y=0;y<datas.size();y++) {
                LinkedHashMap<String ,String> row=datas.get(y);
                _datas.add(row);
                for(int i=_fixed-1;i>=0;i--) {
                    Cmf.add(sums, i, row);
                    // The last row closes every level, so each open sum is written out.
                    if (y==datas.size()-1||!Cmf.getRollupKey(row, i).equals(Cmf.getRollupKey(datas.get(y+1), i))) {
                        _datas.add(Cmf.clone(sums.get(i)));
                        sums.get(i).clear();
                    }
                }
            }
        }
        else
            _datas=datas;
        // Without rollup, _datas is the caller's list itself. Totals are then refreshed and both
        // panes redrawn.
        setFooter();
        _adapter.notifyDataSetChanged();
    }
    /**
     * Adds one row from alternating key and value arguments. Nothing is redrawn and totals are not
     * updated.
     */
    public void addData(String... args) {
        String key="";
        int i=0;
        LinkedHashMap<String, String> data=new LinkedHashMap<String, String>();
        for (String arg: args) {
            i++;
            if (i%2==1) {
                key=arg;
            }
            else if (i%2==0) {
                String value=arg;
                data.put(key, value);
            }
        }
        _datas.add(data);
    }
    public void addData(LinkedHashMap<String, String> data) {
        _datas.add(data);
    }
    /**
     * Only empties the rows. The adapter is not notified and the footer keeps its old totals.
     */
    public void clearData() {
        _datas.clear();
    }
}
