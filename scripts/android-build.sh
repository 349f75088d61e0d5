#!/usr/bin/env bash
# Build step run by Maven (generate-sources): unpacks the copied AARs' classes onto the class paths
# and makes R and the resource package with Debian's aapt, for Robolectric to read.
set -e
cd target
rm -rf aar-x && mkdir -p aar-x classes test-classes/com/android/tools generated-sources/r
res="" pkgs=""
for scope in main test; do
    out=classes; [ $scope = test ] && out=test-classes
    for aar in $(find aars/$scope -name '*.aar' 2>/dev/null); do
        d="aar-x/${aar//\//_}"
        unzip -qo "$aar" -d "$d"
        for jar in "$d"/classes.jar "$d"/libs/*.jar; do
            [ -f "$jar" ] && unzip -qo "$jar" -d $out -x 'META-INF/*'
        done
        if [ $scope = main ] && [ -n "$(ls -A "$d/res" 2>/dev/null)" ]; then
            res="$res -S $d/res"
            pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -1)"
        fi
    done
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
    -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
    --extra-packages "${pkgs#:}" -F resources.ap_
cat > test-classes/com/android/tools/test_config.properties <<END
android_merged_manifest=$(cd .. && pwd)/src/main/AndroidManifest.xml
android_resource_apk=$(pwd)/resources.ap_
android_custom_package=quavotec.shujubao
END
# The stand-in backend's TLS key, for the hosts the app reaches over https (stubs/server/standin/Backend.java)
[ -f standin-tls.p12 ] || keytool -genkeypair -noprompt -alias standin -keyalg RSA -keysize 2048 -validity 3650 -dname CN=standin \
    -ext SAN=dns:service.example,dns:shop-a.example,dns:mall-b.example,dns:sjb.example,dns:oss-cn-shenzhen.aliyuncs.com,dns:*.oss-cn-shenzhen.aliyuncs.com \
    -storetype PKCS12 -keystore standin-tls.p12 -storepass standin
