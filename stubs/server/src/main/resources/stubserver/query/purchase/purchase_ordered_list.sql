-- Stand-in for the company server, which can't be had: the login store's order lines for
-- :a_supply_date (and vendor :a_sacode when chosen); ins_qty is edited in the list.
-- header: row_height:30|itm_name__s150:품명|ord_qty__n50:발주|ins_qty__n50:입고
select o.supply_date as a_supply_date, o.ven_code as a_sacode,
       (select min(scan_code) from item_barcode where itm_code = o.itm_code and main_flag = 'Y') as a_scan_code,
       i.itm_name, o.ord_no, o.ord_qty, r.ins_qty
  from purchase_order o
  join item i on i.itm_code = o.itm_code
  left join PurchaseOrdered r on r.ord_no = o.ord_no
 where o.str_code = :s_store_code and o.supply_date = :a_supply_date
   and (:a_sacode is null or o.ven_code = :a_sacode)
 order by o.ven_code, o.ord_no
