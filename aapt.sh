#!/bin/bash
# Run by exec-maven-plugin in generate-sources, after copy-dependencies put every AAR in target/aar/:
# unpacks the AARs, puts their classes on the class path and makes R and the resource package with aapt.
set -e; shopt -s nullglob; cd target; mkdir -p gen
for f in aar/*.aar; do [ -d "${f%.aar}" ] || unzip -qo "$f" -d "${f%.aar}"; done
for j in aar/*/classes.jar aar/*/libs/*.jar; do unzip -qo "$j" -d classes; done
for f in $(cd ../stubs/aidl && find . -name '*.aidl'); do aidl -I../stubs/aidl -ogen "../stubs/aidl/$f"; done
pkgs=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' aar/*/AndroidManifest.xml | sort -u | paste -sd: -)
a=(-M ../src/main/AndroidManifest.xml -S ../src/main/res $(printf -- '-S %s ' aar/*/res)
   --auto-add-overlay -I /usr/share/android-framework-res/framework-res.apk -J gen)
aapt package -f -m "${a[@]}" --non-constant-id --extra-packages "$pkgs:velbeto.fandine.basis"
assets=(); [ -d ../src/main/assets ] && assets=(-A ../src/main/assets)
aapt package -f -m "${a[@]}" "${assets[@]}" -F resources.ap_
