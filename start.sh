#!/bin/sh
# Starts the stand-in back end (stubs/backend.py on 127.0.0.1:80, reused when one already runs)
# and then the MIDlet in MicroEmulator 2.0.4 with its JAD (src/main/resources/RevealApp.jad).
# With no DISPLAY set, MicroEmulator's window runs under Xvfb (xvfb-run).
# Arguments go on to MicroEmulator: --device org/microemu/device/default/nokia.xml starts it as the
# Nokia handset stand-in (stubs/device).
set -e
cd "$(dirname "$0")"
BUILD=${BUILD_DIR:-target}
M2=${M2_REPO:-$HOME/.m2/repository}
ME=$M2/org/microemu/microemulator/2.0.4/microemulator-2.0.4.jar
KXML=$M2/net/sf/kxml/kxml2/2.3.0/kxml2-2.3.0.jar

mvn -B -q -DskipTests -DbuildDir="$BUILD" compile
# The handset's media engine stand-in goes before MicroEmulator's jar, never into the MIDlet.
mkdir -p "$BUILD/stub-classes"
javac --release 8 -nowarn -cp "$ME" -d "$BUILD/stub-classes" $(find stubs/java -name '*.java')

if ! python3 -c 'import socket; socket.create_connection(("127.0.0.1", 80), 1)' 2>/dev/null; then
    python3 stubs/backend.py --port 80 &
    BACKEND=$!
    trap 'kill $BACKEND' EXIT INT TERM
    sleep 1
fi

set -- java -cp "$BUILD/stub-classes:stubs/device:$ME:$KXML:$BUILD/classes" org.microemu.app.Main \
    --appclassloader system net.briravex.ui.standard.RevealApp \
    --propertiesjad src/main/resources/RevealApp.jad "$@"
if [ -z "$DISPLAY" ]; then
    xvfb-run -a -s "-screen 0 800x600x24" "$@"
else
    "$@"
fi
