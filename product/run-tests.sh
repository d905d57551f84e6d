#!/usr/bin/env bash
# Runs the tests inside the workbench (the test fragment's application cftcard.product.testapp), on a fresh
# database and workspace, under Xvfb when there is no display. Exits with the number of failed tests.
set -uo pipefail
if [ -z "${DISPLAY:-}" ]; then
	exec xvfb-run -a -s "-screen 0 1280x1024x24" bash "$0" "$@"
fi
dist=$(cd "$(dirname "$0")/../dist" && pwd)
cd "$dist"
rm -rf test-data test-workspace
export LC_ALL=C.UTF-8
exec java -Dcftcard.data="$dist/test-data" -jar plugins/org.eclipse.equinox.launcher-1.7.0.jar \
	-configuration "$dist/configuration-test" -clean -clearPersistedState -data "$dist/test-workspace" -consoleLog
