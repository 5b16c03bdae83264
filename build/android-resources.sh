#!/usr/bin/env bash
# Run by Maven at generate-sources (after copy-dependencies put the AARs in target/aar).
# Unpacks each AAR's classes into target/classes, links the app's and the AARs' resources with aapt 1,
# making R for the app's and each AAR's package, target/android/resources.ap_, and Robolectric's
# com/android/tools/test_config.properties.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
# The project's own R packages; the hand-written R classes (com.fx.download, ...) are not generated.
OWN_PACKAGES="com.fenmetix.libopensdk.base:com.fenmetix.opensdk.mycard:com.fenmetix.opensdk.googleplay:com.fenmetix.supersdk.andFirebaseMessage"

mkdir -p "$T/classes" "$T/aar-unpacked" "$T/generated-sources/r" "$T/android/assets" "$T/test-classes/com/android/tools"

res_args=(-S src/main/res)
packages=$OWN_PACKAGES
for aar in "$T"/aar/*.aar; do
  name=$(basename "$aar" .aar)
  dir="$T/aar-unpacked/$name"
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d "$T/classes"
    for jar in "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qo "$jar" -d "$T/classes"
    done
    # aapt 1 does not know aapt2's short form for ids.
    find "$dir/res" -path '*/values*' -name '*.xml' -exec \
      sed -i -E 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' {} + 2>/dev/null || true
  fi
  package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$package" ] && packages="$packages:$package"
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_args+=(-S "$dir/res")
  fi
done

aapt package -f -m --auto-add-overlay \
  -J "$T/generated-sources/r" \
  -M src/main/AndroidManifest.xml \
  "${res_args[@]}" \
  -I "$FRAMEWORK" \
  -F "$T/android/resources.ap_" \
  --extra-packages "$packages"

base=$(pwd)
cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$base/$T/android/resources.ap_
android_merged_assets=$base/$T/android/assets
android_custom_package=com.weldevel.mmo.blr3.zhtw
EOF
