-- Stand-in for the company server, which can't be had: the item of barcode :scan_code for
-- 무발주매입, with its VAT and net price as the client computes them. The header is the
-- column set the client keeps and draws its local list with.
-- header: row_height:30|scan_code__s110:바코드|itm_name__s140:품명|pprc__n60:단가|pur_qty__n40:수량|pamt__n70:금액
select b.scan_code, i.itm_name, i.tax, i.pprc, p.vat, i.pprc - p.vat as wprc, null as pur_qty, null as pamt
  from item_barcode b
  join item i on i.itm_code = b.itm_code
  join (select itm_code, case when tax = '과세' then floor(pprc - pprc / 1.1) else 0 end as vat from item) p
    on p.itm_code = i.itm_code
 where b.scan_code = :scan_code and i.use_flag = 'Y'
