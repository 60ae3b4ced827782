-- Stand-in for the company server, which can't be had: store-level item data (item and order screens).
-- item_store: stock, safety stock, show-card print quantity and order limit of an item at a store;
-- remarks (with item.use_flag 'N') stop saving, printing cards and ordering.
create table item_store (
  str_code varchar(3) references store, itm_code varchar(6) references item, stock_qty number(10),
  safety_qty number(10), print_qty number(5), limit_qty number(10), remarks varchar(100),
  primary key (str_code, itm_code));
insert into item_store values
  ('001', '100001', 18, 10, 1, null, null),
  ('001', '100002', 35, 20, 2, null, null),
  ('001', '100004', 14, 8, 1, 10, null),
  ('001', '200001', 9, 5, 1, 5, null),
  ('001', '200002', 16, 6, 1, null, null),
  ('001', '300001', 11, 6, 1, null, '어획량 부족으로 공급이 중단되었습니다.'),
  ('001', '400001', 48, 16, 2, null, null),
  ('001', '400002', 20, 6, 1, null, null),
  ('002', '400001', 26, 8, 1, null, null),
  ('002', '200001', 4, 3, 1, 3, null),
  ('001', '100003', 22, null, null, null, null),
  ('001', '400003', 17, null, null, null, null),
  ('001', '400004', 30, null, null, null, null),
  ('001', '500001', 12, null, null, null, null),
  ('001', '500002', 8, null, null, null, null),
  ('002', '100001', 10, null, null, null, null),
  ('002', '400004', 15, null, null, null, null),
  ('002', '500002', 6, null, null, null, null);
