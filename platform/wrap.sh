#!/bin/sh
# Wraps the jars that Maven Central serves without usable OSGi headers (one bnd file each,
# its "# wraps:" line names the input jar in target/plugins) into target/wrapped.
set -e
cd "$(dirname "$0")"
mkdir -p target/wrapped
for f in bnd/*.bnd; do
  bsn=$(basename "$f" .bnd)
  jar=$(sed -n 's/^# wraps: //p' "$f")
  version=$(sed -n 's/^Bundle-Version: //p' "$f")
  java -jar target/tools/biz.aQute.bnd.jar wrap --properties "$f" \
    --output "target/wrapped/$bsn-$version.jar" "target/plugins/$jar"
done
