#!/bin/bash
# Builds the resource package (resources.ap_, read by Robolectric) and the R classes with Debian's
# aapt: the app's own resources first, then each library's from android-libs.
set -euo pipefail
main="$1"; libs="$2"; target="$3"
r="$target/generated-sources/r"
rm -rf "$r" && mkdir -p "$r"
args=()
for dir in "$libs"/res/*/; do args+=(-S "$dir"); done
aapt package -f -m --auto-add-overlay \
  -M "$main/AndroidManifest.xml" -S "$main/res" "${args[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk \
  -J "$r" -F "$target/resources.ap_" \
  --extra-packages "$(cat "$libs/packages.txt"):com.sm.smfmaincode"
# androidx.core reads ColorStateListItem_android_lStar, whose attribute had to be dropped for aapt.
find "$r" -name R.java -exec perl -0pi -e \
  's#(public static (?:final )?int ColorStateListItem_lStar\s*=\s*(\d+);)#$1\n        public static final int ColorStateListItem_android_lStar = $2;#' {} +
