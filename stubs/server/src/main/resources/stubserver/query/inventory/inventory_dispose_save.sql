-- Stand-in for the company server, which can't be had: stores a disposal at the item's purchase
-- price; when a photo is attached, answers the name it is to be uploaded under.
insert into inventory_dispose (dispose_no, str_code, inv_date, disuse_flag, itm_code, disuse_qty, pprc, emp_no, reg_time)
select inventory_dispose_seq.nextval, :s_store_code, :a_inv_date, :a_disuse_flag, i.itm_code, :disuse_qty, i.pprc,
       :s_emp_no, systimestamp
  from item_barcode b
  join item i on i.itm_code = b.itm_code
 where b.scan_code = :scan_code;
update inventory_dispose set photo_file = 'DS' || dispose_no || '.jpg'
 where dispose_no = inventory_dispose_seq.currval and :image_url is not null;
-- reply: output
select photo_file from inventory_dispose where dispose_no = inventory_dispose_seq.currval and photo_file is not null
