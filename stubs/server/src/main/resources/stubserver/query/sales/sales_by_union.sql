-- Stand-in for the company server, which can't be had. 단협별 매출: sales per co-op union and its stores (subtotal per union) in :fdates..:tdates against
-- :pre_fdates..:pre_tdates, of the store type :piproperty or all.
-- header: row_height:30|union_name__s90:단협|rs|str_name__s60:점포|fs|sal_qty__n50:수량
-- header: sal_amt__n90:매출액|pre_amt__n90:비교매출|inc_amt__n80:증감
select u.union_name, t.str_name, sum(g.sal_qty) as sal_qty, sum(g.sal_amt) as sal_amt,
       sum(g.pre_amt) as pre_amt, sum(g.sal_amt) - sum(g.pre_amt) as inc_amt
  from (select s.str_code,
               case when s.sal_date between :fdates and :tdates then s.sal_qty else 0 end as sal_qty,
               case when s.sal_date between :fdates and :tdates then s.sal_amt else 0 end as sal_amt,
               case when s.sal_date between :pre_fdates and :pre_tdates then s.sal_amt else 0 end as pre_amt
          from sal_item s
         where s.sal_date between :fdates and :tdates or s.sal_date between :pre_fdates and :pre_tdates) g
  join store t on t.str_code = g.str_code
  join store_union su on su.str_code = t.str_code
  join coop_union u on u.union_code = su.union_code
 where :piproperty is null or t.piproperty = :piproperty
 group by u.sort_seq, u.union_name, t.sort_seq, t.str_name
 order by u.sort_seq, t.sort_seq
