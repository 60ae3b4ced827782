-- Stand-in for the company server, which can't be had: store-level item data (item and order screens).
-- item_store: stock, safety stock, show-card print quantity and order limit of an item at a store;
-- remarks (with item.use_flag 'N') stop saving, printing cards and ordering.
create table item_store (
  str_code varchar(3) references store, itm_code varchar(6) references item, stock_qty number(10),
  safety_qty number(10), print_qty number(5), limit_qty number(10), remarks varchar(100),
  primary key (str_code, itm_code));
insert into item_store values
  ('001', '100001', 24, 10, 1, null, null),
  ('001', '100002', 35, 20, 2, null, null),
  ('001', '100004', 12, 8, 1, 10, null),
  ('001', '200001', 6, 5, 1, 5, null),
  ('001', '200002', 14, 6, 1, null, null),
  ('001', '300001', 0, 6, 1, null, '어획량 부족으로 공급이 중단되었습니다.'),
  ('001', '400001', 40, 16, 2, null, null),
  ('001', '400002', 9, 6, 1, null, null),
  ('002', '400001', 18, 8, 1, null, null),
  ('002', '200001', 4, 3, 1, 3, null);
