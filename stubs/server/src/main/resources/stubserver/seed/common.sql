-- Stand-in for the company server, which can't be had: shared tables and sample data (H2, MODE=Oracle).
-- Code conventions: store '001'.. (login str_code = 'STR' || code), department 2 digits, line 4,
-- class 6, sub-class 8 (each starts with its parent's code), dates as varchar yyyyMMdd.

create table sys_config (cfg_id varchar(30) primary key, cfg_value varchar(200));
insert into sys_config values
  ('app_name', '매장관리');

create table store (
  str_code varchar(3) primary key, str_name varchar(40) not null, piproperty varchar(2),
  ord_close_time varchar(4), tel varchar(20), address varchar(100), open_date varchar(8),
  use_flag char(1) default 'Y', sort_seq int);
insert into store values
  ('001', '강남점', '10', '1400', '02-555-0101', '서울 강남구 테헤란로 101', '20150301', 'Y', 1),
  ('002', '분당점', '10', '1400', '031-701-0202', '경기 성남시 분당구 황새울로 202', '20170615', 'Y', 2),
  ('003', '일산점', '20', '1300', '031-905-0303', '경기 고양시 일산동구 중앙로 303', '20190920', 'Y', 3),
  ('004', '수원점', '20', '1300', '031-229-0404', '경기 수원시 팔달구 효원로 404', '20210405', 'Y', 4),
  ('900', '중앙물류센터', '90', '1200', '031-8001-0900', '경기 이천시 마장면 물류로 900', '20140101', 'Y', 9);

create table employee (
  emp_no varchar(10) primary key, emp_name varchar(20) not null, emp_pwd varchar(20),
  str_code varchar(3) references store, dep_code varchar(2), duty varchar(20), tel varchar(20),
  use_flag char(1) default 'Y');
insert into employee values
  ('1001', '김민준', '1234', '001', '10', '점장', '010-1234-1001', 'Y'),
  ('1002', '이서연', '1234', '002', '40', '점장', '010-1234-1002', 'Y'),
  ('1003', '박지훈', '1234', '003', '20', '담당', '010-1234-1003', 'Y'),
  ('1004', '정하은', '1234', '001', '40', '담당', '010-1234-1004', 'Y'),
  ('1009', '최도윤', '1234', '004', '50', '담당', '010-1234-1009', 'N');

create table dep_master (dep_code varchar(2) primary key, dep_name varchar(30) not null);
insert into dep_master values
  ('10', '농산'),
  ('20', '축산'),
  ('30', '수산'),
  ('40', '가공식품'),
  ('50', '생활용품');

create table lin_master (lin_code varchar(4) primary key, lin_name varchar(30) not null, dep_code varchar(2) references dep_master);
insert into lin_master values
  ('1010', '채소', '10'),
  ('1020', '과일', '10'),
  ('2010', '한우', '20'),
  ('2020', '돼지고기', '20'),
  ('3010', '생선', '30'),
  ('4010', '면류', '40'),
  ('4020', '장류', '40'),
  ('4030', '음료', '40'),
  ('5010', '세제', '50'),
  ('5020', '화장지', '50');

create table cls_master (cls_code varchar(6) primary key, cls_name varchar(30) not null, lin_code varchar(4) references lin_master);
insert into cls_master values
  ('101010', '엽채류', '1010'),
  ('101020', '근채류', '1010'),
  ('102010', '사과/배', '1020'),
  ('201010', '한우구이', '2010'),
  ('202010', '돼지구이', '2020'),
  ('301010', '냉장생선', '3010'),
  ('401010', '라면', '4010'),
  ('402010', '고추장/된장', '4020'),
  ('403010', '생수', '4030'),
  ('501010', '세탁세제', '5010'),
  ('502010', '두루마리', '5020');

create table sub_class_master (sub_class_code varchar(8) primary key, sub_class_name varchar(30) not null, cls_code varchar(6) references cls_master);
insert into sub_class_master values
  ('10101010', '배추', '101010'),
  ('10101020', '상추', '101010'),
  ('10102010', '무', '101020'),
  ('10201010', '사과', '102010'),
  ('20101010', '등심', '201010'),
  ('20201010', '삼겹살', '202010'),
  ('30101010', '고등어', '301010'),
  ('40101010', '봉지라면', '401010'),
  ('40201010', '고추장', '402010'),
  ('40201020', '된장', '402010'),
  ('40301010', '생수', '403010'),
  ('50101010', '액체세제', '501010'),
  ('50201010', '화장지', '502010');

create table vendor (ven_code varchar(5) primary key, ven_name varchar(40) not null, biz_no varchar(12), tel varchar(20), use_flag char(1) default 'Y');
insert into vendor values
  ('V0001', '한우리농산', '123-81-00001', '02-401-0001', 'Y'),
  ('V0002', '바른축산', '123-81-00002', '031-402-0002', 'Y'),
  ('V0003', '푸른바다수산', '123-81-00003', '051-403-0003', 'Y'),
  ('V0004', '한국식품(주)', '123-81-00004', '02-404-0004', 'Y'),
  ('V0005', '깨끗한생활(주)', '123-81-00005', '031-405-0005', 'Y');

create table maker (maker_code varchar(3) primary key, maker_name varchar(40) not null);
insert into maker values
  ('M01', '들녘영농조합'),
  ('M02', '참한우협동조합'),
  ('M03', '남해수협'),
  ('M04', '우리면가'),
  ('M05', '순창장류'),
  ('M06', '맑은샘물'),
  ('M07', '깨끗한생활'),
  ('M08', '햇살과수원');

-- tax: '과세' or '면세'; pprc = purchase price, sprc = sale price (VAT included), ipsu_qty = units per case
create table item (
  itm_code varchar(6) primary key, itm_name varchar(60) not null, spec varchar(20), unit varchar(6),
  ipsu_qty int, dep_code varchar(2), lin_code varchar(4), cls_code varchar(6), sub_class_code varchar(8),
  ven_code varchar(5) references vendor, tax varchar(4), pprc number(12), sprc number(12),
  use_flag char(1) default 'Y', reg_date varchar(8));
insert into item values
  ('100001', '유기농 배추', '1통', '통', 6, '10', '1010', '101010', '10101010', 'V0001', '면세', 2800, 3900, 'Y', '20230105'),
  ('100002', '친환경 상추', '200g', '봉', 20, '10', '1010', '101010', '10101020', 'V0001', '면세', 1500, 2200, 'Y', '20230105'),
  ('100003', '제주 무', '1개', '개', 10, '10', '1010', '101020', '10102010', 'V0001', '면세', 1200, 1800, 'Y', '20230210'),
  ('100004', '부사 사과', '1.5kg', '봉', 8, '10', '1020', '102010', '10201010', 'V0001', '면세', 9800, 13900, 'Y', '20230901'),
  ('200001', '한우 등심 1등급', '300g', '팩', 10, '20', '2010', '201010', '20101010', 'V0002', '면세', 24000, 32900, 'Y', '20230301'),
  ('200002', '한돈 삼겹살', '500g', '팩', 10, '20', '2020', '202010', '20201010', 'V0002', '면세', 9500, 13500, 'Y', '20230301'),
  ('300001', '국산 고등어', '2마리', '팩', 12, '30', '3010', '301010', '30101010', 'V0003', '면세', 5200, 7500, 'Y', '20230415'),
  ('400001', '우리밀 라면', '120g*5', '봉', 8, '40', '4010', '401010', '40101010', 'V0004', '과세', 3300, 4500, 'Y', '20220720'),
  ('400002', '순창 고추장', '1kg', '통', 12, '40', '4020', '402010', '40201010', 'V0004', '과세', 8400, 11800, 'Y', '20220720'),
  ('400003', '재래식 된장', '1kg', '통', 12, '40', '4020', '402010', '40201020', 'V0004', '과세', 7700, 10500, 'Y', '20220720'),
  ('400004', '맑은샘 생수', '2L*6', '묶음', 1, '40', '4030', '403010', '40301010', 'V0004', '과세', 2900, 4200, 'Y', '20220801'),
  ('500001', '순한 액체세제', '2.5L', '통', 6, '50', '5010', '501010', '50101010', 'V0005', '과세', 6600, 9900, 'Y', '20221110'),
  ('500002', '천연펄프 화장지', '30m*24롤', '팩', 1, '50', '5020', '502010', '50201010', 'V0005', '과세', 11000, 15900, 'Y', '20221110'),
  ('500003', '대나무 키친타올', '150매*4롤', '팩', 8, '50', '5020', '502010', '50201010', 'V0005', '과세', 3900, 5900, 'N', '20221110');

create table item_barcode (scan_code varchar(14) primary key, itm_code varchar(6) references item, main_flag char(1) default 'Y');
insert into item_barcode values
  ('2100001000011', '100001', 'Y'),
  ('2100002000010', '100002', 'Y'),
  ('2100003000019', '100003', 'Y'),
  ('2100004000018', '100004', 'Y'),
  ('2200001000018', '200001', 'Y'),
  ('2200002000017', '200002', 'Y'),
  ('2300001000015', '300001', 'Y'),
  ('8809990400010', '400001', 'Y'),
  ('8809990400027', '400002', 'Y'),
  ('8809990400034', '400003', 'Y'),
  ('8809990400041', '400004', 'Y'),
  ('8809990400058', '400004', 'N'),
  ('8809990500017', '500001', 'Y'),
  ('8809990500024', '500002', 'Y'),
  ('8809990500031', '500003', 'Y');

create table item_maker (itm_code varchar(6) references item, maker_code varchar(3) references maker, primary key (itm_code, maker_code));
insert into item_maker values
  ('100001', 'M01'),
  ('100002', 'M01'),
  ('100003', 'M01'),
  ('100004', 'M08'),
  ('100004', 'M01'),
  ('200001', 'M02'),
  ('200002', 'M02'),
  ('300001', 'M03'),
  ('400001', 'M04'),
  ('400002', 'M05'),
  ('400003', 'M05'),
  ('400004', 'M06'),
  ('500001', 'M07'),
  ('500002', 'M07'),
  ('500003', 'M07');

-- small code lists (codes.sql also lists stores, departments, vendors and classes from their tables)
create table common_code (code_id varchar(40), code varchar(10), name varchar(40), sort_seq int, primary key (code_id, code));
insert into common_code values
  ('inv_type', '1', '정기실사', 1),
  ('inv_type', '2', '수시실사', 2),
  ('inv_type', '3', '부분실사', 3),
  ('reason_flag', '01', '유통기한경과', 1),
  ('reason_flag', '02', '파손', 2),
  ('reason_flag', '03', '변질', 3),
  ('reason_flag', '04', '도난/분실', 4),
  ('reason_flag', '09', '기타', 9),
  ('irgoods_fg', '1', '정상품', 1),
  ('irgoods_fg', '2', '불량품', 2),
  ('irreason_fg', '01', '품질불량', 1),
  ('irreason_fg', '02', '유통기한임박', 2),
  ('irreason_fg', '03', '오배송', 3),
  ('irreason_fg', '04', '과다입고', 4),
  ('irreason_fg', '09', '기타', 9),
  ('piproperty', '10', '직영점', 1),
  ('piproperty', '20', '가맹점', 2),
  ('piproperty', '90', '물류센터', 3),
  ('purcharse_ordered_query_type', 'A', '전체', 1),
  ('purcharse_ordered_query_type', 'M', '미입고', 2),
  ('purcharse_ordered_query_type', 'D', '차이', 3);

-- menu: group rows have group_id null and program_id = package segment; item rows name the class
create table menu (group_id varchar(20), program_id varchar(40) not null, program_name varchar(40) not null, sort_seq int, use_flag char(1) default 'Y');
insert into menu values
  (null, 'item', '생활재', 1, 'Y'),
  (null, 'order', '발주', 2, 'Y'),
  (null, 'purchase', '매입', 3, 'Y'),
  (null, 'inventory', '재고', 4, 'Y'),
  (null, 'sales', '매출', 5, 'Y'),
  (null, 'etc', '기타', 6, 'Y'),
  ('item', 'ItemInquire', '생활재조회', 1, 'Y'),
  ('item', 'ShowCard', '쇼카드', 2, 'Y'),
  ('item', 'SafetyStock', '안전재고등록', 3, 'Y'),
  ('order', 'OrderEntry', '발주등록', 1, 'Y'),
  ('order', 'PreOrderEntry', '사전발주등록', 2, 'Y'),
  ('order', 'OrderInquire', '발주조회', 3, 'Y'),
  ('purchase', 'PurchaseNonOrdered', '무발주매입', 1, 'Y'),
  ('purchase', 'PurchaseOrdered', '발주분매입', 2, 'Y'),
  ('purchase', 'PurchaseReturn', '매입반품', 3, 'Y'),
  ('inventory', 'InventoryCheck', '재고실사', 1, 'Y'),
  ('inventory', 'InventoryCheckInquire', '재고실사조회', 2, 'Y'),
  ('inventory', 'InventoryDispose', '재고폐기', 3, 'Y'),
  ('inventory', 'InventoryDisposeInquire', '재고폐기조회', 4, 'Y'),
  ('inventory', 'InventoryTransfer', '점간이동', 5, 'Y'),
  ('inventory', 'InventoryTransferInquire', '점간이동조회', 6, 'Y'),
  ('inventory', 'InventoryByDepCode', '부문별 재고조회', 7, 'Y'),
  ('inventory', 'InventoryByLinCode', '라인별 재고조회', 8, 'Y'),
  ('inventory', 'InventoryByClsCode', '클래스별 재고조회', 9, 'Y'),
  ('inventory', 'InventoryBySubClassCode', '서브클래스별 재고조회', 10, 'Y'),
  ('inventory', 'InventoryByVenCode', '거래처별 재고조회', 11, 'Y'),
  ('sales', 'SalesByTime', '시간대별 매출조회', 1, 'Y'),
  ('sales', 'SalesByGroup', '분류별 매출조회', 2, 'Y'),
  ('sales', 'SalesByStore', '점별 매출조회', 3, 'Y'),
  ('sales', 'SalesByUnion', '단협별 매출조회', 4, 'Y'),
  ('sales', 'SalesByGoods', '생활재별 매출조회', 5, 'Y'),
  ('sales', 'SalesByManager', '담당별 매출조회', 6, 'Y'),
  ('sales', 'SalesByProfit', '이익 매출조회', 7, 'Y'),
  ('sales', 'SalesByCalendarStore', '달력 매출조회', 8, 'Y'),  -- hosted by SalesByCalendar, store select from its param text
  ('sales', 'Pos', 'POS', 9, 'Y'),
  ('etc', 'Board', '공지사항', 1, 'Y');

-- app updates (update.sql lists rows newer than the app's update_time; none seeded)
create table app_update (file_name varchar(100) primary key, version_name varchar(20), update_time varchar(14) not null, content blob);

create table device (device_id varchar(64) primary key, member varchar(20), phone varchar(64), address varchar(400), reg_time timestamp);

create table uploaded_file (file_id int generated by default as identity primary key, dir_name varchar(40), file_name varchar(200), file_size bigint, upload_time timestamp);

-- where RF_DL_ImportDetail_Prc02 moves the confirmed PurchaseNonOrdered rows (columns matched by name;
-- the purchase seed may add columns with alter table)
create table purchase_import (
  import_no int generated by default as identity primary key, device_id varchar(64), supply_date varchar(8),
  scan_code varchar(14), itm_name varchar(60), tax varchar(4), pprc number(12), vat number(12), wprc number(12),
  pur_qty number(10), pamt number(14), import_time timestamp default systimestamp);
