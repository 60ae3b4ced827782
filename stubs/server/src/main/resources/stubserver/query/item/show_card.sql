-- Stand-in for the company server, which can't be had: the item of barcode :scan_code for a show
-- card at the user's store, with the print quantity saved last (1 when none). No header.
select i.itm_name, v.ven_name, i.sprc as display_sprc, nvl(st.print_qty, 1) as print_qty,
       nvl(st.remarks, case when i.use_flag = 'N' then '사용이 중지된 생활재입니다.' end) as remarks
  from item_barcode b
  join item i on i.itm_code = b.itm_code
  join vendor v on v.ven_code = i.ven_code
  left join item_store st on st.str_code = :s_store_code and st.itm_code = i.itm_code
 where b.scan_code = :scan_code
