-- Stand-in for the company server, which can't be had: stock, counts, disposals and transfers
-- between stores (재고 screens). Sample rows are dated relative to today.

-- the stock of the 재고 screens is the stores' item stock of the item screens
create view inventory_stock as select str_code, itm_code, stock_qty from item_store;

-- count schedule: a count on a planned date is of that type, any other is 수시실사 (2)
create table inventory_plan (str_code varchar(3), inv_date varchar(8), inv_type varchar(1), primary key (str_code, inv_date));
insert into inventory_plan values ('001', to_char(sysdate, 'YYYYMMDD'), '1'), ('002', to_char(sysdate + 7, 'YYYYMMDD'), '1');

create table inventory_check (
  str_code varchar(3), inv_date varchar(8), itm_code varchar(6), inv_type varchar(1), stock_qty number(10),
  inv_qty number(10), emp_no varchar(10), reg_time timestamp, primary key (str_code, inv_date, itm_code));
insert into inventory_check values
  ('001', to_char(sysdate, 'YYYYMMDD'), '400001', '1', 48, 46, '1004', systimestamp),
  ('001', to_char(sysdate, 'YYYYMMDD'), '400002', '1', 20, 20, '1004', systimestamp),
  ('001', to_char(sysdate, 'YYYYMMDD'), '500001', '1', 12, 13, '1004', systimestamp),
  ('001', to_char(sysdate - 3, 'YYYYMMDD'), '100002', '2', 40, 35, '1001', systimestamp);

create sequence inventory_dispose_seq start with 1001;
create table inventory_dispose (
  dispose_no int primary key, str_code varchar(3), inv_date varchar(8), disuse_flag varchar(2),
  itm_code varchar(6), disuse_qty number(10), pprc number(12), photo_file varchar(40), emp_no varchar(10),
  reg_time timestamp);
insert into inventory_dispose values
  (inventory_dispose_seq.nextval, '001', to_char(sysdate, 'YYYYMMDD'), '01', '100002', 4, 1500, null, '1004', systimestamp),
  (inventory_dispose_seq.nextval, '001', to_char(sysdate, 'YYYYMMDD'), '02', '400004', 1, 2900, null, '1004', systimestamp),
  (inventory_dispose_seq.nextval, '001', to_char(sysdate - 1, 'YYYYMMDD'), '03', '300001', 2, 5200, null, '1001', systimestamp);

create sequence inventory_transfer_seq start with 1001;
create table inventory_transfer (
  trans_no int primary key, out_str_code varchar(3), in_str_code varchar(3), inv_date varchar(8),
  itm_code varchar(6), trans_qty number(10), emp_no varchar(10), reg_time timestamp);
insert into inventory_transfer values
  (inventory_transfer_seq.nextval, '001', '002', to_char(sysdate, 'YYYYMMDD'), '400001', 10, '1001', systimestamp),
  (inventory_transfer_seq.nextval, '001', '003', to_char(sysdate, 'YYYYMMDD'), '500002', 2, '1001', systimestamp),
  (inventory_transfer_seq.nextval, '001', '002', to_char(sysdate, 'YYYYMMDD'), '100001', 5, '1004', systimestamp);
