#!/usr/bin/env bash
# Android build steps that Maven has no plugin for, run at generate-sources (see pom.xml):
# unpacks the AARs that Maven copied, puts each unpacked AAR's classes on the class path, makes R and the resource table with
# Debian's aapt, and writes the config through which Robolectric finds them.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/test-classes/com/android/tools $t/generated-sources/r

unjar() { # unjar AAR_DIR DEST
  for j in "$1"/classes.jar "$1"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -d "$2"
  done
  return 0
}

unaar() { # unaar FROM TO: each AAR file into a folder of its own, unless main already has it
  mkdir -p "$2"
  for a in "$1"/*.aar; do
    n=$(basename "$a" .aar)
    [ -d "$2/$n" ] || [ -d "$t/aars/$n" ] || unzip -qo "$a" -d "$2/$n"
  done
}
unaar $t/aar-files $t/aars
unaar $t/test-aar-files $t/test-aars

res=() pkgs=()
for d in $t/aars/*/; do
  unjar "$d" $t/classes
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
for d in $t/test-aars/*/; do
  unjar "$d" $t/test-classes
done

assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" "${assets[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$extra"

top=$(pwd)
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$top/src/main/AndroidManifest.xml
android_resource_apk=$top/$t/resources.ap_
android_custom_package=com.eldaren.prints.partsmall
EOF
