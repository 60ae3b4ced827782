-- Stand-in for the company server, which can't be had. 달력 매출: daily sales of the month :yyyymm, of :str_code or all (no header; one row a day).
select s.sal_date, sum(s.sal_amt) as sal_amt
  from sal_item s
 where s.sal_date like :yyyymm || '%'
   and (:str_code is null or s.str_code = :str_code)
 group by s.sal_date
 order by s.sal_date
