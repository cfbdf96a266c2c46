#!/usr/bin/env bash
# Android part of the Maven build (called by exec-maven-plugin in generate-sources):
# unpacks the AARs, compiles src/main/res with Debian's aapt v1 into R classes, writes Robolectric's
# config, builds the SIP stand-in library and the TLS material that points the app's hosts at this machine.
# usage: bash build-res.sh BASEDIR TARGETDIR
set -euo pipefail
BASE=$1; T=$2
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
EXP=$T/aar-exploded; GENRES=$T/generated-res/values
mkdir -p "$EXP" "$GENRES" "$T/classes" "$T/test-classes" "$T/generated-sources/r"

# 1. AARs: classes.jar (and libs/*.jar) into the class output folders
for scope in compile runtime provided test; do
  [ -d "$T/aar/$scope" ] || continue
  out=$T/classes; [ $scope = test ] && out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar); dir=$EXP/$name
    if [ ! -f "$dir/.done" ]; then
      rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$aar" -d "$dir"
      # aapt v1 cannot read some AGP-written values: fix them
      if [ -d "$dir/res" ]; then
        find "$dir/res" -path '*/values*/*.xml' -print0 | xargs -0 -r sed -i -E \
          -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr name="android:([A-Za-z]+)" format="[^"]*"#<attr name="android:\1"#g' \
          -e 's#<attr format="[^"]*" name="android:([A-Za-z]+)"#<attr name="android:\1"#g' \
          -e 's#android:lStar#compat_android_lStar#g'
        find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#<attr name="compat_android_lStar"/>#<attr name="compat_android_lStar" format="float"/>#g'
      fi
      touch "$dir/.done"
    fi
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$out" -x 'META-INF/*' >/dev/null 2>&1 || true
    done
  done
done

# 2. ids that library layouts reference before defining them
{
  echo '<?xml version="1.0" encoding="utf-8"?>'; echo '<resources>'
  grep -rhoE '@\+id/[A-Za-z0-9_]+' "$EXP"/*/res 2>/dev/null | sed 's#@+id/##' | sort -u | sed 's#.*#  <item type="id" name="&"/>#'
  echo '<attr name="compat_android_lStar" format="float"/>'
  echo '</resources>'
} > "$GENRES/aapt1_ids.xml"

# 3. one aapt call over the app's res and the libraries' res
RES=(-S "$BASE/src/main/res"); PKGS=()
for dir in "$EXP"/*/; do
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
  if [ -d "$dir/res" ]; then RES+=(-S "$dir/res"); fi
  if [ -d "$dir/res" ] || [ -s "$dir/R.txt" ]; then [ -n "$pkg" ] && PKGS+=("$pkg"); fi
done
RES+=(-S "$T/generated-res")
ASSETS=(); [ -d "$BASE/src/main/assets" ] && ASSETS=(-A "$BASE/src/main/assets")
EXTRA=$(printf '%s\n' "${PKGS[@]}" | sort -u | grep -vx 'com.cyvivan.calling' | paste -sd: -)
aapt package -f -m --auto-add-overlay -M "$BASE/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" \
  -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$EXTRA" -F "$T/resources.ap_"
find "$T/generated-sources/r" -name R.java -print0 | xargs -0 sed -i 's/ColorStateListItem_compat_android_lStar/ColorStateListItem_android_lStar/g'

# 4. Robolectric: the app's manifest and compiled resources
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<CFG
android_merged_manifest=$BASE/src/main/AndroidManifest.xml
android_resource_apk=$T/resources.ap_
CFG

# 5. stand-ins: the native SIP library, and the setting that points the app's hosts at this machine
bash "$BASE/stubs/build-stubs.sh" "$BASE" "$T"
