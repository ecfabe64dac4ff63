#!/bin/bash
# Unpacks the AARs that Maven copied to target/aars: their classes go to target/classes, their
# res/ and manifest package to aapt, which makes R (target/generated-sources/r) and the binary
# resources Robolectric reads (target/resources.ap_).
set -e
T=${1:-target}
mkdir -p $T/classes $T/generated-sources/r $T/aar
RES=(-S src/main/res)
PKGS=()
for a in $T/aars/*.aar; do
  d=$T/aar/$(basename "$a" .aar)
  if [ ! -d "$d" ]; then mkdir -p "$d"; unzip -qo "$a" -d "$d"; fi
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $T/classes -x 'META-INF/*'
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res")
    PKGS+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
EXTRA=$(IFS=:; echo "${PKGS[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${RES[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$EXTRA"
