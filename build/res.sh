#!/usr/bin/env bash
# Build step run by Maven (generate-sources): puts the unpacked AARs' classes on the class path,
# makes R and the resource package with Debian's aapt, writes Robolectric's test_config.properties,
# and the hosts file and certificate that point the app's SOAP hosts at the server stand-in.
set -euo pipefail
out=$1
aar=$out/aar
mkdir -p "$out/classes" "$out/aar-test-classes/com/android/tools" "$out/generated-sources/r"
res=()
pkgs=()
for a in $(find "$aar" -name '*.aar' | sort); do
  d=${a%.aar}
  [ -d "$d" ] || unzip -qo "$a" -d "$d"
  m=$d/AndroidManifest.xml
  case "$d" in
    */androidx/test/*) dest=$out/aar-test-classes ;;
    *) dest=$out/classes ;;
  esac
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] && unzip -qo "$j" -x 'META-INF/*' -d "$dest"
  done
  [ -d "$d/res" ] && res+=(-S "$d/res")
  pkgs+=("$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$m" | head -n 1)")
done
extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f -m --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -J "$out/generated-sources/r" \
  -F "$out/app.ap_" --extra-packages "$extra"
cat > "$out/aar-test-classes/com/android/tools/test_config.properties" <<PROPS
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_resource_apk=$out/app.ap_
android_custom_package=elmevo.kyc.verify
PROPS
echo "127.0.0.1 soap-service.example service.example" > "$out/hosts"
if [ ! -f "$out/server.jks" ]; then
  keytool -genkeypair -keystore "$out/server.jks" -storepass changeit -keypass changeit -alias server \
    -keyalg RSA -validity 3650 -dname CN=soap-service.example \
    -ext SAN=dns:soap-service.example,dns:service.example >/dev/null 2>&1
fi
