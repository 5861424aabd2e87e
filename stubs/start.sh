#!/bin/bash
# Stand-in server start: run from the repo root after `mvn -B -f stubs/pom.xml install && mvn -B package`.
# Standard input is the console (verbs: see README.md); the server works in run/.
set -e
cd "$(dirname "$0")/.."
mkdir -p run/plugins
cp target/ShowItem.jar stubs/discordsrv/target/discordsrv-1.0.jar stubs/worldresourcepacks/target/worldresourcepacks-1.0.jar run/plugins/
cd run
exec java -jar ../stubs/bukkit/target/bukkit-1.0-server.jar
