#!/usr/bin/env bash
# Compiles src/main/res with the resources of the library AARs and of the PullToRefresh apklib into
# target/resources.ap_, generates R for the app and for each library's package, unpacks each AAR's
# classes into target/classes (test-only AARs into target/test-classes) and the apklib's sources
# into target/apklib/src, so that they are on the compile and test class paths.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/generated-sources/r $t/classes $t/test-classes $t/apklib
res=(-S src/main/res)
pkgs=()
for lib in $t/aar/*.aar $t/aar/*.apklib; do
  d=$t/aar/$(basename "${lib%.*}")
  rm -rf "$d" && mkdir -p "$d" && unzip -qo "$lib" -d "$d"
  case "$lib" in
    *androidx.test*) [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/test-classes; continue ;;
    *.apklib) rm -rf $t/apklib/src && cp -r "$d/src" $t/apklib/src ;;
  esac
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"
