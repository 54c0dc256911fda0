#!/usr/bin/env bash
# Unpacks the AAR dependencies (classes into target/classes, res into target/aar-res) and runs aapt.
set -euo pipefail
t=target; mkdir -p $t/classes $t/aar-res $t/generated-sources/r $t/test-classes/com/android/tools
args=(); pkgs=()
for a in $t/aar/*.aar; do
  n=$(basename "$a" .aar)
  unzip -qo "$a" classes.jar -d "$t/aar-res/$n" && unzip -qo "$t/aar-res/$n/classes.jar" -d $t/classes -x 'META-INF/*'
  if unzip -l "$a" 'res/*' >/dev/null 2>&1; then unzip -qo "$a" 'res/*' -d "$t/aar-res/$n"; args+=(-S "$t/aar-res/$n/res"); fi
  pkgs+=($(unzip -p "$a" AndroidManifest.xml | grep -o 'package="[^"]*"' | cut -d'"' -f2))
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -A src/main/assets "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" -F $t/resources.ap_
cat > $t/test-classes/com/android/tools/test_config.properties <<P
android_resource_apk=$PWD/$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.raltavan
P
