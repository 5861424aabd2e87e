#!/bin/bash
# Stand-in server start: run from the repo root after `mvn -B -f stubs/pom.xml install && mvn -B package`.
# Standard input is the console (verbs: see README.md); the server works in run/.
# Beside it runs the stats stand-in (stubs/stats) on 127.0.0.1:443, which the server's hosts file names stats.example;
# it ends when the server stops.
set -e
cd "$(dirname "$0")/.."
mkdir -p run/plugins
cp target/ShowItem.jar stubs/discordsrv/target/discordsrv-1.0.jar stubs/worldresourcepacks/target/worldresourcepacks-1.0.jar run/plugins/
stats="$PWD/stubs/stats"
java -Djavax.net.ssl.keyStore="$stats/stats.p12" -Djavax.net.ssl.keyStorePassword=changeit \
    -cp "$stats/target/stats-1.0.jar" de.soldevik.ShowItem.stubs.stats.StatsServer ShowItem=1.1 &
stats_pid=$!
trap 'kill $stats_pid 2>/dev/null' EXIT
until (exec 3<>/dev/tcp/127.0.0.1/443) 2>/dev/null; do
    kill -0 $stats_pid
    sleep 0.2
done
cd run
java -Djdk.net.hosts.file="$stats/hosts" -Djavax.net.ssl.trustStore="$stats/stats.p12" -Djavax.net.ssl.trustStorePassword=changeit \
    -jar ../stubs/bukkit/target/bukkit-1.0-server.jar
