#!/usr/bin/env bash
# Builds the stand-ins' run-time parts (called by build-res.sh): the SIP stand-in library libwrapper.so,
# and the setting that sends the app's .example hosts to this machine: a JVM hosts file and a self-signed
# certificate for those names (a key store for the stand-in servers, a trust store for the app).
# usage: bash stubs/build-stubs.sh BASEDIR TARGETDIR
set -euo pipefail
BASE=$1; T=$2
JH=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
mkdir -p "$T/native" "$T/tls"
if [ -f "$BASE/stubs/sip/wrapper.c" ] && [ "$BASE/stubs/sip/wrapper.c" -nt "$T/native/libwrapper.so" ]; then
  gcc -shared -fPIC -O1 -I"$JH/include" -I"$JH/include/linux" -o "$T/native/libwrapper.so" "$BASE/stubs/sip/wrapper.c" -lpthread
fi
HOSTS="app-api.example api.calling.example chat04.example chat01.example store-api.example bundle-api.example
 sip.voiceapp.example turn.example xmpp-main.example xmpp-app.example conference.xmpp-group.example
 chat.example im04.chat-server.example im01.example"
for h in $HOSTS; do echo "127.0.0.1 $h"; done > "$T/tls/hosts"
if [ ! -f "$T/tls/truststore.p12" ]; then
  SAN=$(for h in $HOSTS; do printf 'dns:%s,' "$h"; done)dns:localhost,ip:127.0.0.1
  rm -f "$T/tls/server.p12"
  keytool -genkeypair -keystore "$T/tls/server.p12" -storetype PKCS12 -storepass changeit -alias server \
    -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=app-api.example" -ext "SAN=$SAN" >/dev/null 2>&1
  keytool -exportcert -keystore "$T/tls/server.p12" -storepass changeit -alias server -rfc -file "$T/tls/server.crt" >/dev/null 2>&1
  keytool -importcert -noprompt -keystore "$T/tls/truststore.p12" -storetype PKCS12 -storepass changeit \
    -alias server -file "$T/tls/server.crt" >/dev/null 2>&1
  openssl pkcs12 -in "$T/tls/server.p12" -passin pass:changeit -nocerts -nodes -out "$T/tls/server.key" 2>/dev/null || true
fi
