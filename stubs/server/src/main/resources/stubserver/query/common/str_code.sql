-- Stand-in for the company server, which can't be had: stores as code/name, of the
-- store type :a_piproperty when one is chosen.
select str_code as code, str_name as name
  from store
 where use_flag = 'Y'
   and (:a_piproperty is null or piproperty = :a_piproperty)
 order by sort_seq, str_code
