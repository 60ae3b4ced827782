/*
 * Builds a point-of-sale screen. initView puts a custom title bar and an amount strip into the
 * layout. OnReady adds a side panel that holds a 2x5 grid of group buttons and a 5x5 grid of plu
 * buttons, then loads the item list from the server. The panel starts off-screen: touches
 * intercepted by this view feed a swipe listener that slides the panel in on a left swipe and out
 * on a right swipe, and OnBack slides it out while it shows. Grid buttons and function keys all go
 * through OnKey, which toggles the barcode scanner or finishes the activity.
 */
package kr.co.brararen.bizman.biz.sales;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;
import kr.co.brararen.bizman.Control;
import kr.co.brararen.bizman.ItemList;
import kr.co.brararen.bizman.OnSwipeTouchListener;
import kr.co.brararen.bizman.R;

/**
 * Pos
 */

public class Pos extends BizView {
    /**
     * Side panel inflated in OnReady. Its translationX is either the longer screen side (hidden)
     * or 0 (shown), and OnBack treats exactly 0 as showing.
     */
    public View _osp = null;
    /**
     * The 10 group buttons in row-major order (2 rows of 5), filled in OnReady.
     */
    public ArrayList<Control> _groups = new ArrayList<>();
    /**
     * The 25 plu buttons in row-major order, so index = row * 5 + column; for example, row 2,
     * column 3 is index 13.
     */
    public ArrayList<Control> _plus = new ArrayList<>();

    /**
     * Item list filled by the query in OnReady; qty is its only editable column.
     */
    public ItemList _items = null;

    public Pos(Context context) {
        super(context);
    }

    /**
     * Created in OnReady; onInterceptTouchEvent calls it unconditionally, so OnReady must run
     * before touches reach this view.
     */
    public OnSwipeTouchListener _swipeTouchListener = null;

    public void initView() {
        super.initView();

        // Replaces the action bar title with a custom view that spans the whole bar.
        ActionBar actionBar = _activity.getSupportActionBar();
        actionBar.setDisplayShowCustomEnabled(true);
        actionBar.setDisplayHomeAsUpEnabled(false);
        actionBar.setDisplayShowTitleEnabled(false);

        View view = LayoutInflater.from(_activity).inflate(R.layout.pos_title, null);
        actionBar.setCustomView(view);

        // The custom view only has the Toolbar as parent after the first setCustomView attaches
        // it, so this cast must come after that call. Zeroing the insets removes the start padding
        // the Toolbar keeps before custom content.
        Toolbar parent = (Toolbar) view.getParent();
        parent.setContentInsetsAbsolute(0, 0);
        actionBar.setBackgroundDrawable(getResources().getDrawable(R.drawable.cell));

        // Setting the view again with MATCH_PARENT params makes it fill the bar's width and height
        // instead of wrapping its content.
        ActionBar.LayoutParams params = new ActionBar.LayoutParams(ActionBar.LayoutParams.MATCH_PARENT, ActionBar.LayoutParams.MATCH_PARENT);
        actionBar.setCustomView(view, params);

        // The amount strip goes into the bottom container, full width and as tall as its content.
        view = LayoutInflater.from(_activity).inflate(R.layout.pos_amount, null);
        ViewGroup parent2 = findViewById(R.id.bottom);
        parent2.addView(view, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
    }

    public void OnReady() {
        super.OnReady();

        {
            // The panel is added at 70% opacity, as wide as its content and as tall as this view.
            _osp = LayoutInflater.from(_activity).inflate(R.layout.osp, null);
            _osp.setAlpha(0.7f);
            this.addView(_osp, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.MATCH_PARENT));

            LinearLayout linear_groups = findViewById(R.id.groups);
            LinearLayout linear_plus = findViewById(R.id.plus);
            // 1dp converted to pixels, used as the gap between neighbouring buttons and rows.
            int margin_width = Cmf.convertDpToPixel(1);
            LinearLayout linear = null;
            {
                // Two rows, each taking an equal weighted share of the groups container and each
                // keeping a 1dp bottom gap, the last row included.
                for (int y = 0; y < 2; y++) {
                    linear = new LinearLayout(_activity);
                    linear.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    param.setMargins(0, 0, 0, margin_width);
                    linear_groups.addView(linear, param);
                    for (int x = 0; x < 5; x++) {
                        Control cell = new Control(_activity);
                        cell.setGravity(Gravity.CENTER);
                        // Width 0 together with the weight 1.0 params below makes the five cells
                        // in a row split its width equally.
                        cell.setWidth(0);
                        cell.setMaxLines(1);
                        cell.setFocusable(false);
                        cell.setBackgroundResource(R.drawable.function0);
                        cell.setTextColor(getResources().getColor(R.color.fn_text));
                        // Only the column number goes into the label, so both rows read group 1 to
                        // group 5.
                        cell.setText("group " + (x + 1));
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Control ctl = (Control) view;
                                // A button whose name is a class name opens that screen and passes
                                // along its label; any other name is handled as a key by OnKey.
                                if (Cmf.isClass(ctl.name)) {
                                    Cmf.startActivity(getContext(), ctl.getText().toString(), ctl.name, true);
                                } else {
                                    OnKey(ctl.name);
                                }
                            }
                        });
                        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        // Only columns 0-3 get a right gap, so the fifth cell ends flush with the
                        // row edge.
                        param.setMargins(0, 0, x < 4 ? margin_width : 0, 0);
                        linear.addView(cell, param);
                        _groups.add(cell);
                    }
                }
            }
            {
                // Five rows; unlike the group rows, the last row (y = 4) has no bottom gap, so the
                // grid ends flush.
                for (int y = 0; y < 5; y++) {
                    linear = new LinearLayout(_activity);
                    linear.setOrientation(LinearLayout.HORIZONTAL);
                    LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                    param.setMargins(0, 0, 0, y < 4 ? margin_width : 0);
                    linear_plus.addView(linear, param);
                    for (int x = 0; x < 5; x++) {
                        Control cell = new Control(_activity);
                        cell.setGravity(Gravity.CENTER);
                        cell.setWidth(0);
                        cell.setMaxLines(1);
                        cell.setFocusable(false);
                        cell.setBackgroundResource(R.drawable.function);
                        cell.setTextColor(getResources().getColor(R.color.fn_text));
                        // As with the group buttons, every row is labelled plu 1 to plu 5 by
                        // column.
                        cell.setText("plu " + (x + 1));
                        cell.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Control ctl = (Control) view;
                                if (Cmf.isClass(ctl.name)) {
                                    Cmf.startActivity(getContext(), ctl.getText().toString(), ctl.name, true);
                                } else {
                                    OnKey(ctl.name);
                                }
                            }
                        });
                        param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f);
                        param.setMargins(0, 0, x < 4 ? margin_width : 0, 0);
                        linear.addView(cell, param);
                        _plus.add(cell);
                    }
                }
            }
        }
        // Hides the panel by shifting it right by the longer screen side, so it is off-screen in
        // either orientation; on a 1080x2340 screen it moves 2340 pixels.
        DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
        float width = (float) Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
        _osp.setTranslationX(width);

        // Function keys for this screen. Among them, OnKey acts only on 상품조회 and 종료; the rest
        // reach no branch and just return true.
        _functions = new ArrayList<String>() {{
            add("상품조회");
            add("현금결제");
            add("카드결제");
            add("거래취소");
            add("재발행");
            add("금액할인");
            add("종료");
        }};

        this._items = findViewById(R.id.items);
        _items._noFooter = true;
        this._items.setEditables("qty");
        // Only left and right swipes move the panel; up and down just show a toast. Every handler
        // returns true.
        _swipeTouchListener = new OnSwipeTouchListener() {

            @Override
            public boolean onSwipeTop() {
                Cmf.toast("up");
                return true;
            }

            @Override
            public boolean onSwipeRight() {
                // Recomputes the hidden offset the same way as at start-up, so the panel returns
                // to the same off-screen spot.
                DisplayMetrics displayMetrics = Pos.this.getContext().getResources().getDisplayMetrics();
                float width = (float) Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
                _osp.animate().translationX(width);
                return true;
            }

            @Override
            public boolean onSwipeLeft() {
                // Translation 0 puts the panel at its laid-out position, which shows it; OnBack
                // checks for this exact value.
                _osp.animate().translationX(0);
                return true;
            }

            @Override
            public boolean onSwipeBottom() {
                Cmf.toast("down");
                return true;
            }
        };


        // Loads the rows from query/<group>/<id>.sql with the current form values. A null result
        // is a failure and its error text is toasted; otherwise the rows are handed to the item
        // list.
        Ajax ajax = new Ajax(new Ajax.Listener() {
            @Override public Object onStart(String... args) { return null; }

            @Override public void onFinished(Object results, String error) {
                ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>>) results;
                if (data == null) {
                    Cmf.toast(error); return;
                }

                _items.setData(data);
            }
        });
        ajax.execute("query/"+_program_group+"/"+_program_id+".sql", getFormStr());
    }

    public void OnChange(String name) { super.OnChange(name); }
    public void OnScan(String code) { super.OnScan(code); }
    public void OnFocus(String name) { super.OnFocus(name); }
    public void OnItemSelected(int index) { super.OnItemSelected(index); }
    public boolean OnKey(String key) {
        // A false from the base handler stops here and is passed back; past this check every key
        // returns true.
        if(!super.OnKey(key)) return false;
        if (key.equals("ENTER")) {
            // ENTER moves to the next field. When next reports there is none, it falls back to 조회,
            // which does nothing on this screen.
            if(!next()) OnKey("조회");
        } else if (key.equals("상품조회")) {
            // Toggles the scanner: it is disabled only when a barcode view exists and is decoding,
            // otherwise it is enabled.
            if(_activity._barcodeView != null && _activity._isDecoding) {
                _activity.disableScanner();
            } else {
                _activity.enableScanner();
            }
        } else if (key.equals("조회")) {
            // no action on this screen
        } else if (key.equals("종료")) {
            _activity.finish();
        }
        return true;
    }
    public void OnActivate() { super.OnActivate(); }
    public void OnBack() {
        // Back first hides a showing panel; the base back handling runs only when the panel is not
        // at 0. During a slide the offset is between 0 and hidden, so back goes to the base
        // handler.
        if(_osp.getTranslationX() == 0) {
            DisplayMetrics displayMetrics = getContext().getResources().getDisplayMetrics();
            float width = (float) Math.max(displayMetrics.widthPixels, displayMetrics.heightPixels);
            _osp.animate().translationX(width);
        } else {
            super.OnBack();
        }
    }
    public void OnExit() { super.OnExit(); }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Every intercepted touch is fed to the swipe listener, and returning false means this
        // view never takes the gesture over, so the buttons and list still receive it.
        _swipeTouchListener.onTouch(this, ev);
        return false;
    }
}
