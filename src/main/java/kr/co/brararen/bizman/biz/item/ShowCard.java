/*
 * Looks up an item by code, then either prints cards for it or saves the form. A scan, or ENTER on
 * scan_code, sends the form to the screen's SQL file, and set() fills the fields. "출력" queues
 * print_qty cards built from the item name, vendor, display price and code, then runs a Printer
 * task with the configured address. "저장" sends the form to the "_save" SQL file.
 */
package kr.co.brararen.bizman.biz.item;

import android.content.Context;

import java.util.ArrayList;
import java.util.LinkedHashMap;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;
import kr.co.brararen.bizman.Printer;

/**
 * @Program_name 생활재 쇼카드 출력
 */

public class ShowCard extends BizView {

	public ShowCard( Context context ) {
		super( context );
	}

	@Override 
	public void initView() {
		super.initView();
	}
	@Override
	public void OnReady() {
		super.OnReady();

		// Only "출력" and "저장" are offered, and ENTER on any field other than scan_code prints.
		_functions = new ArrayList<String>() {{
			add("출력");
			add("저장");
		}};
	}
	@Override
	public void OnScan( String code ) {
		super.OnScan( code );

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
			// With no item loaded, "저장" only runs the lookup and returns false.
			if( get("itm_name").length() == 0 ) {
				OnScan( get("scan_code") );
				return false;
			}
			if( !this.validate() ) return false;
			
			// A non-empty remarks value blocks the save and is shown as the message.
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
			if( isFocused("scan_code") ){
				OnScan( get("scan_code") );
			}
			else{
				// Off scan_code, ENTER goes straight to printing, with no field-by-field advance.
				OnKey("출력");
			}
		}
		else if( key.equals( "출력" ) ) {

			// Printing needs a looked-up item, and without one the key only triggers the lookup.
			if( get("itm_name").length() == 0 ) {
				OnScan( get("scan_code") );
				return false;
			}
			if( !this.validate() ) return false;

			// An empty printer_address stops printing before anything is queued.
			if( Cmf.gets("printer_address").length() == 0 ) {
				Cmf.toast("바코드 프린터를 설정해주세요.");
				return false;
			}
			// initPrinter is called before any putShowCard, and only afterwards is the Printer
			// task executed with the address.
			Printer.initPrinter();

			// The loop runs while x is below the parsed quantity. For example, "3" gives x = 0, 1
			// and 2, which is three cards, and a value parsed as 2.5 also gives three cards.
			for( int x = 0; x < Cmf.parseDouble( get("print_qty") ); x++ ) {
				Printer.putShowCard( get("itm_name"), get("ven_name"), get("display_sprc"), get("scan_code") );
			}

			new Printer( new Printer.Listener() {
				@Override
				public void onFinished( String error ) {
					// An empty error string means the print succeeded, and focus then returns to
					// scan_code for the next item.
					if( error.length() > 0 ) {
						Cmf.toast( error );
						return;
					}
					focus("scan_code");
				}

			}).execute(new String[]{
				Cmf.gets("printer_address")
			});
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
