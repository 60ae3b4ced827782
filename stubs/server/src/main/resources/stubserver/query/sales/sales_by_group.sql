-- Stand-in for the company server, which can't be had. 분류별 매출: sales per department and line (subtotal per department) in :fdates..:tdates against
-- :pre_fdates..:pre_tdates, of :str_code or all, under the chosen class code :xcode or all.
-- header: row_height:30|dep_name__s60:부문|rs|lin_name__s70:라인|fs|sal_qty__n50:수량
-- header: sal_amt__n90:매출액|pre_amt__n90:비교매출|inc_amt__n80:증감
select d.dep_name, l.lin_name, sum(g.sal_qty) as sal_qty, sum(g.sal_amt) as sal_amt,
       sum(g.pre_amt) as pre_amt, sum(g.sal_amt) - sum(g.pre_amt) as inc_amt
  from (select i.dep_code, i.lin_code,
               case when s.sal_date between :fdates and :tdates then s.sal_qty else 0 end as sal_qty,
               case when s.sal_date between :fdates and :tdates then s.sal_amt else 0 end as sal_amt,
               case when s.sal_date between :pre_fdates and :pre_tdates then s.sal_amt else 0 end as pre_amt
          from sal_item s join item i on i.itm_code = s.itm_code
         where (s.sal_date between :fdates and :tdates or s.sal_date between :pre_fdates and :pre_tdates)
           and (:str_code is null or s.str_code = :str_code)
           and (:xcode is null or i.sub_class_code like :xcode || '%')) g
  join dep_master d on d.dep_code = g.dep_code
  join lin_master l on l.lin_code = g.lin_code
 group by d.dep_code, d.dep_name, l.lin_code, l.lin_name
 order by d.dep_code, l.lin_code
