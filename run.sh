#!/bin/sh
# ./run.sh tele      builds, then starts the TV side (the service and its screen under Robolectric)
# ./run.sh telefono  starts the phone stand-in against that build
# Settings go after the name as -Dname=value (see the README).
set -e
cd "$(dirname "$0")"
if [ "$1" = tele ] || [ ! -f target/classpath.txt ]; then
    mvn -q -B test-compile dependency:build-classpath -Dmdep.includeScope=test -Dmdep.outputFile=target/classpath.txt >&2
fi
CP=target/test-classes:target/classes:target/aar/monitor/classes.jar:$(cat target/classpath.txt)
case "$1" in
    tele) shift; exec java -Drobolectric.usePreinstrumentedJars=false "$@" -cp "$CP" com.sydavik.onda.tv.Arranque ;;
    telefono) shift; exec java "$@" -cp "$CP" telefono.Telefono ;;
    *) echo "usage: ./run.sh tele|telefono [-Dname=value ...]" >&2; exit 2 ;;
esac
