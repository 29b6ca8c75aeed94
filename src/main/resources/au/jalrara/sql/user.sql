# User store schema, primed by UserRDBAdaptor (DEFAULT_SQL) through RDBConnectionManager.executeUrl.
# Lines starting with '#' are skipped; a statement may span lines and ends with ';'.
# Users; user_id comes from user_sequence, the password is Base64 text.
create table if not exists user (
user_id int not null,
name varchar(64) not null,
password varchar(255),
description varchar(255),
priv_set_id int default 0,
startDate date,
endDate date,
primary key (user_id)
);
# Sequences: the next id for each table name.
create table if not exists user_sequence (
name varchar(64) not null,
seq int not null,
primary key (name)
);
create table if not exists user_preferences (
user_id int not null,
name varchar(128) not null,
value varchar(1024),
primary key (user_id, name)
);
create table if not exists user_default_preferences (
name varchar(128) not null,
value varchar(1024),
primary key (name)
);
# Groups; group_id comes from user_sequence. Each user owns a default group (user_id, named
# after the user) of which it is a member; the roles given to it are the user's roles.
create table if not exists user_group (
group_id int not null,
user_id int,
name varchar(64),
description varchar(255),
primary key (group_id)
);
create table if not exists user_group_members (
group_id int not null,
user_id int not null,
primary key (group_id, user_id)
);
# A role's privilege set has the role's id; a privilege set is kept as the role of its id.
# role_id comes from user_sequence.
create table if not exists role (
role_id int not null,
name varchar(64),
description varchar(255),
primary key (role_id)
);
# Roles given to groups.
create table if not exists user_group_role (
group_id int not null,
role_id int not null,
primary key (group_id, role_id)
);
# A privilege set's privileges: each is listed in default_privilege and holds its value
# (true grants, false denies) in privilege.
create table if not exists privilege (
priv_set_id int not null,
name varchar(128) not null,
value varchar(255),
primary key (priv_set_id, name)
);
create table if not exists default_privilege (
priv_set_id int not null,
name varchar(128) not null,
description varchar(255),
primary key (priv_set_id, name)
);
# Open sessions of users (UserContext), registered and deregistered (removed) by user_id and
# originHash; the context object is not stored.
create table if not exists user_session (
user_id int not null,
originHash varchar(255) not null,
inetAddress varchar(64),
inetName varchar(255),
startDate timestamp,
primary key (user_id, originHash)
);
