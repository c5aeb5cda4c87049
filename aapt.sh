#!/bin/bash
# Unzips the AARs Maven copied to target/dependency, adds their classes and makes the R classes with aapt.
set -e
cd target
res=() packages=()
for aar in dependency/*.aar; do
  dir=${aar%.aar}
  unzip -qo "$aar" -d "$dir"
  [ -f "$dir/classes.jar" ] && unzip -qo "$dir/classes.jar" -d classes
  if [ -d "$dir/res" ]; then
    # for Debian's aapt (Android 10)
    find "$dir/res" -path '*/values*' -name '*.xml' -exec sed -i -E 's/<id name=/<item type="id" name=/; /android:lStar/d' {} +
    res+=(-S "$dir/res")
  fi
  packages+=("$(sed -nE 's/.*package="([^"]+)".*/\1/p' "$dir/AndroidManifest.xml")")
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
  -A ../src/main/assets -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r \
  --extra-packages "$(IFS=:; echo "${packages[*]}")" -F app.ap_
