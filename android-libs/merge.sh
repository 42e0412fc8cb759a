#!/bin/bash
# Turns the AARs (target/aars, unpacked to target/aar/<artifact>) into what javac, kotlinc and Debian's aapt read:
#   android-libs.jar  every classes.jar in one jar, META-INF/*.kotlin_module files kept
#   test-libs.jar     androidx.test:monitor, which only the tests need
#   res/<artifact>    each AAR's resources, rewritten where aapt 1 (API 29) rejects them
#   packages.txt      the AARs' manifest packages, colon-separated, for --extra-packages
set -euo pipefail
target="$1"
cd "$target"
rm -rf aar classes res android-libs.jar test-libs.jar
mkdir -p aar classes res
for file in aars/*.aar; do
  mkdir "aar/$(basename "$file" .aar)"
  (cd "aar/$(basename "$file" .aar)" && jar xf "../../$file")
done
packages=()
for dir in aar/*/; do
  name=$(basename "$dir")
  if [ "$name" = monitor ]; then
    cp "$dir/classes.jar" test-libs.jar
    continue
  fi
  [ -f "$dir/classes.jar" ] && (cd classes && jar xf "../$dir/classes.jar")
  for extra in "$dir"/libs/*.jar; do
    [ -f "$extra" ] && (cd classes && jar xf "../$extra")
  done
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
  [ -d "$dir/res" ] || continue
  mkdir -p "res/$name"
  for folder in "$dir"/res/*/; do
    # Folders for API 30 and above name attributes that framework-res.apk (API 29) lacks.
    if basename "$folder" | grep -qE -- '-v(3[0-9]|[4-9][0-9])$'; then continue; fi
    cp -r "$folder" "res/$name/"
  done
  find "res/$name" -path '*/values*/*.xml' -exec perl -pi -e '
    s#<id name="([^"]*)"\s*/>#<item type="id" name="$1"/>#g;
    s#<id name="([^"]*)"\s*>\s*</id>#<item type="id" name="$1"/>#g;
    s#<attr format="[^"]*" name="(android:[^"]*)"#<attr name="$1"#g;
    s#<attr name="(android:[^"]*)" format="[^"]*"#<attr name="$1"#g;
    s#\s*<attr name="android:lStar"\s*/>##g;' {} +
  find "res/$name" -path '*/layout*/*.xml' -exec perl -pi -e 's{"\@id/}{"\@+id/}g' {} +
done
rm -f classes/META-INF/MANIFEST.MF
jar cf android-libs.jar -C classes .
(IFS=:; echo "${packages[*]}") > packages.txt
