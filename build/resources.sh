#!/usr/bin/env bash
# Unpacks the AARs (classes onto the class path, res for aapt), pins resource numbers to R.java,
# and packages manifest, res and assets with Debian's aapt into target/app.ap_ for Robolectric.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
mkdir -p $t/classes $t/aar-res $t/gen-res $t/generated-sources/r
extra=() ; resdirs=()
for aar in $t/aars/*.aar; do
    name=$(basename "$aar" .aar)
    dir=$t/aar-res/$name
    if [ ! -d "$dir" ]; then
        mkdir -p "$dir"
        unzip -q -o "$aar" classes.jar AndroidManifest.xml 'res/*' -d "$dir" 2>/dev/null || true
        [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d $t/classes
    fi
    if [ -d "$dir/res" ]; then
        resdirs+=(-S "$dir/res")
        extra+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
done
python3 build/public_xml.py src/main/java/com/bradavia/yh/R.java src/main/res $t/gen-res
assets=()
[ -d src/main/assets ] && assets=(-A src/main/assets)
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res -S $t/gen-res "${resdirs[@]}" \
    "${assets[@]}" --extra-packages "$(IFS=:; echo "${extra[*]}")" \
    -I /usr/share/android-framework-res/framework-res.apk -J $t/generated-sources/r -F $t/app.ap_
rm -f $t/generated-sources/r/com/bradavia/yh/R.java $t/generated-sources/r/com/bradavia/yh/Manifest.java
