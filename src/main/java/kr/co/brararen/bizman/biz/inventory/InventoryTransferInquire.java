/*
 * Queries records for a date, a store from the "smstr_code" set and a department, and lists the
 * returned rows. "조회" validates the form and sends getFormStr() to the screen's SQL file through
 * Ajax. A scan, or ENTER after the last field, leads to the same query. "종료" closes the activity.
 */
package kr.co.brararen.bizman.biz.inventory;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

/**
 * @Program_name 재고 이동 조회
 */

public class InventoryTransferInquire extends BizView {

	public InventoryTransferInquire( Context context ) {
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
		// The store choices come from "smstr_code", a different code set from the one
		// InventoryTransfer uses for the same control id.
		_controls.get("a_smstr_code" ).setOptions(Cmf._codes.get("smstr_code" ));
		_controls.get("a_dep_code" ).setOptions(Cmf._codes.get("dep_code"));
	}
	@Override
	public void OnScan( String code ) {
		super.OnScan( code );

		// A scan does not look up its code; it just reruns the query with the form as it stands.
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
		// When the base handling returns false, the key stops here and this method also returns
		// false.
		if ( !super.OnKey( key ) ) return false;

		if( key.equals( "ENTER" ) ) {
			// When next() returns false, ENTER runs the query instead of moving focus.
			if( !next() ) OnKey("조회");
		}
		else if( key.equals( "조회" ) ) {
			if( !validate() ) return false;

			new Ajax( new Ajax.Listener() {
				
				@Override
				public void onFinished( Object object, String error ) {
					
					@SuppressWarnings("unchecked")
					ArrayList<LinkedHashMap<String, String>> rv = (ArrayList<LinkedHashMap<String, String>>)object;

					if( rv == null ){
						Cmf.toast( error );
						return;
					}
					// One row or fewer, for example size 1, is reported as no data, and the list
					// is not replaced.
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
