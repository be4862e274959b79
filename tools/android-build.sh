#!/usr/bin/env bash
# Run by Maven (generate-sources) from the project's root. Stands in for the Android Gradle plugin:
# puts each AAR's classes on the class path (main AARs into target/classes, test AARs into
# target/test-classes) and links every library's resources with the app's into target/resources.apk
# with Debian's aapt2, generating the libraries' R classes into target/generated-sources/r.
set -euo pipefail
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -rf "$T/aar-unpacked" "$T/res-compiled" "$T/generated-sources/r"
mkdir -p "$T/classes" "$T/test-classes" "$T/res-compiled" "$T/generated-sources/r"

libs=()
packages=()
for scope in main test; do
  out=$T/classes
  [ "$scope" = test ] && out=$T/test-classes
  for aar in "$T/aar/$scope"/*.aar; do
    name=$(basename "$aar" .aar)
    # The test folder holds the main AARs too.
    [ "$scope" = test ] && [ -f "$T/aar/main/$name.aar" ] && continue
    dir=$T/aar-unpacked/$scope/$name
    mkdir -p "$dir"
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$out"
    done
    packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # framework-res here is API 29, which has no android:lStar (API 31).
      find "$dir/res" -name '*.xml' -exec sed -i '/<attr name="android:lStar"\/>/d' {} +
      aapt2 compile --dir "$dir/res" -o "$T/res-compiled/$scope-$name.zip"
      libs+=(-R "$T/res-compiled/$scope-$name.zip")
    fi
  done
done

aapt2 compile --dir src/main/res -o "$T/res-compiled/app.zip"
extra=$(printf '%s\n' "${packages[@]}" | sort -u | grep -v '^$' | paste -sd:)
aapt2 link -I "$FRAMEWORK" --manifest src/main/AndroidManifest.xml -A src/main/assets \
  --auto-add-overlay "${libs[@]}" "$T/res-compiled/app.zip" \
  --java "$T/generated-sources/r" --custom-package com.galtavan.theredlettersstudyapp.linked \
  --extra-packages "$extra" -o "$T/resources.apk"
