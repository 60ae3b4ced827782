-- Stand-in for the company server, which can't be had: the item of barcode :scan_code to dispose of.
select b.scan_code, i.itm_name, null as disuse_qty, null as image_url
  from item_barcode b
  join item i on i.itm_code = b.itm_code
 where b.scan_code = :scan_code and i.use_flag = 'Y'
