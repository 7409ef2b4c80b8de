#!/usr/bin/env bash
# Called by Maven in generate-sources. Puts each AAR's classes on the class path (main ones in
# target/classes, test-only ones in target/test-classes), then links the app's resources with the
# AARs' through Debian's aapt into target/res.apk and writes an R class for each library package.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aar/x" "$t/generated-sources/r"
mkdir -p "$t/aar/x" "$t/generated-sources/r" "$t/classes" "$t/test-classes"
res=()
pkgs=()
for aar in "$t"/aar/all/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$t/aar/x/$name"
  unzip -qo "$aar" -d "$dir"
  out="$t/test-classes"
  [ -f "$t/aar/main/$name.aar" ] && out="$t/classes"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$out"
  if [ -f "$t/aar/main/$name.aar" ] && [ -s "$dir/R.txt" ] && [ -d "$dir/res" ]; then
    # This aapt wants <item type="id"> and knows no API 31 attributes such as lStar.
    find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i \
      -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' -e '/android:lStar/d' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$t/generated-sources/r" -F "$t/res.apk" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
# The app's own R.java is written by hand and keeps its ids.
rm "$t/generated-sources/r/com/syvefen/readersnight/R.java"
