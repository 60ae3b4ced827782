-- Stand-in for the company server, which can't be had: app files newer than the app's
-- :update_time (yyyyMMddHHmmss), newest first; fetched with GET /download/<file_name>.
select file_name, version_name, update_time, length(content) as file_size
  from app_update
 where update_time > :update_time
 order by update_time desc
