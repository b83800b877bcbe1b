#!/usr/bin/env bash
# Unpacks the AARs Maven resolved (classes onto the class path, res for aapt), then makes R and
# the resource package with aapt and tells Robolectric where that package is.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk

rm -rf "$T/aars" "$T/generated-sources/r"
mkdir -p "$T/aars" "$T/classes" "$T/test-classes/com/android/tools" "$T/generated-sources/r"

split() { tr ':' '\n' < "$1" | grep '\.aar$' || true; }
compile_aars=$(split "$T/aar-compile.txt")
test_aars=$(split "$T/aar-test.txt")

res_args=(-S src/main/res)
packages=()
n=0
unpack() { # aar, folder for its classes
    n=$((n + 1))
    local dir="$T/aars/$n"
    mkdir -p "$dir"
    unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qo "$jar" -d "$2"
    done
    [ "$2" = "$T/classes" ] || return 0
    [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
}

for aar in $compile_aars; do unpack "$aar" "$T/classes"; done
for aar in $test_aars; do
    grep -qxF "$aar" <<< "$compile_aars" || unpack "$aar" "$T/test-classes"
done

extra=$(IFS=:; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res_args[@]}" \
    -I "$FRAMEWORK" -J "$T/generated-sources/r" --extra-packages "$extra" \
    -F "$T/resources.ap_"

cat > "$T/test-classes/com/android/tools/test_config.properties" <<EOF
android_resource_apk=$(pwd)/$T/resources.ap_
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_custom_package=com.pelnolia.cheza.chargingpile
EOF
