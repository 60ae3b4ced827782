-- Stand-in for the company server, which can't be had: the login store's stock by vendor, of
-- vendor :sacode and the chosen department (:xcode) when chosen.
-- header: row_height:30|name__s110:거래처|itm_cnt__n40:품목|stock_qty__n55:재고수량|stock_amt__n80:재고금액
select g.ven_code as code, g.ven_name as name, count(*) as itm_cnt, sum(s.stock_qty) as stock_qty,
       sum(s.stock_qty * i.pprc) as stock_amt
  from inventory_stock s
  join item i on i.itm_code = s.itm_code
  join vendor g on g.ven_code = i.ven_code
 where s.str_code = :s_store_code and (:xcode is null or i.sub_class_code like :xcode || '%')
   and (:sacode is null or i.ven_code = :sacode)
 group by g.ven_code, g.ven_name
 order by g.ven_code
