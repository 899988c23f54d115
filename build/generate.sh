#!/usr/bin/env bash
# Build step: unpacks the AARs that Maven copied to target/aars (their classes go to target/classes),
# makes R with Debian's aapt for the app's four R packages and every AAR that reads its own R,
# makes the binder classes from src/main/aidl with Debian's aidl, and writes the config with
# which Robolectric finds the app's manifest, resources and assets.
set -euo pipefail
cd "$(dirname "$0")/.."
base=$(pwd)
t=target
rm -rf $t/aar $t/generated-sources/r $t/generated-sources/aidl
mkdir -p $t/aar $t/classes $t/generated-sources/r $t/generated-sources/aidl $t/classes/com/android/tools
res=()
pkgs=(com.zenbefen.android.lib_base com.zenbefen.android.lib_architecture com.zenbefen.android.lib_hogeview)
for aar in $t/aars/*.aar; do
  d=$t/aar/$(basename "$aar" .aar)
  mkdir -p "$d"
  unzip -qo "$aar" -d "$d"
  [ -f "$d/classes.jar" ] && unzip -qo "$d/classes.jar" -d $t/classes -x 'META-INF/*' >/dev/null 2>&1 || true
  # The old support library only lends ARouter its classes (an AndroidX build would rewrite
  # ARouter's calls to androidx); androidx core holds the same resources.
  case "$aar" in *support-compat*) continue ;; esac
  if [ -d "$d/res" ]; then
    # aapt v1 rejects three things of newer resources: rewrite them.
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="\1"#g' \
      -e 's#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="\1"#g' {} +
    find "$d/res" -path '*/layout*' -name '*.xml' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$d/res")
  fi
  if [ -s "$d/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  fi
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  -F $t/resources.ap_ --custom-package com.zenbefen.android.mod_home --extra-packages "$extra"
for f in $(find src/main/aidl -name '*.aidl'); do
  grep -q '^parcelable' "$f" || aidl -Isrc/main/aidl -o$t/generated-sources/aidl "$f"
done
cat > $t/classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$base/src/main/assets
android_resource_apk=$base/$t/resources.ap_
android_custom_package=com.zenbefen.android.mod_home
PROPS
