#!/usr/bin/env bash
# Run by Maven (generate-resources), after the AARs are copied to target/aar: puts each AAR's classes
# into target/classes, has aapt link the app's and the libraries' res into target/app.ap_ (the apk that
# Robolectric reads) and compiles an R class for every library package. The app's R is the committed one.
set -e
cd "$(dirname "$0")/target"
rm -rf aar-unpacked r-gen
mkdir -p aar-unpacked r-gen classes
res=() packages=()
for aar in aar/*.aar; do
    dir=aar-unpacked/$(basename "$aar" .aar)
    unzip -q "$aar" -d "$dir"
    [ -f "$dir/classes.jar" ] && unzip -q -o "$dir/classes.jar" -d classes
    packages+=("$(grep -o 'package="[^"]*"' "$dir/AndroidManifest.xml" | cut -d'"' -f2)")
    if [ -d "$dir/res" ]; then
        # aapt 1 reads <id name=.../> only in the form <item type="id" name=.../>
        sed -i 's/<id name=/<item type="id" name=/' "$dir"/res/values/*.xml 2>/dev/null || true
        res+=(-S "$dir/res")
    fi
done
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res "${res[@]}" \
    -I /usr/share/android-framework-res/framework-res.apk -F app.ap_ -J r-gen \
    --extra-packages "$(IFS=:; echo "${packages[*]}")"
rm r-gen/info/dorrarel/hotmarketword/R.java
javac -nowarn -d classes $(find r-gen -name R.java)
