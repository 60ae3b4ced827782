-- Stand-in for the company server, which can't be had. 담당별 매출: sales per store, person in charge and department (subtotals per person and per
-- store) in :fdates..:tdates, of :str_code or all.
-- header: row_height:30|str_name__s60:점포|emp_name__s60:담당|rs|dep_name__s70:부문|fs
-- header: sal_qty__n50:수량|sal_amt__n90:매출액|profit_amt__n90:이익
select t.str_name, e.emp_name, d.dep_name, sum(s.sal_qty) as sal_qty, sum(s.sal_amt) as sal_amt,
       sum(s.sal_amt - s.cost_amt) as profit_amt
  from sal_item s
  join item i on i.itm_code = s.itm_code
  join store t on t.str_code = s.str_code
  join dep_manager m on m.str_code = s.str_code and m.dep_code = i.dep_code
  join employee e on e.emp_no = m.emp_no
  join dep_master d on d.dep_code = i.dep_code
 where s.sal_date between :fdates and :tdates
   and (:str_code is null or s.str_code = :str_code)
 group by t.sort_seq, t.str_name, e.emp_no, e.emp_name, d.dep_code, d.dep_name
 order by t.sort_seq, e.emp_no, d.dep_code
