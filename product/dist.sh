#!/usr/bin/env bash
# Lays out the runnable program in ../dist: the bundles in plugins/ (copied there by Maven), the plug-in and its
# test fragment, configuration/config.ini for the program and configuration-test/config.ini for the tests.
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
dist=$here/../dist
plugins=$dist/plugins
cp "$here"/target/cftcard.product-1.0.0.jar "$here"/target/cftcard.product-1.0.0-tests.jar "$plugins"/
rm -f "$plugins"/org.osgi.namespace.*.jar "$plugins"/animal-sniffer-*.jar
bundles=
for jar in "$plugins"/*.jar; do
	manifest=$(unzip -p "$jar" META-INF/MANIFEST.MF | tr -d '\r' | sed -e ':a' -e 'N' -e '$!ba' -e 's/\n //g')
	bsn=$(sed -n 's/^Bundle-SymbolicName: *\([^;]*\).*/\1/p' <<<"$manifest")
	name=$(basename "$jar")
	case "$bsn" in
		""|org.eclipse.osgi|org.eclipse.equinox.launcher) continue;;
		cftcard.product.tests) continue;;
		org.apache.felix.scr|org.eclipse.equinox.common|org.eclipse.equinox.event) name+="@2:start";;
		org.eclipse.core.runtime|cftcard.webapp) name+="@start";;
	esac
	bundles+="${bundles:+,}reference:file:$name"
done
framework=$(cd "$plugins" && ls org.eclipse.osgi-*.jar)
mkdir -p "$dist/configuration" "$dist/configuration-test"
rm -rf "$dist"/configuration*/org.eclipse.osgi "$dist"/configuration*/org.eclipse.core.runtime
# clearPersistedState: every start opens the perspective's own layout; views open only through their handlers
cat > "$dist/configuration/config.ini" <<INI
osgi.framework=file:plugins/$framework
osgi.bundles=$bundles
osgi.bundles.defaultStartLevel=4
eclipse.application=cftcard.product.application
osgi.instance.area=workspace
clearPersistedState=true
INI
cat > "$dist/configuration-test/config.ini" <<INI
osgi.framework=file:plugins/$framework
osgi.bundles=$bundles,reference:file:cftcard.product-1.0.0-tests.jar
osgi.bundles.defaultStartLevel=4
eclipse.application=cftcard.product.testapp
osgi.configuration.cascaded=false
INI
