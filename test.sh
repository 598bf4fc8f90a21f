#!/usr/bin/env bash
# The test command: installs what is missing, prepares the platform, starts its own Xvfb and window
# manager when no display is set, builds the plug-in and runs its UI tests in the IDE workbench.
set -eu
cd "$(dirname "$0")"
./platform.sh
mkdir -p target/xdg/glib-2.0/settings
if [ -z "${DISPLAY:-}" ]; then
	rm -f target/display
	Xvfb -displayfd 1 -screen 0 1280x1024x24 -nolisten tcp > target/display &
	xvfb=$!
	trap 'kill $xvfb' EXIT
	until [ -s target/display ]; do sleep 0.1; done
	export DISPLAY=:$(cat target/display)
	matchbox-window-manager -use_titlebar no &
fi
# GTK's file chooser starts in a folder, where a typed path is taken, instead of its "recent" list.
printf "[org/gtk/settings/file-chooser]\nstartup-mode='cwd'\n" > target/xdg/glib-2.0/settings/keyfile
export GSETTINGS_BACKEND=keyfile XDG_CONFIG_HOME=$PWD/target/xdg
mvn -B verify
