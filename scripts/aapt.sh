#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars: their classes go onto the classpath
# (target/classes). Then one aapt run makes R for the app and for each AAR with resources (the same
# ids), and the resource table that Robolectric reads; test_config.properties points Robolectric at
# both.
set -euo pipefail
cd "$(dirname "$0")/.."
out=$PWD/target
mkdir -p "$out/generated-sources/r" "$out/classes/com/android/tools"
res=() packages=()
for aar in "$out"/aars/*.aar; do
    dir=${aar%.aar}
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        (cd "$dir" && jar xf "$aar" && if [ -f classes.jar ]; then cd "$out/classes" && jar xf "$dir/classes.jar"; fi)
    fi
    if [ -d "$dir/res" ]; then
        res+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
aapt package -f -m --auto-add-overlay \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$out/generated-sources/r" -F "$out/resources.ap_" \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
cat > "$out/classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/resources.ap_
android_custom_package=cymetix.gotdns.org.onscreenclock
PROPS
