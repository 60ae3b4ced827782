package kr.co.brararen.bizman.biz.inventory;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

/**
 * @className InventoryCheck
 * @classTitle <h4>실사 컨트롤 메인 컨트롤 객체</h4>
 * <ul>
 * <li> 레이아웃 파일명 : inventory_check.xml
 * <li> 부속 인터페이스 BizView
 * </ul>
 * @extends BizView
 **/
public class InventoryCheck extends BizView
{
    /**
     * <h4>실사 컨트롤 객체 생성자</h4><p>]
     * 필드는 모두 BizView 클래스에서 가져옴
     * @param context : 컨텍스트 객체
     */
    public InventoryCheck(Context context) { super(context); }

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
        _functions = new ArrayList<String>()
        {{ add("저장"); add("종료"); }};
        set("a_inv_date", Cmf.getCurrentYMD());
    }

    /**
     * <h4>데이터 변경 이벤트 핸들러</h4>
     * @param view : 해당 데이터가 변경된 컨트롤의 아이디
     */
    @Override
    public void OnChange(final String view)
    {
        super.OnChange(view);
        if(view.equals("a_inv_date")) clear();
    }

    /**
     * <h4>바코드 입력 이벤트 핸들러</h4>
     * @param barcode : 입력된 바코드 값
     */
    @Override
    public void OnScan(String barcode)
    {
        super.OnScan(barcode);

        if(barcode.length() == 0) { Cmf.toast("생활재코드를 입력해주세요."); return; }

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
                if(!set(results)) { Cmf.toast("조회된 내역이 없습니다"); return; }
                else next("scan_code");
            }
        }).execute("query/" + _program_group + "/" + _program_id + ".sql", getFormStr());
    }

    /**
     * <h4>컨트롤 갖음/잃음 이벤트 핸들러</h4>
     * @param view : 포커스가 변경된 컨트롤의 아이디
     */
    @Override
    public void OnFocus(String view) { super.OnFocus(view); }

    /**
     * <h4>선택된 레코드 표시</h4>
     * @param position : 선택된 레코드의 위치
     */
    @Override
    public void OnItemSelected(int position)
    {
        super.OnItemSelected(position);
        next("scan_code");
    }

    /**
     * <h4>사용자 키 입력 이벤트 핸들러</h4>
     * @param key : 입력된 키의 값
     */
    @Override
    public boolean OnKey(String key)
    {
        if(!super.OnKey(key)) return false;

        if(key.equals("저장"))
        {
            if(get("itm_name").length() == 0) { OnScan(get("scan_code")); return false; }
            if(!validate()) return false;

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
                    focus("scan_code");
                    Cmf.toast(_activity._title + " 저장 완료되었습니다");
                }
            }).execute("query/" + _program_group + "/" + _program_id + "_save.sql", getFormStr());
        }
        else if(key.equals("ENTER"))
        {
            if(isFocused("scan_code")) OnScan(get("scan_code"));
            else if(!next()) OnKey("저장");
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
}
