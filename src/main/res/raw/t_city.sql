-- kmbb.db, table T_city: 省 (city_type 1), 市 (city_type 2), 区 (city_type 3).
-- parent_id is the id of the row one level up (0 for a province).
CREATE TABLE T_city (id INTEGER, parent_id INTEGER, city_name TEXT, city_type INTEGER);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (1, 0, '北京', 1);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (2, 1, '北京市', 2);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (3, 2, '东城区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (4, 2, '西城区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (5, 2, '朝阳区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (6, 2, '海淀区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (19, 0, '广东省', 1);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (76, 19, '广州市', 2);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (77, 76, '越秀区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (78, 76, '海珠区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (79, 76, '荔湾区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (80, 76, '天河区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (81, 76, '白云区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (82, 76, '番禺区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (90, 19, '深圳市', 2);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (91, 90, '福田区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (92, 90, '罗湖区', 3);
INSERT INTO T_city (id, parent_id, city_name, city_type) VALUES (93, 90, '南山区', 3);
