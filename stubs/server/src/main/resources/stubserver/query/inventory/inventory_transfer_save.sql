-- Stand-in for the company server, which can't be had: stores a transfer from the login store
-- to store :a_smstr_code.
insert into inventory_transfer (trans_no, out_str_code, in_str_code, inv_date, itm_code, trans_qty, emp_no, reg_time)
select inventory_transfer_seq.nextval, :s_store_code, :a_smstr_code, :a_inv_date, b.itm_code, :trans_qty,
       :s_emp_no, systimestamp
  from item_barcode b
 where b.scan_code = :scan_code
