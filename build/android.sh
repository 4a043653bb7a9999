#!/usr/bin/env bash
# Android build step (Maven's generate-sources): unpacks every AAR on the class path, puts its
# classes into target/classes, links its res/ with the app's through Debian's aapt (R for the app
# and for every AAR package, target/resources.ap_), and writes Robolectric's test_config.properties.
# Usage: android.sh <framework-res.apk> <file listing the AARs, ':'-separated>
set -euo pipefail
framework=$1
classpath=$(cat "$2")
cd "$(dirname "$0")/.."
target=$PWD/target
aars=$target/aars
mkdir -p "$aars" "$target/classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

res_args=()
packages=()
IFS=: read -ra entries <<< "$classpath"
for entry in "${entries[@]}"; do
  [[ $entry == *.aar ]] || continue
  dir=$aars/$(echo "$entry" | md5sum | cut -c1-8)-$(basename "$entry" .aar)
  if [[ ! -f $dir/.done ]]; then
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$entry" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [[ -f $jar ]] && unzip -qq -o "$jar" -x 'META-INF/*' 2>/dev/null -d "$target/classes"
    done
    touch "$dir/.done"
  fi
  if [[ -d $dir/res ]] && [[ -n $(ls -A "$dir/res") ]]; then
    res_args+=(-S "$dir/res")
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done

extra=$(IFS=:; echo "${packages[*]}")
mkdir -p "$target/assets"
aapt package -f -m --auto-add-overlay \
  -J "$target/generated-sources/r" \
  -M src/main/AndroidManifest.xml -S src/main/res "${res_args[@]}" \
  --extra-packages "$extra" \
  -I "$framework" -A "$target/assets" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_merged_assets=$target/assets
android_custom_package=com.w.schulte
PROPS
