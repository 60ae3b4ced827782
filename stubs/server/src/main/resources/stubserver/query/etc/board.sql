-- Stand-in for the company server, which can't be had. 공지사항: the notices in use, newest first. The client shows title and date, and on a tap the HTML
-- content with its date and writer (names). sub_code makes the rows tappable.
-- header: row_height:40|title__s75:제목|dates__d25:등록일|sub_code
select board_no, title, dates, names, content
  from board
 where use_flag = 'Y'
 order by dates desc, board_no desc
