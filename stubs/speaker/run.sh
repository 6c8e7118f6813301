#!/usr/bin/env bash
# Stand-in for networked speakers: builds stubs/speaker/src into target/speaker and starts one speaker per address.
# Usage: bash stubs/speaker/run.sh [--port N] 127.0.0.2[=Name] [127.0.0.3[=Name] ...]
# Settings: JAVA_OPTS="-Dspeaker.wifi=HomeNet -Dspeaker.newFirmware=4.2.9000 -Dspeaker.project=... -Dspeaker.quiet=true"
set -euo pipefail
root="$(cd "$(dirname "$0")/../.." && pwd)"
out="$root/target/speaker"
mkdir -p "$out"
javac --release 17 -d "$out" "$root"/stubs/speaker/src/speaker/*.java
[ $# -gt 0 ] || set -- 127.0.0.2
exec java ${JAVA_OPTS:-} -cp "$out" speaker.Main "$@"
