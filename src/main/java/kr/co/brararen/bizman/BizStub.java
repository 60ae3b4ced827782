package kr.co.brararen.bizman;

import android.content.Intent;

/**
 * Bizman 스크립트 연동 인터페이스
 */
public interface BizStub {
	/**
	 * 화면 초기화
	 */
	public abstract void OnReady(); // 초기화 코드
	/**
	 * 화면 연결
	 */
	public abstract void initView(); // 화면 연결 코드
	/**
	 * 버튼 동작 등 사용자 이벤트 처리
	 */
	public abstract void OnChange(String name); // 버튼 동작 등 이벤트 처리 스크립트 코드
	/**
	 * 바코드 동작 처리
	 */
	public abstract void OnScan(String value); // 바코드 이벤트 처리 스크립트 코드
	/**
	 * "이전" 버튼 또는 "BACK" 버튼 (HW키) 처리
	 */
	public abstract void OnBack();
	/**
	 * HW버튼 동작 처리
	 */
	public abstract boolean OnKey(String keyCode);
	/**
	 * activity 포커스 설정
	 */
	public abstract void OnFocus(String name); // 포커스 변경
	/**
	 * activity 활성화
	 */
	public abstract void OnActivate();
	/**
	 * activity 종료
	 */
	public abstract void OnExit();
	/**
	 * activity 비활성화
	 */
	public abstract void OnPause();
	/**
	 * activity 재활성화
	 */
	public abstract void OnResume();
	/**
	 * activity 결과 처리
	 */
	public abstract void OnActivityResult(int requestCode, int resultCode, Intent data);
	/**
	 * 리스트 이벤트 처리
	 */
	public abstract boolean OnChangeList(int tag, String key, String value);
	/**
	 * 리스트 항목 선택
	 */
	public abstract void OnItemSelected(int position);
}
