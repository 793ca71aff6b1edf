#!/bin/bash
# Unpacks each AAR that Maven copied to target/aar, puts its classes in target/classes
# and has aapt make R for the app and each AAR, and the resource file that Robolectric reads.
set -e
cd target
mkdir -p classes gen
res=(-S ../src/main/res)
packages=
for aar in aar/*.aar; do
    dir=${aar%.aar}
    rm -rf "$dir"
    unzip -qo "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
    [ -d "$dir/res" ] && res+=(-S "$dir/res")
    packages=$packages${packages:+:}$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml")
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml \
    -I /usr/share/android-framework-res/framework-res.apk "${res[@]}" \
    -J gen --extra-packages "$packages" -F app.ap_
