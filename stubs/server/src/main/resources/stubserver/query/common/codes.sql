-- Stand-in for the company server, which can't be had: every code list the screens read
-- from Cmf._codes, as code_id + code + name (no header).
select code_id, code, name from (
  select 'dep_code' as code_id, dep_code as code, dep_name as name, 1 as g, 0 as s from dep_master
  union all select 'dep_code1', dep_code, dep_name, 2, 0 from dep_master
  union all select 'lin_code', lin_code, lin_name, 3, 0 from lin_master
  union all select 'cls_code', cls_code, cls_name, 4, 0 from cls_master
  union all select 'sub_class_code', sub_class_code, sub_class_name, 5, 0 from sub_class_master
  union all select 'a_str_code', str_code, str_name, 6, sort_seq from store where use_flag = 'Y'
  union all select 'str_code', str_code, str_name, 7, sort_seq from store where use_flag = 'Y'
  union all select 'ismstr_code', str_code, str_name, 8, sort_seq from store where use_flag = 'Y'
  union all select 'smstr_code', str_code, str_name, 9, sort_seq from store where use_flag = 'Y'
  union all select 'sacode', ven_code, ven_name, 10, 0 from vendor where use_flag = 'Y'
  union all select code_id, code, name, 11, sort_seq from common_code
) t
order by g, code_id, s, code
