#!/usr/bin/env bash
# Builds the studio bundle and its Eclipse host (host/pom.xml), writes the host's config.ini and starts the Eclipse IDE
# workbench with the studio installed, on a new workspace (host/target/workspace, or $WORKSPACE if set).
# Without DISPLAY it starts Xvfb (if installed) for the run.
# --screenshot FILE: waits for the workbench window, saves a screenshot of the screen to FILE and ends the run.
set -euo pipefail
cd "$(dirname "$0")/.."
ROOT=$PWD ECL=$PWD/host/target/eclipse
SHOT=""; [ "${1:-}" = --screenshot ] && SHOT=$(realpath -m "$2")

mvn -B -q package -DskipTests
mvn -B -q -f host/pom.xml package

# config.ini: every bundle by reference; the runtime's base bundles start early, the rest on demand
list=""
for j in "$ECL"/plugins/*.jar "$ROOT"/target/watchpoint-studio-*.jar; do
	case ${j##*/} in
		org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;;
		org.eclipse.equinox.common-*|org.apache.felix.scr-*|org.eclipse.equinox.event-*) level=@2:start ;;
		org.eclipse.core.runtime-*) level=@start ;;
		*) level="" ;;
	esac
	list+="${list:+,}reference:file:$j$level"
done
mkdir -p "$ECL/configuration"
cat > "$ECL/configuration/config.ini" <<EOF
osgi.framework=file:$(ls "$ECL"/plugins/org.eclipse.osgi-*.jar)
osgi.bundles=$list
osgi.bundles.defaultStartLevel=4
EOF

WS=${WORKSPACE:-$ROOT/host/target/workspace}
[ -z "${WORKSPACE:-}" ] && rm -rf "$WS"

pids=()
trap 'for p in "${pids[@]}"; do kill "$p" 2>/dev/null || true; done; wait' EXIT
if [ -z "${DISPLAY:-}" ] && command -v Xvfb >/dev/null; then
	rm -f "$ECL/display"
	Xvfb -displayfd 3 -screen 0 1024x768x24 -nolisten tcp 3>"$ECL/display" 2>/dev/null &
	pids+=($!)
	while [ ! -s "$ECL/display" ]; do sleep 0.2; done
	export DISPLAY=:$(cat "$ECL/display")
fi
export GDK_BACKEND=x11 NO_AT_BRIDGE=1

java -Xmx1g -jar "$ECL"/plugins/org.eclipse.equinox.launcher-*.jar -install "$ECL" -configuration "$ECL/configuration" \
	-data "$WS" -application org.eclipse.ui.ide.workbench -consoleLog -nosplash -clean &
eclipse=$!
pids=("$eclipse" "${pids[@]}")
if [ -n "$SHOT" ]; then
	until xwininfo -root -tree | grep -q "\"${WS##*/} "; do sleep 1; kill -0 "$eclipse"; done
	sleep "${SETTLE:-15}"
	import -window root "$SHOT"
	echo "screenshot: $SHOT"
else
	wait "$eclipse"
fi
