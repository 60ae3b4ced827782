-- Stand-in for the company server, which can't be had: the item of barcode :scan_code for a
-- return, with its first maker chosen (the makers come from query/common/maker_code.sql).
select b.scan_code, i.itm_name, i.pprc,
       (select min(maker_code) from item_maker where itm_code = i.itm_code) as maker_code,
       null as pur_qty, null as pamt, null as image_url
  from item_barcode b
  join item i on i.itm_code = b.itm_code
 where b.scan_code = :scan_code and i.use_flag = 'Y'
