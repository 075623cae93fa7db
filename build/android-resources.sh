#!/usr/bin/env bash
# Run by Maven (generate-resources): unpacks every resolved AAR listed in target/aar.properties,
# puts its classes into target/classes, then links the app's and the AARs' resources with aapt
# into target/resources.ap_ and compiles the libraries' R classes. The committed
# com/mivitor/xionglaibao/R.java stays the app's R.
set -euo pipefail
out=target
aars=$out/aars
gen=$out/generated-r
rm -rf "$aars" "$gen"
mkdir -p "$aars" "$gen" "$out/classes"
res=()
pkgs=()
while IFS='=' read -r key path; do
  [[ $key == *:aar ]] || continue
  path=${path//\\:/:}
  path=${path//\\\\/\\}
  dir=$aars/$(basename "$path" .aar)
  unzip -qo "$path" -d "$dir"
  [[ -f $dir/classes.jar ]] && unzip -qqo "$dir/classes.jar" -d "$out/classes" -x 'META-INF/*'
  if [[ -d $dir/res ]]; then
    # aapt 1 does not know <id name=.../> in values
    find "$dir/res" -path '*values*' -name '*.xml' -exec sed -i 's/<id name=/<item type="id" name=/g' {} +
    res+=(-S "$dir/res")
    pkgs+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done < "$out/aar.properties"

extra=$(IFS=:; echo "${pkgs[*]}")
aapt package -f --auto-add-overlay -M src/main/AndroidManifest.xml -S src/main/res "${res[@]}" \
  -I /usr/share/android-framework-res/framework-res.apk -A src/main/assets \
  -F "$out/resources.ap_" -m -J "$gen" --extra-packages "$extra"
rm -f "$gen/com/mivitor/xionglaibao/R.java"
find "$gen" -name R.java > "$out/r-sources.txt"
javac -nowarn -d "$out/classes" @"$out/r-sources.txt"
