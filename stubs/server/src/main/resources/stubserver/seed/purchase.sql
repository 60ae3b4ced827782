-- Stand-in for the company server, which can't be had: purchase data (무발주매입, 발주분매입, 매입반품).
-- PurchaseNonOrdered and PurchaseOrdered are written by the client's own merge SQL, which inserts
-- one value per form field without a column list: their columns follow the layouts' order.

-- 무발주매입 lines sent by 확정; RF_DL_ImportDetail_Prc02 moves them on to purchase_import
create table PurchaseNonOrdered (
  supply_date varchar(8), scan_code varchar(14), itm_name varchar(60), tax varchar(4), pprc number(12),
  vat number(12), wprc number(12), pur_qty number(10), pamt number(14));

-- orders to vendors, one item a line, delivered on supply_date
create table purchase_order (
  ord_no varchar(10) primary key, str_code varchar(3) references store, supply_date varchar(8),
  ven_code varchar(5) references vendor, itm_code varchar(6) references item, ord_qty number(10));
insert into purchase_order values
  ('PO0001', '001', to_char(sysdate, 'YYYYMMDD'), 'V0001', '100001', 12),
  ('PO0002', '001', to_char(sysdate, 'YYYYMMDD'), 'V0004', '400001', 24),
  ('PO0003', '001', to_char(sysdate, 'YYYYMMDD'), 'V0004', '400002', 12),
  ('PO0004', '001', to_char(sysdate, 'YYYYMMDD'), 'V0004', '400004', 10),
  ('PO0005', '001', to_char(sysdate, 'YYYYMMDD'), 'V0005', '500001', 6),
  ('PO0006', '001', to_char(sysdate, 'YYYYMMDD'), 'V0005', '500002', 5),
  ('PO0007', '001', to_char(sysdate + 1, 'YYYYMMDD'), 'V0001', '100004', 8),
  ('PO0008', '002', to_char(sysdate, 'YYYYMMDD'), 'V0004', '400001', 10);

-- 발주분매입: received quantities against the order lines (merge key ord_no)
create table PurchaseOrdered (
  a_supply_date varchar(8), a_sacode varchar(5), a_purcharse_ordered_query_type varchar(1),
  a_scan_code varchar(14), itm_name varchar(60), ord_no varchar(10) primary key, ord_qty number(10),
  ins_qty number(10));
insert into PurchaseOrdered values
  (to_char(sysdate, 'YYYYMMDD'), 'V0004', null, '8809990400027', '순창 고추장', 'PO0003', 12, 12),
  (to_char(sysdate, 'YYYYMMDD'), 'V0005', null, '8809990500024', '천연펄프 화장지', 'PO0006', 5, 3);

-- 매입반품; photo_file is the name the photo is uploaded under
create sequence purchase_return_seq start with 1001;
create table purchase_return (
  return_no int primary key, str_code varchar(3), supply_date varchar(8), irgoods_fg varchar(1),
  irreason_fg varchar(2), itm_code varchar(6), maker_code varchar(3), pprc number(12), pur_qty number(10),
  pamt number(14), photo_file varchar(40), emp_no varchar(10), reg_time timestamp);
