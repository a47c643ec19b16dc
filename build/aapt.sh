#!/bin/bash
# Unpacks the AARs that maven-dependency-plugin copied under target/aar/{main,test}: their classes
# go into target/classes (test AARs into target/test-classes), their res/ and assets/ into one aapt
# call that writes R.java for the app and every library package, and the resource package that
# Robolectric loads.
set -euo pipefail
target="$1"
mkdir -p "$target/classes" "$target/test-classes" "$target/generated-sources/r" "$target/tmp"
args=()
packages=()
for scope in main test; do
    [ "$scope" = main ] && classes="$target/classes" || classes="$target/test-classes"
    for aar in "$target/aar/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        dir="$target/aar/unpacked/$(basename "$aar" .aar)"
        rm -rf "$dir" && mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar")
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -e "$jar" ] || continue
            (cd "$classes" && jar xf "$jar" && rm -rf META-INF)
        done
        [ "$scope" = main ] || continue
        if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then args+=(-S "$dir/res"); fi
        if [ -d "$dir/assets" ] && [ -n "$(ls -A "$dir/assets")" ]; then args+=(-A "$dir/assets"); fi
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    done
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${args[@]}" \
    -J "$target/generated-sources/r" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")" \
    -F "$target/resources.ap_"
