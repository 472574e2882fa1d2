#!/usr/bin/env bash
# Android part of the Maven build (generate-sources): unpacks the AARs that Maven resolved, puts their classes
# on the class paths, compiles the resources with Debian's aapt (v1) and writes the R classes of the app and of
# each library. Needs: aapt, /usr/share/android-framework-res/framework-res.apk, unzip, python3.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target
FRAMEWORK=/usr/share/android-framework-res/framework-res.apk
mkdir -p $T/classes $T/test-classes $T/generated-sources/r

# AAR lists written by maven-dependency-plugin: dependents before their dependencies
main_aars=$(tr ':' '\n' < $T/aars-main.txt)
test_only_aars=$(tr ':' '\n' < $T/aars-test.txt | grep -vxF -f <(echo "$main_aars") || true)

unpack() { # aar, classes folder -> prints the unpacked folder
  local dir=$T/aars/$(basename "$1" .aar)
  if [ ! -d "$dir" ]; then
    mkdir -p "$dir" && unzip -qo "$1" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -qqo "$jar" -d "$2" -x 'META-INF/*' 'module-info.class'
    done
    python3 build/aapt-compat.py "$dir"
  fi
  echo "$dir"
}
res_args=()
for aar in $main_aars; do
  dir=$(unpack "$aar" $T/classes)
  [ -d "$dir/res" ] && res_args+=(-S "$dir/res")
done
for aar in $test_only_aars; do unpack "$aar" $T/test-classes > /dev/null; done

python3 build/merge-manifests.py src/main/AndroidManifest.xml $T/AndroidManifest.xml $(for a in $main_aars; do echo $T/aars/$(basename "$a" .aar); done)

rm -f $T/resources.ap_ $T/R.txt
aapt package -f -m --auto-add-overlay --no-version-vectors -M $T/AndroidManifest.xml -I $FRAMEWORK \
  -S src/main/res "${res_args[@]}" \
  -J $T/generated-sources/r --output-text-symbols $T -F $T/resources.ap_ 2>&1 | grep -v 'warning: string' || true
[ -f $T/resources.ap_ ] && [ -f $T/R.txt ] || { echo "aapt failed" >&2; exit 1; }

python3 build/library-r.py $T/R.txt $T/generated-sources/r $(for a in $main_aars; do echo $T/aars/$(basename "$a" .aar); done)
