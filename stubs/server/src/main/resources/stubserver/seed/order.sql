-- Stand-in for the company server, which can't be had: store orders by supply date (yyyyMMdd).
-- Sample orders are dated from the day the server starts (d = days from today).
create table order_detail (
  str_code varchar(3) references store, supply_date varchar(8), itm_code varchar(6) references item,
  ord_qty number(10) not null, emp_no varchar(10), reg_time timestamp default systimestamp,
  primary key (str_code, supply_date, itm_code));
insert into order_detail (str_code, supply_date, itm_code, ord_qty, emp_no)
select s, to_char(dateadd(day, d, current_date), 'YYYYMMDD'), i, q, e from (values
  ('001', 0, '100001', 12, '1001'), ('001', 0, '200002', 5, '1004'), ('001', 0, '400001', 16, '1004'),
  ('001', -1, '100002', 20, '1001'), ('002', 0, '400001', 8, '1002')) v(s, d, i, q, e);

-- pre-order catalogue (holiday and seasonal items); stop_fg 'Y' closes an item, remarks1 says why
create table pre_order_item (itm_code varchar(6) primary key references item, stop_fg char(1) default 'N', remarks1 varchar(100), sort_seq int);
insert into pre_order_item values
  ('100004', 'N', null, 1),
  ('300001', 'Y', '산지 사정으로 사전발주가 마감되었습니다.', 2),
  ('200001', 'N', null, 3),
  ('400002', 'N', null, 4);
create table pre_order (
  str_code varchar(3) references store, supply_date varchar(8), itm_code varchar(6) references pre_order_item,
  ord_qty number(10) not null, emp_no varchar(10), reg_time timestamp default systimestamp,
  primary key (str_code, supply_date, itm_code));
