#!/bin/sh
# Starts WSJava as on a phone: the backup-server stand-in on 127.0.0.1:8642 and MicroEmulator's
# window running the MIDlet with its FileConnection implementation and the PIM stand-in.
# The phone's and the server's data are kept under data/ (see README.md).
cd "$(dirname "$0")" || exit 1
mvn -q -B -DskipTests package || exit 1
CP="target/classes:target/lib/*"
mkdir -p data/pim data/server data/phone/.microemulator/filesystem/SD
java -cp "$CP" backupserver.BackupServer 8642 data/server &
SERVER=$!
trap 'kill $SERVER' EXIT INT TERM
java -Duser.home="$PWD/data/phone" -Dpim.dir=data/pim -cp "$CP" org.microemu.app.Main \
    --impl org.microemu.cldc.file.FileSystem --appclasspath target/WSJava.jar --propertiesjad WSJava.jad UI.WSJava
