-- Stand-in for the company server, which can't be had: the login store's transfers of
-- :a_inv_date, to store :a_smstr_code and of department :a_dep_code when chosen.
-- header: row_height:30|str_name__s70:입고점|itm_name__s130:품명|trans_qty__n40:수량
select t.trans_no, s.str_name, i.itm_name, t.trans_qty
  from inventory_transfer t
  join store s on s.str_code = t.in_str_code
  join item i on i.itm_code = t.itm_code
 where t.out_str_code = :s_store_code and t.inv_date = :a_inv_date
   and (:a_smstr_code is null or t.in_str_code = :a_smstr_code)
   and (:a_dep_code is null or i.dep_code = :a_dep_code)
 order by t.trans_no
