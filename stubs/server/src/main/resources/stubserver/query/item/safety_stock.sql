-- Stand-in for the company server, which can't be had: the item of barcode :scan_code with its
-- stock and safety stock at the user's store. No header.
select i.itm_name, nvl(st.stock_qty, 0) as stock_qty, st.safety_qty, nvl(st.remarks, case when i.use_flag = 'N' then '사용이 중지된 생활재입니다.' end) as remarks
  from item_barcode b
  join item i on i.itm_code = b.itm_code
  left join item_store st on st.str_code = :s_store_code and st.itm_code = i.itm_code
 where b.scan_code = :scan_code
