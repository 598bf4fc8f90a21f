#!/usr/bin/env bash
# Installs the Debian packages of the Eclipse 4.26 host and fills bundles/ with its OSGi bundles,
# named <symbolic-name>_<version>.jar: links to Debian's jars and a few jars from Maven Central.
set -eu
cd "$(dirname "$0")"
packages="libeclipse-ui-ide-application-java libeclipse-ui-navigator-resources-java libequinox-launcher-java
	libfelix-scr-java libequinox-event-java libbatik-java libservlet-api-java libeclipse-emf-ecore-change-java
	libcommons-jxpath-java maven xvfb xdotool matchbox-window-manager unzip"
if ! dpkg -s $packages >/dev/null 2>&1; then
	apt-get update
	DEBIAN_FRONTEND=noninteractive apt-get install -y $packages
fi
case "$(uname -m)" in aarch64) arch=aarch64;; *) arch=x86_64;; esac
central="org.eclipse.platform:org.eclipse.swt:3.122.0 org.eclipse.platform:org.eclipse.swt.gtk.linux.$arch:3.122.0
	org.osgi:org.osgi.service.prefs:1.1.2 org.osgi:org.osgi.service.event:1.4.1 org.osgi:org.osgi.util.promise:1.2.0
	org.osgi:org.osgi.util.function:1.2.0 org.bouncycastle:bcpg-jdk18on:1.72 org.bouncycastle:bcprov-jdk18on:1.72
	org.apache.servicemix.bundles:org.apache.servicemix.bundles.junit:4.13.2_1"
left_out='^(org\.eclipse\.swt|org\.eclipse\.osgi\.services|javax\.enterprise\.cdi-api|com\.google\.inject.*|org\.junit|org\.hamcrest.*)$'

# Prints a jar's manifest header $2, continuation lines joined and attributes cut.
header() {
	unzip -p "$1" META-INF/MANIFEST.MF 2>/dev/null | tr -d '\r' | sed ':a;N;$!ba;s/\n //g' |
		sed -n "s/^$2: *\([^;]*\).*/\1/p"
}
mkdir -p bundles
if [ ! -e bundles/.complete ]; then
	for jar in /usr/share/java/*.jar; do
		[ -L "$jar" ] && continue
		name=$(header "$jar" Bundle-SymbolicName)
		[ -z "$name" ] || [[ "$name" =~ $left_out ]] && continue
		ln -sfn "$jar" "bundles/${name}_$(header "$jar" Bundle-Version).jar"
	done
	download=$(mktemp -d)
	for artifact in $central; do
		# Outside this project, whose pom would make Maven resolve the target platform first.
		(cd "$download" && mvn -q -B dependency:copy -Dartifact="$artifact" -DoutputDirectory=.)
	done
	for jar in "$download"/*.jar; do
		mv "$jar" "bundles/$(header "$jar" Bundle-SymbolicName)_$(header "$jar" Bundle-Version).jar"
	done
	rm -rf "$download"
	touch bundles/.complete
fi
