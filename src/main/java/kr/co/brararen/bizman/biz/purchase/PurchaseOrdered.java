/*
 * Screen for receiving purchases against existing orders. A scanned code loads one item into the
 * form, and save posts that form as one record to the merge server. Lookup fetches a list from the
 * _missed_list, _different_list or _list SQL file, chosen by the query type, and shows it with
 * only ins_qty editable. While that list is shown, save gathers just the rows holding a modified
 * key, confirms their count and posts them through saveList, while exit closes the list.
 * _list._isShown decides which of the two save paths runs.
 */
package kr.co.brararen.bizman.biz.purchase;

import android.content.Context;
import android.content.DialogInterface;

import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

import kr.co.brararen.bizman.Ajax;
import kr.co.brararen.bizman.BizView;
import kr.co.brararen.bizman.Cmf;

public class PurchaseOrdered extends BizView {
	public PurchaseOrdered(Context context) {
		super(context);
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
			add("저장");
		}};
		
		// Save appears in both the screen and the list commands; OnKey tells them apart by whether
		// the list is shown.
		_list._functions = new ArrayList<String>() {{
			add("저장");
			add("종료");
		}};
		
		set("a_supply_date", Cmf.getWeekDay());
		
		// Both option sets come from Cmf._codes under the same keys the controls use.
		_controls.get("a_sacode").setOptions(Cmf._codes.get("sacode"));
		_controls.get("a_purcharse_ordered_query_type").setOptions(Cmf._codes.get("purcharse_ordered_query_type"));
	}
	
	@Override
	public void OnScan(String code) {
		super.OnScan(code);
		
		if(code.length() == 0) {
			Cmf.toast("생활재코드를 입력해주세요.");
			return;
		}
		
		new Ajax(new Ajax.Listener() {
				public Object onStart(String... param) {
					return null;
				}
				
				public void onFinished(Object result, String msg) {
					ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>> )result;
					if(data == null) {
						Cmf.toast(msg);
					} else {
						if(!set(data)) {
							Cmf.toast("조회된 내역이 없습니다");
						} else {
							next("a_scan_code");
						}
					}
				}
			}).execute(new String[] {
					"query/"+_program_group+"/"+_program_id+".sql",
					getFormStr()
					});
	}

	@Override
	public void OnFocus(String id) {
		super.OnFocus(id);
	}
	
	@Override
	public void OnItemSelected(int position) {
		super.OnItemSelected(position);
		next("a_scan_code");
	}
	
	@Override
	public void OnChange(String id) {
		if(id.equals("a_supply_date")) {
            Date today = new Date();
            // A supply date before the current moment is replaced by today's date from
            // Cmf.getCurrentYMD.
            if (today.after(_controls.get(id).getDate())) {
                Cmf.toast("금일 이전날짜를 선택할 수 없습니다.");
                set("a_supply_date", Cmf.getCurrentYMD());
            }
		} 
	}
	
	/**
	 * Posts an already built form string to the merge server. On a non-null reply it closes the
	 * list and refocuses the code field; otherwise it only toasts msg, so the list stays open for
	 * another try.
	 */
	public void saveList(final String form) {
		new Ajax(new Ajax.Listener() {
				public Object onStart(String... param) {
					return null;
				}
				
				public void onFinished(Object result, String msg) {
					ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>> )result;
					if(data == null) {
						Cmf.toast(msg);
					} else {
						_list.hide();
						focus("a_scan_code");
						Cmf.toast(_activity._title + " 저장 완료되었습니다");
					}
				}
			}).execute(new String[] { 
					getSqlMergeServer(), 
					form
					});
	}
	
	@Override
	public boolean OnKey(String cmd) {
		if(super.OnKey(cmd) == false)
			return false;
		
		if(cmd.equals("저장")) {
			// With the list closed, save works on the single item in the form.
			if(_list._isShown == false) {
				// An empty item name means no scan result was loaded, so the scan is rerun instead
				// of saving.
				if(get("itm_name").length() == 0) {
					OnScan(get("a_scan_code"));
					return false;
				}
				
				new Ajax(new Ajax.Listener() {
						public Object onStart(String... param) {
							return null;
						}
						
						public void onFinished(Object result, String msg) {
							ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>> )result;
							if(data == null) {
								Cmf.toast(msg);
							} else {
								focus("a_scan_code");
								Cmf.toast(_activity._title + " 저장 완료되었습니다");
							}
						}
					}).execute(new String[] { 
							getSqlMergeServer(), 
							getFormStr()
							});
			} else {
				int cnt = 0;
				
				// Collect only the rows edited in the list
				final StringBuilder sb = new StringBuilder();
				// Each row holding a modified key adds all its columns as &key=value pairs,
				// followed by Cmf._sessionForm. Two modified rows therefore give two such groups
				// and cnt 2.
				for(int i=0; i<_list._datas.size(); i++) {
					LinkedHashMap<String, String> row = _list._datas.get(i);
					
					if(row.containsKey("modified")) {
						for (Map.Entry<String, String> entry : row.entrySet()) {
						    sb.append("&"+entry.getKey()+"="+entry.getValue());
						}
						sb.append(Cmf._sessionForm);
						cnt++;
					}
				}
				
				// An empty builder means no row was edited, so nothing is posted.
				if(sb.length() == 0) {
					Cmf.toast("저장할 데이터가 없습니다.");
					return false;
				}
				
				// sb is final so the dialog callback can read it after OnKey has returned.
				Cmf.confirm(cnt + "건의 매입데이터를 저장합니다.", new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						saveList(sb.toString());
					}
				}, null);
			}
		} else if(cmd.equals("ENTER")) {
			if(isFocused("a_scan_code")) {
				// On the code field, ENTER scans a typed code but runs the lookup when the field
				// is empty.
				if(get("a_scan_code").length() > 0) {
					OnScan(get("a_scan_code"));
					return false;
				} else {
					OnKey("조회");
				}
			} else {
				if(next() == false) {
					OnKey("저장");
				}
			}
		} else if(cmd.equals("조회")) {
			// "M" selects the missed list and "D" the differing list; any other value falls back
			// to the plain list query.
			String type = get("a_purcharse_ordered_query_type");
			
			new Ajax(new Ajax.Listener() {
					public Object onStart(String... param) {
						return null;
					}
					
					public void onFinished(Object result, String msg) {
						ArrayList<LinkedHashMap<String, String>> data = (ArrayList<LinkedHashMap<String, String>> )result;
						if(data == null) {
							Cmf.toast(msg);
						} else {
							// Fewer than two rows counts as no results, so a reply holding a
							// single row is reported as empty and not shown.
							if(data.size() <= 1) {
								Cmf.toast("조회된 내역이 없습니다.");
							} else {
								_list.setEditables("ins_qty");
								_list.setData(data);
								_list.show();
							}
						}
					}
				}).execute(new String[] {
						type.equals("M") ? 
							"query/"+_program_group+"/"+_program_id+"_missed_list.sql" :
								type.equals("D") ? 
									"query/"+_program_group+"/"+_program_id+"_different_list.sql" : 
									"query/"+_program_group+"/"+_program_id+"_list.sql",
						getFormStr()
						});
		} else if(cmd.equals("종료")) {
			// With the list already closed, exit has nothing more to do.
			if(_list._isShown == false) {
				return true;
			}
			_list.hide();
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
