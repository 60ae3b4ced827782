-- Stand-in for the company server, which can't be had. Notice board sample data (dates relative to today; content is HTML).
create table board (
  board_no int primary key, title varchar(200) not null, content varchar(4000), dates varchar(8),
  names varchar(20), use_flag char(1) default 'Y');
insert into board values
  (1, '연말 재고실사 일정 안내', '<h3>연말 재고실사</h3><p>12월 마지막 주 영업 종료 후 전 점포 재고실사를 진행합니다.</p><ul><li>부문별 담당자 지정</li><li>실사 결과는 다음 날 10시까지 등록</li></ul>', to_char(dateadd(day, -20, current_date), 'YYYYMMDD'), '김민준', 'Y'),
  (2, '설 선물세트 사전발주 마감', '<p>설 선물세트 <b>사전발주</b>는 이번 주 금요일 14시에 마감됩니다.</p><p>점포별 수량을 확인해 주세요.</p>', to_char(dateadd(day, -6, current_date), 'YYYYMMDD'), '이서연', 'Y'),
  (3, '한우 등심 가격 조정 안내', '<p>다음 주 월요일부터 <b>한우 등심 1등급</b> 판매가가 조정됩니다.</p><p>쇼카드를 새로 출력해 교체해 주세요.</p>', to_char(dateadd(day, -1, current_date), 'YYYYMMDD'), '박지훈', 'Y'),
  (4, '시스템 점검 안내(종료)', '<p>점검이 끝났습니다.</p>', to_char(dateadd(day, -40, current_date), 'YYYYMMDD'), '김민준', 'N');
