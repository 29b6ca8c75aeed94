# Individuals and their locations, primed by UserRDBAdaptor after user.sql.
# Lines starting with '#' are skipped; a statement may span lines and ends with ';'.
# An individual is the person behind a user, keyed by user_id.
create table if not exists individual (
user_id int not null,
firstname varchar(64),
middlename varchar(64),
familyname varchar(64),
gender varchar(16),
birthdate date,
deceased date,
email varchar(128),
mobilephone varchar(32),
startDate date,
endDate date,
primary key (user_id)
);
# A location with an endDate is no longer current.
create table if not exists location (
location_id int not null,
type varchar(32),
address1 varchar(128),
address2 varchar(128),
city varchar(64),
state varchar(64),
zipCode varchar(16),
country varchar(64),
phone varchar(32),
fax varchar(32),
startDate date,
endDate date,
primary key (location_id)
);
create table if not exists location_user_intersct (
location_id int not null,
user_id int not null,
primary key (location_id, user_id)
);
