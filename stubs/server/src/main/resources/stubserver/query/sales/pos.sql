-- Stand-in for the company server, which can't be had. POS item list: the items the user's store :s_store_code carries (has sold), with barcode and sale
-- price; quantity and amount start at 0 for the sale being keyed in.
-- header: row_height:40|itm_name__s40:상품명|sprc__n20:단가|qty__n15:수량|amt__n25:금액
select i.itm_name, b.scan_code, i.sprc, 0 as qty, 0 as amt
  from item i
  join item_barcode b on b.itm_code = i.itm_code and b.main_flag = 'Y'
 where i.use_flag = 'Y'
   and exists (select 1 from sal_item s where s.str_code = :s_store_code and s.itm_code = i.itm_code)
 order by i.dep_code, i.itm_code
