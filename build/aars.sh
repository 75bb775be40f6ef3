#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go into target/classes, their
# resources and the app's are linked by Debian's aapt into R classes and the resource apk that
# Robolectric loads (com/android/tools/test_config.properties).
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
cap=node_modules/@capacitor/android/capacitor/src/main
rm -rf "$t/aar" "$t/generated-sources/r" "$t/assets" && mkdir -p "$t/aar" "$t/classes" "$t/generated-sources/r" "$t/assets"
res=(-S src/main/res -S "$cap/res")
pkgs=com.getcapacitor.android
for a in "$t"/aars/*.aar; do
  d=$t/aar/$(basename "$a" .aar)
  unzip -qo "$a" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$t/classes"; done
  [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ] || continue
  # aapt 1 reads neither the aapt2 shorthand <id name="x"/> nor android:lStar (API 31): the copy gets
  # <item type="id"> and a local attr in its place.
  find "$d/res" -name '*.xml' -exec sed -i -E 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g;
    s#<attr name="android:lStar"/>#<attr format="float" name="android_lStar"/>#' {} +
  res+=(-S "$d/res")
  pkgs+=:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
done
cp -r src/main/assets/. "$cap/assets/." "$t/assets/"
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A "$t/assets" \
  -I /usr/share/android-framework-res/framework-res.apk --extra-packages "$pkgs" \
  -J "$t/generated-sources/r" -F "$t/lanberex.ap_"
# The app's R.java is the committed one; its ids are pinned in res/values/public.xml.
rm "$t/generated-sources/r/app/lanberex/R.java"
mkdir -p "$t/classes/com/android/tools"
cat > "$t/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_resources=$PWD/src/main/res
android_merged_assets=$t/assets
android_resource_apk=$t/lanberex.ap_
android_custom_package=app.lanberex
PROPS
