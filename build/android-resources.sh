#!/usr/bin/env bash
# Puts the classes of the AARs Maven copied into target/aars/{main,test} on the class path, then
# generates R with Debian's aapt for the app and for every AAR that has resources (library classes read
# their own R). aapt predates some forms newer AARs use, so their resources are adapted as they are
# unpacked: android:lStar (unknown to Debian's framework-res) is dropped, <id> tags become items, a
# framework attribute is referenced without redefining its format, and an attribute listed twice in
# one styleable is kept once.
set -euo pipefail
cd "$(dirname "$0")/.."
aars=target/aars
rm -rf "$aars/res" && mkdir -p "$aars/res" target/generated-sources/r
packages=""
for scope in main test; do
    classes=target/classes
    [ "$scope" = test ] && classes=target/test-classes
    mkdir -p "$classes"
    for aar in "$aars/$scope"/*.aar; do
        [ -e "$aar" ] || continue
        rm -rf "$aars/x" && unzip -o -q -d "$aars/x" "$aar"
        [ -f "$aars/x/classes.jar" ] && unzip -o -q -d "$classes" "$aars/x/classes.jar"
        if [ "$scope" = main ] && [ -n "$(ls "$aars/x/res" 2>/dev/null)" ]; then
            name=$(basename "$aar" .aar)
            mv "$aars/x" "$aars/res/$name"
            for values in "$aars/res/$name"/res/values*/*.xml; do
                [ -e "$values" ] || continue
                sed -i -e '/android:lStar/d' -e 's|<id name="\([^"]*\)"/>|<item type="id" name="\1"/>|g' \
                    -e 's|<attr format="[^"]*" name="android:|<attr name="android:|g' "$values"
                awk '/<declare-styleable/ { delete seen } /<attr name="[^"]*"\/>/ { if ($0 in seen) next; seen[$0] = 1 } { print }' \
                    "$values" > "$values.tmp" && mv "$values.tmp" "$values"
            done
            packages="$packages:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$aars/res/$name/AndroidManifest.xml")"
        fi
    done
done
libraries=()
for res in "$aars"/res/*/res; do libraries+=(-S "$res"); done
aapt package -f -m -J target/generated-sources/r -M src/main/AndroidManifest.xml -S src/main/res "${libraries[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F target/resources.ap_ --auto-add-overlay \
    --extra-packages "$1$packages"
