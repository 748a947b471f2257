#!/bin/bash
# Unpacks each AAR of target/aars: its classes go to target/classes, its res/ goes to aapt.
# aapt then makes R.java for the app and every AAR package, and target/resources.ap_ for Robolectric.
set -e
aar_dir=$1
gen_dir=$2
cd "$(dirname "$0")/.."
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p target/classes target/aar-unpacked "$gen_dir"
res_args=()
packages=()
for aar in "$aar_dir"/*.aar; do
  name=$(basename "$aar" .aar)
  out=target/aar-unpacked/$name
  if [ ! -d "$out" ]; then
    mkdir -p "$out"
    abs=$(realpath "$aar"); (cd "$out" && jar xf "$abs")
  fi
  for jar in "$out"/classes.jar "$out"/libs/*.jar; do
    [ -f "$jar" ] && (cd target/classes && jar xf "../../$jar")
  done
  if [ -d "$out/res" ] && [ -n "$(ls -A "$out/res")" ]; then
    res_args+=(-S "$out/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$out/AndroidManifest.xml" | head -n 1)")
  fi
done
rm -rf target/classes/META-INF
extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -J "$gen_dir" -M src/main/AndroidManifest.xml \
  -S src/main/res "${res_args[@]}" --extra-packages "$extra" -I "$framework" -F target/resources.ap_
