#!/bin/bash
# Creates (drops and recreates) the OMS database on the local MariaDB / MySQL server, the
# database accounts the program connects with, and loads src/main/resources/sql/oms_schema.sql.
#
# Run it as root on the database host, where root logs in through the unix socket (Debian):
#   sudo bash bin/create-db.sh
# Another administrator login can be given through MYSQL, e.g.
#   MYSQL="mysql -uroot -psecret" bash bin/create-db.sh
#
# Accounts (host '%'):
#   initUser/initPass of src/main/resources/data_access.properties (oms_init / oms_init):
#     the login used before and, in the desktop client, after authentication (saving an
#     oms_user row from the client creates that user's database account through it);
#   admin / admin: the database account of the application user admin (impersonate and
#     reconnectAs connect as the application user with the same password). It may create
#     users and grant, as saving an oms_user row creates that user's database account.
# WARNING: the database and these accounts are dropped first; all data in it is lost.

set -euo pipefail

ROOT="$(cd "$(dirname "${BASH_SOURCE[0]}")/.." && pwd)"
SCHEMA="$ROOT/src/main/resources/sql/oms_schema.sql"
PROPS="$ROOT/src/main/resources/data_access.properties"
MYSQL="${MYSQL:-mysql}"

# value of a key in data_access.properties, or the default
prop() {
	local v=""
	if [ -f "$PROPS" ]; then
		v="$(sed -n "s/^[[:space:]]*$1[[:space:]]*[=:][[:space:]]*//p" "$PROPS" | tail -n 1 | tr -d '\r')"
	fi
	echo "${v:-$2}"
}

DB="$(prop dbDatabase oms)"
INIT_USER="$(prop initUser oms_init)"
INIT_PASS="$(prop initPass oms_init)"
APP_USER="admin"
APP_PASS="admin"

for v in "$DB" "$INIT_USER" "$INIT_PASS"; do
	case "$v" in
	*[!A-Za-z0-9_]*) echo "create-db.sh: use only letters, digits and _ in dbDatabase, initUser, initPass ($v)" >&2; exit 1 ;;
	esac
done

if [ ! -f "$SCHEMA" ]; then
	echo "create-db.sh: schema not found: $SCHEMA" >&2
	exit 1
fi

# start the server when it is not running
if ! $MYSQL -e 'SELECT 1' >/dev/null 2>&1; then
	echo "Starting MariaDB..."
	service mariadb start >/dev/null 2>&1 || service mysql start >/dev/null 2>&1 || true
	for i in 1 2 3 4 5 6 7 8 9 10; do
		$MYSQL -e 'SELECT 1' >/dev/null 2>&1 && break
		sleep 1
	done
	if ! $MYSQL -e 'SELECT 1' >/dev/null 2>&1; then
		echo "create-db.sh: cannot log in to the database server as an administrator (run as root, or set MYSQL)" >&2
		exit 1
	fi
fi

echo "Creating database $DB and accounts $INIT_USER, $APP_USER..."
$MYSQL <<EOF
DROP DATABASE IF EXISTS \`$DB\`;
CREATE DATABASE \`$DB\` CHARACTER SET utf8mb4 COLLATE utf8mb4_general_ci;
DROP USER IF EXISTS '$INIT_USER'@'%';
DROP USER IF EXISTS '$APP_USER'@'%';
CREATE USER '$INIT_USER'@'%' IDENTIFIED BY '$INIT_PASS';
CREATE USER '$APP_USER'@'%' IDENTIFIED BY '$APP_PASS';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$INIT_USER'@'%' WITH GRANT OPTION;
GRANT CREATE USER ON *.* TO '$INIT_USER'@'%';
GRANT ALL PRIVILEGES ON \`$DB\`.* TO '$APP_USER'@'%' WITH GRANT OPTION;
GRANT CREATE USER ON *.* TO '$APP_USER'@'%';
FLUSH PRIVILEGES;
EOF

echo "Loading $SCHEMA..."
$MYSQL "$DB" < "$SCHEMA"
$MYSQL "$DB" < "$ROOT/src/main/resources/sql/oms_gui.sql"   # desktop client menus, forms, GUIOM settings
$MYSQL "$DB" < "$ROOT/src/main/resources/sql/oms_crm.sql"   # CRM tables (business services, daemons, batch)
$MYSQL "$DB" < "$ROOT/src/main/resources/sql/oms_sv.sql"   # sv beans: t_pos, view v_user (UserMB)
$MYSQL "$DB" < "$ROOT/src/main/resources/sql/oms_oltest.sql"   # what OLTest (the first commit's test program) works on

# check: the init account logs in over TCP and the administrator passes oms_login
STATE="$(mysql -h 127.0.0.1 -P "$(prop dbPort 3306)" -u "$INIT_USER" -p"$INIT_PASS" -N -B "$DB" \
	-e "SELECT oms_login('$APP_USER', MD5('$APP_PASS'))")"
if [ "$STATE" != "1" ]; then
	echo "create-db.sh: check failed: oms_login('$APP_USER', ...) returned '$STATE'" >&2
	exit 1
fi
echo "Database $DB ready: application user $APP_USER / $APP_PASS."
