-- Stand-in for the company server, which can't be had: the item of barcode :scan_code with what
-- the login store counted of it on :a_inv_date so far.
select b.scan_code, i.itm_name, c.inv_qty
  from item_barcode b
  join item i on i.itm_code = b.itm_code
  left join inventory_check c on c.str_code = :s_store_code and c.inv_date = :a_inv_date and c.itm_code = i.itm_code
 where b.scan_code = :scan_code and i.use_flag = 'Y'
