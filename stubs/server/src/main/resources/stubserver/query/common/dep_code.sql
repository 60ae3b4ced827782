-- Stand-in for the company server, which can't be had: the lines, classes and sub-classes
-- under the chosen :dep_code / :lin_code / :cls_code. An empty parent means all; a child that is
-- not under its chosen parent (the client still sends the old one) counts as empty.
select t.code_id, t.code, t.name
  from (select d.dep, d.lin,
               (select c.cls_code from cls_master c join lin_master l on l.lin_code = c.lin_code
                 where c.cls_code = :cls_code and (d.dep is null or l.dep_code = d.dep)
                   and (d.lin is null or c.lin_code = d.lin)) as cls
          from (select :dep_code as dep,
                       (select lin_code from lin_master
                         where lin_code = :lin_code and (:dep_code is null or dep_code = :dep_code)) as lin
                  from dual) d) p,
       (select 'lin_code' as code_id, lin_code as code, lin_name as name, 1 as g,
               dep_code as dep, lin_code as lin, null as cls from lin_master
        union all
        select 'cls_code', c.cls_code, c.cls_name, 2, l.dep_code, c.lin_code, c.cls_code
          from cls_master c join lin_master l on l.lin_code = c.lin_code
        union all
        select 'sub_class_code', s.sub_class_code, s.sub_class_name, 3, l.dep_code, c.lin_code, s.cls_code
          from sub_class_master s join cls_master c on c.cls_code = s.cls_code
          join lin_master l on l.lin_code = c.lin_code) t
 where (p.dep is null or t.dep = p.dep)
   and (p.lin is null or t.g = 1 or t.lin = p.lin)
   and (p.cls is null or t.g < 3 or t.cls = p.cls)
 order by t.g, t.code
