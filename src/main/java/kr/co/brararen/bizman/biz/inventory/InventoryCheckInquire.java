package kr.co.brararen.bizman.biz.inventory;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

/**
 * @className InventoryCheckInquire
 * @classTitle <h4>실사내역 조회 컨트롤 객체</h4>
 * <ul>
 * <li> 레이아웃 파일명 : inventory_check_inquire.xml
 * <li> 부속 인터페이스 BizView
 * </ul>
 * @extends BizView
 **/
public class InventoryCheckInquire extends BizView
{
    /**
     * <h4>실사 내역 조회 객체 생성자</h4><p>]
     * 필드는 모두 BizView 클래스에서 가져옴
     * @param context : 컨텍스트 객체
     */
    public InventoryCheckInquire(Context context) { super(context); }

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
        {{ add("조회"); add("종료"); }};
        set("a_inv_date", Cmf.getWeekDay());
        _controls.get("a_inv_type").setOptions(Cmf._codes.get("inv_type"));
        _controls.get("a_dep_code").setOptions(Cmf._codes.get("dep_code"));
    }

    /**
     * <h4>바코드 입력 이벤트 핸들러</h4>
     * @param barcode : 입력된 바코드 값
     */
    @Override
    public void OnScan(String barcode)
    {
        super.OnScan(barcode);
        OnKey("조회");
    }

    /**
     * <h4>컨트롤 갖음/잃음 이벤트 핸들러</h4>
     * @param view : 포커스가 변경된 컨트롤의 아이디
     */
    @Override
    public void OnFocus(String view) { super.OnFocus(view); }

    /**
     * <h4>실사 내역 결과에 대한 선택 이벤트 핸들러</h4>
     * @param position : 선택된 레코드의 위치
     */
    @Override
    public void OnItemSelected(int position) { super.OnItemSelected(position); }

    /**
     * <h4>사용자 키 입력 이벤트 핸들러</h4>
     * @param key : 입력된 키의 값
     */
    @Override
    public boolean OnKey(String key)
    {
        if(!super.OnKey(key)) return false;

        if(key.equals("ENTER"))
        {
            if(!next()) OnKey("조회");
        }
        else if(key.equals("조회"))
        {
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
                    else if(results.size() <= 1) Cmf.toast("조회된 내역이 없습니다.");
                    else
                    {
                        _list.setData(results);
                        _list.show();
                    }
                }
            }).execute("query/" + _program_group + "/" + _program_id + ".sql", getFormStr());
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
