-- Stand-in for the company server, which can't be had: stores a return; when a photo is
-- attached, answers the name it is to be uploaded under.
insert into purchase_return (return_no, str_code, supply_date, irgoods_fg, irreason_fg, itm_code, maker_code,
                             pprc, pur_qty, pamt, emp_no, reg_time)
select purchase_return_seq.nextval, :s_store_code, :supply_date, :irgoods_fg, :irreason_fg, b.itm_code,
       :maker_code, :pprc, :pur_qty, :pamt, :s_emp_no, systimestamp
  from item_barcode b
 where b.scan_code = :scan_code;
update purchase_return set photo_file = 'PR' || return_no || '.jpg'
 where return_no = purchase_return_seq.currval and :image_url is not null;
-- reply: output
select photo_file from purchase_return where return_no = purchase_return_seq.currval and photo_file is not null
