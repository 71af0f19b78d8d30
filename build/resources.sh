#!/bin/bash
# Makes R and the resource APK with Debian's aapt, and puts each AAR's classes on the class path.
# Called by pom.xml in generate-sources: resources.sh <project dir> <target dir>
set -e
base=$1; target=$2
aars=$target/aars
mkdir -p "$target/classes" "$target/test-libs" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
res=(); pkgs=()
for aar in $(find "$aars" -name '*.aar'); do
  [ -d "${aar%.aar}" ] || unzip -qo "$aar" -d "${aar%.aar}"
done
for dir in $(find "$aars" -name AndroidManifest.xml -printf '%h\n' | sort); do
  case "$dir" in
    */androidx/*) out=$target/test-libs ;;  # Robolectric's own AARs: tests only
    *) out=$target/classes
       if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
         res+=(-S "$dir/res")
         pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
       fi ;;
  esac
  for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
    if [ -f "$jar" ]; then unzip -qo "$jar" -x 'META-INF/*' -d "$out" || [ $? = 11 ]; fi
  done
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${res[@]}" \
  $( [ -d "$base/src/main/assets" ] && echo -A "$base/src/main/assets" ) \
  -I /usr/share/android-framework-res/framework-res.apk -J "$target/generated-sources/r" \
  -F "$target/resources.ap_" --extra-packages "$extra"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.ap_
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=com.mftxtxs.novel
PROPS
