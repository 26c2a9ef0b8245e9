#!/usr/bin/env bash
# Runs at generate-sources (exec-maven-plugin), after maven-dependency-plugin copied the AARs to target/aar/{main,test}.
#  0. links src/main/java into target/active-src, less the files that the pom's <left.out> names ($1)
#  1. unpacks each AAR; its classes.jar (+ libs/*.jar) goes into target/classes (test-only AARs: target/test-classes)
#  2. aapt (v1, Debian) links src/main/res + every AAR's res against framework-res.apk:
#     R.java for the app, its extra packages and each AAR package -> target/generated-sources/r, resources -> target/resources.ap_
#  3. writes com/android/tools/test_config.properties for Robolectric's binary resource mode
set -euo pipefail
cd "$(dirname "$0")/.."
T=$PWD/target
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
MANIFEST=$PWD/src/main/AndroidManifest.xml
APP_PKG=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$MANIFEST" | head -1)
rm -rf "$T/active-src" && mkdir -p "$T" && cp -rs "$PWD/src/main/java" "$T/active-src"
for f in ${1:-}; do rm "$T/active-src/$f"; done
rm -rf "$T/aar/x" "$T/generated-sources/r"
mkdir -p "$T/aar/x" "$T/generated-sources/r" "$T/classes" "$T/test-classes/com/android/tools"
res=(-S src/main/res) pkgs=(com.lansanix.hqpayrn.base com.lansanix.hqpayrn.common com.lansanix.hqpayrn.merchant com.lansanix.hqpayrn.person com.norvodex.privacy)
for scope in main test; do
  out=$T/classes; [ $scope = main ] || out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    [ -e "$aar" ] || continue
    d=$T/aar/x/$(basename "$aar" .aar)
    unzip -qq -o "$aar" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do [ -f "$j" ] && unzip -qq -o "$j" -d "$out"; done
    [ $scope = main ] || continue
    if [ -d "$d/res" ]; then
      res+=(-S "$d/res")
      # aapt v1 rejects a format on android: attrs in declare-styleable (aapt2 accepts it; e.g. constraintlayout 2.x)
      find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
        -e 's/<attr format="[^"]*" name="(android:[^"]*)"/<attr name="\1"/g' \
        -e 's/<attr name="(android:[^"]*)" format="[^"]*"/<attr name="\1"/g' {} +
    fi
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)")
  done
done
aapt package -f -m --no-crunch --auto-add-overlay \
  -M "$MANIFEST" "${res[@]}" -I "$FW" \
  --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
  -J "$T/generated-sources/r" -F "$T/resources.ap_"
rm -rf "$T/aar/main" "$T/aar/test"   # copy-dependencies refills them next build; no stale AAR versions
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$MANIFEST
android_resource_apk=$T/resources.ap_
android_custom_package=$APP_PKG
PROPS
