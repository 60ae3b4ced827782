-- Stand-in for the company server, which can't be had: the login row for :id (no header).
-- The client checks emp_pwd and use_flag itself; every column becomes s_<column> in its session.
select e.emp_no, e.emp_name, e.emp_pwd, e.use_flag,
       'STR' || s.str_code as str_code, s.str_name, s.ord_close_time,
       s.str_code as store_code, s.piproperty, e.dep_code, e.duty
  from employee e
  left join store s on s.str_code = e.str_code
 where e.emp_no = :id
