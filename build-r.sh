#!/usr/bin/env bash
# Run by Maven in generate-sources: unzips the aars that target/aar holds, puts
# ActionBarSherlock's classes into target/classes, and has aapt make R and the resources apk.
set -eu
cd "$(dirname "$0")"
out=target
for aar in "$out"/aar/*.aar; do
  dir="${aar%.aar}"
  rm -rf "$dir" && mkdir -p "$dir" && unzip -q -o "$aar" -d "$dir"
done
mkdir -p "$out/classes" "$out/generated-sources/r"
unzip -q -o "$out/aar/actionbarsherlock/classes.jar" -d "$out/classes"
aapt package -f -m --auto-add-overlay --extra-packages com.actionbarsherlock \
  -M src/main/AndroidManifest.xml -S src/main/res -S "$out/aar/actionbarsherlock/res" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J "$out/generated-sources/r" -F "$out/resources.ap_"
