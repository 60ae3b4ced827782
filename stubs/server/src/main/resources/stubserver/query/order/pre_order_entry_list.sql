-- Stand-in for the company server, which can't be had: the pre-order catalogue with the user's
-- store's quantities for supply date :a_yyyymmdd; stop_fg 'Y' items are closed (remarks1 says why).
-- header: row_height:30|itm_name__s130:품명|remarks1__s110:비고|ord_qty__n45:수량
select :a_yyyymmdd as a_yyyymmdd, p.itm_code, i.itm_name, p.stop_fg, p.remarks1, nvl(o.ord_qty, 0) as ord_qty
  from pre_order_item p
  join item i on i.itm_code = p.itm_code
  left join pre_order o on o.str_code = :s_store_code and o.supply_date = :a_yyyymmdd and o.itm_code = p.itm_code
 order by p.sort_seq
