/*
 * Drives the login screen. OnReady restores the last employee number and password from the local
 * store into the fields and into Cmf's shared credentials. It shows the cached logo and then
 * refreshes it from the server. OnKey maps Enter and the two function labels to moving focus,
 * opening settings or calling login. login stores the entered credentials and asks the server
 * through Ajax; on success it checks the first returned row, copies its columns into settings and
 * the session form string, and opens the menu.
 */
package kr.co.brararen.bizman;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.widget.ImageView;

import java.io.File;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;

public class Login extends BizView {
    public Login(Context context) {
        super(context);
    }

    @Override
    public void initView() {
        super.initView();
    }

    @Override
    public void OnReady() {
        super.OnReady();

        Cmf._main = _activity;

        _activity.setTitle(_db.get("app_name"));
        _activity.getSupportActionBar().setDisplayShowHomeEnabled(true);
        _activity.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        _activity.getSupportActionBar().setHomeAsUpIndicator(R.drawable.ci);

        Cmf.getSettings();
        Cmf.startTimer();

        // Fields are cleared first so only the stored values set below remain in them.
        clear();

        set("emp_no", _db.get("emp_no"));
        set("emp_pwd", _db.get("emp_pwd"));
        // The shared credentials mirror the restored fields, so Cmf holds them even before login
        // is pressed.
        Cmf._id = get("emp_no");
        Cmf._pwd = get("emp_pwd");

        // Focus goes to the first empty field; when both are filled, focus is left as it is.
        if (get("emp_no").length() == 0) focus("emp_no");
        else if(get("emp_pwd").length() == 0) focus("emp_pwd");

        // These labels are the function keys, and OnKey matches the same strings, so renaming one
        // means changing both places.
        _functions = new ArrayList<String>(){{
            add("설정");
            add("로그인");
        }};

        _controls.get("test").setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });

        UpdateApp.TryUpdate(_activity);

        // The logo is cached in the app's private files folder. A cached copy is shown at once,
        // and the download below replaces both the view and the file.
        final String logopath = _activity.getFilesDir().getPath() + "/main.png";
        final File file = new File(logopath);

        if (file.exists()) {
            Bitmap bitmap = BitmapFactory.decodeFile(logopath);
            ImageView control = (ImageView)findViewById(R.id.imageView);
            control.setImageBitmap(bitmap);
        }

        LoadImage loadImage = new LoadImage(new LoadImage.Listener() {
            @Override
            public void onFinished(Bitmap bitmap) {
                // A failed download leaves the cached logo in place.
                if (bitmap == null) return;

                Cmf.saveBitmaptoPNG(bitmap, logopath);

                ImageView control = (ImageView)findViewById(R.id.imageView);
                control.setImageBitmap(bitmap);
            }
        });

        loadImage.execute("http://" + Cmf.gets("server_address") + "/main.png");
    }

    @Override
    public void OnResume() {
        super.OnResume();
    }

    @Override
    public void OnExit() {
        super.OnExit();
        // Stops the shared timer, then ends the whole process rather than just this screen.
        Cmf.stopTimer();
        int pid = android.os.Process.myPid();
        android.os.Process.killProcess(pid);
    }

    @Override
    public void OnScan(String code) {
        super.OnScan(code);
    }

    @Override
    public void OnFocus(String id) {
        super.OnFocus(id);
    }

    @Override
    public boolean OnKey(final String key) {
        // When the base class returns false for the key, handling stops here.
        if (!super.OnKey(key)) return false;

        if (key.equals("ENTER")) {
            // Enter on the password field submits instead of moving focus; on any other field
            // next() moves on.
            if(_focused.alias.equals("emp_pwd")) {
                login();
                return false;
            }
            next();
        } else if (key.equals("설정")){
            Cmf.startActivity(getContext(), "설정", "kr.co.brararen.bizman.Settings", false);
        } else if (key.equals("로그인")) {
            login();
        }

        return true;
    }

    public boolean login () {
        // Nothing is sent or stored when validation fails.
        if (!validate()) return false;

        Cmf.getSettings();
        String emp_no = get("emp_no");
        String emp_pwd = get("emp_pwd");

        // Saved before the server answers, so the next launch pre-fills these values even if this
        // login fails.
        _db.set("emp_no", emp_no);
        _db.set("emp_pwd", emp_pwd);

        // Reset because the success path appends to it with +=; without this a second login would
        // carry the previous user's fields.
        Cmf._sessionForm = "";
        Cmf._id = emp_no;
        Cmf._pwd = emp_pwd;

        Ajax ajax = new Ajax(new Ajax.Listener() {
            @Override
            public Object onStart(String... params) {

                // 기기 정보 서버에 저장
                if (Cmf.gets("token").length() > 0) {
                    // The device endpoint is derived from the server URL, so .../common/direct.jsp
                    // becomes .../device.jsp; this runs only when a token is stored.
                    String url   = Cmf.getServerUrl().replace("common/direct.jsp", "device.jsp");
                    String param = "&id=" + Cmf._id + "&pwd=" + Cmf._pwd + "&member=" + Cmf._id + "&device=" + Cmf.gets("device_id") + "&phone=" + Cmf.gets("device_id") + "&address=" + Cmf.gets("token");
                    Cmf.ajax(url, param);
                }

                return null;
            }

            @Override
            public void onFinished(Object obj, String message) {
                // A null list means the request failed and message holds the reason; an empty list
                // means the employee number is not registered.
                ArrayList<LinkedHashMap<String, String>> rows = (ArrayList<LinkedHashMap<String, String>>)obj;

                if (rows == null) {
                    Cmf.toast(message);
                    return;
                }

                if (rows.size() == 0) {
                    Cmf.toast("미등록 사용자입니다");
                    return;
                }

                // Only the first row is checked. Its emp_pwd must equal the entered password and
                // its use_flag must not be N; any other use_flag, including none, is accepted.
                if (!Cmf._pwd.equals(rows.get(0).get("emp_pwd"))) {
                    Cmf.toast("비밀번호가 틀렸습니다.");
                    return;
                }

                if ("N".equals(rows.get(0).get("use_flag"))) {
                    Cmf.toast("접근금지된 사용자입니다");
                    return;
                }

                set("emp_name", rows.get(0).get("emp_name"));
                Cmf._sessionForm += "&device_id=" + Cmf.gets("device_id");

                // Every column of the row becomes a setting named s_ plus the column and is
                // appended to the session form, so emp_no 100 adds &s_emp_no=100.
                for (Map.Entry<String, String> elem : rows.get(0).entrySet()) {
                    Cmf.sets("s_" + elem.getKey(), elem.getValue());
                    Cmf._sessionForm += "&s_" + elem.getKey() + "=" + elem.getValue();
                }

                // 하루가 지났으면 무발주매입 자료 삭제
                String yyyymmdd = _db.get("today");
                String today = Cmf.getCurrentYMD();
                // The PurchaseNonOrdered table is wiped on a successful login whose current date
                // differs from the stored one, which then stores the new date.
                if (!yyyymmdd.equals(today)) {
                    _db.execute("delete from PurchaseNonOrdered");
                    _db.set("today", today);
                }

                Cmf.startActivity(getContext(), "메뉴", "kr.co.brararen.bizman.Menu", false);
            }
        });

        // Returns true once the request is started; the outcome arrives later in onFinished.
        ajax.execute("common/login.sql", "reason=login");

        return true;
    }
}
