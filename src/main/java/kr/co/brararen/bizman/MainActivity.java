/*
 * Launch screen that gates the app on storage and internet permissions and on a server address.
 * onCreate asks for each permission in turn and stops at the first one not yet granted, and
 * onRequestPermissionsResult ends the activity on a denial. onResume proceeds only when all three
 * are granted. It then, after a short delay, opens the local database, ensures the cookie table
 * and calls CheckServer. CheckServer keeps prompting until an address answers the probe, stores
 * it, then opens the login screen and finishes.
 */
package kr.co.brararen.bizman;

import android.Manifest;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

public class MainActivity extends AppCompatActivity {

    /**
     * Stays null until the delayed task in onResume creates it; CheckServer reads it, so
     * CheckServer must not run earlier.
     */
    public DBManager _db = null;
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.launch_screen);

        Cmf._mainActivity = this;

        try {
            // requestPermissions returns before the user answers, so the check right after it
            // still fails on a first run and onCreate returns. The flow continues when the dialog
            // closes and onResume runs.
            if (ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
            }

            if (ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
            }

            if (ContextCompat.checkSelfPermission( this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            if (ContextCompat.checkSelfPermission( this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.INTERNET}, 103);
            }

            if (ContextCompat.checkSelfPermission( this, Manifest.permission.INTERNET) != PackageManager.PERMISSION_GRANTED) {
                return;
            }

            // From Android 8.0, installing packages needs a per-app grant. Without it, the
            // matching system settings page for this package is opened and onCreate stops here.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                if(!getPackageManager().canRequestPackageInstalls()){
                    Intent intent = new Intent(android.provider.Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:"+getPackageName()));
                    startActivityForResult(intent, 103);
                    return;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loops by calling itself: each empty entry, failed probe or successful save leads back here,
     * and only a stored address reaches the else branch.
     */
    public void CheckServer() {
        if (_db.get("server_address").length() == 0) {
            Cmf.prompt("서버 주소를 입력해주세요.", new Cmf.Listener() {
                @Override
                public void OnOK(String address) {
                    if (address.length() == 0) CheckServer();
                    // url을 검사하여 정상이면 저장
                    else {
                        Background check = new Background(new Background.Listener() {
                            @Override
                            public String onBackground(String... params) {
                                // A valid server answers the title query with text starting with
                                // @, and the rest is saved as the app name, so @BizMan stores
                                // BizMan.
                                String out = Cmf.ajax("http://" + params[0] + "/common/direct.jsp", "query=title");

                                if (out != null && out.indexOf('@') == 0) {
                                    _db.set("app_name", out.substring(1));
                                    return params[0];
                                } else {
                                    // The message is kept in Cmf so onFinished can show it through
                                    // toastLastMessage.
                                    Cmf._lastMessage = "유효한 서버 주소가 아닙니다.";
                                    return null;
                                }
                            }

                            @Override
                            public void onFinished(String out) {
                                if (out == null) {
                                    Cmf.toastLastMessage();
                                    CheckServer();
                                } else {
                                    // After saving, the recursive call finds the address and moves
                                    // on to login.
                                    _db.set("server_address", out);
                                    CheckServer();
                                }
                            }
                        });

                        check.execute(address);
                    }
                }
            }, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    finish();
                }
            });
        }
        else {
            // Login is started through the shared context set in onResume, and this screen then
            // closes, so Back does not return to it.
            Cmf.startActivity(Cmf._context, "BizMan", "kr.co.brararen.bizman.Login", false);
            finish();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Request code 100 asks for the camera again after each denial. Codes 101 to 103, used by
        // onCreate, close the activity on a denial or an empty result.
        switch (requestCode) {
            case 100: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.CAMERA}, 100);
                }
            }
            return;

            case 101: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }
            return;

            case 102: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }
            return;

            case 103: {
                if (grantResults.length == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    finish();
                }
            }
            return;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The start goes on once its permissions are granted: the permission dialog resumes this screen as it closes.
        for (String permission : new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.INTERNET})
            if (ContextCompat.checkSelfPermission(this, permission) != PackageManager.PERMISSION_GRANTED) return;
        // The 300 ms delay gives the launch screen time to show before the database work starts.
        Handler handler = new Handler();
        final MainActivity activity = this;

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Cmf._context = activity;

                _db = new DBManager(activity);
                // Creates the key-value cookie table on the first start; later starts leave it as
                // it is.
                _db.execute("CREATE TABLE IF NOT EXISTS cookie ( code text PRIMARY KEY not null,  value text not null);");

                CheckServer();
            }
        }, 300);
    }
}
