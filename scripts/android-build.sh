#!/usr/bin/env bash
# Build step run by Maven in generate-sources (the Android Gradle plugin's part, done by hand):
# unpacks every AAR's classes onto the class path, links the app's and the AARs' resources with
# aapt into R.java and a resources apk for Robolectric, and makes the keys and the hosts file that
# the app's server replacement (stubs/server) and the tests use.
# Usage: android-build.sh <project dir> <build dir> <framework-res.apk> <store password>
set -euo pipefail
base=$1 target=$2 framework=$3 storepass=$4
aars=$target/aars
classes=$target/classes
mkdir -p "$classes" "$target/generated-sources/r" "$target/test-classes/com/android/tools"

resdirs=() packages=()
for aar in "$aars"/*.aar; do
  dir=${aar%.aar}
  if [ ! -d "$dir" ]; then
    unzip -q -o "$aar" -d "$dir"
    for jar in "$dir"/classes.jar "$dir"/libs/*.jar; do
      [ -f "$jar" ] && unzip -q -o "$jar" -d "$classes" -x 'META-INF/*'
    done
  fi
  packages+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)")
  # androidx res repeats the support library's attrs, which aapt v1 rejects; its R still comes from
  # --extra-packages.
  case "${aar##*/}" in androidx.*) continue;; esac
  [ -d "$dir/res" ] && resdirs+=(-S "$dir/res")
done

extra=$(printf '%s\n' "${packages[@]}" | sort -u | paste -sd: -)
aapt package -f -m --auto-add-overlay \
  -M "$base/src/main/AndroidManifest.xml" -S "$base/src/main/res" "${resdirs[@]}" \
  -I "$framework" --extra-packages "$extra" \
  -J "$target/generated-sources/r" -F "$target/resources.ap_"

cat > "$target/test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$base/src/main/AndroidManifest.xml
android_resource_apk=$target/resources.ap_
android_custom_package=com.draleno.UPSCPRE
PROPS

# The server replacement's certificate for the app's two hosts, the store the app trusts it by,
# and the debug certificate that the tests sign the app with.
keys=$target/keys
if [ ! -f "$keys/truststore.p12" ]; then
  mkdir -p "$keys"
  keytool -genkeypair -keystore "$keys/server.p12" -storetype PKCS12 -storepass "$storepass" \
    -alias server -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=qbapi.quizbank.example" \
    -ext "SAN=dns:qbapi.quizbank.example,dns:apps.quizbank.example,dns:localhost" 2>/dev/null
  keytool -exportcert -keystore "$keys/server.p12" -storepass "$storepass" -alias server \
    -file "$keys/server.crt" 2>/dev/null
  keytool -importcert -noprompt -keystore "$keys/truststore.p12" -storetype PKCS12 \
    -storepass "$storepass" -alias server -file "$keys/server.crt" 2>/dev/null
  keytool -genkeypair -keystore "$keys/debug.p12" -storetype PKCS12 -storepass "$storepass" \
    -alias androiddebugkey -keyalg RSA -keysize 2048 -validity 3650 -dname "CN=Android Debug" 2>/dev/null
fi
echo "127.0.0.1 localhost qbapi.quizbank.example apps.quizbank.example" > "$target/hosts"
