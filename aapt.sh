#!/usr/bin/env bash
# Run by Maven in generate-sources: Debian's aapt makes R.java and the resource apk from
# src/main/res and the AARs that Maven copied to target/aar/files; the AARs' classes are unpacked
# to target/classes (test-only ones to target/test-classes) for kotlinc and Robolectric.
set -euo pipefail
cd "$(dirname "$0")"
T=target
FW=/usr/share/android-framework-res/framework-res.apk
rm -rf $T/aar/x $T/aar/lstar $T/generated-sources/r $T/assets
mkdir -p $T/aar/x $T/aar/lstar/res/values $T/generated-sources/r $T/classes $T/test-classes $T/assets
res=(-S src/main/res)
pkgs=()
for kind in main test; do
  out=$T/classes
  [ $kind = test ] && out=$T/test-classes
  for aar in $T/aar/files/$kind/*.aar; do
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$d"
    for jar in "$d"/classes.jar "$d"/libs/*.jar; do
      if [ -f "$jar" ]; then unzip -qo "$jar" -d $out -x META-INF/MANIFEST.MF; fi
    done
    [ $kind = test ] && continue
    if [ -d "$d/res" ]; then
      # aapt v1 knows no <id name="x"/> shorthand
      find "$d/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name=#<item type="id" name=#g' {} +
      res+=(-S "$d/res")
    fi
    if [ -s "$d/R.txt" ]; then
      pkgs+=("$(grep -oE 'package="[^"]+"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
    fi
    if [ -d "$d/assets" ]; then cp -r "$d/assets/." $T/assets/; fi
  done
done

# android:lStar (API 31) is missing from Debian's framework-res.apk: a one-attribute "android"
# package gives it its real id.
echo '<manifest package="android"/>' > $T/aar/lstar/AndroidManifest.xml
echo '<resources><attr name="lStar" format="float"/><public type="attr" name="lStar" id="0x01010647"/></resources>' \
  > $T/aar/lstar/res/values/lstar.xml
aapt package -f -x -M $T/aar/lstar/AndroidManifest.xml -S $T/aar/lstar/res -F $T/aar/lstar.apk

set +e
aapt package -f -m --auto-add-overlay --no-crunch --min-sdk-version 24 --target-sdk-version 34 \
  -M src/main/AndroidManifest.xml -I $FW -I $T/aar/lstar.apk "${res[@]}" -A $T/assets \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -J $T/generated-sources/r -F $T/resources.ap_ \
  2>&1 | grep -vE '0x01010647|entry count inconsistent'
status=${PIPESTATUS[0]}
set -e
[ "$status" = 0 ]

mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/$T/assets
android_custom_package=net.torlania.sitelineapp
PROPS
