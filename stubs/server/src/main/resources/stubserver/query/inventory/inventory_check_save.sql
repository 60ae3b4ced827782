-- Stand-in for the company server, which can't be had: keeps the counted quantity of an item
-- (a count on a planned date is of the plan's type, any other is 수시실사).
merge into inventory_check t
using (select :s_store_code as str_code, :a_inv_date as inv_date, b.itm_code,
              nvl((select inv_type from inventory_plan where str_code = :s_store_code and inv_date = :a_inv_date), '2') as inv_type,
              nvl((select stock_qty from inventory_stock where str_code = :s_store_code and itm_code = b.itm_code), 0) as stock_qty
         from item_barcode b where b.scan_code = :scan_code) s
   on (t.str_code = s.str_code and t.inv_date = s.inv_date and t.itm_code = s.itm_code)
 when matched then update set inv_qty = nvl(:inv_qty, 0), emp_no = :s_emp_no, reg_time = systimestamp
 when not matched then insert (str_code, inv_date, itm_code, inv_type, stock_qty, inv_qty, emp_no, reg_time)
      values (s.str_code, s.inv_date, s.itm_code, s.inv_type, s.stock_qty, nvl(:inv_qty, 0), :s_emp_no, systimestamp)
