-- Stand-in for the company server, which can't be had: saves :safety_qty as the safety stock of
-- the item of barcode :scan_code at the user's store.
merge into item_store s
using (select :s_store_code as str_code, b.itm_code, :safety_qty as safety_qty
         from item_barcode b where b.scan_code = :scan_code) n
   on (s.str_code = n.str_code and s.itm_code = n.itm_code)
 when matched then update set safety_qty = n.safety_qty
 when not matched then insert (str_code, itm_code, safety_qty) values (n.str_code, n.itm_code, n.safety_qty)
