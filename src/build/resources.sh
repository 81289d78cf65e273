#!/usr/bin/env bash
# Build step (pom.xml, generate-sources): Maven puts no AAR on a class path and AARs hold no R
# classes. This unpacks each AAR that target/aar holds, puts its classes on the main or test class
# path, and runs aapt over the manifest and all res folders: that writes the R classes to
# target/generated-sources/r and the resource package that Robolectric loads to target/carousel.ap_.
# Usage: resources.sh FRAMEWORK_RES_APK
set -euo pipefail
cd "$(dirname "$0")/../.."
res=(-S src/main/res -S src/test/res)
for scope in main test; do
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    mkdir -p "$classes"
    for aar in target/aar/$scope/*.aar; do
        [ -e "$aar" ] || continue
        dir=${aar%.aar}
        rm -rf "$dir" && unzip -q -o "$aar" -d "$dir"
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$classes"
        [ -d "$dir/res" ] && res+=(-S "$dir/res")
    done
done
mkdir -p target/generated-sources/r
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml "${res[@]}" \
    -I "$1" --auto-add-overlay \
    --extra-packages androidx.leanback:androidx.recyclerview:androidx.core -F target/carousel.ap_
