-- Stand-in for the company server, which can't be had. 시간대별 매출: sales per hour in :fdates..:tdates against :pre_fdates..:pre_tdates, of :str_code or all.
-- header: row_height:30|sal_hour__s40:시간대|sal_qty__n40:수량|sal_amt__n70:매출액|pre_amt__n70:비교매출
-- header: inc_amt__n60:증감|inc__n40:신장률?(sal_amt__n70-pre_amt__n70)*100/pre_amt__n70
select h.sal_hour || '시' as sal_hour, sum(h.sal_qty) as sal_qty, sum(h.sal_amt) as sal_amt,
       sum(h.pre_amt) as pre_amt, sum(h.sal_amt) - sum(h.pre_amt) as inc_amt
  from (select s.sal_hour,
               case when s.sal_date between :fdates and :tdates then s.sal_qty else 0 end as sal_qty,
               case when s.sal_date between :fdates and :tdates then s.sal_amt else 0 end as sal_amt,
               case when s.sal_date between :pre_fdates and :pre_tdates then s.sal_amt else 0 end as pre_amt
          from sal_item s
         where (s.sal_date between :fdates and :tdates or s.sal_date between :pre_fdates and :pre_tdates)
           and (:str_code is null or s.str_code = :str_code)) h
 group by h.sal_hour
 order by h.sal_hour
