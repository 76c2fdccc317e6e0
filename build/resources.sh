#!/usr/bin/env bash
# Run by Maven (generate-sources): unpacks the Android libraries (AARs and the PullToRefresh apklib) that
# maven-dependency-plugin copied to target/android-libs, puts their classes on the class path, and runs
# Debian's aapt over the app's resources and theirs. aapt writes R for the app and for each library
# package, and packages the resources for Robolectric.
set -euo pipefail
mkdir -p "${1:-target}"
target=$(cd "${1:-target}" && pwd)
libs=$target/android-libs
out=$target/unpacked
framework=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$out" "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

resdirs=(-S src/main/res)
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
packages=()
for lib in "$libs"/*; do
    name=$(basename "${lib%.*}")
    dir=$out/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$lib")
    fi
    if [ -f "$dir/classes.jar" ]; then
        # androidx.test's monitor is Robolectric's, needed by tests only
        case "$name" in *.monitor-*|*.espresso-*) classes=$target/test-classes ;; *) classes=$target/classes ;; esac
        (cd "$classes" && jar xf "$dir/classes.jar")
    fi
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        resdirs+=(-S "$dir/res")
    fi
    package=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
    case "$name" in *.monitor-*|*.espresso-*) ;; *) [ -n "$package" ] && packages+=("$package") ;; esac
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml "${resdirs[@]}" "${assets[@]}" \
    -I "$framework" --extra-packages "$extra" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$target/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=project.foxconndriver.com.cn
EOF
