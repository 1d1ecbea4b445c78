#!/usr/bin/env bash
# Build step that Maven runs in generate-sources (exec-maven-plugin): puts the classes of the AARs
# on the class paths, makes R for the app and its libraries and the resource apk with Debian's
# aapt, and tells Robolectric where they are.
set -euo pipefail
t=target
rm -rf $t/aar-x $t/generated-sources/r
mkdir -p $t/aar-x $t/classes $t/test-classes/com/android/tools $t/generated-sources/r
res=() pkgs=()
for aar in $t/aars/main/*.aar $t/aars/test/*.aar; do
  d=$t/aar-x/$(basename "$aar" .aar)
  [ -d "$d" ] && continue # the test folder holds the runtime AARs too
  case $aar in */main/*) out=$t/classes ;; *) out=$t/test-classes ;; esac
  unzip -qo "$aar" -d "$d"
  for jar in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$jar" ] && unzip -qo "$jar" -d $out; done
  [ $out = $t/classes ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ] || continue
  # Three forms that aapt v1 refuses in library resources.
  find "$d/res" -path '*/values*/*.xml' -exec sed -i -E \
    -e 's#<id name="([^"]*)"[^>]*/>#<item type="id" name="\1"/>#g' \
    -e 's#<attr format="[^"]*" (name="android:)#<attr \1#g' {} +
  find "$d/res" -path '*/layout*/*.xml' -exec sed -i 's#"@id/#"@+id/#g' {} +
  res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)")
done
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -A src/main/assets -I /usr/share/android-framework-res/framework-res.apk \
  -J $t/generated-sources/r -F $t/resources.ap_ --extra-packages "$(IFS=:; echo "${pkgs[*]}")"
cat > $t/test-classes/com/android/tools/test_config.properties <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$PWD/$t/resources.ap_
android_custom_package=com.ai.listening4
PROPS
