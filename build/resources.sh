#!/usr/bin/env bash
# Run by Maven in generate-sources: unpacks the AARs, puts their classes on the class paths,
# makes R for the app and each AAR package with Debian's aapt, and points Robolectric at the result.
set -eu
target=$1
base=$(cd "$(dirname "$0")/.." && pwd)
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"
args=() packages=()
for aar in "$target"/aar/main/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir" && unzip -qo "$aar" 'classes.jar' 'AndroidManifest.xml' 'res/*' -d "$dir" 2>/dev/null || [ -f "$dir/classes.jar" ]
    unzip -qo "$dir/classes.jar" -d "$target/classes"
    if [ -d "$dir/res" ]; then
        args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
for aar in "$target"/aar/test/*.aar; do
    unzip -p "$aar" classes.jar > "${aar%.aar}.jar"
    unzip -qo "${aar%.aar}.jar" -d "$target/test-classes"
done
aapt package -f -m -J "$target/generated-sources/r" -F "$target/app.ap_" \
    -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${args[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    --auto-add-overlay --extra-packages "$(IFS=:; echo "${packages[*]}")"
printf 'android_resource_apk=%s\nandroid_custom_package=com.tw.pelrarix\n' "$target/app.ap_" \
    > "$target/test-classes/com/android/tools/test_config.properties"
