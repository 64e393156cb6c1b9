#!/bin/bash
# Build step (called by Maven in generate-sources): unpacks the AARs that dependency:copy-dependencies left in
# target/aars, jetifies the two built against the old support library, puts every AAR's classes on the class path
# (target/classes), and links the resources with Debian's aapt into R.java and target/resources.ap_.
# $1: class path of jetifier-processor.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/aar $T/classes $T/generated-sources/r
if [ ! -f $T/aar/.done ]; then
for f in $T/aars/*.aar; do
  d=$T/aar/$(basename "$f" .aar); mkdir -p "$d"; unzip -qo "$f" -d "$d"
done
java -cp "$1" build/Jetify.java $T/aar/arouter-api-*/classes.jar $T/aar/refresh-*/classes.jar
for j in $T/aar/*/classes.jar $T/aar/*/libs/*.jar; do
  if [ -f "$j" ]; then unzip -qo "$j" -d $T/classes; fi
done
touch $T/aar/.done; fi
# Debian's aapt (v1) reads older resource syntax only.
find $T/aar/*/res -name '*.xml' -path '*/values*' -exec sed -i -E \
  -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
  -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
find $T/aar/material-*/res -name '*.xml' -path '*/layout*' -exec sed -i 's#"@id/#"@+id/#g' {} +
RES=(); PKGS=com.mx.welrorio.mine:com.mx.common:com.mx.user:com.agile.frame.base:selviria.pay.core
for d in $T/aar/*; do
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES+=(-S "$d/res"); PKGS="$PKGS:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${RES[@]}" \
  -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$PKGS" -F $T/resources.ap_
