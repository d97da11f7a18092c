#!/usr/bin/env bash
# Starts the device manager on this machine under Xvfb, with the stand-ins of stubs/ (see README).
set -e
cd "$(dirname "$0")"
mvn -B -q compile dependency:copy-dependencies -DincludeScope=runtime
DM_HOME=${DM_HOME:-/tmp/dm}
mkdir -p "$DM_HOME"
[ -f "$DM_HOME/devices.txt" ] || cp stubs/devices.txt "$DM_HOME/"
if [ -z "$DISPLAY" ]; then
    export DISPLAY=:1
    pgrep -f "Xvfb :1" >/dev/null || { Xvfb :1 -screen 0 1280x1024x24 & sleep 1; }
fi
exec java $JAVA_OPTS -Ddm.user="$DM_HOME/" -Dhardware.devices="$DM_HOME/devices.txt" \
    -cp "target/classes:target/dependency/*" zalritia.dm.DeviceManager
