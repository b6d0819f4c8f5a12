-- Tables of the server's two databases, as MySQLDB.java reads and writes them.
-- Blobs are DataOutputStream images of the *Info classes (DB.java).

CREATE DATABASE IF NOT EXISTS vocera802_11 CHARACTER SET utf8mb4;
CREATE DATABASE IF NOT EXISTS nuance CHARACTER SET utf8mb4;

USE vocera802_11;

CREATE TABLE IF NOT EXISTS version (version_id INT);
CREATE TABLE IF NOT EXISTS system_info (info_text LONGBLOB);
CREATE TABLE IF NOT EXISTS user_info (user_name VARCHAR(255), site_name VARCHAR(255), last_name VARCHAR(255),
    first_name VARCHAR(255), login VARCHAR(255), mac_addr VARCHAR(255), desk_phone VARCHAR(255),
    owner VARCHAR(255), user_desc LONGBLOB);
CREATE TABLE IF NOT EXISTS refs (name VARCHAR(255), ref VARCHAR(255), type INT);
CREATE TABLE IF NOT EXISTS voice_messages (time_stamp BIGINT, type INT, status INT, message_from VARCHAR(255),
    message_to VARCHAR(255), priority INT);
CREATE TABLE IF NOT EXISTS text_messages (time_stamp BIGINT, status INT, message_to VARCHAR(255),
    message_info LONGBLOB);
CREATE TABLE IF NOT EXISTS `groups` (group_name VARCHAR(255), site_name VARCHAR(255), ext_name VARCHAR(255),
    phone VARCHAR(255), owner VARCHAR(255), profile LONGBLOB, group_type INT);
CREATE TABLE IF NOT EXISTS group_members (id INT AUTO_INCREMENT PRIMARY KEY, group_name VARCHAR(255),
    user_name VARCHAR(255), time_stamp BIGINT);
CREATE TABLE IF NOT EXISTS locations (location_name VARCHAR(255), site_name VARCHAR(255), location_info LONGBLOB);
CREATE TABLE IF NOT EXISTS devices (device_name VARCHAR(255), device_info LONGBLOB, device_status VARCHAR(255));
CREATE TABLE IF NOT EXISTS sites (site_name VARCHAR(255), site_info LONGBLOB);
CREATE TABLE IF NOT EXISTS enrollments (user_name VARCHAR(255), name VARCHAR(255), phrase_id VARCHAR(255));
CREATE TABLE IF NOT EXISTS dept_call_info (dept_name VARCHAR(255), called_dept_name VARCHAR(255), call_info LONGBLOB);

USE nuance;

CREATE TABLE IF NOT EXISTS dgdb_timestamp__nuance (nuance_key VARCHAR(255), time_stamp BIGINT);
CREATE TABLE IF NOT EXISTS dgdb_src__nuance (nuance_key VARCHAR(255), n_source LONGBLOB);
CREATE TABLE IF NOT EXISTS dgdb_bin__nuance (nuance_key VARCHAR(255), n_binary LONGBLOB);
CREATE TABLE IF NOT EXISTS svdb_timestamp__nuance (nuance_key VARCHAR(255), time_stamp BIGINT);
CREATE TABLE IF NOT EXISTS svdb_svmodel__nuance (nuance_key VARCHAR(255), n_svmodel LONGBLOB);
