#!/usr/bin/env bash
# Puts the AARs that Maven resolved on the class paths and makes R with Debian's aapt:
# each AAR's classes go to target/classes (test-only ones to target/test-classes), its res to aapt.
set -euo pipefail
cd "$(dirname "$0")/.."
out=target/aars
rm -rf "$out" target/generated-sources/r
mkdir -p "$out" target/classes target/test-classes target/generated-sources/r
runtime=$(tr ':' '\n' < target/aar-runtime.txt)
res=() pkgs=() i=0
for aar in $(tr ':' ' ' < target/aar-test.txt); do
  i=$((i + 1)); dir="$out/$i-$(basename "$aar" .aar)"
  classes=target/test-classes
  if grep -qxF "$aar" <<< "$runtime"; then classes=target/classes; fi
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -d "$classes"; fi
  done
  if [ "$classes" = target/classes ]; then
    if [ -d "$dir/res" ]; then res+=(-S "$dir/res"); fi
    if [ -s "$dir/R.txt" ]; then pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)"); fi
  fi
done
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd:)
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -m -J target/generated-sources/r \
  -F target/resources.ap_ --extra-packages "$extra"
