-- Stand-in for the company server, which can't be had. Sales sample data: the co-op unions the stores belong to, the person in charge of each department
-- per store, and the item sales per store, day and hour. Sales are generated relative to today
-- (the last 63 days and the same days a year (364 days) earlier) so the report presets find data.

create table coop_union (union_code varchar(3) primary key, union_name varchar(40) not null, sort_seq int);
insert into coop_union values
  ('U01', '서울남부생협', 1),
  ('U02', '경기동부생협', 2),
  ('U03', '경기북부생협', 3);

create table store_union (str_code varchar(3) primary key references store, union_code varchar(3) references coop_union);
insert into store_union values ('001', 'U01'), ('002', 'U02'), ('003', 'U03'), ('004', 'U02');

create table dep_manager (str_code varchar(3) references store, dep_code varchar(2) references dep_master,
  emp_no varchar(10) references employee, primary key (str_code, dep_code));
insert into dep_manager
select s.str_code, d.dep_code,
       case when s.str_code = '001' and d.dep_code >= '40' then '1004'
            when s.str_code = '001' then '1001'
            else (select min(e.emp_no) from employee e where e.str_code = s.str_code) end
  from store s, dep_master d
 where s.piproperty in ('10', '20');

-- sal_amt = sal_qty * sale price, cost_amt = sal_qty * purchase price
create table sal_item (
  sal_date varchar(8), str_code varchar(3) references store, sal_hour varchar(2), itm_code varchar(6) references item,
  sal_qty number(10), sal_amt number(14), cost_amt number(14),
  primary key (sal_date, str_code, itm_code));
insert into sal_item
select to_char(dateadd(day, -g.x, current_date), 'YYYYMMDD'), t.str_code,
       lpad(9 + mod(g.x * 3 + t.ic * 5 + t.sc * 7, 13), 2, '0'), t.itm_code,
       mod(g.x * 7 + t.ic * 3 + t.sc * 2, 5) + 5 - t.sc,
       (mod(g.x * 7 + t.ic * 3 + t.sc * 2, 5) + 5 - t.sc) * t.sprc,
       (mod(g.x * 7 + t.ic * 3 + t.sc * 2, 5) + 5 - t.sc) * t.pprc
  from system_range(0, 426) g,
       (select s.str_code, cast(s.str_code as int) as sc, i.itm_code, i.sprc, i.pprc,
               cast(substr(i.itm_code, 1, 1) as int) * 3 + cast(substr(i.itm_code, 6, 1) as int) as ic
          from store s, item i
         where s.piproperty in ('10', '20') and i.use_flag = 'Y') t
 where g.x <= 62 or g.x >= 364;
