#!/usr/bin/env bash
# Part of the Maven build (generate-sources): unpacks the aar libraries that Maven cannot put on a
# classpath, and runs aapt over the app's resources and theirs to make R and the resources apk
# that Robolectric loads.
set -euo pipefail
cd "$(dirname "$0")"
t="${1:-target}"
rm -rf "$t/aar" "$t/generated-sources/r"
mkdir -p "$t/aar" "$t/classes" "$t/test-classes/com/android/tools" "$t/generated-sources/r"

unpack() { # aar file, class output folder
  local dir="$t/aar/$(basename "$1" .aar)"
  unzip -qo "$1" -d "$dir"
  for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
    [ -f "$jar" ] && { unzip -qo "$jar" -x 'META-INF/*' -d "$2" || [ $? = 11 ]; }
  done
  return 0
}

res=() pkgs=()
for aar in "$t"/aars/main/*.aar; do
  unpack "$aar" "$t/classes"
  dir="$t/aar/$(basename "$aar" .aar)"
  [ -d "$dir/res" ] && res+=(-S "$dir/res")
  if [ -f "$dir/R.txt" ]; then
    pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  fi
done
for aar in "$t"/aars/test/*.aar; do
  [ -f "$t/aars/main/$(basename "$aar")" ] || unpack "$aar" "$t/test-classes"
done

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors \
  -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"

cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$(cd "$t" && pwd)/resources.ap_
android_custom_package=com.evberio.lightmusicplayer
PROPS
