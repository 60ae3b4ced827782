-- Stand-in for the company server, which can't be had. 달력 매출 chart: the month :yyyymm's sales per department, of :str_code or all (no header).
select d.dep_name as label, sum(s.sal_amt) as sal_amt
  from sal_item s
  join item i on i.itm_code = s.itm_code
  join dep_master d on d.dep_code = i.dep_code
 where s.sal_date like :yyyymm || '%'
   and (:str_code is null or s.str_code = :str_code)
 group by d.dep_code, d.dep_name
 order by d.dep_code
