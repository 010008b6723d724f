#!/usr/bin/env bash
# Run by the Maven build (generate-sources): unpacks the AARs that maven-dependency-plugin copied
# to target/aars, puts their classes on the class paths, and makes R and target/resources.ap_ from
# src/main/res and the libraries' res with Debian's aapt.
set -euo pipefail
cd "$(dirname "$0")"
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=()
pkgs=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-x/$name
    unzip -qo "$aar" -d "$dir"
    # the test libraries (androidx.test) go to the test class path only
    case $name in androidx.*) out=$t/test-classes ;; *) out=$t/classes ;; esac
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        # unzip says 11 when the jar has no META-INF to leave out
        [ -f "$jar" ] && { unzip -qo "$jar" -d "$out" -x 'META-INF/*' > /dev/null 2>&1 || [ $? -eq 11 ]; }
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk \
    -S src/main/res "${res[@]}" \
    --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -J $t/generated-sources/r -F $t/resources.ap_
# Robolectric reads the manifest and the compiled resources from here
cat > $t/test-classes/com/android/tools/test_config.properties <<EOF
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.valtalio.terminal
EOF
