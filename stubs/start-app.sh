#!/usr/bin/env bash
# Starts the app against the stand-in for its PHP server (stubs/server): compiles the server into
# target/stub-server, runs it on 127.0.0.1:$PORT with stubs/server/data and the received-data
# folder target/stub-server-received (kept between runs; delete it to start over), waits until it
# answers, runs StartApp under Robolectric (mvn profile "start"), then stops the server.
# Extra arguments go to mvn, e.g. stubs/start-app.sh -o
set -euo pipefail
cd "$(dirname "$0")/.."
PORT="${PORT:-18080}"
URL="http://127.0.0.1:$PORT/app/"

if curl -s -o /dev/null "$URL"; then
    echo "port $PORT is taken; run with PORT=<free port> $0" >&2
    exit 1
fi

rm -rf target/stub-server
mkdir -p target/stub-server target/stub-server-received
javac -encoding UTF-8 -d target/stub-server stubs/server/src/stubserver/*.java
java -cp target/stub-server stubserver.StubServer "$PORT" stubs/server/data target/stub-server-received \
    > target/stub-server.log 2>&1 &
SERVER_PID=$!
trap 'kill "$SERVER_PID" 2>/dev/null || true' EXIT

tries=0
until curl -sf -o /dev/null "${URL}getAppNewVersionAgent.php"; do
    tries=$((tries + 1))
    if [ "$tries" -gt 50 ] || ! kill -0 "$SERVER_PID" 2>/dev/null; then
        echo "stub server does not answer:" >&2
        cat target/stub-server.log >&2
        exit 1
    fi
    sleep 0.2
done
echo "stub server: $URL (log: target/stub-server.log)"

mvn -q -B test -Pstart -Dserver.url="$URL" "$@"
echo "server log:"
cat target/stub-server.log
