#!/bin/bash
# Unpacks every AAR of the Maven build, puts their classes on the class path
# (by extracting them into target/classes), compiles all resources with aapt
# into one resource APK + R.java files, and tells Robolectric where they are.
# Usage: android-res.sh <basedir> <main AARs file> <all AARs file> <extra app packages> <jetify regex> <jetifier class path> [<build dir>]
#   the AAR files are ':'-separated path lists written by dependency:build-classpath
#   (main = compile+runtime scope, all = also test scope); packages are ':'-separated;
#   AARs whose file name matches <jetify regex> (pre-AndroidX libraries) are jetified first.
set -euo pipefail
B=$1; MAIN_LIST=$2; ALL_LIST=$3; APP_PKGS=$4; JETIFY=${5:-}; JETIFIER_CP=${6:-}; T=${7:-$B/target}
# T: the build directory (target/ unless -Dbuild.dir names another)
X=$T/aar                      # one folder per unpacked AAR
CLS=$T/classes                # main output dir: on the compile and the test class path
TCLS=$T/test-classes          # test-scope AARs (androidx.test:monitor from Robolectric)
GEN=$T/generated-sources/r    # R.java for the app packages and every library package
APK=$T/resources.ap_          # compiled resources (resources.arsc + binary manifest + res/)
FW=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
command -v aapt >/dev/null || { echo "aapt missing: apt-get install -y aapt android-framework-res" >&2; exit 1; }
[ -f "$FW" ] || { echo "$FW missing: apt-get install -y android-framework-res" >&2; exit 1; }
unz() { if command -v unzip >/dev/null; then unzip -q -o "$1" -d "$2"; else (cd "$2" && jar xf "$1"); fi; }

rm -rf "$X" "$GEN"; mkdir -p "$X" "$CLS" "$TCLS" "$GEN"
RES=(-S "$B/src/main/res")      # first -S wins on duplicates: app first, then AARs in Maven's order
PKGS=$APP_PKGS
IFS=':' read -r -a MAIN < "$MAIN_LIST" || true   # no trailing newline -> read returns 1
IFS=':' read -r -a ALL < "$ALL_LIST" || true
for f in "${ALL[@]}"; do
  case ":$(cat "$MAIN_LIST"):" in *":$f:"*) continue;; esac
  # test-only AAR: classes to target/test-classes; its Kotlin 1.9 .kotlin_module would break kotlinc 1.7
  d=$X/test-$(basename "$f" .aar); mkdir -p "$d"; unz "$f" "$d"
  [ -f "$d/classes.jar" ] && unz "$d/classes.jar" "$TCLS" && rm -f "$TCLS"/META-INF/*.kotlin_module
done
if [ -n "$JETIFY" ]; then
  JARGS=(); mkdir -p "$X/jetified"
  for i in "${!MAIN[@]}"; do
    f=${MAIN[$i]}
    if [[ $(basename "$f") =~ $JETIFY ]]; then
      JARGS+=("$f" "$X/jetified/$(basename "$f")"); MAIN[$i]=$X/jetified/$(basename "$f")
    fi
  done
  [ ${#JARGS[@]} -gt 0 ] && java -cp "$JETIFIER_CP" "$B/tools/Jetify.java" "${JARGS[@]}"
fi
for f in "${MAIN[@]}"; do
  [ -n "$f" ] || continue
  d=$X/$(basename "$f" .aar); mkdir -p "$d"
  unz "$f" "$d"
  [ -f "$d/classes.jar" ] && unz "$d/classes.jar" "$CLS"
  for j in "$d"/libs/*.jar; do [ -f "$j" ] && unz "$j" "$CLS"; done
  if [ -d "$d/res" ] && [ -n "$(ls -A "$d/res")" ]; then
    # aapt2-only syntax that Debian's aapt (v1) rejects: <id name=".."/> and
    # re-declared formats of android: attributes inside <declare-styleable>
    find "$d/res" -path '*/values*' -name '*.xml' -exec sed -i -E \
      -e 's#<id name="([^"]*)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
      -e 's#<attr format="[^"]*" name="android:#<attr name="android:#g' {} +
    # aapt2 accepts forward references to ids (@id/x before @+id/x), aapt v1 does not
    find "$d/res" -name '*.xml' ! -path '*/values*' -exec sed -i 's#"@id/#"@+id/#g' {} +
    RES+=(-S "$d/res")
    p=$(tr '\n' ' ' < "$d/AndroidManifest.xml" | sed -n 's/.*package="\([^"]*\)".*/\1/p')
    PKGS="$PKGS:$p"
  fi
done
ASSETS=(); [ -d "$B/src/main/assets" ] && ASSETS=(-A "$B/src/main/assets")
aapt package -f -m --auto-add-overlay \
  -M "$B/src/main/AndroidManifest.xml" "${RES[@]}" "${ASSETS[@]}" -I "$FW" \
  -J "$GEN" --extra-packages "$PKGS" -F "$APK"

# Robolectric (binary resources) reads this from the test class path; the resource APK
# alone is enough (it carries the binary manifest, resources.arsc and the assets).
mkdir -p "$T/test-classes/com/android/tools"
cat > "$T/test-classes/com/android/tools/test_config.properties" <<PROPS
android_resource_apk=$APK
android_merged_manifest=$B/src/main/AndroidManifest.xml
PROPS
