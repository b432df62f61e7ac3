#!/usr/bin/env bash
# Starts the app under Robolectric the way Android does (the manifest's launcher activity), with the
# ad server stand-in from stubs/ running on this machine and the SDK's host setting pointed at it,
# and prints what the screen shows.
set -euo pipefail
cd "$(dirname "$0")"
port=${PORT:-8089}
mvn -B -q -pl stubs compile
java -cp stubs/target/classes adserver.AdServer "$port" > stubs/target/adserver.log 2>&1 &
server=$!
trap 'kill $server' EXIT
mvn -B -q -pl 003_lorlerio -am verify -Dtest=StartApp -Dsurefire.failIfNoSpecifiedTests=false \
  -Dszj.host="http://127.0.0.1:$port"
