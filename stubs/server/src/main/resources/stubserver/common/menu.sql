-- Stand-in for the company server, which can't be had: the menu. Group rows (group_id empty)
-- come first, then the items of each group (group_id = the group's program_id).
select m.group_id, m.program_id, m.program_name
  from menu m
  left join menu g on g.group_id is null and g.program_id = m.group_id
 where m.use_flag = 'Y'
 order by case when m.group_id is null then 0 else 1 end, nvl(g.sort_seq, m.sort_seq), m.sort_seq
