#!/usr/bin/env bash
# Puts the AAR libraries' classes on the class path and makes every R with Debian's aapt.
# Run by Maven (generate-sources) with the project folder as its argument.
set -euo pipefail
base=$1
target=$base/target
rm -rf "$target/aar-x"
mkdir -p "$target/aar-x" "$target/classes" "$target/generated-sources/r"
pkgs=com.vivo.childrenmode.app_baselib:com.vivo.childrenmode.app_common:com.vivo.childrenmode.app_control:com.vivo.childrenmode.app_mine:com.evmerel.bbkmoveboolbutton
res=()
for aar in $(find "$target/aars" -name '*.aar' | sort); do
    dir=$target/aar-x/$(basename "$aar" .aar)
    unzip -qo "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -qqo "$jar" -d "$target/classes" -x META-INF/MANIFEST.MF
    done
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        # aapt 1 refuses android: attributes declared again with a format
        find "$dir/res" -path '*/values*' -name '*.xml' -exec \
            sed -i -E 's/<attr format="[^"]*" name="android:/<attr name="android:/g; s/(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"/\1/g' {} +
        res+=(-S "$dir/res")
        pkgs=$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)
    fi
done
assets=()
[ -d "$base/src/main/assets" ] && assets=(-A "$base/src/main/assets")
aapt package -f -m --auto-add-overlay -M "$base/src/main/AndroidManifest.xml" \
    -I /usr/share/android-framework-res/framework-res.apk -S "$base/src/main/res" "${res[@]}" "${assets[@]}" \
    -J "$target/generated-sources/r" -F "$target/resources.ap_" --extra-packages "$pkgs"
