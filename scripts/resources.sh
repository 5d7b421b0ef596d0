#!/usr/bin/env bash
# Build step (exec-maven-plugin, phase generate-sources): unpacks the AARs that
# maven-dependency-plugin copied into target/aar, links all resources with aapt2,
# packs the AARs' assets merged with the app's (the app's win, as a packager merges
# them; target/assets) and writes the R classes and Robolectric's test_config.properties.
set -euo pipefail
base=$(cd "$(dirname "$0")/.." && pwd)
t="$base/target"
fw=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$t/classes" "$t/test-classes/com/android/tools" "$t/res-flat" "$t/generated-sources/r" "$t/aar-x"
exec 9>"$t/.resources.lock"
flock 9
pkgs="cn.com.quarelor.oa:cn.com.quarelor.word:cn.com.quarelor.spbook:com.facebook.stetho"
libres=()
rm -rf "$t/assets"; mkdir -p "$t/assets"
for aar in "$t"/aar/*.aar; do
    [ -e "$aar" ] || continue
    name=$(basename "$aar" .aar)
    x="$t/aar-x/$name"
    if [ ! -d "$x" ] || [ "$aar" -nt "$x" ]; then
        rm -rf "$x"; mkdir -p "$x"
        unzip -q -o "$aar" -d "$x"
        for j in "$x"/classes.jar "$x"/libs/*.jar; do
            # exit code 11: the jar holds nothing outside META-INF
            if [ -e "$j" ]; then unzip -q -o "$j" -d "$t/classes" -x 'META-INF/*' || [ $? -eq 11 ]; fi
        done
        if [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ]; then
            aapt2 compile --dir "$x/res" -o "$t/res-flat/$name.zip"
        fi
    fi
    if [ -d "$x/assets" ]; then cp -R "$x/assets/." "$t/assets/"; fi
    if [ -f "$t/res-flat/$name.zip" ]; then
        libres+=(-R "$t/res-flat/$name.zip")
        pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$x/AndroidManifest.xml" | head -n 1)
        pkgs="$pkgs:$pkg"
    fi
done
cp -R "$base/src/main/assets/." "$t/assets/"
rm -f "$t/res-flat/app.zip"
aapt2 compile --dir "$base/src/main/res" -o "$t/res-flat/app.zip"
aapt2 link -o "$t/resources.ap_" -I "$fw" --manifest "$base/src/main/AndroidManifest.xml" \
    --java "$t/generated-sources/r" --auto-add-overlay --extra-packages "$pkgs" -A "$t/assets" \
    "${libres[@]}" -R "$t/res-flat/app.zip"
cat > "$t/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_merged_resources=$base/src/main/res
android_merged_assets=$t/assets
android_resource_apk=$t/resources.ap_
android_custom_package=cn.com.quarelor.ntrsj
PROPS
