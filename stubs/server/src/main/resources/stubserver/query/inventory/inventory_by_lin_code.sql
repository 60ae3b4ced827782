-- Stand-in for the company server, which can't be had: the login store's stock by line, of the
-- chosen department / line / class / sub-class (:xcode, the narrowest chosen).
-- header: row_height:30|name__s110:라인|itm_cnt__n40:품목|stock_qty__n55:재고수량|stock_amt__n80:재고금액
select g.lin_code as code, g.lin_name as name, count(*) as itm_cnt, sum(s.stock_qty) as stock_qty,
       sum(s.stock_qty * i.pprc) as stock_amt
  from inventory_stock s
  join item i on i.itm_code = s.itm_code
  join lin_master g on g.lin_code = i.lin_code
 where s.str_code = :s_store_code and (:xcode is null or i.sub_class_code like :xcode || '%')
 group by g.lin_code, g.lin_name
 order by g.lin_code
