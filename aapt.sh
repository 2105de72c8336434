#!/bin/sh
# R for the app and every AAR package, the resource apk and the test_config.properties that
# Robolectric reads, from Debian's aapt (apt-get install aapt android-framework-res).
set -e
T=target
OUT=$T/generated-sources/r
mkdir -p $OUT
S=""; PK=""
for x in $(find $T/aar/main -type d -name x | sort); do
  if [ -d $x/res ]; then S="$S -S $x/res"; fi
  PK="$PK:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $x/AndroidManifest.xml | head -1)"
done
aapt package -f -m --auto-add-overlay -J $OUT -M src/main/AndroidManifest.xml -S src/main/res $S \
  -A src/main/assets --extra-packages "${PK#:}" -I /usr/share/android-framework-res/framework-res.apk \
  -F $T/resources.ap_
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<EOP
android_merged_manifest=$(pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/$T/resources.ap_
android_custom_package=br.gov.sp.der.mobile
EOP
