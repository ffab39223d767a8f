#!/bin/bash
# Called by exec-maven-plugin in generate-sources, after dependency:copy-dependencies
# has copied every AAR (includeTypes=aar, stripVersion) into target/aar-files/.
#  1. classes.jar (+ libs/*.jar) of every AAR -> target/classes (on javac's and surefire's class path)
#  2. res/ of every AAR (filtered for API-29 aapt) + app res -> aapt v1 -> R.java (app + every
#     library package via --extra-packages) and target/resources.ap_
#  3. target/robo-config/com/android/tools/test_config.properties -> Robolectric loads the apk
set -euo pipefail
BASE=$1; TARGET=$2; FW=$3; ANDROID_ALL=$4
AARS=$TARGET/aars
CLASSES=$TARGET/classes
GEN=$TARGET/generated-sources/aapt
RES=$TARGET/aar-res
CFG=$TARGET/robo-config/com/android/tools
mkdir -p "$CLASSES" "$GEN" "$RES" "$CFG"
uz() { unzip -qo "$@" 2>/dev/null || { r=$?; [ $r -eq 1 ] || [ $r -eq 11 ]; }; }   # 1 = warning (e.g. empty jar), 11 = an -x pattern matched nothing

# ---- 0. unzip target/aar-files/<artifactId>.aar -> target/aars/<artifactId>/ --------
mkdir -p "$AARS"
for a in "$TARGET"/aar-files/*.aar; do
  n=$(basename "$a" .aar)
  sum=$(md5sum < "$a")
  if [ "$(cat "$AARS/$n/.md5" 2>/dev/null)" != "$sum" ]; then
    rm -rf "${AARS:?}/$n"; uz "$a" -d "$AARS/$n" -x 'lint.jar' 'annotations.zip'
    echo "$sum" > "$AARS/$n/.md5"
  fi
done

# ---- 1. AAR classes ---------------------------------------------------------------
for d in "$AARS"/*/; do
  if [ -f "$d/classes.jar" ]; then uz "$d/classes.jar" -d "$CLASSES" -x 'META-INF/*'; fi
  for j in "$d"/libs/*.jar; do
    if [ -f "$j" ]; then uz "$j" -d "$CLASSES" -x 'META-INF/*'; fi
  done
done

# ---- 2. resources -----------------------------------------------------------------
# -S order matters for aapt v1: first match wins.  App first, then material, appcompat, rest.
order() {
  ls -1 "$AARS" | grep -E '^material$' || true
  ls -1 "$AARS" | grep -E '^appcompat' || true
  ls -1 "$AARS" | grep -vE '^(material|appcompat.*)$' || true
}
# attrs the API-29 framework-res.apk knows (aar-res-fix.py drops the others)
FWATTRS=$TARGET/fw-attrs.txt
[ -s "$FWATTRS" ] || aapt dump resources "$FW" | sed -n 's/.*spec resource 0x[0-9a-f]* android:attr\/\([A-Za-z0-9_]*\).*/\1/p' | sort -u > "$FWATTRS"
RECORD=$RES/dropped-android-attrs.txt
: > "$RECORD"
SARGS=(-S "$BASE/src/main/res")
PKGS=()
for n in $(order); do
  d="$AARS/$n"
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    rm -rf "${RES:?}/$n"; cp -r "$d/res" "$RES/$n"
    # framework-res.apk is API 29: drop resource folders qualified for API 30+ ...
    find "$RES/$n" -maxdepth 1 -type d -regex '.*-v\(3[0-9]\|[4-9][0-9]\)\(-.*\)?$' -exec rm -rf {} +
    # ... and rewrite aapt2-only syntax (<id>, <macro>, duplicate styleable attrs, android:lStar)
    python3 "$BASE/scripts/aar-res-fix.py" "$RES/$n" "$FWATTRS" "$RECORD"
    SARGS+=(-S "$RES/$n")
  fi
  # every library with resources gets its own R class (same ids as app.tordazo.R)
  if [ -s "$d/R.txt" ] && [ -n "$pkg" ]; then PKGS+=("$pkg"); fi
done
EXTRA=$(IFS=:; echo "tordazo.app.base:${PKGS[*]}")
ASSETS=()
[ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")

rm -rf "${GEN:?}"/*
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M "$BASE/src/main/AndroidManifest.xml" "${SARGS[@]}" "${ASSETS[@]}" \
  -I "$FW" -J "$GEN" --extra-packages "$EXTRA" \
  -F "$TARGET/resources.ap_"
# put the dropped android attrs (e.g. ColorStateListItem_android_lStar) back into R.styleable
python3 "$BASE/scripts/r-fix.py" "$GEN" "$RECORD" "$ANDROID_ALL"

# ---- 3. Robolectric config (same keys AGP writes for includeAndroidResources) ---------
{
  echo "android_merged_manifest=$BASE/src/main/AndroidManifest.xml"
  echo "android_resource_apk=$TARGET/resources.ap_"
  [ -d "$BASE/src/main/assets" ] && echo "android_merged_assets=$BASE/src/main/assets"
  echo "android_custom_package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$BASE/src/main/AndroidManifest.xml" | head -1)"
} > "$CFG/test_config.properties"
echo "aapt-link: $(ls "$AARS" | wc -l) AARs, ${#PKGS[@]} R packages, apk $(stat -c %s "$TARGET/resources.ap_") bytes"
