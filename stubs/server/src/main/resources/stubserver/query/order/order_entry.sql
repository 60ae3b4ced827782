-- Stand-in for the company server, which can't be had: the item of barcode :a_scan_code with its
-- order limit, remarks (which stop ordering) and the quantity ordered for supply date :a_yyyymmdd
-- at the user's store. No header: the row fills the form.
select i.itm_name, nvl(st.limit_qty, 0) as limit_qty, nvl(st.remarks, case when i.use_flag = 'N' then '사용이 중지된 생활재입니다.' end) as remarks, o.ord_qty
  from item_barcode b
  join item i on i.itm_code = b.itm_code
  left join item_store st on st.str_code = :s_store_code and st.itm_code = i.itm_code
  left join order_detail o on o.str_code = :s_store_code and o.supply_date = :a_yyyymmdd and o.itm_code = i.itm_code
 where b.scan_code = :a_scan_code
