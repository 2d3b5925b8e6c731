#!/usr/bin/env bash
# Unpacks the support library AARs and the page indicator apklib, compiles the resources with
# aapt into R.java and resources.ap_, and writes Robolectric's test configuration.
# Run by Maven in generate-sources: prepare-android.sh <project dir> <build dir>
set -euo pipefail
base=$1
target=$2
gen=$target/generated-sources
rm -rf "$gen/r" "$gen/apklib" "$target/unpacked"
mkdir -p "$gen/r" "$gen/apklib" "$target/unpacked" "$target/classes" "$target/test-classes"

res_dirs=(-S "$base/src/main/res")
packages=()
unpack_aar() { # <aar> <classes dir>
    dir=$target/unpacked/$(basename "$1" .aar)
    unzip -qo "$1" -d "$dir"
    for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
        if [ -f "$jar" ]; then unzip -qo "$jar" -d "$2"; fi
    done
}
for aar in "$target"/libs/main/*.aar; do
    unpack_aar "$aar" "$target/classes"
    if [ -d "$dir/res" ]; then res_dirs+=(-S "$dir/res"); fi
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
done
# Robolectric brings androidx.test's AARs, whose classes it needs on the test class path.
for aar in "$target"/libs/test/*.aar; do unpack_aar "$aar" "$target/test-classes"; done

for apklib in "$target"/libs/main/*.apklib; do
    dir=$target/unpacked/$(basename "$apklib" .apklib)
    unzip -qo "$apklib" -d "$dir"
    # Only the indicator this app uses: the library's tab and icon indicators do not compile
    # against android-all.
    mkdir -p "$gen/apklib/com/viewpagerindicator"
    cp "$dir"/src/com/viewpagerindicator/{PageIndicator,CirclePageIndicator}.java "$gen/apklib/com/viewpagerindicator/"
    res_dirs+=(-S "$dir/res")
    packages+=(com.viewpagerindicator)
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$gen/r" -F "$target/resources.ap_" "${res_dirs[@]}" --extra-packages "$extra"

mkdir -p "$target/test-classes/com/android/tools"
cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.dravilix.bluetoothshare
PROPS
