#!/usr/bin/env bash
# Build step called by pom.xml: aapt.sh TARGET_DIR FRAMEWORK_RES_APK
# Unpacks the AARs that Maven copied (target/aar, test ones in target/test-aar) onto the class
# path, then links the app's resources with theirs through Debian's aapt (v1) into R.java files
# (app and libraries) and one resource apk that Robolectric loads.
set -euo pipefail
t=$1
res=() pkgs=()
for aar in "$t"/aar/*.aar "$t"/test-aar/*.aar; do
  d="$t/aar-unpacked/$(basename "$aar" .aar)"
  rm -rf "$d" && mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  out="$t/classes"
  case "$aar" in */test-aar/*) out="$t/test-classes" ;; esac
  mkdir -p "$out"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$out"; fi
  done
  if [ "$out" = "$t/classes" ] && [ -d "$d/res" ]; then
    # aapt v1 reads no <id> tag and knows no attribute newer than its framework-res (API 29).
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i \
      -e 's#<id name="\([^"]*\)"/>#<item type="id" name="\1"/>#g' \
      -e '/<attr name="android:lStar"\/>/d' {} +
    res+=(-S "$d/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml")")
  fi
done
mkdir -p "$t/generated-sources/r"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I "$2" --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$t/generated-sources/r" -F "$t/resources.ap_"
# The dropped android:lStar keeps the index that core's classes read under its own name.
find "$t/generated-sources/r" -name R.java -exec sed -i \
  's/^\( *public static final int ColorStateListItem_\)lStar = \([0-9]*\);/&\n\1android_lStar = \2;/' {} +
