/*
 * Builds a two-panel main menu with group buttons on the left and, for the selected group, program
 * buttons on the right. OnReady shows the logo, then makes one Ajax call. That call first loads
 * the shared code lists into Cmf._codes and then returns the menu rows, which replace the built-in
 * menus map when any arrive. Clicking a group refills the right panel. Clicking a program goes
 * through OnAction, which opens fixed or report screens; otherwise it starts the named class when
 * that class exists. _selected and _loaded carry the selection and the first-fill state between
 * clicks.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Menu extends BizView {
    public Menu(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void OnReady() {
        super.OnReady();

        _functions = new ArrayList<String>(){{
            add("종료");
        }};

        // Unlike the login screen, the logo is downloaded only when no cached file exists, so a
        // stored logo is not refreshed here.
        final String logopath = _activity.getFilesDir().getPath() + "/main.png";
        final File file = new File(logopath);

        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(logopath);
            ImageView control = (ImageView)findViewById(R.id.imageView);
            control.setImageBitmap(bitmap);
        } else {
            LoadImage loadImage = new LoadImage(new LoadImage.Listener() {
               @Override
               public void onFinished(Bitmap bitmap) {
                   // A failed download leaves the view empty and writes no file.
                   if (bitmap == null) return;

                   Cmf.saveBitmaptoPNG(bitmap, logopath);

                   ImageView control = (ImageView)findViewById(R.id.imageView);
                   control.setImageBitmap(bitmap);
               }
            });

            loadImage.execute("http://" + Cmf.gets("server_address") + "/main.png");
        }

        Ajax ajax = new Ajax(new Ajax.Listener() {
            @Override
            public Object onStart(String... params) {
                // Cleared first so a repeated load does not append rows to the lists of an earlier
                // one.
                Cmf._codes.clear();

                // 공용코드
                String out = Cmf.ajax(Cmf.getServerUrl(), "id=" + Cmf._id + "&pwd=" + Cmf._pwd + "&query=query/common/codes.sql&" + Cmf._sessionForm);
                ArrayList<LinkedHashMap<String, String>> codes = Ajax.parseJson(out);
                // When the code list cannot be parsed, _codes stays empty and the menu still
                // loads.
                if (codes == null) return null;

                // Rows are grouped by code_id in arrival order, so rows with ids A, A, B give A
                // with two rows and B with one.
                for (LinkedHashMap<String, String> row : codes) {
                    if (Cmf._codes.containsKey(row.get("code_id")) == false)
                        Cmf._codes.put(row.get("code_id"), new ArrayList<LinkedHashMap<String, String>>());

                    Cmf._codes.get(row.get("code_id")).add(row);
                }

                return null;
            }

            @Override
            public void onFinished(Object obj, String message) {
                // A null list means the request failed; message explains why, and no buttons are
                // built.
                ArrayList<LinkedHashMap<String, String>> rows = (ArrayList<LinkedHashMap<String, String>>)obj;

                if (rows == null) {
                    Cmf.toast(message);
                    return;
                }

                // Maps a group row's program_id to its display name, so child rows, which carry
                // only group_id, can find the menu entry keyed by that name.
                LinkedHashMap<String, String> groups = new LinkedHashMap<String, String>();

                // 메뉴 목록 다시 구성
                if (rows.size() > 0) {
                    menus.clear();

                    for (LinkedHashMap<String, String> row: rows) {
                        String group_id = row.get("group_id");
                        String program_id = row.get("program_id");
                        String program_name = row.get("program_name");

                        // 그룹 메뉴
                        if (group_id.length() == 0) {
                            groups.put(program_id, program_name);
                            menus.put(program_name, new LinkedHashMap<String, String>());
                        }
                        else {
                            // A child maps its label to a class name built from the ids: group_id
                            // order and program_id OrderEntry give
                            // kr.co.brararen.bizman.biz.order.OrderEntry.
                            menus.get(groups.get(group_id)).put(program_name, "kr.co.brararen.bizman.biz." + group_id + "." + program_id);
                        }
                    }
                }

                // Each button gets the full width, its own height and a 2 dp gap below it.
                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                param.bottomMargin = Cmf.convertDpToPixel(2);

                LinearLayout left = (LinearLayout)findViewById(R.id.left_menu);
                // The left panel is hidden while it is rebuilt and faded back in after the loop.
                left.setAlpha(0);
                left.removeAllViews();

                for(Map.Entry<String, LinkedHashMap<String, String>> elem : menus.entrySet()) {
                    Control btn = new Control(_activity);

                    btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                    btn.setMaxLines(1);
                    btn.setFocusable(false);
                    btn.setBackgroundResource(R.drawable.function0);
                    btn.setPadding(40, 0, 0, 0);
                    btn.setTextColor(getResources().getColor(R.color.fn_text));
                    btn.setText(elem.getKey());
                    // For group buttons, name holds the group label; program buttons store the
                    // class name there instead.
                    btn.name = elem.getKey();

                    // 구분선
                    if (btn.name.trim().length() == 0) {
                        btn.setBackgroundResource(R.drawable.disabled);
                        btn.setPadding(40, 0, 0, 0);
                        btn.setEnabled(false);
                    }

                    else {
                        btn.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                final Control control = (Control) v;

                                // OnAction gets the first chance, and when it opens a screen the
                                // selection does not change.
                                if(OnAction(control)) return;

                                // The previous selection returns to the plain look. Padding is set
                                // again after each background change because a background drawable
                                // can replace it.
                                if (_selected != null) {
                                    _selected.setBackgroundResource(R.drawable.function0);
                                    _selected.setPadding(40, 0, 0, 0);
                                }

                                _selected = control;
                                _selected.setBackgroundResource(R.drawable.function_selected);
                                _selected.setPadding(40, 0, 0, 0);

                                LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, 1.0f);
                                param.bottomMargin = Cmf.convertDpToPixel(2);

                                LinearLayout right = (LinearLayout)findViewById(R.id.right_menu);

                                // _loaded is false during the first fill, which comes from
                                // performClick below, so only later group changes fade the right
                                // panel out and back in.
                                if (_loaded) right.setAlpha(0);

                                right.removeAllViews();

                                // The button text is the key into menus, so labels must match the
                                // map keys exactly.
                                for (Map.Entry<String, String> elem : menus.get(control.getText().toString()).entrySet()) {
                                    Control btn = new Control(_activity);
                                    btn.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
                                    btn.setMaxLines(1);
                                    btn.setFocusable(false);
                                    btn.setBackgroundResource(R.drawable.function);
                                    btn.setPadding(40, 0, 0, 0);
                                    btn.setTextColor(getResources().getColor(R.color.fn_text));
                                    btn.setText(elem.getKey());
                                    // The text shows the program label, while name keeps the class
                                    // name used by OnAction and startActivity.
                                    btn.name = elem.getValue();
                                    btn.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                            final Control control = (Control) v;

                                            // Programs that OnAction knows open through it. Others
                                            // open only when their class exists, so an unknown
                                            // entry does nothing on click.
                                            if (OnAction(control)) return;

                                            // 클래스 존재여부 확인
                                            if (Cmf.isClass(control.name))
                                                Cmf.startActivity(getContext(), control.getText().toString(), control.name, control.name, true);
                                        }
                                    });

                                    right.addView(btn, param);
                                }

                                if (_loaded) right.animate().alpha(1);

                                _loaded = true;
                            }
                        });
                    }

                    left.addView(btn, param);

                    // The first button added, separator or not, becomes the default selection.
                    if (_selected == null) _selected = btn;
                }

                left.animate().alpha(1);
                // Simulating a click on it fills the right panel for the first group when the
                // screen opens.
                _selected.performClick();
            }
        });

        ajax.execute("common/menu.sql", Cmf._sessionForm);
    }

    /**
     * _selected is the highlighted group button; _loaded turns true after the first right-panel
     * fill.
     */
    public Control _selected = null;
    public boolean _loaded = false;

    @Override
    public void OnScan(String barcode) {
        super.OnScan(barcode);
    }

    @Override
    public void OnFocus(String alias) {
        super.OnFocus(alias);
    }

    @Override
    public boolean OnKey(final String key) {
        if (!super.OnKey(key)) return false;

        switch (key) {
            // The exit key closes only this activity.
            case "종료":
                _activity.finish();
                break;
        }

        return true;
    }

    /**
     * Built-in menu used when the server returns no rows. LinkedHashMap keeps insertion order,
     * which becomes the display order of both panels.
     */
    public LinkedHashMap<String, LinkedHashMap<String, String>> menus = new LinkedHashMap<String, LinkedHashMap<String, String>>(){{
        put("생활재", new LinkedHashMap<String, String>() {{
            put("생활재조회", "kr.co.brararen.bizman.biz.item.ItemInquire");
            put("쇼카드", "kr.co.brararen.bizman.biz.item.ShowCard");
        }});

        put("발주", new LinkedHashMap<String, String>(){{
            put("발주등록", "kr.co.brararen.bizman.biz.order.OrderEntry");
            put("발주조회", "kr.co.brararen.bizman.biz.order.OrderInquire");
        }});

        put("매입", new LinkedHashMap<String, String>(){{
            put("무발주매입", "kr.co.brararen.bizman.biz.purchase.PurchaseNonOrdered");
            put("발주분매입", "kr.co.brararen.bizman.biz.purchase.PurchaseOrdered");
        }});

        put("재고", new LinkedHashMap<String, String>(){{
            put("재고실사", "kr.co.brararen.bizman.biz.inventory.InventoryCheck");
            put("점간이동", "kr.co.brararen.bizman.biz.inventory.InventoryTransfer");
        }});

        put("매출", new LinkedHashMap<String, String>(){{
            put("시간대별 매출조회", "kr.co.brararen.bizman.biz.sales.SalesByTime");
            put("분류별 매출조회", "kr.co.brararen.bizman.biz.sales.SalesByGroup");
            put("점별 매출조회", "kr.co.brararen.bizman.biz.sales.SalesByStore");
            put("단협별 매출조회", "kr.co.brararen.bizman.biz.sales.SalesByUnion");
            put("생활재별 매출조회", "kr.co.brararen.bizman.biz.sales.SalesByGoods");
            put("담당별 매출조회", "kr.co.brararen.bizman.biz.sales.SalesByManager");
            put("이익 매출조회", "kr.co.brararen.bizman.biz.sales.SalesByProfit");
        }});
    }};

    /**
     * Returns true when it has opened a screen for this control and false to let the caller
     * continue. It matches on name, which holds a class name for program buttons and a label for
     * group buttons.
     */
    public boolean OnAction(Control control) {
        switch (control.name) {
            case "kr.co.brararen.bizman.biz.sales.Pos": // POS
                Cmf.startActivity(getContext(), control.getText().toString(), control.name, control.name, true);
                return true;

            case "kr.co.brararen.bizman.biz.item.ItemInquire": // 생활재조회
                // Item inquiry opens the shared Report screen and passes its own class name as the
                // extra argument.
                Cmf.startActivity(getContext(), control.getText().toString(), "kr.co.brararen.bizman.biz.Report", control.name, true);
                return true;

            // These five inventory entries all open the Report screen the same way and differ only
            // in the name passed on.
            case "kr.co.brararen.bizman.biz.inventory.InventoryByDepCode":
                Cmf.startActivity(getContext(), control.getText().toString(), "kr.co.brararen.bizman.biz.Report", control.name, false);
                return true;

            case "kr.co.brararen.bizman.biz.inventory.InventoryByLinCode":
                Cmf.startActivity(getContext(), control.getText().toString(), "kr.co.brararen.bizman.biz.Report", control.name, false);
                return true;

            case "kr.co.brararen.bizman.biz.inventory.InventoryByClsCode":
                Cmf.startActivity(getContext(), control.getText().toString(), "kr.co.brararen.bizman.biz.Report", control.name, false);
                return true;

            case "kr.co.brararen.bizman.biz.inventory.InventoryBySubClassCode":
                Cmf.startActivity(getContext(), control.getText().toString(), "kr.co.brararen.bizman.biz.Report", control.name, false);
                return true;

            case "kr.co.brararen.bizman.biz.inventory.InventoryByVenCode":
                Cmf.startActivity(getContext(), control.getText().toString(), "kr.co.brararen.bizman.biz.Report", control.name, false);
                return true;

            default:
                // The calendar check must come first because those names also contain .SalesBy.
                // For example, kr.co.brararen.bizman.biz.sales.SalesByTime lacks .SalesByCalendar
                // and falls to the Report branch.
                if (control.name.indexOf(".SalesByCalendar") > 0) {
                    Cmf.startActivity(getContext(), control.getText().toString(),  "kr.co.brararen.bizman.biz.sales.SalesByCalendar", control.name, false);
                    return true;
                }
                // 그 밖의 매출조회는 Report 화면으로 연다
                else if (control.name.indexOf(".SalesBy") > 0) {
                    Cmf.startActivity(getContext(), control.getText().toString(),  "kr.co.brararen.bizman.biz.Report", control.name, false);
                    return true;
                }
                // Names matching neither pattern return false, so the caller goes on to its own
                // handling.
                return false;
        }
    }
}
