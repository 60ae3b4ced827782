-- Stand-in for the company server, which can't be had: the login store's disposals of
-- :a_inv_date, of department :a_dep_code when chosen.
-- header: row_height:30|itm_name__s130:품명|reason__s70:사유|disuse_qty__n40:수량|disuse_amt__n60:금액
select d.dispose_no, i.itm_name, c.name as reason, d.disuse_qty, d.disuse_qty * d.pprc as disuse_amt
  from inventory_dispose d
  join item i on i.itm_code = d.itm_code
  left join common_code c on c.code_id = 'reason_flag' and c.code = d.disuse_flag
 where d.str_code = :s_store_code and d.inv_date = :a_inv_date
   and (:a_dep_code is null or i.dep_code = :a_dep_code)
 order by d.dispose_no
