#!/usr/bin/env bash
# Makes R and the resource package (target/resources.ap_) with Debian's aapt, from the app's resources
# and those of the support AARs that Maven copied to target/aar, and puts the AARs' classes in
# target/classes: Maven puts no AAR on a class path.
set -euo pipefail
cd "$(dirname "$0")"
out=target
framework=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $framework ]; then
    apt-get update -qq && apt-get install -y -qq aapt android-framework-res
fi
res=(-S src/main/res)
pkgs=()
mkdir -p $out/classes $out/generated-sources/r
for aar in $out/aar/*.aar; do
    dir=$out/aar/$(basename "$aar" .aar)
    rm -rf "$dir" && mkdir -p "$dir" && unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d $out/classes
    if [ -n "$(ls -A "$dir/res" 2>/dev/null)" ]; then
        res+=(-S "$dir/res")
        pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml "${res[@]}" -A src/main/assets \
    -I $framework -J $out/generated-sources/r --extra-packages "$(IFS=:; echo "${pkgs[*]}")" \
    -F $out/resources.ap_
