/*
 * Hosts one BizView screen, chosen by class name in the launch Intent, together with a shared
 * list, a keypad, toolbar buttons and an optional camera barcode scanner. onCreate reads the
 * extras, builds the view by reflection and starts the scanner area at its inactive weights.
 * Hardware keys, keypad buttons, toolbar buttons and scans become string codes sent to _biz.OnKey
 * or _biz.OnScan. While Cmf.__loading is above zero, keys and camera scans are dropped. Lifecycle
 * and activity-result callbacks are forwarded to the BizView.
 */
package kr.co.brararen.bizman;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.google.zxing.ResultPoint;
import com.google.zxing.client.android.BeepManager;
import com.journeyapps.barcodescanner.BarcodeCallback;
import com.journeyapps.barcodescanner.BarcodeResult;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

import java.util.ArrayList;
import java.util.List;

public class BizActivity extends AppCompatActivity {
    private static final String TAG = BizActivity.class.getSimpleName();
    private static final String DEBUG_TAG = "DEBUG";
    private static final int SWIPE_MIN_DISTANCE = 120;
    private static final int SWIPE_MAX_OFF_PATH = 250;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Created lazily by enableScanner; _isDecoding tells whether the camera should be scanning.
     */
    public DecoratedBarcodeView _barcodeView = null;
    public boolean _isDecoding = false;

    /**
     * Non-null only when the "scanner" extra is "YES"; the menu, the scanner toggle and
     * enableScanner use it as the switch that allows scanning.
     */
    private BeepManager beepManager = null;
    private String _lastcode = "";
    /**
     * Debounce flag: cleared on each accepted scan and set again 5 seconds later.
     */
    private boolean isValid = true;

    public String _title = "";
    public String _data = "";
    /**
     * Without extras, these defaults load the Login view.
     */
    public String _bizClass = "kr.co.brararen.bizman.Login";
    public String _programID = "kr.co.brararen.bizman.Login";
    public BizView _biz = null;
    public BizList _list = null;            //리스트
    public BizListAdapter _adapter = null;
    public Keyboard _keyboard;              //키패드
    public FrameLayout _loading = null;

    public BizActivity() {
        // Raises the shared busy counter when the activity is constructed, so keys and scans stay
        // blocked until the counter drops back to zero or below.
        ++Cmf.__loading;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_biz);

        _loading = (FrameLayout) findViewById(R.id.loading);
        _keyboard = (Keyboard) findViewById(R.id.keyboard);
        _adapter = new BizListAdapter();
        _list = (BizList) findViewById(R.id.list);

        //패널
        try {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                if (extras.getString("className") != null) {
                    _bizClass = extras.getString("className");
                }
                if (extras.getString("programID") != null) {
                    _programID = extras.getString("programID");
                }
                if (extras.getString("data") != null) {
                    _data = extras.getString("data");
                }
                if (extras.getString("title") != null) {
                    _title = extras.getString("title");
                    // When Cmf.gets("s_str_name") is non-empty it is appended in brackets.
                    // Example: title "Sales" and value "A" give "Sales [A]".
                    if (Cmf.gets("s_str_name").length() > 0) {
                        setTitle(extras.getString("title") + " " + (Cmf.gets("s_str_name").length() == 0 ? "" : "[" + Cmf.gets("s_str_name") + "]"));
                    } else {
                        setTitle(extras.getString("title"));
                    }
                }
                if (extras.getString("scanner") != null && "YES".equals(extras.getString("scanner")) == true) {
                    beepManager = new BeepManager(this);
                }
            }
            //지정된 클래스 로딩
            Class<? extends BizView> bizType = Class.forName(_bizClass, false, getClassLoader()).asSubclass(BizView.class);
            // Passes this activity as the only argument to the first public constructor, so the
            // view class is expected to have one public constructor taking it.
            _biz = (BizView) bizType.getConstructors()[0].newInstance(this);
            FrameLayout frameLayout = (FrameLayout) findViewById(R.id.content_layout);
            FrameLayout.LayoutParams frameLayoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
            frameLayout.addView(_biz, frameLayoutParams);
        } catch (Exception e) {
            // A failure is only logged, and _biz stays null.
            Log.d(DEBUG_TAG, e.toString());
        }

        //스캐너 비활성 상태의 레이아웃으로 시작
        {
            LinearLayout scaner_layout = (LinearLayout) findViewById(R.id.scaner_layout);
            LinearLayout.LayoutParams linear_layout_params = (LinearLayout.LayoutParams) scaner_layout.getLayoutParams();
            // Weights 9999 for the scanner area and 0 for the content are the inactive state;
            // enableScanner switches them to 8 and 2.
            linear_layout_params.weight = 9999;
            scaner_layout.setLayoutParams(linear_layout_params);

            FrameLayout content_layout = (FrameLayout) findViewById(R.id.content_layout);
            linear_layout_params = (LinearLayout.LayoutParams) content_layout.getLayoutParams();
            linear_layout_params.weight = 0;
            content_layout.setLayoutParams(linear_layout_params);
        }

        //리스트 최상위로 재배치
        _list.bringToFront();
        // Order matters: the list is raised first, then the shadow, and the keypad ends on top.
        findViewById(R.id.bottom_shadow).bringToFront();
        _keyboard.bringToFront();
    }

    /**
     * Used for both continuous and single decoding, so both go through the same debounce.
     */
    private BarcodeCallback callback = new BarcodeCallback() {
        @Override
        public void barcodeResult(BarcodeResult barcodeResult) {
            //스캔을 보장한다.
            if (isValid == false) {
                return;
            }
            //데이타가 없으면 리턴
            if (barcodeResult.getText() == null) {
                return;
            }
            _lastcode = barcodeResult.getText();
            // beepManager is set here, because the barcode view only exists once enableScanner has
            // passed its beepManager check.
            beepManager.playBeepSoundAndVibrate();
            isValid = false;

            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    isValid = true;
                }
            }, 5000);
            // The scan is still debounced and beeped, but it is dropped if there is no view or
            // background work is running.
            if (_biz != null && Cmf.__loading <= 0) {
                _biz.OnScan(_lastcode);
            }
        }

        @Override
        public void possibleResultPoints(List<ResultPoint> list) {

        }
    };

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        boolean bOnCreateOptionsMenu = super.onCreateOptionsMenu(menu);
        //스캐너가 있는 경우만 POS에서가 아닌 경우만
        if (beepManager != null && !_programID.equals("kr.co.brararen.bizman.biz.sales.Pos")) {
            menu.clear();
            // Inflate the menu; this adds items to the action bar if it is present.
            getMenuInflater().inflate(R.menu.menu, menu);
            return bOnCreateOptionsMenu;
        }
        return bOnCreateOptionsMenu;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        int id = item.getItemId();
        switch (id) {
            case R.id.action_scanner:
                if (beepManager == null) {
                    return false;
                }
                //리스트가 표시중이면 리턴
                if (_biz._list._isShown) {
                    return false;
                }
                // Toggles between the active and inactive scanner layouts.
                if (_barcodeView != null && _isDecoding == true) {
                    disableScanner();
                } else {
                    enableScanner();
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    //버튼UI를 생성한다.
    public void refreshButtons() {
        ArrayList<String> functions = null;
        if (_list._isShown == true) {
            functions = _list._functions;
        } else {
            functions = _biz._functions;
        }
        LinearLayout layout = (LinearLayout) findViewById(R.id.toolbar_layout);
        LinearLayout.LayoutParams linear_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        linear_layout_params.weight = 1;

        layout.removeAllViews();
        LinearLayout vg = layout;

        // More than four buttons go into a horizontally scrolling inner row.
        if (functions.size() > 4) {
            HorizontalScrollView hsv = new HorizontalScrollView(this);
            layout.addView(hsv, linear_layout_params);

            vg = new LinearLayout(this);
            vg.setOrientation(LinearLayout.HORIZONTAL);
            vg.setLayoutParams(linear_layout_params);
            hsv.addView(vg, linear_layout_params);
        }
        ViewGroup.LayoutParams p = layout.getLayoutParams();
        // A toolbar with no functions collapses to zero height; otherwise it is 48 dp tall.
        p.height = functions.size() == 0 ? 0 : Cmf.convertDpToPixel(48);
        layout.setLayoutParams(p);

        DisplayMetrics displayMetrics = getResources().getDisplayMetrics();
        int width = displayMetrics.widthPixels;
        // Each button is at least a quarter of the screen wide.
        int minWidth = width / 4;
        for (int iter = 0; iter < functions.size(); iter++) {
            String fn = functions.get(iter);
            Control newButton = new Control(this);
            newButton.setGravity(Gravity.CENTER);
            newButton.setMaxLines(1);
            newButton.setMinimumWidth(minWidth);
            newButton.setFocusable(false);

            if (functions.size() <= 4) {
                // Example: 3 functions give function, function2, function2; a single function gets
                // function2. With more than four, the two drawables alternate.
                newButton.setBackgroundResource(iter == 0 && functions.size() > 1 ? R.drawable.function : R.drawable.function2);
            } else {
                newButton.setBackgroundResource(iter % 2 == 0 ? R.drawable.function : R.drawable.function2);
            }
            newButton.setTextColor(getResources().getColor(R.color.fn_text));
            newButton.setText(fn);

            final BizActivity self = this;
            newButton.setOnClickListener(new Button.OnClickListener() {
                @Override
                public void onClick(View V) {
                    Control tb = (Control) V;
                    self._biz.OnKey(tb.getText().toString());
                }
            });
            vg.addView(newButton, linear_layout_params);
        }
    }

    protected void onResume() {
        super.onResume();

        //비활성 시간이 길었으면 업데이트 시도
        if (Cmf._deactivateTick > 300) {
            UpdateApp.TryUpdate(this);
        }
        Cmf._deactivateTick = 0;
        // Records this activity as the current context for shared code.
        Cmf._context = this;

        // Restarts the camera only if it was scanning before the pause.
        if (_barcodeView != null && _isDecoding) {
            _barcodeView.resume();
        }
        if (_biz != null) {
            _biz.OnResume();
        }
    }

    protected void onPause() {
        super.onPause();
        ++Cmf._deactivateTick;
        // Pauses the camera without clearing _isDecoding, so onResume can restart it.
        if (_barcodeView != null) {
            _barcodeView.pause();
        }

        if (_biz != null) {
            _biz.OnPause();
        }
    }

    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        if (_barcodeView != null) {
            disableScanner();
        }
        if (_biz != null) {
            _biz.OnExit();
        }
        super.onDestroy();
        // Unregisters this screen by program ID after the view's OnExit.
        Cmf._activities.remove(_programID);
    }

    public void pause(View view) {
        if (_barcodeView != null) {
            // Stops scanning without changing the layout weights, unlike disableScanner.
            _isDecoding = false;
            _barcodeView.pause();
        }
    }

    public void resume(View view) {
        if (_barcodeView != null) {
            _isDecoding = true;
            _barcodeView.resume();
        }
    }

    public void triggerScan(View view) {
        if (_barcodeView != null) {
            // A single decode that still goes through the same callback and debounce.
            _barcodeView.decodeSingle(callback);
        }
    }

    //키패드 버튼 처리
    public void onKey(View v) {
        String fn = ((Button) v).getText().toString();
        if (fn.length() == 0) {
            // An empty label falls back to the entry name of the view's resource ID, which is the
            // text after the last "/", for example "ENTER".
            String elements[] = getResources().getResourceName(v.getId()).split("/", -1);
            fn = elements[elements.length - 1];
        }
        // The down-triangle key only hides the keypad and is not forwarded.
        if (fn.equals("\u25BC")) {      //키보드 내리고
            _keyboard.hide();
            return;
        }
        if (_biz != null) _biz.OnKey(fn);
    }

    /**
     * 키를 뗄 때 KeyDown으로 전달한다.
     *
     * @param event
     * @return
     */
    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // Only key releases reach KeyDown, and its result is ignored. Key presses follow normal
        // dispatch.
        if (event.getAction() == KeyEvent.ACTION_UP) {
            KeyDown(event.getKeyCode(), event);
            return false;
        }
        return super.dispatchKeyEvent(event);
    }

    public boolean KeyDown(int keyCode, KeyEvent event) {
        // A hardware keyboard gives direct key input; otherwise keys are buffered as output from a
        // barcode reader.
        if (Cmf.isHardwareKeyboardAvailable()) {
            if (Cmf.__loading > 0) {
                return false;
            }
            if (_biz != null) {
                //포커스된 객체가 없으면 다음 객체로 검색해 본다.
                if (_biz._focused == null) {
                    _biz.next();
                }

                char keyValue = (char) event.getUnicodeChar();
                // The range '0'..'}' covers digits, letters and some punctuation, but not space or
                // '!' through '/'.
                if ('0' <= keyValue && keyValue <= '}') {
                    _biz.OnKey("" + keyValue);
                } else if (keyCode == KeyEvent.KEYCODE_ENTER || keyValue == '\n') {
                    _biz.OnKey("ENTER");
                } else if (keyCode == KeyEvent.KEYCODE_DEL || keyCode == KeyEvent.KEYCODE_FORWARD_DEL) {
                    _biz.OnKey("DEL");
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_UP || keyCode == KeyEvent.KEYCODE_DPAD_LEFT) {
                    _biz.OnKey("<");
                } else if (keyCode == KeyEvent.KEYCODE_DPAD_DOWN || keyCode == KeyEvent.KEYCODE_DPAD_RIGHT) {
                    _biz.OnKey(">");
                }
            }
        } else {
            //바코드 리더기로 사용시
            Cmf._workingTick = 2;
            // Characters build up until a terminator appends "@"; after that, keys are ignored
            // while the "@" stays in the buffer. Example: 1, 2, ENTER gives "12@".
            if (Cmf._scancode.indexOf("@") < 0) {
                char keyValue = (char) event.getUnicodeChar();
                if (keyCode == KeyEvent.KEYCODE_ENTER || keyValue == '\n' || keyValue == '|') {
                    Cmf._scancode += "@";
                } else if ('0' <= keyValue && keyValue <= '}') {
                    Cmf._scancode += "" + keyValue;
                }
            }
        }

        // Back and any other key are ignored while background work runs.
        if (Cmf.__loading > 0) {
            return false;
        }
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (_biz != null) {
                // Back is forwarded to the view and returns false here.
                _biz.OnBack();
            }
            return false;
        }
        if (_barcodeView != null) {
            // The barcode view gets the key first; the default handling runs only if it does not
            // consume it.
            return _barcodeView.onKeyDown(keyCode, event) || super.onKeyDown(keyCode, event);
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    public void enableScanner() {
        //퍼미션을 확인한다.
        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            // Request code 100 matches onRequestPermissionsResult, which calls this method again
            // once permission is granted.
            ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.CAMERA}, 100);
            return;
        }

        if (beepManager == null) {
            return;
        }
        // The first call creates the view, adds it to the scanner area and starts continuous
        // decoding. Later calls return early if it is already decoding.
        if (_barcodeView == null) {
            _barcodeView = new DecoratedBarcodeView(this);

            LinearLayout scaner_layout = (LinearLayout) findViewById(R.id.scaner_layout);
            LinearLayout.LayoutParams linear_layout_params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            scaner_layout.addView(_barcodeView, linear_layout_params);

            _barcodeView.decodeContinuous(callback);
            _isDecoding = true;
        } else {
            if (_isDecoding == true) {
                return;
            }
        }

        //스캐너를 활성화
        {
            LinearLayout scaner_layout = (LinearLayout) findViewById(R.id.scaner_layout);
            LinearLayout.LayoutParams linear_layout_params = (LinearLayout.LayoutParams) scaner_layout.getLayoutParams();
            // Active layout: scanner weight 8 and content weight 2.
            linear_layout_params.weight = 8;
            scaner_layout.setLayoutParams(linear_layout_params);

            FrameLayout content_layout = (FrameLayout) findViewById(R.id.content_layout);
            linear_layout_params = (LinearLayout.LayoutParams) content_layout.getLayoutParams();
            linear_layout_params.weight = 2;
            content_layout.setLayoutParams(linear_layout_params);
        }
        _isDecoding = true;
        _barcodeView.resume();
    }

    public void disableScanner() {
        // Does nothing if the scanner was never created or is already off.
        if (_barcodeView == null) {
            return;
        }
        if (_isDecoding == false) {
            return;
        }

        //스캐너를 비활성화
        {
            LinearLayout scaner_layout = (LinearLayout) findViewById(R.id.scaner_layout);
            LinearLayout.LayoutParams linear_layout_params = (LinearLayout.LayoutParams) scaner_layout.getLayoutParams();
            linear_layout_params.weight = 9999;
            scaner_layout.setLayoutParams(linear_layout_params);

            FrameLayout content_layout = (FrameLayout) findViewById(R.id.content_layout);
            linear_layout_params = (LinearLayout.LayoutParams) content_layout.getLayoutParams();
            linear_layout_params.weight = 0;
            content_layout.setLayoutParams(linear_layout_params);
        }

        _isDecoding = false;
        _barcodeView.pause();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {

        // Forwarded before super; this call assumes the view was created in onCreate.
        _biz.OnActivityResult(requestCode, resultCode, intent);

        super.onActivityResult(requestCode, resultCode, intent);
    }

    /**
     * request permission
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            // Only the camera request is handled; if it is denied, nothing happens.
            case 100: {
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    enableScanner();
                }
            }
        }
    }
}
