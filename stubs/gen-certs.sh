#!/bin/sh
# Stand-in certificate for the backend stand-in's https: a self-signed key pair (server.p12) for the
# hosts the app names, and a trust store (truststore.p12) holding only it, for -Djavax.net.ssl.trustStore.
# Usage: gen-certs.sh <keytool> <outdir> <password>. Does nothing if both files exist.
set -eu
KEYTOOL=$1; OUT=$2; PASS=$3
[ -f "$OUT/truststore.p12" ] && [ -f "$OUT/server.p12" ] && exit 0
rm -rf "$OUT"; mkdir -p "$OUT"
LOG="$OUT/keytool.log"
run() { "$KEYTOOL" "$@" >>"$LOG" 2>&1 || { cat "$LOG" >&2; exit 1; }; }
run -genkeypair -noprompt -alias server -keyalg RSA -keysize 2048 -validity 3650 \
  -dname "CN=www.backend.example" \
  -ext "SAN=dns:api.carshop.example,dns:api.merchant.example,dns:api.shop.example,dns:merchant.example,dns:www.api-host.example,dns:www.backend.example,dns:www.carmall.example,dns:www.carservice.example,dns:www.carshop.example,dns:www.merchant-portal.example,dns:www.merchant-shop.example,dns:www.merchant.example,dns:www.shop-api.example,dns:www.shop-host.example,dns:www.shop-service.example,dns:www.shop.example,dns:www.shopserver.example,dns:localhost,ip:127.0.0.1" \
  -storetype PKCS12 -keystore "$OUT/server.p12" -storepass "$PASS" -keypass "$PASS"
run -exportcert -rfc -alias server -keystore "$OUT/server.p12" -storepass "$PASS" -file "$OUT/server.crt"
run -importcert -noprompt -alias backend -file "$OUT/server.crt" \
  -storetype PKCS12 -keystore "$OUT/truststore.p12" -storepass "$PASS"
