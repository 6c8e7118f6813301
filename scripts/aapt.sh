#!/usr/bin/env bash
# Unpacks the androidx AARs (classes into target/classes, test AARs into target/test-classes)
# and runs aapt over src/main/res and the AARs' resources: makes com.galsaza.jam.R (and
# com.zentalia.amazonmusic_library.R) in target/generated-sources/r and the resource table
# target/resources.ap_ that Robolectric reads. Run by the build in generate-sources.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
mkdir -p $T/classes $T/test-classes $T/generated-sources/r $T/aar-unpacked
exec 9>$T/.aapt.lock; flock 9
res_args=(); pkgs=()
unpack() { # aar dir, classes destination
  for aar in "$1"/*.aar; do
    [ -f "$aar" ] || continue
    d=$T/aar-unpacked/$(basename "$aar" .aar)
    if [ ! -d "$d" ] || [ "$aar" -nt "$d" ]; then
      rm -rf "$d"; mkdir -p "$d"; unzip -qo "$aar" -d "$d"
      # aapt 1 does not read <id name="x"/> in values files
      find "$d/res" -name '*.xml' -path '*values*' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
    fi
    [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d "$2" -x 'META-INF/*' >/dev/null
    if [ "$2" = "$T/classes" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
      res_args+=(-S "$d/res")
      pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
    fi
  done
}
unpack $T/aar $T/classes
unpack $T/aar-test $T/test-classes
extra=$(IFS=:; echo "${pkgs[*]}${pkgs:+:}com.zentalia.amazonmusic_library")
rm -rf $T/r.new; mkdir -p $T/r.new src/main/res
aapt package -f -m --auto-add-overlay -J $T/r.new -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" \
  -I /usr/share/android-framework-res/framework-res.apk -F $T/resources.ap_
rm -rf $T/generated-sources/r; mv $T/r.new $T/generated-sources/r
