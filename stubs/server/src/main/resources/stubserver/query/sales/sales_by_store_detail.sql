-- Stand-in for the company server, which can't be had. 점별 매출 상세 (drill-down of sales_by_store): the departments of the tapped store :sub_code, with
-- the parent's :fdates..:tdates and :pre_fdates..:pre_tdates.
-- header: row_height:30|dep_name__s25:부문|sal_qty__n15:수량|sal_amt__n25:매출액|pre_amt__n25:비교매출
-- header: inc_amt__n20:증감
select d.dep_name, sum(g.sal_qty) as sal_qty, sum(g.sal_amt) as sal_amt, sum(g.pre_amt) as pre_amt,
       sum(g.sal_amt) - sum(g.pre_amt) as inc_amt
  from (select i.dep_code,
               case when s.sal_date between :fdates and :tdates then s.sal_qty else 0 end as sal_qty,
               case when s.sal_date between :fdates and :tdates then s.sal_amt else 0 end as sal_amt,
               case when s.sal_date between :pre_fdates and :pre_tdates then s.sal_amt else 0 end as pre_amt
          from sal_item s join item i on i.itm_code = s.itm_code
         where s.str_code = :sub_code
           and (s.sal_date between :fdates and :tdates or s.sal_date between :pre_fdates and :pre_tdates)) g
  join dep_master d on d.dep_code = g.dep_code
 group by d.dep_code, d.dep_name
 order by d.dep_code
