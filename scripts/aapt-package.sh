#!/bin/bash
# Runs Debian's aapt on the app's manifest, res and assets together with the res of every unpacked
# support-library AAR (target/aar/G/A/res). It writes R.java for the app and for every AAR package,
# the resource package that Robolectric loads, and the test_config.properties that points it there.
# Called by the Maven build (generate-sources), after the AARs are unpacked. Argument: target dir.
set -euo pipefail
cd "$(dirname "$0")/.."
TARGET=$(realpath -m "${1:-target}")
GEN=$TARGET/generated-sources/r
APK=$TARGET/resources.ap_
S=(); PKGS=()
for d in "$TARGET"/aar/*/*; do
  [ -d "$d/res" ] && [ -n "$(find "$d/res" -type f | head -1)" ] && S+=(-S "$d/res")
  if [ -s "$d/R.txt" ]; then
    p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
    [ -n "$p" ] && PKGS+=("$p")
  fi
done
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd: -)
rm -rf "$GEN"; mkdir -p "$GEN"
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${S[@]}" -A src/main/assets \
  --extra-packages "$EXTRA" \
  -I /usr/share/android-framework-res/framework-res.apk -F "$APK" -J "$GEN"
CONF=$TARGET/classes/com/android/tools
mkdir -p "$CONF"
cat > "$CONF/test_config.properties" <<CONF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_resource_apk=$APK
android_custom_package=com.daltemex.icon
CONF
