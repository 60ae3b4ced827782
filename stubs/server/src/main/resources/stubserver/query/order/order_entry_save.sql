-- Stand-in for the company server, which can't be had: the order quantity of the item of barcode
-- :a_scan_code for supply date :a_yyyymmdd at the user's store, from the form or once per
-- modified list row.
merge into order_detail o
using (select :s_store_code as str_code, :a_yyyymmdd as supply_date, b.itm_code, nvl(:ord_qty, '0') as ord_qty
         from item_barcode b where b.scan_code = :a_scan_code) n
   on (o.str_code = n.str_code and o.supply_date = n.supply_date and o.itm_code = n.itm_code)
 when matched then update set ord_qty = n.ord_qty, emp_no = :s_emp_no, reg_time = systimestamp
 when not matched then insert (str_code, supply_date, itm_code, ord_qty, emp_no)
      values (n.str_code, n.supply_date, n.itm_code, n.ord_qty, :s_emp_no)
