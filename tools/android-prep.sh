#!/usr/bin/env bash
# Prepares the app for a plain Maven + Robolectric build (no Android SDK); run by the pom in
# generate-sources, after maven-dependency-plugin wrote the ordered AAR lists to target/aar-*.txt.
#  1. unzips each AAR into target/aar/<n>-<name>/;
#  2. unzips its classes.jar and libs/*.jar into target/classes (test-only AARs into target/test-classes);
#  3. runs aapt v1 once over src/main/res + every AAR's res/ (the app first: the first -S wins),
#     making R.java for the app and each library package, and target/resources.ap_;
#  4. writes com/android/tools/test_config.properties for Robolectric into target/test-classes.
set -euo pipefail
BASEDIR=${1:?basedir}
T="$BASEDIR/target"
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}
MANIFEST="$BASEDIR/src/main/AndroidManifest.xml"
command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install -y android-framework-res" >&2; exit 1; }

rm -rf "$T/aar" "$T/generated-sources/r"
mkdir -p "$T/aar" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

aars() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
declare -A MAIN=()
for a in $(aars "$T/aar-main.txt"); do MAIN[$a]=1; done

RES_ARGS=(-S "$BASEDIR/src/main/res")
EXTRA=()
i=0
for a in $(aars "$T/aar-all.txt"); do
  i=$((i+1)); d="$T/aar/$(printf %03d $i)-$(basename "$a" .aar)"
  mkdir -p "$d"; (cd "$d" && unzip -q -o "$a")
  dest="$T/classes"; [ -n "${MAIN[$a]:-}" ] || dest="$T/test-classes"
  for j in "$d/classes.jar" "$d"/libs/*.jar; do
    if [ -f "$j" ]; then unzip -q -o "$j" -d "$dest"; fi
  done
  if [ -n "${MAIN[$a]:-}" ] && [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    RES_ARGS+=(-S "$d/res")
    EXTRA+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

ASSET_ARGS=(); [ -d "$BASEDIR/src/main/assets" ] && ASSET_ARGS=(-A "$BASEDIR/src/main/assets")
EXTRA_PKGS=$(IFS=:; echo "${EXTRA[*]}")
"$AAPT" package -f -m --auto-add-overlay \
  -M "$MANIFEST" -I "$FRAMEWORK_RES" "${RES_ARGS[@]}" "${ASSET_ARGS[@]}" \
  -J "$T/generated-sources/r" --extra-packages "$EXTRA_PKGS" \
  -F "$T/resources.ap_"

APP_PKG=$(grep -o 'package="[^"]*"' "$MANIFEST" | head -1 | cut -d'"' -f2)
# The project keeps its own Manifest.java; aapt's copy (from <permission>) must not reach javac.
rm -f "$T/generated-sources/r/${APP_PKG//.//}/Manifest.java"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
echo "android-prep: $i AARs, ${#EXTRA[@]} library R packages, resources.ap_ $(stat -c %s "$T/resources.ap_") bytes"
