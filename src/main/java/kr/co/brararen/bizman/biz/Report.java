/*
 * Runs a report screen on top of BizView. When the activity brings data, the query runs at once
 * and no function keys are offered; otherwise the 조회 and 종료 keys are offered. Changing dep_code,
 * lin_code or cls_code refetches the code lists in the background into the shared Cmf._codes map
 * and reloads every lower-level select. A query result fills the form when it is a single record,
 * or fills the list when there are more rows. Selecting a list row opens another Report for the
 * row's sub program, passing the current form values.
 */
package kr.co.brararen.bizman.biz;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.Background;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;
import kr.co.brararen.bizman.Control;

/**
 * @className Report
 * @classTitle <h4>기본 보고서 컨트롤 객체</h4>
 * <ul>
 * <li> 레이아웃 파일명 : report.xml
 * <li> 부속 인터페이스 : BizView
 * </ul>
 * @extends BizView
 **/
public class Report extends BizView
{
    /**
     * <h4>기본 보고서 컨트롤 객체 생성자</h4><p>]
     * 필드는 모두 BizView 클래스에서 가져옴
     * @param context : 컨텍스트 객체
     */
    public Report(Context context) { super(context); }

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
        // Non-empty activity data means search values were supplied, so the function keys stay
        // empty and OnBack finishes the activity directly.
        if(_activity._data.length() > 0)
        {
            _functions = new ArrayList<String>();
            OnKey("조회");
        }
        else _functions = new ArrayList<String>()
        {{ add("조회"); add("종료");}};
    }

    /**
     * <h4>데이터 변경 이벤트 핸들러</h4>
     * @param view : 해당 데이터가 변경된 컨트롤의 아이디
     */
    @Override
    public void OnChange(final String view)
    {
        super.OnChange(view);

        // Only these three levels trigger a refresh; sub_class_code is the lowest level and has
        // nothing below it.
        if(!Cmf.isOneOf(view, "dep_code", "lin_code", "cls_code")) return;
        new Background(new Background.Listener()
        {
            @Override
            public String onBackground(String... params)
            {
                // Runs off the UI thread and sends all three current codes together with the
                // session form fields.
                String result = Cmf.ajax(
                    Cmf.getServerUrl(),
                    "id=" + Cmf._id + "&pwd=" + Cmf._pwd +
                    "&query=query/common/dep_code.sql" +
                    "&dep_code=" + Report.this.get("dep_code") +
                    "&lin_code=" + Report.this.get("lin_code") +
                    "&cls_code=" + Report.this.get("cls_code") +
                    Cmf._sessionForm);

                ArrayList<LinkedHashMap<String, String>> codes = Ajax.parseJson(result);
                // If the response cannot be parsed, the cached lists are left as they were and
                // onFinished still runs.
                if(codes == null) return null;
                // The lower-level lists are dropped so they are rebuilt only from this response.
                Cmf._codes.remove("lin_code");
                Cmf._codes.remove("cls_code");
                Cmf._codes.remove("sub_class_code");
                // Groups the returned rows by their code_id, creating each list the first time its
                // id appears.
                for(LinkedHashMap<String, String> code:codes)
                {
                    if(!Cmf._codes.containsKey(code.get("code_id")))
                        Cmf._codes.put(code.get("code_id"), new ArrayList<LinkedHashMap<String, String>>());
                    Cmf._codes.get(code.get("code_id")).add(code);
                }

                return null;
            }

            @Override
            public void onFinished(String result)
            {
                boolean valid = false;
                // Levels are listed from highest to lowest, and valid turns true at the changed
                // level. For example, if view is lin_code, then cls_code and sub_class_code are
                // reset, while dep_code and lin_code are kept.
                String[] codes = "dep_code,lin_code,cls_code,sub_class_code".split(",");
                for(String code:codes)
                {
                    if(view.equals(code)) valid = true;
                    else if(valid)
                    {
                        Cmf.sets("_" + code, "");
                        if(Report.this._controls.containsKey(code))
                        {
                            Report.this._controls.get(code).setOptions(Cmf._codes.get(code));
                            Report.this._controls.get(code).setFirstValue();
                        }
                    }
                }
            }
        }).execute();
    }

    /**
     * <h4>바코드 입력 이벤트 핸들러</h4>
     * @param barcode : 입력된 바코드 값
     */
    @Override
    public void OnScan(String barcode)
    {
        // Clears the form first so values from the previous result do not mix with the scanned
        // lookup.
        clear();
        super.OnScan(barcode);
        OnKey("조회");
    }

    /**
     * <h4>컨트롤 갖음/잃음 이벤트 핸들러</h4>
     * @param view : 포커스가 변경된 컨트롤의 아이디
     */
    @Override
    public void OnFocus(String view)
    {
        super.OnFocus(view);
        if(view.equals("scan_code")) clear();
    }

    /**
     * <h4>상세보기 이벤트 핸들러</h4>
     * @param position : 선택된 레코드의 위치
     */
    @Override
    public void OnItemSelected(int position)
    {
        // Without a sub program id, rows have nothing to drill into.
        if(_list._sub_program_id.length() == 0) return;
        String title = "";
        LinkedHashMap<String, String> row = _list._datas.get(position);
        for(String key:row.keySet())
        {
            // The title comes from the first column whose key contains "__" after its first
            // character. "itm__name" matches, but "__x" does not, because indexOf returns 0 for
            // it.
            if(key.indexOf("__") > 0)
            {
                title = row.get(key);
                break;
            }
        }

        String data = "";
        // Builds the query string from the row's sub_code followed by each trimmed control value.
        // For example, sub_code A and dep_code "10 " give "&sub_code=A&dep_code=10".
        if(row.containsKey("sub_code")) data = "&sub_code=" + row.get("sub_code");
        for(String key:_controls.keySet())
        {
            Control control = _controls.get(key);
            data += "&" + key + "=" + control.getValue().trim();
        }

        // Opens this same Report class under the sub program id, so drill-downs can chain.
        Cmf.startActivity(getContext(), title, "kr.co.brararen.bizman.biz.Report", _list._sub_program_id, false, data);
    }
    
    /** <h4>사용자 키 입력 이벤트 핸들러</h4>
     * @param key : 입력된 키의 값
     */
    @Override
    public boolean OnKey(String key)
    {
        // The base handler can veto any key; only then is false returned without further action.
        if(!super.OnKey(key)) return false;

        if(key.equals("ENTER"))
        {
            // ENTER moves focus to the next control; once there is none, it runs the query.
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
                    // A single row without row_height is shown in the form. Zero rows, or one row
                    // that has row_height, count as no result.
                    if(results.size() == 1 && !results.get(0).containsKey("row_height"))
                        set(results.get(0));
                    else if(results.size() <= 1) Cmf.toast("조회된 내역이 없습니다.");
                    else
                    {
                        _list.setData(results);
                        _list.show();
                    }
                }
            }).execute("query/" + _program_group + "/" + _program_id + ".sql", getFormStr() + "&xcode=" + getXCode() + "&" + _activity._data);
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
    public void OnBack()
    {
        if(_functions.size() == 0) _activity.finish();
        else super.OnBack();
    }

    /**
     * <h4>EXIT KEY 이벤트 핸들러</h4>
     */
    public void OnExit() { super.OnExit(); }

    /**
     * <h4>첫 코드값</h4>
     * @return 조회 코드
     */
    public String getXCode()
    {
        // Picks the most specific non-empty code. If sub_class_code is empty and cls_code is "C1",
        // the result is "C1". When all four are empty, dep_code's value is returned.
        String xcode = "";
        String[] xcodes = "sub_class_code,cls_code,lin_code,dep_code".split(",", -1);
        for(String code:xcodes)
        {
            xcode = get(code);
            if(xcode.length() > 0) break;
        }
        return xcode;
    }
}
