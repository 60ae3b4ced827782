/*
 * Shows a bulletin board: a list of posts from the program's query, plus a WebView that renders
 * the selected post's HTML. OnReady styles the title and dates controls, inserts the WebView next
 * to them, offers the 조회 and 종료 keys and runs the first query. The query goes to the server only
 * while the list is empty; later 조회 presses reshow the rows already loaded. Selecting a row loads
 * its content column into the WebView and writes its date and name into the dates control.
 * MyClient keeps link navigation inside the WebView and scrolls the page's ScrollView back to the
 * top after each load.
 */
package kr.co.brararen.bizman.biz.etc;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Handler;
import android.view.Gravity;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;
import kr.co.brararen.bizman.R;

/**
 * @className Board 
 * @classTitle <h4>게시판 컨트롤 객체</h4>
 * <ul>
 * <li> 레이아웃 파일명 : board.xml
 * <li> 부속 인터페이스 BizView
 * </ul>
 * @extends BizView
 **/
public class Board extends BizView
{
    /**
     * Created in OnReady; OnItemSelected uses it, so it stays null until OnReady has run.
     */
    public WebView _wv = null;

    /**
     * <h4>게시판 컨트롤 객체 생성자</h4><p>]
     * 필드는 모두 BizView 클래스에서 가져옴
     * @param context : 컨텍스트 객체
     */
    public Board(Context context) { super(context); }

    /**
     * <h4>뷰 초기화</h4>
     */
    @Override
    public void initView(){ super.initView(); }

    /**
     * <h4>뷰 준비</h4>
     */
    @Override
    public void OnReady()
    {
        super.OnReady();
        _controls.get("title").setBackgroundColor(Color.WHITE);
        _controls.get("dates").setBackgroundColor(Color.WHITE);
        _controls.get("dates").setTextColor(Color.DKGRAY);
        _controls.get("dates").setTextSize(Cmf.convertDpToPixelFont(6));
        _controls.get("dates").setGravity(Gravity.RIGHT);

        // The WebView goes into the layout two levels above the title control, so this depends on
        // that nesting in the layout.
        LinearLayout layout = (LinearLayout) _controls.get("title").getParent().getParent();
        // The assignment inside addView keeps the reference that OnItemSelected later loads posts
        // into.
        layout.addView(_wv = new WebView(getContext()), new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
        prepareWebView(_wv);

        _functions = new ArrayList<String>()
        {{ add("조회"); add("종료"); }};
        OnKey("조회");
    }

    /**
     * <h4>바코드 입력 이벤트 핸들러</h4>
     * @param barcode : 입력된 바코드 값
     */
    @Override
    public void OnScan(String barcode)
    {
        super.OnScan(barcode);
    }

    /**
     * <h4>컨트롤 갖음/잃음 이벤트 핸들러</h4>
     * @param view : 포커스가 변경된 컨트롤의 아이디
     */
    @Override
    public void OnFocus(String view)
    {
        super.OnFocus(view);
    }

    /**
     * <h4>게시판 내용 표시</h4>
     * @param position : 선택된 레코드의 위치
     */
    @Override
    public void OnItemSelected(int position)
    {
        super.OnItemSelected(position);
        // The post's content column is rendered as HTML against a fixed base URL, so relative
        // links resolve against it.
        _wv.loadDataWithBaseURL("http://intranet.example", _list._datas.get(position).get("content"), "text/html", "UTF-8", "about:blank");
        // Shows the formatted date followed by the author name from the same row.
        _controls.get("dates").setText(Cmf.toDate(_list._datas.get(position).get("dates")) + " " + _list._datas.get(position).get("names"));
    }

    /**
     * <h4>사용자 키 입력 이벤트 핸들러</h4>
     * @param key : 입력된 키의 값
     */
    @Override
    public boolean OnKey(String key)
    {
        if(!super.OnKey(key)) return false;

        if(key.equals("조회"))
        {
            if(!validate()) return false;

            // Rows that are already loaded are reused instead of making a new server round trip.
            if(_list._datas.size() == 0)
            {
                new Ajax(new Ajax.Listener()
                {
                    @Override
                    public Object onStart(String... args) { return null; }

                    @SuppressWarnings("unchecked")
                    @Override
                    public void onFinished(Object result, String status)
                    {
                        ArrayList<LinkedHashMap<String, String>> results =  (ArrayList<LinkedHashMap<String, String>>)result;

                        if(results == null) { Cmf.toast(status); return; }
                        // Zero or one row counts as no posts.
                        if(results.size() <= 1) Cmf.toast("조회된 내역이 없습니다.");
                        else
                        {
                            // Switches off double click, border, header and footer before the rows
                            // are set and shown.
                            _list._noDoubleClick = true;
                            _list._noBorder = true;
                            _list._noHeader = true;
                            _list._noFooter = true;
                            _list.setData(results);
                            _list.show();
                        }
                    }
                }).execute("query/" + _program_group + "/" + _program_id + ".sql", getFormStr());
            }
            else _list.show();
        }
        else if(key.equals("종료")) _activity.finish();
        return true;
    }

    /**
     * <h4>한시적 작업을 위한 이벤트 핸들러(외부 화면에서 현재 화면으로 돌아오는 시점)</h4>
     */
    public void OnActivate() { super.OnActivate(); }

    /**
     * <h4>BACK KEY 이벤트 핸들러</h4>
     */
    @Override
    public void OnBack() { super.OnBack(); }

    /**
     * <h4>EXIT KEY 이벤트 핸들러</h4>
     */
    public void OnExit() { super.OnExit(); }

    /**
     * 게시물 웹뷰 기본 설정
     * @param wv : 설정할 웹뷰 객체
     */
    public void prepareWebView(WebView wv)
    {
        getContext();
        WebSettings webSettings = wv.getSettings();
        // Form and password saving are off; JavaScript and database storage are on; zoom is
        // disabled.
        webSettings.setSavePassword(false);
        webSettings.setSaveFormData(false);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setBuiltInZoomControls(false);
        webSettings.setSupportZoom(false);
        webSettings.setDatabaseEnabled(true);

        wv.setWebChromeClient(new WebChromeClient() {});

        wv.setVerticalScrollbarOverlay(true);
        wv.setHorizontalScrollbarOverlay(true);
        wv.setWebViewClient(new MyClient());

        // Page scripts can reach MyJavaScriptInterface under the name "external".
        wv.addJavascriptInterface(new MyJavaScriptInterface(), "external");
    }

    /**
     * 게시물 웹뷰 클라이언트 객체 추가
     */
    private class MyClient extends WebViewClient
    {
        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) { super.onPageStarted(view, url, favicon); }

        @Override
        public void onPageFinished(WebView view, String url)
        {
            super.onPageFinished(view, url);
            // The Handler is created in the WebViewClient callback, which runs on the UI thread,
            // so the Runnable also runs there.
            Handler handler = new Handler();
            // After 500 ms the enclosing ScrollView is reset to the top, so each new post opens at
            // its start.
            handler.postDelayed(new Runnable()
            {
                @Override
                public void run()
                {
                    ScrollView sv = (ScrollView)findViewById(R.id.scrollView);
                    sv.scrollTo(0, 0);
                }
            }, 500);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url)
        {
            // Every clicked link is loaded into the same WebView; returning true marks the
            // navigation as handled.
            view.loadUrl(url);
            return true;
        }
    }

    /**
     * 게시물 웹뷰 자바스크립트 인터페이스용 내부 클래스
     */
    final class MyJavaScriptInterface
    {
        /**
         * Always returns an empty string to the page.
         */
        public String getResult()
        {
            return "";
        }
    }
}
