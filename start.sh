#!/usr/bin/env bash
# Starts the stand-in servers (stubs/server), runs the install stand-in (stubs/install) and starts
# the client in the install folder. Without a screen, the client runs on a virtual one (Xvfb, display
# :99 unless CDC_DISPLAY says otherwise). Ctrl-C or "Quitter" in the tray ends everything.
set -euo pipefail
cd "$(dirname "$0")"
ROOT=$(pwd)
SOAP_PORT=${STUB_SOAP_PORT:-8181}
TRANSFER_PORT=${STUB_TRANSFER_PORT:-8443}
TRANSFER_KEY=${STUB_TRANSFER_KEY:-local-transfer-key}
WORK=$ROOT/stubs/server/target/work
INSTALL=$ROOT/stubs/install/target/cdconline

# Build when needed, and write the class paths once
if [ ! -f stubs/install/target/stubs-install-5.0.0.jar ] || [ ! -f stubs/install/target/classpath.txt ]; then
	mvn -q install -DskipTests
	mvn -q dependency:build-classpath -pl stubs/server,stubs/install -Dmdep.outputFile=target/classpath.txt
fi
SERVER_CP=$ROOT/stubs/server/target/stubs-server-5.0.0.jar:$(cat stubs/server/target/classpath.txt)
CLIENT_CP=$ROOT/stubs/install/target/stubs-install-5.0.0.jar:$(cat stubs/install/target/classpath.txt)

# The stand-in trust center and transfer API (they make the transfer certificate with keytool)
java -Dstub.soap.port="$SOAP_PORT" -Dstub.transfer.port="$TRANSFER_PORT" -Dstub.transfer.key="$TRANSFER_KEY" \
	-Dstub.data="$ROOT/stubs/server/data" -Dstub.work="$WORK" -cp "$SERVER_CP" ch.daldario.cdconline.stub.StubServers &
STUBS_PID=$!
trap 'kill $STUBS_PID 2>/dev/null || true; [ -n "${XVFB_PID:-}" ] && kill $XVFB_PID 2>/dev/null || true' EXIT
for i in $(seq 1 60); do
	[ -f "$WORK/transfer-truststore.p12" ] && (echo > /dev/tcp/localhost/"$SOAP_PORT") 2>/dev/null && break
	sleep 1
done

# The install stand-in: this machine's eai.ess and the version record
java -Dstub.soap.port="$SOAP_PORT" -Dstub.transfer.port="$TRANSFER_PORT" -Dstub.transfer.key="$TRANSFER_KEY" \
	-Dstub.transfer.truststore="$WORK/transfer-truststore.p12" -cp "$CLIENT_CP" ch.daldario.cdconline.stub.install.Install "$INSTALL"

if [ -z "${DISPLAY:-}" ]; then
	export DISPLAY=:${CDC_DISPLAY:-99}
	Xvfb "$DISPLAY" -screen 0 1280x1024x24 &
	XVFB_PID=$!
	sleep 1
	echo "No screen: the client runs on Xvfb $DISPLAY (look at it with: import -display $DISPLAY -window root shot.png)"
fi

cd "$INSTALL"
java -Deai.ess="$INSTALL/eai.ess" -Dcdconline.server.url="http://localhost:$SOAP_PORT" \
	-Djavax.net.ssl.trustStore="$WORK/transfer-truststore.p12" -Djavax.net.ssl.trustStorePassword=changeit \
	-Djavax.net.ssl.trustStoreType=PKCS12 -cp "$CLIENT_CP" \
	ch.daldario.cdconline.client.CdCOnlineClient
