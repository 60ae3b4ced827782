-- Stand-in for the company server, which can't be had. 생활재별 매출: sales per item in :fdates..:tdates, best first, of :str_code or all, under the
-- chosen class code :xcode or all.
-- header: row_height:30|itm_name__s120:생활재|fs|spec__s70:규격|sal_qty__n50:수량|sal_amt__n90:매출액
-- header: cost_amt__n90:원가
select i.itm_name, i.spec, sum(s.sal_qty) as sal_qty, sum(s.sal_amt) as sal_amt, sum(s.cost_amt) as cost_amt
  from sal_item s join item i on i.itm_code = s.itm_code
 where s.sal_date between :fdates and :tdates
   and (:str_code is null or s.str_code = :str_code)
   and (:xcode is null or i.sub_class_code like :xcode || '%')
 group by i.itm_code, i.itm_name, i.spec
 order by sum(s.sal_amt) desc, i.itm_code
