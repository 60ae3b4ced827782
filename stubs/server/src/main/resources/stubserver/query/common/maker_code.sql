-- Stand-in for the company server, which can't be had: the makers of the item whose barcode
-- is :scan_code, as code/name.
select distinct m.maker_code as code, m.maker_name as name
  from item_barcode b
  join item_maker im on im.itm_code = b.itm_code
  join maker m on m.maker_code = im.maker_code
 where b.scan_code = :scan_code
 order by m.maker_code
