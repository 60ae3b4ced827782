-- Stand-in for the company server, which can't be had: the order line of barcode :a_scan_code
-- for the login store and supply date (and vendor when chosen), with what was received so far.
select o.ven_code as a_sacode, b.scan_code as a_scan_code, i.itm_name, o.ord_no, o.ord_qty, r.ins_qty
  from item_barcode b
  join purchase_order o on o.itm_code = b.itm_code
  join item i on i.itm_code = o.itm_code
  left join PurchaseOrdered r on r.ord_no = o.ord_no
 where b.scan_code = :a_scan_code and o.str_code = :s_store_code and o.supply_date = :a_supply_date
   and (:a_sacode is null or o.ven_code = :a_sacode)
