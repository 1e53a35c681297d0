#!/usr/bin/env bash
# Build step run by Maven (pom.xml, phase generate-sources): Maven puts no AAR on a class path,
# so this unpacks each AAR that maven-dependency-plugin copied, puts its classes.jar and libs/*.jar
# classes in the output folders (main AARs in target/classes, androidx.test in target/test-classes),
# and runs Debian's aapt once over the app's and the AARs' res/ to write R.java for the app and
# every library package and the resource apk that Robolectric reads.
set -euo pipefail
base=$1
target=$2
unpacked=$target/aar-unpacked
rm -rf "$unpacked"
mkdir -p "$target/classes" "$target/test-classes/com/android/tools" "$target/generated-sources/r"

res_args=()
packages=()
for kind in main test; do
    out=$target/classes
    [ "$kind" = test ] && out=$target/test-classes
    for aar in "$target/aar/$kind"/*.aar; do
        [ -e "$aar" ] || continue
        dir=$unpacked/$kind/$(basename "$aar" .aar)
        mkdir -p "$dir"
        unzip -q -o "$aar" -d "$dir"
        for jar in "$dir/classes.jar" "$dir"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qq -o "$jar" -d "$out"
        done
        if [ "$kind" = main ]; then
            [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
            pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
            [ -n "$pkg" ] && packages+=("$pkg")
        fi
    done
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay \
    -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S "$base/src/main/res" "${res_args[@]}" \
    -A "$base/src/main/assets" \
    -J "$target/generated-sources/r" \
    -F "$target/resources.apk" \
    --extra-packages "$extra"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$target/resources.apk
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_custom_package=ch.epfl.physiqueiepfl
PROPS
