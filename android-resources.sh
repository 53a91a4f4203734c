#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aars, puts their classes in target/classes, and has
# Debian's aapt make R (the app's and the libraries') and the resources apk that Robolectric reads.
set -euo pipefail
cd "$(dirname "$0")"
T=target
mkdir -p $T/aar $T/classes $T/generated-sources/r $T/test-classes/com/android/tools
res_dirs=(-S src/main/res)
packages=()
for f in $T/aars/*.jar; do
  [ -e "$f" ] || continue
  stamp=$T/aar/$(basename "$f").done
  [ -e "$stamp" ] || { (cd $T/classes && unzip -qo "../../$f" -x 'META-INF/*' module-info.class); touch "$stamp"; }
done
aars=$(ls $T/aars/*.aar)
# material, appcompat and appcompat-resources first, then the rest
sorted=$( (ls $T/aars/material-*.aar $T/aars/appcompat-[0-9]*.aar $T/aars/appcompat-resources-*.aar; echo "$aars") | awk '!seen[$0]++')
for f in $sorted; do
  name=$(basename "$f" .aar)
  dir=$T/aar/$name
  if [ ! -e "$dir.done" ]; then
    rm -rf "$dir"; mkdir -p "$dir"; unzip -qo "$f" -d "$dir"
    [ -f "$dir/classes.jar" ] && (cd $T/classes && unzip -qo "../aar/$name/classes.jar" -x 'META-INF/*' module-info.class)
    for j in "$dir"/libs/*.jar; do [ -e "$j" ] && (cd $T/classes && unzip -qo "../../$j" -x 'META-INF/*' module-info.class); done
    if [ -d "$dir/res" ]; then
      # Debian's aapt reads resources written for aapt2 after three textual fixes.
      find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's#<id name="([^"]+)"\s*/>#<item type="id" name="\1"/>#g; s#<attr format="[^"]*" name="android:#<attr name="android:#g; s#(<attr name="android:[A-Za-z]+") format="[^"]*"#\1#g' {} +
      find "$dir/res" -name '*.xml' ! -path '*/values*' -exec sed -i -E 's#"@id/#"@+id/#g' {} +
    fi
    touch "$dir.done"
  fi
  if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
    res_dirs+=(-S "$dir/res")
    if [ -s "$dir/R.txt" ]; then
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  fi
done
# AARs that only the tests use (androidx.test): their classes go on the test classpath.
mkdir -p $T/test-classes
for f in $T/test-aars/*.aar; do
  [ -e "$f" ] || continue
  name=$(basename "$f" .aar)
  [ -e $T/aars/$name.aar ] || [ -e $T/aar/$name.test.done ] && continue
  mkdir -p $T/aar/$name.test && unzip -qo "$f" classes.jar -d $T/aar/$name.test
  (cd $T/test-classes && unzip -qo "../aar/$name.test/classes.jar" -x 'META-INF/*' module-info.class)
  touch $T/aar/$name.test.done
done
extra=$(IFS=:; echo "${packages[*]}")
rm -rf $T/generated-sources/r/*
aapt package -f -m --auto-add-overlay --non-constant-id \
  -M src/main/AndroidManifest.xml -I /usr/share/android-framework-res/framework-res.apk \
  "${res_dirs[@]}" -A src/main/assets -J $T/generated-sources/r -F $T/resources.ap_ --extra-packages "$extra"
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$T/resources.ap_
android_custom_package=com.melnolin.mesogjuhet
PROPS
