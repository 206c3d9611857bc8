#!/bin/bash
# Starts the app with Robolectric as its host (README "Start"): ./start.sh [ACTIVITY [extra:KEY=VALUE ...]] [STEP ...]
# STEP is click:ID_OR_TEXT, click:LIST#POS[@ID] (a row, or its view ID), type:ID=TEXT (TEXT @sms: the code a phone got last), back, open:ACTIVITY [extra:KEY=VALUE ...]
# long:ID_OR_TEXT or long:LIST#POS (a long press), drag:LIST#FROM=TO[@GRIP] (a row dragged over another), wheel:ID=TEXT (a wheel turned to a row)
# file:PATH (a file of this machine put on the device), server:PATH?QUERY (the other side asks backend.local/PATH), page:NAME JSON (a web page's call to the app), answer:CALL TEXT (its answer to the app),
# go:URL or fail:URL (the page goes to URL, or its load fails) or js:NAME.METHOD(ARGUMENTS) (the page calls the JS interface the app gave it; an array of strings in brackets),
# network:off or network:on (flight mode switched on, or off again). The last screen is written to target/last-screen.png.
set -euo pipefail
cd "$(dirname "$0")"
mvn -B -q test-compile dependency:build-classpath -Dmdep.outputFile=target/cp.txt -Dmdep.includeScope=test >&2
exec java -Xss8m --add-opens java.base/java.lang=ALL-UNNAMED -Drobolectric.usePreinstrumentedJars=false -Djdk.net.hosts.file=target/backend/hosts \
  -Djavax.net.ssl.trustStore=target/backend/trust.p12 -Djavax.net.ssl.trustStorePassword=backend -Dmaven.repo.local="${MAVEN_REPO:-$HOME/.m2/repository}" \
  -cp "target/test-classes:target/classes:$(cat target/cp.txt)" host.Start "$@"
