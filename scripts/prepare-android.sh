#!/usr/bin/env bash
# Puts the AARs' classes on the class paths and makes R with Debian's aapt (run by Maven in
# generate-sources; the AARs were copied to target/aars/{main,test} in initialize).
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
rm -f $T/resources.ap_
# kapt reruns whole: outputs of an earlier build would hide the Hilt component it must write again.
# The old classes also sit on kotlinc's class path, where a changed signature would lose to them.
rm -rf $T/generated-sources/kapt $T/generated-sources/kaptKotlin $T/kaptStubs $T/classes/com/example \
  $T/test-classes/com/example
find $T/classes -name '_com_example*' -delete 2>/dev/null || true
mkdir -p $T/classes $T/test-classes $T/aar-res $T/generated-sources/r
packages=()
resdirs=()
for kind in main test; do
  out=$T/classes; [ $kind = test ] && out=$T/test-classes
  for aar in $T/aars/$kind/*.aar; do
    name=$(basename "$aar" .aar)
    # The test copy holds the main AARs too: those are unpacked once, as main.
    [ $kind = test ] && [ -e "$T/aars/main/$name.aar" ] && continue
    dir=$T/aar-res/$name
    rm -rf "$dir" && mkdir -p "$dir"
    unzip -q -o "$aar" 'classes.jar' 'libs/*.jar' 'res/*' AndroidManifest.xml -d "$dir" 2>/dev/null || true
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qq -o "$jar" -x 'META-INF/*.SF' 'META-INF/*.RSA' 'META-INF/versions/*' -d $out
    done
    rm -rf "$dir"/classes.jar "$dir"/libs
    if [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ]; then
      # aapt v1 takes no <id name=".."/> shorthand.
      find "$dir/res" -name '*.xml' -path '*values*' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
      resdirs+=(-S "$dir/res")
      packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -1)")
    fi
  done
done
extra=$(IFS=:; echo "${packages[*]}")
# Attributes newer than the framework apk (API 29) are dropped from the unpacked copies, one by one.
for try in $(seq 1 40); do
  if aapt package -f -m --auto-add-overlay --non-constant-id -M src/main/AndroidManifest.xml -S src/main/res \
      "${resdirs[@]}" -I $FRAMEWORK -J $T/generated-sources/r --extra-packages "$extra" \
      -F $T/resources.ap_.new > $T/aapt.log 2>&1; then
    mv $T/resources.ap_.new $T/resources.ap_; break
  fi
  attr=$(grep -i "unable to find attribute\|no resource found" $T/aapt.log | grep -o 'android:[A-Za-z]*' | head -1 || true)
  if [ -z "$attr" ]; then cat $T/aapt.log >&2; exit 1; fi
  grep -rl "$attr" $T/aar-res --include='*.xml' | xargs sed -i -e "s/ $attr=\"[^\"]*\"//g" -e "/$attr/d"
done
[ -f $T/resources.ap_ ] || { cat $T/aapt.log >&2; exit 1; }
mkdir -p $T/test-classes/com/android/tools
cat > $T/test-classes/com/android/tools/test_config.properties <<PROPS
android_resource_apk=$PWD/$T/resources.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_custom_package=com.example.xget
PROPS
