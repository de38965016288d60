#!/usr/bin/env bash
# Puts the library AARs to use for the Maven build (run by pom.xml in generate-sources):
# their classes go to target/classes (target/test-classes for test-only AARs), and Debian's
# aapt makes R for the app and every library from src/main/res and the libraries' res.
set -euo pipefail
cd "$(dirname "$0")/.."
t=target
rm -rf "$t/aars" "$t/generated-sources/r"
mkdir -p "$t/aars" "$t/classes" "$t/test-classes" "$t/generated-sources/r"
res=()
pkgs=()
unpack() { # $1: the AAR, $2: where its classes go
    local d="$t/aars/$(basename "$1" .aar)"
    unzip -q -o "$1" -d "$d"
    for j in "$d/classes.jar" "$d"/libs/*.jar; do
        [ -f "$j" ] && unzip -q -o "$j" -d "$2"
    done
    [ -d "$d/res" ] && res+=(-S "$d/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
}
main=$(tr ':' ' ' < "$t/aars-main.txt")
for a in $main; do unpack "$a" "$t/classes"; done
for a in $(tr ':' ' ' < "$t/aars-test.txt"); do
    case " $main " in *" $a "*) ;; *) unpack "$a" "$t/test-classes" ;; esac
done
extra=$(printf '%s\n' "${pkgs[@]}" | grep -v '^$' | sort -u | paste -sd:)
aapt package -f -m --auto-add-overlay --no-version-vectors \
    -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk \
    -J "$t/generated-sources/r" --extra-packages "$extra" -F "$t/resources.ap_"
