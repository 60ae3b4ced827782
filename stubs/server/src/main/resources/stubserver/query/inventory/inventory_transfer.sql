-- Stand-in for the company server, which can't be had: the item of barcode :scan_code with the
-- login store's stock of it.
select b.scan_code, i.itm_name, nvl(s.stock_qty, 0) as stock_qty, null as trans_qty
  from item_barcode b
  join item i on i.itm_code = b.itm_code
  left join inventory_stock s on s.str_code = :s_store_code and s.itm_code = i.itm_code
 where b.scan_code = :scan_code and i.use_flag = 'Y'
