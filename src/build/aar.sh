#!/usr/bin/env bash
# Unpacks the AARs that dependency:copy-dependencies put in target/aar: their classes go to
# target/classes, and Debian's aapt links their resources with the app's into the R classes and
# target/resources.ap_, which Robolectric reads through com/android/tools/test_config.properties.
set -euo pipefail
cd "$(dirname "$0")/../.."
rm -rf target/aar-x
mkdir -p target/aar-x target/classes/com/android/tools target/generated-sources/r
res=() packages=()
for aar in target/aar/*.aar; do
  dir=target/aar-x/$(basename "$aar" .aar)
  unzip -qo "$aar" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && unzip -qo "$jar" -d target/classes
  done
  packages+=($(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml"))
  if [ -d "$dir/res" ]; then
    # aapt 1 can't read a few newer forms: rewrite them in the unpacked copies
    find "$dir/res" -name '*.xml' -exec sed -i -E \
      -e 's#<id name=#<item type="id" name=#g' -e 's#</id>#</item>#g' \
      -e 's#(<attr name="android:[^"]*") format="[^"]*"#\1#g' -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' \
      -e 's#"@id/#"@+id/#g' {} +
    res+=(-S "$dir/res")
  fi
done
extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
  -I /usr/share/android-framework-res/framework-res.apk -S src/main/res "${res[@]}" \
  -J target/generated-sources/r -F target/resources.ap_ --extra-packages "$extra"
echo "android_resource_apk=$PWD/target/resources.ap_" > target/classes/com/android/tools/test_config.properties
