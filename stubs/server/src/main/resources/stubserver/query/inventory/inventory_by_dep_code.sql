-- Stand-in for the company server, which can't be had: the login store's stock by department, of the
-- chosen department / line / class / sub-class (:xcode, the narrowest chosen).
-- header: row_height:30|name__s110:부문|itm_cnt__n40:품목|stock_qty__n55:재고수량|stock_amt__n80:재고금액
select g.dep_code as code, g.dep_name as name, count(*) as itm_cnt, sum(s.stock_qty) as stock_qty,
       sum(s.stock_qty * i.pprc) as stock_amt
  from inventory_stock s
  join item i on i.itm_code = s.itm_code
  join dep_master g on g.dep_code = i.dep_code
 where s.str_code = :s_store_code and (:xcode is null or i.sub_class_code like :xcode || '%')
 group by g.dep_code, g.dep_name
 order by g.dep_code
