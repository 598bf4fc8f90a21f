#!/usr/bin/env bash
# The start command: builds the plug-in when needed and starts the Eclipse IDE workbench with it
# installed, on the display in $DISPLAY, with the workspace folder given as the one argument.
set -eu
[ $# -eq 1 ] || { echo "usage: $0 WORKSPACE" >&2; exit 2; }
workspace=$(realpath -m "$1")
cd "$(dirname "$0")"
./platform.sh
jar=$PWD/com.rv.filemanager/target/com.rv.filemanager-1.0.0-SNAPSHOT.jar
if [ ! -e "$jar" ] || [ -n "$(find com.rv.filemanager -newer "$jar" -type f -not -path '*/target/*')" ]; then
	mvn -B -q package -pl com.rv.filemanager -am
fi
install=$PWD/target/eclipse
mkdir -p "$install/configuration"
ln -sfn "$PWD/bundles" "$install/plugins"
bundles=
for bundle in "$PWD"/bundles/*.jar "$jar"; do
	case "${bundle##*/}" in
		org.eclipse.osgi_*|org.eclipse.equinox.launcher_*) continue;;
		org.apache.felix.scr_*|org.eclipse.equinox.common_*|org.eclipse.equinox.event_*) start=@2:start;;
		org.eclipse.core.runtime_*) start=@start;;
		*) start=;;
	esac
	bundles="$bundles${bundles:+,}reference:file:$bundle$start"
done
printf 'osgi.bundles=%s\neclipse.application=org.eclipse.ui.ide.workbench\n' "$bundles" > "$install/configuration/config.ini"
exec java -jar bundles/org.eclipse.equinox.launcher_*.jar -clean -install "$install" \
	-configuration "$install/configuration" -data "$workspace"
