-- Stand-in for the company server, which can't be had: the order sheet of supply date :a_yyyymmdd
-- at the user's store, every item of department :a_dep_code (all when empty) with the quantity
-- ordered so far. Each row carries a_yyyymmdd and a_scan_code for order_entry_save.sql.
-- header: row_height:30|itm_name__s130:품명|remarks__s90:비고|limit_qty__n40:한정|ord_qty__n45:발주
select :a_yyyymmdd as a_yyyymmdd, b.scan_code as a_scan_code, i.itm_name,
       nvl(st.remarks, case when i.use_flag = 'N' then '사용이 중지된 생활재입니다.' end) as remarks, nvl(st.limit_qty, 0) as limit_qty, nvl(o.ord_qty, 0) as ord_qty
  from item i
  join item_barcode b on b.itm_code = i.itm_code and b.main_flag = 'Y'
  left join item_store st on st.str_code = :s_store_code and st.itm_code = i.itm_code
  left join order_detail o on o.str_code = :s_store_code and o.supply_date = :a_yyyymmdd and o.itm_code = i.itm_code
 where :a_dep_code is null or i.dep_code = :a_dep_code
 order by i.dep_code, i.itm_code
