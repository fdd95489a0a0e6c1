#!/usr/bin/env bash
# Starts the app in Robolectric against the site stand-in; reads one key per line from standard input
# (UP DOWN LEFT RIGHT CENTER ENTER BACK MENU, or "text WORDS") and prints the screen after each.
set -euo pipefail
cd "$(dirname "$0")/.."
mvn -q -B test-compile dependency:build-classpath -Dmdep.outputFile=target/test-classpath.txt </dev/null >&2
exec java -Drobolectric.usePreinstrumentedJars=false \
  -cp "target/test-classes:target/classes:$(cat target/test-classpath.txt)" \
  org.junit.runner.JUnitCore com.xx.blbl.testing.StartDriver
