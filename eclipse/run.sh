#!/bin/sh
# Starts the Eclipse IDE 2024-12, assembled by the build under target/, with this plug-in installed
# and every plug-in jar or folder given as an argument installed beside it.
set -e
jars=""
for arg in "$@"; do
	jars="$jars,reference:file:$(realpath "$arg")"
done
cd "$(dirname "$0")/.."
[ -f target/com.lanronia.logging-1.0.0.jar ] || mvn -B -q package -DskipTests
bundles=""
for bundle in target/bundles/* target/com.lanronia.logging-1.0.0.jar; do
	case "$bundle" in
	*/org.eclipse.equinox.common-*|*/org.apache.felix.scr-*|*/org.eclipse.equinox.event-*) start=@2:start ;;
	*/org.eclipse.core.runtime-*) start=@start ;;
	*) start="" ;;
	esac
	bundles="$bundles,reference:file:$(realpath "$bundle")$start"
done
mkdir -p target/ide/configuration
cat > target/ide/configuration/config.ini <<INI
osgi.bundles=${bundles#,}$jars
osgi.bundles.defaultStartLevel=4
eclipse.application=org.eclipse.ui.ide.workbench
INI
exec java -Dosgi.noShutdown=false -cp target/org.eclipse.osgi.jar org.eclipse.core.runtime.adaptor.EclipseStarter \
	-clean -configuration target/ide/configuration -data target/ide/workspace -consoleLog
