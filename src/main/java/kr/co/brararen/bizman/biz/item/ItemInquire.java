/*
 * Looks up one item for the store picked in str_code and fills the form with the result. OnScan,
 * or ENTER while scan_code is focused, sends getFormStr() to the screen's SQL file through Ajax.
 * set() copies the returned rows into the fields. Nothing here is saved.
 */
package kr.co.brararen.bizman.biz.item;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

/**
 * @Program_name 생활재 조회
 */

public class ItemInquire extends BizView {

	public ItemInquire( Context context ) {
		super( context );
	}

	@Override 
	public void initView() {
		super.initView();
	}
	@Override
	public void OnReady() {
		super.OnReady();

		// Store options come from the "a_str_code" code set, and the first entry is preselected so
		// a store is filled in before the first lookup.
		_controls.get("str_code").setOptions(Cmf._codes.get("a_str_code"));
		_controls.get("str_code").setFirstValue();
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

				// When set() returns false the rows could not fill the form, and the fields keep
				// their earlier values.
				if( !set( rv ) ){
					Cmf.toast("조회된 내역이 없습니다");
					return;
				}

				// On success the keyboard is hidden, and focus stays where it is; the entry
				// screens move focus on instead.
				_keyboard.hide();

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
		// After a list pick, focus moves on from scan_code.
		next("scan_code");
	}
	@Override
	public boolean OnKey( String key ) {
		if ( !super.OnKey( key ) ) return false;

		if( key.equals( "ENTER" ) ) {
			// ENTER on any field other than scan_code does nothing.
			if( isFocused("scan_code") ){
				OnScan( get("scan_code") );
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

	@Override
	public void OnActivityResult( int requestCode, int resultCode, Intent data ) {

		super.OnActivityResult( requestCode, resultCode, data );
	}
}
