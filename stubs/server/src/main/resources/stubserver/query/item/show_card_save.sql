-- Stand-in for the company server, which can't be had: keeps :print_qty as the show-card print
-- quantity of the item of barcode :scan_code at the user's store.
merge into item_store s
using (select :s_store_code as str_code, b.itm_code, :print_qty as print_qty
         from item_barcode b where b.scan_code = :scan_code) n
   on (s.str_code = n.str_code and s.itm_code = n.itm_code)
 when matched then update set print_qty = n.print_qty
 when not matched then insert (str_code, itm_code, print_qty) values (n.str_code, n.itm_code, n.print_qty)
