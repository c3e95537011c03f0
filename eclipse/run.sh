#!/bin/sh
# Builds the plug-in and starts the Eclipse IDE 2024-12, assembled by the build under target/, with it installed
# and every plug-in jar or folder given as an argument installed beside it.
set -e
jars=""
for arg in "$@"; do
	jars="$jars,reference:file:$(realpath "$arg")"
done
cd "$(dirname "$0")/.."
mvn -B -q package -DskipTests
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
# the Equinox launcher, unlike EclipseStarter.main, shuts the framework down when the workbench closes
exec java -Dosgi.framework=file:"$(realpath target/org.eclipse.osgi.jar)" -jar target/org.eclipse.equinox.launcher.jar \
	-clean -configuration target/ide/configuration -data target/ide/workspace -consoleLog
