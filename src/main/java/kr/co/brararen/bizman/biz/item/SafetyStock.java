/*
 * Saves per-item settings entered after a lookup. A scan, or ENTER on scan_code, sends the form to
 * the screen's SQL file, and set() copies the returned rows into the fields. "저장" requires a
 * loaded item, a valid form and an empty remarks field, then sends the form to the "_save" SQL
 * file. On success, focus returns to scan_code.
 */
package kr.co.brararen.bizman.biz.item;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

/**
 * @Program_name 생활재 안전재고 저장
 */

public class SafetyStock extends BizView {

	public SafetyStock( Context context ) {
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
				// After a successful lookup, focus moves from scan_code to the next input.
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
			// With no item name loaded, "저장" performs the lookup instead and returns false, so the
			// user must press it again to save.
			if( get("itm_name").length() == 0 ) {
				OnScan( get("scan_code") );
				return false;
			}
			if( !this.validate() ) return false;
			
			// A non-empty remarks value, which can arrive with the looked-up row, blocks the save,
			// and its own text is shown as the message.
			if( get("remarks").length() > 0 ){
				Cmf.toast( get("remarks") );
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
					// After a save, focus returns to scan_code for the next item.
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
			// ENTER on scan_code runs the lookup. Elsewhere it moves forward, and it saves once
			// next() returns false.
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
