/*
 * Queries records for the chosen date and department and shows the returned rows in the screen's
 * list. OnReady sets the default date and the department options. The "조회" key validates the form
 * and sends getFormStr() to the screen's SQL file through Ajax. A scan, or ENTER once next()
 * returns false, also runs "조회".
 */
package kr.co.brararen.bizman.biz.inventory;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

/**
 * @Program_name 폐기 상품 조회
 */

public class InventoryDisposeInquire extends BizView {

	public InventoryDisposeInquire( Context context ) {
		super( context );
	}

	@Override 
	public void initView() {
		super.initView();
	}
	@Override
	public void OnReady() {
		super.OnReady();

		_functions = new ArrayList<String>() {{
			add("조회");
			add("종료");
		}};

		set("a_inv_date", Cmf.getWeekDay() );
		_controls.get("a_dep_code").setOptions(Cmf._codes.get("dep_code"));
	}
	@Override
	public void OnScan( String code ) {
		super.OnScan( code );

		// Any scanned code, even an empty one, only reruns the query with the current form values.
		OnKey("조회");
	}
	@Override
	public void OnFocus( String id ) {
		super.OnFocus( id );
	}

	@Override
	public void OnItemSelected( int position ) {
		super.OnItemSelected( position );
	}
	@Override
	public boolean OnKey( String key ) {
		// The base class handles the key first; when it returns false the key is consumed and none
		// of the branches below run.
		if ( !super.OnKey( key ) ) return false;

		if( key.equals( "ENTER" ) ) {
			// ENTER moves to the next field, and when next() returns false it submits the query
			// instead.
			if( !next() ) OnKey("조회");
		}
		else if( key.equals( "조회" ) ) {
			if( !validate() ) return false;

			new Ajax( new Ajax.Listener() {
				
				@Override
				public void onFinished( Object object, String error ) {
					
					@SuppressWarnings("unchecked")
					ArrayList<LinkedHashMap<String, String>> rv = (ArrayList<LinkedHashMap<String, String>>)object;

					// A null result means the request failed, and the error text is shown as the
					// message.
					if( rv == null ){
						Cmf.toast( error );
						return;
					}
					// A result with one row or fewer, for example size 1, is reported as no data,
					// and the list keeps what it showed before.
					if( rv.size() <= 1 ) {
						Cmf.toast("조회된 내역이 없습니다.");
						return;
					}

					_list.setData( rv );
					_list.show();
				}

				@Override
				public Object onStart( String... params ) {
					return null;
				}

			}).execute(new String[]{
				"query/" + _program_group + "/" + _program_id + ".sql",
				getFormStr()
			});
		}
		else if( key.equals( "종료" ) ) {
			_activity.finish();
		}
		return true;
	}
	@Override
	public void OnActivate() {
		super.OnActivate();
	}
	@Override
	public void OnBack() {
		super.OnBack();
	}
	@Override
	public void OnExit() {
		super.OnExit();
	}
}
