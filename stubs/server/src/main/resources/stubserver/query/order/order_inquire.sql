-- Stand-in for the company server, which can't be had: the user's store's orders for supply date
-- :a_supply_date with their purchase amounts (summed in the list footer).
-- header: row_height:30|itm_name__s130:품명|ord_qty__n40:수량|pprc__n55:단가|ord_amt__n65:금액
select i.itm_name, o.ord_qty, i.pprc, o.ord_qty * i.pprc as ord_amt
  from order_detail o
  join item i on i.itm_code = o.itm_code
 where o.str_code = :s_store_code and o.supply_date = :a_supply_date and o.ord_qty > 0
 order by i.itm_code
