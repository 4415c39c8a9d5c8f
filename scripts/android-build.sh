#!/usr/bin/env bash
# Maven's generate-sources step (pom.xml): unpacks the AARs that maven-dependency-plugin listed,
# puts their classes into target/classes, and runs Debian's aapt over the app's and the
# libraries' resources to make R.java and target/android/resources.ap_ (shared/BUILD.md).
set -euo pipefail
cd "$(dirname "$0")/.."
T=${1:-target}
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/aar" "$T/classes" "$T/generated-sources/r" "$T/android"
res_args=()
packages=()
IFS=":" read -r -a aars < "$T/aar-paths.txt" || true
for aar in "${aars[@]}"; do
    [ -n "$aar" ] || continue
    dir="$T/aar/$(basename "$aar" .aar)"
    if [ ! -d "$dir" ]; then
        unzip -q -o "$aar" -d "$dir"
        if [ -d "$dir/res" ]; then
            # Constructs aapt v1 rejects in these libraries' resources.
            find "$dir/res" -name '*.xml' -print0 | xargs -0 -r sed -i -E \
                -e 's#<id name="([^"]*)"\s*/>#<item type="id" name="\1"/>#g' \
                -e '/<declare-styleable/,/<\/declare-styleable>/ s#(<attr name="android:[^"]*") format="[^"]*"#\1#g' \
                -e '/<declare-styleable/,/<\/declare-styleable>/ s#<attr format="[^"]*" (name="android:)#<attr \1#g' \
                -e 's#<dimen name="([^"]*)">([0-9.]+%)</dimen>#<item type="dimen" format="fraction" name="\1">\2</item>#g'
            find "$dir/res" -path '*/layout*/*.xml' -print0 | xargs -0 -r sed -i 's#"@id/#"@+id/#g'
        fi
    fi
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d "$T/classes" -x 'META-INF/*'
    for jar in "$dir"/libs/*.jar; do
        [ -f "$jar" ] && unzip -q -o "$jar" -d "$T/classes" -x 'META-INF/*'
    done
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
        res_args+=(-S "$dir/res")
        packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
    fi
done
extra=$(IFS=':'; echo "${packages[*]}")
aapt package -f -m --auto-add-overlay --no-version-vectors --max-res-version 29 \
    -M src/main/AndroidManifest.xml -I "$FRAMEWORK" \
    -S src/main/res "${res_args[@]}" -A src/main/assets \
    -J "$T/generated-sources/r" -F "$T/android/resources.ap_" \
    --extra-packages "$extra"
