#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the AARs that maven-dependency-plugin copied,
# puts their classes on the class path, and has Debian's aapt make R and the resource package that
# Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")/.."
t=$PWD/target
rm -rf "$t/aar-unpacked" "$t/generated-sources/aapt"
mkdir -p "$t/aar-unpacked" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/aapt"

res=()
pkgs=()
for scope in main test; do
  [ -d "$t/aars/$scope" ] || continue
  for aar in $(find "$t/aars/$scope" -name '*.aar' | sort); do
    dir="$t/aar-unpacked/$scope-$(basename "$aar" .aar)"
    unzip -qo "$aar" -d "$dir"
    classes=$t/classes
    [ "$scope" = test ] && classes=$t/test-classes
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$classes" -x 'META-INF/*'
    done
    if [ "$scope" = main ] && [ -d "$dir/res" ]; then
      # aapt 1 does not take <id name="x"/> in values files.
      find "$dir/res" -path '*/values*/*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g' {} +
      res+=(-S "$dir/res")
      pkgs+=("$(sed -n -E 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk \
  -S src/main/res "${res[@]}" \
  --extra-packages "$extra" \
  -J "$t/generated-sources/aapt" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$t/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=com.cyrenix.mitest
EOF
