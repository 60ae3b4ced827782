-- Stand-in for the company server, which can't be had. 이익 매출: sales, cost and profit per department in :fdates..:tdates, of :str_code or all; the
-- margin column and its footer are computed by the client from the amounts.
-- header: row_height:30|dep_name__s20:부문|sal_amt__n25:매출액|cost_amt__n25:원가|profit_amt__n25:이익
-- header: margin__n15:이익률?profit_amt__n25*100/sal_amt__n25
select d.dep_name, sum(s.sal_amt) as sal_amt, sum(s.cost_amt) as cost_amt,
       sum(s.sal_amt - s.cost_amt) as profit_amt
  from sal_item s
  join item i on i.itm_code = s.itm_code
  join dep_master d on d.dep_code = i.dep_code
 where s.sal_date between :fdates and :tdates
   and (:str_code is null or s.str_code = :str_code)
 group by d.dep_code, d.dep_name
 order by d.dep_code
