/*
 * Registers a stock move for one item. A scan, or ENTER on scan_code, sends the form to the
 * screen's SQL file, and set() copies the returned rows into the fields. "저장" then checks the form
 * and sends it to the "_save" SQL file. A date before today is replaced, and the target store must
 * differ from the session's store. Any date change clears the form.
 */
package kr.co.brararen.bizman.biz.inventory;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

/**
 * @Program_name 재고 이동 등록
 */

public class InventoryTransfer extends BizView {

	public InventoryTransfer( Context context ) {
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
			add("저장");
			add("종료");
		}};

		set("a_inv_date"  , Cmf.getCurrentYMD()     );
		_controls.get("a_smstr_code" ).setOptions(Cmf._codes.get("ismstr_code" ));
	}
	@Override
	public void OnChange( String id ) {
		super.OnChange( id );
		if( id.equals( "a_inv_date" ) ){
			Date today = new Date();
			// The current moment is compared with the picked date, and an earlier date is replaced
			// with the current date.
			if( today.after( _controls.get( id ).getDate() ) ){
				Cmf.toast("금일 이전날짜를 선택할 수 없습니다.");
				set( "a_inv_date", Cmf.getCurrentYMD() );
			}
			// Runs on every date change, including the reset above, so the form is cleared after
			// any date edit.
			clear();
		}
	}
	@Override
	public void OnScan( String code ) {
		super.OnScan( code );
		// An empty code is rejected before any request is sent.
		if( code.length() == 0 ) {
			Cmf.toast("생활재코드를 입력해주세요.");
			return;
		}

		new Ajax( new Ajax.Listener() {
			@Override
			public void onFinished( Object object, String error ) {
				@SuppressWarnings("unchecked")
				ArrayList<LinkedHashMap<String, String>> rv = (ArrayList<LinkedHashMap<String, String>>)object;

				if( rv == null ){
					Cmf.toast( error );
					return;
				}

				// When set() returns false the rows did not fill the form, and this is reported as
				// no data.
				if( !set( rv ) ){
					Cmf.toast("조회된 내역이 없습니다");
					return;
				}
				// After a successful lookup, focus moves on from scan_code to the next field.
				next("scan_code");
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
	@Override
	public void OnFocus( String id ) {
		super.OnFocus( id );
	}

	@Override
	public void OnItemSelected( int position ) {
		super.OnItemSelected( position );
		next("scan_code");
	}
	@Override
	public boolean OnKey( String key ) {
		if ( !super.OnKey( key ) ) return false;

		if( key.equals( "저장" ) ) {
			// An empty itm_name means no item is loaded yet. In that case "저장" only performs the
			// lookup and returns false, so a second press is needed to save.
			if( get("itm_name").length() == 0 ) {
				OnScan( get("scan_code") );
				return false;
			}
			if( !this.validate() ) return false;
			
			// Compares the chosen store with s_str_code minus its first three characters; for
			// example, "00012345" gives "12345". When s_str_code has three characters or fewer,
			// the check is skipped.
			if( Cmf.gets( "s_str_code" ).length() > 3 && get("a_smstr_code").equals( Cmf.gets("s_str_code").substring( 3 ) ) ){
				Cmf.toast("입고점포와 출고점포가 동일합니다.");
				return false;
			}

			new Ajax( new Ajax.Listener() {
				@Override
				public void onFinished( Object object, String error ) {
					@SuppressWarnings("unchecked")
					ArrayList<LinkedHashMap<String, String>> rv = (ArrayList<LinkedHashMap<String, String>>)object;

					if( rv == null ){
						Cmf.toast( error );
						return;
					}
					// After a save, focus returns to scan_code so the next item can be scanned
					// straight away.
					focus("scan_code");

					Cmf.toast( _activity._title + " 저장 완료되었습니다");
				}

				@Override
				public Object onStart( String... params ) {
					return null;
				}

			}).execute(new String[]{
				"query/" + _program_group + "/" + _program_id + "_save" + ".sql",
				getFormStr()
			});
		}
		else if( key.equals("ENTER") ) {
			// ENTER on scan_code runs the lookup. On any other field it moves forward, and it
			// saves once next() returns false.
			if( isFocused("scan_code") ){
				OnScan( get("scan_code") );
			}
			else{
				if( !next() ) OnKey("저장");
			}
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
