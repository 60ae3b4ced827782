-- Stand-in for the company server, which can't be had. 점별 매출: sales per store in :fdates..:tdates against :pre_fdates..:pre_tdates, of the store type
-- :piproperty or all. A tapped store opens its departments (sales_by_store_detail, sub_code = store).
-- header: row_height:30|str_name__s25:점포|sal_qty__n15:수량|sal_amt__n25:매출액|pre_amt__n25:비교매출
-- header: inc_amt__n20:증감|sub_code:kr.co.brararen.bizman.biz.sales.SalesByStoreDetail
select t.str_name, sum(g.sal_qty) as sal_qty, sum(g.sal_amt) as sal_amt, sum(g.pre_amt) as pre_amt,
       sum(g.sal_amt) - sum(g.pre_amt) as inc_amt, t.str_code as sub_code
  from (select s.str_code,
               case when s.sal_date between :fdates and :tdates then s.sal_qty else 0 end as sal_qty,
               case when s.sal_date between :fdates and :tdates then s.sal_amt else 0 end as sal_amt,
               case when s.sal_date between :pre_fdates and :pre_tdates then s.sal_amt else 0 end as pre_amt
          from sal_item s
         where s.sal_date between :fdates and :tdates or s.sal_date between :pre_fdates and :pre_tdates) g
  join store t on t.str_code = g.str_code
 where :piproperty is null or t.piproperty = :piproperty
 group by t.sort_seq, t.str_code, t.str_name
 order by t.sort_seq
