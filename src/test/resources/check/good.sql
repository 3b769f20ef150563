select id from t_user where name = 'it''s' and id in (select uid from t_role)
