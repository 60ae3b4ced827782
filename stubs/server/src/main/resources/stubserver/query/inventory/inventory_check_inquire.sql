-- Stand-in for the company server, which can't be had: the login store's counts of :a_inv_date,
-- of count type :a_inv_type and department :a_dep_code when chosen.
-- header: row_height:30|itm_name__s140:품명|stock_qty__n45:전산|inv_qty__n45:실사|diff_qty__n45:차이
select c.itm_code, i.itm_name, c.stock_qty, c.inv_qty, c.inv_qty - c.stock_qty as diff_qty
  from inventory_check c
  join item i on i.itm_code = c.itm_code
 where c.str_code = :s_store_code and c.inv_date = :a_inv_date
   and (:a_inv_type is null or c.inv_type = :a_inv_type)
   and (:a_dep_code is null or i.dep_code = :a_dep_code)
 order by i.dep_code, c.itm_code
