#!/bin/sh
# Starts the Eclipse workbench (org.eclipse.ui.ide.workbench, as the product com.pelviza.lxnetes.doc.product
# with its welcome page) through the Equinox launcher with the platform
# bundles (platform/target), this project's bundles and the stand-in bundles (product/target/bundles).
# Build first: mvn -B -DskipTests package
#   ./start.sh [WORKSPACE] [more Eclipse arguments]     (default workspace: target/workspace)
# PELVIZA_VMARGS adds JVM options (e.g. -Dpelviza.tests=true runs the in-workbench tests and exits).
# Without a DISPLAY it runs under xvfb-run. The JVM ends when the workbench closes.
set -e
ROOT=$(cd "$(dirname "$0")" && pwd)
DATA=${1:-$ROOT/target/workspace}
[ $# -gt 0 ] && shift
mkdir -p "$DATA"
DATA=$(cd "$DATA" && pwd)
CONF=${PELVIZA_CONFIGURATION:-$DATA/.configuration}
PLUGINS=$ROOT/platform/target/plugins
OSGI=$(ls "$PLUGINS"/org.eclipse.osgi-*.jar)
[ -n "$OSGI" ] && ls "$ROOT"/product/target/bundles/*.jar >/dev/null || { echo "build first: mvn -B -DskipTests package" >&2; exit 2; }

# Plain jars and the originals replaced by platform/target/wrapped are left out.
SKIP=$(sed -n 's/^# wraps: //p' "$ROOT"/platform/bnd/*.bnd)
mkdir -p "$CONF/.settings"
for jar in "$PLUGINS"/*.jar "$ROOT"/platform/target/wrapped/*.jar "$ROOT"/product/target/bundles/*; do
  name=$(basename "$jar")
  case $name in org.eclipse.osgi-*|org.eclipse.equinox.launcher-*) continue ;; esac
  echo "$SKIP" | grep -qxF "$name" && continue
  # a folder bundle (the tool stand-in) keeps its files' permissions
  { [ -d "$jar" ] && cat "$jar/META-INF/MANIFEST.MF" || unzip -p "$jar" META-INF/MANIFEST.MF; } | grep -q '^Bundle-SymbolicName' || continue
  case $name in
    org.apache.felix.scr-*|org.eclipse.equinox.common-*|org.eclipse.equinox.event-*) start=@2:start ;;
    org.eclipse.core.runtime-*) start=@start ;;
    *) start= ;;
  esac
  echo "  reference:file:$jar$start"
done > "$CONF/bundles.txt"
{
  printf 'osgi.bundles=\\\n'
  sed '$!s/$/,\\/' "$CONF/bundles.txt"
  printf 'osgi.bundles.defaultStartLevel=4\neclipse.ignoreApp=false\nosgi.checkConfiguration=true\n'
  printf 'eclipse.application=org.eclipse.ui.ide.workbench\n'
} > "$CONF/config.ini"
# Keeps the workbench from registering the eclipse+command URI scheme with xdg-mime.
printf 'eclipse.preferences.version=1\nprocessedSchemes=eclipse+command\n' > "$CONF/.settings/org.eclipse.urischeme.prefs"
# The set has no secure storage password provider, so secure storage (the management server
# login) is kept with the configuration, under a master password made once into a file that only
# the user can read.
[ -f "$CONF/secure_storage.password" ] || (umask 077; head -c 24 /dev/urandom | base64 > "$CONF/secure_storage.password")

set -- java -Dosgi.framework="file:$OSGI" $PELVIZA_VMARGS -jar "$PLUGINS"/org.eclipse.equinox.launcher-*.jar \
  -install "$ROOT/platform/target" -configuration "$CONF" -data "$DATA" -clean -consoleLog -product com.pelviza.lxnetes.doc.product \
  -eclipse.keyring "$CONF/secure_storage" -eclipse.password "$CONF/secure_storage.password" "$@"
[ -z "$DISPLAY" ] && set -- xvfb-run -a -s "-screen 0 1280x1024x24" "$@"
exec "$@"
