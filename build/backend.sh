#!/bin/bash
# Points the app's fixed host names at the backend stand-in (stubs/server) on this machine: a hosts file for
# -Djdk.net.hosts.file mapping every host the code names to one loopback address, and a key/trust store
# whose certificate names those hosts. Run by exec-maven-plugin (generate-sources).
# usage: build/backend.sh <target dir>
set -euo pipefail
T=$1 D=$1/backend
mkdir -p "$D"
# one loopback address a build folder, so builds side by side don't share ports 80 and 443
IP=127.0.0.$(( $(cksum <<<"$T" | cut -d' ' -f1) % 250 + 2 ))
grep -rhoE 'https?://[a-zA-Z0-9.-]+\.[a-zA-Z]+' src/main/java stubs | sed -E 's#https?://##' | sort -u > "$D/names.new"
if ! cmp -s "$D/names.new" "$D/names" || [ ! -f "$D/trust.p12" ] || ! grep -q "^$IP " "$D/hosts"; then
  mv "$D/names.new" "$D/names"
  sed "s/^/$IP /" "$D/names" > "$D/hosts"
  echo "$IP backend.local" >> "$D/hosts"
  rm -f "$D/server.p12" "$D/trust.p12" "$D/server.cer"
  SAN=$( (echo backend.local; cat "$D/names") | sed 's/^/dns:/' | paste -sd,)
  keytool -genkeypair -alias backend -keyalg RSA -keysize 2048 -validity 3650 -dname CN=backend.local \
    -ext "SAN=$SAN,ip:$IP" -keystore "$D/server.p12" -storetype PKCS12 -storepass backend -noprompt 2>/dev/null
  keytool -exportcert -alias backend -keystore "$D/server.p12" -storepass backend -file "$D/server.cer" 2>/dev/null
  keytool -importcert -alias backend -file "$D/server.cer" -keystore "$D/trust.p12" -storetype PKCS12 \
    -storepass backend -noprompt 2>/dev/null
fi
rm -f "$D/names.new"
echo "$IP" > "$D/ip"
