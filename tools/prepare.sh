#!/usr/bin/env bash
# Build step (generate-sources): unpacks the AARs that Maven copied into target/aars (main) and
# target/aars-test (all scopes), jetifies the ones still on the old support library, puts their
# classes on the class paths, and runs Debian's aapt to make R and target/resources.ap_.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
OLD_SUPPORT="picasso pagerslidingtabstrip android-viewpager-transformers com.sothree.slidinguppanel calligraphy circleindicator"

if [ ! -f $T/aar/.done ]; then
    rm -rf $T/aar $T/jetified && mkdir -p $T/aar $T/jetified $T/classes $T/test-classes
    pairs=()
    for f in $T/aars/*.aar; do
        n=$(basename "$f" .aar)
        for o in $OLD_SUPPORT; do
            case "$n" in *"$o"*) pairs+=("$f" "$T/jetified/$n.aar") ;; esac
        done
    done
    if [ ${#pairs[@]} -gt 0 ]; then
        mvn -q -B -f tools/jetifier/pom.xml dependency:build-classpath -Dmdep.outputFile="$PWD/$T/jetifier.cp"
        java -cp "$(cat $T/jetifier.cp)" tools/Jetify.java "${pairs[@]}"
    fi
    for f in $T/aars/*.aar; do
        n=$(basename "$f" .aar)
        [ -f "$T/jetified/$n.aar" ] && f="$T/jetified/$n.aar"
        mkdir -p "$T/aar/$n" && unzip -qo "$f" -d "$T/aar/$n"
        for j in "$T/aar/$n/classes.jar" "$T/aar/$n"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $T/classes
        done
    done
    # AARs only the tests use (androidx.test:monitor ...): their classes go to the test class path.
    for f in $T/aars-test/*.aar; do
        [ -f "$T/aars/$(basename "$f")" ] && continue
        d=$T/aar-test/$(basename "$f" .aar) && mkdir -p "$d" && unzip -qo "$f" -d "$d"
        for j in "$d/classes.jar" "$d"/libs/*.jar; do
            [ -f "$j" ] && unzip -qo "$j" -d $T/test-classes
        done
    done
    # Debian's aapt (v1) reads no aapt2-only syntax: rewrite it in the unpacked copies.
    for r in $T/aar/*/res; do
        find "$r" -path '*/values*' -name '*.xml' -exec sed -i -E \
            -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
            -e 's#(<attr name="android:[^"]*")[[:space:]]+format="[^"]*"#\1#g' \
            -e 's#<attr format="[^"]*"[[:space:]]+(name="android:)#<attr \1#g' {} +
        find "$r" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
    done
    touch $T/aar/.done
fi

res=() pkgs=()
for d in $T/aar/*/; do
    [ -d "$d/res" ] && res+=(-S "$d/res")
    # androidx.cardview and androidx.lifecycle.runtime keep the first commit's R classes.
    if [ -s "$d/R.txt" ]; then
        p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)
        case "$p" in androidx.cardview|androidx.lifecycle.runtime|"") ;; *) pkgs+=("$p") ;; esac
    fi
done
mkdir -p $T/generated-sources/r
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
    -S src/main/res "${res[@]}" -I "$FRAMEWORK" -J $T/generated-sources/r -F $T/resources.ap_ \
    --extra-packages "$extra"
