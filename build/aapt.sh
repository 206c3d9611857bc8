#!/bin/bash
# Links src/main/res and the AAR libraries' res with Debian's aapt2 into the resource apk that Robolectric
# loads, makes R for the app and every package whose R the code imports, and puts the AARs' classes on the
# classpath. Run by exec-maven-plugin (generate-sources) from the project's root.
# usage: build/aapt.sh <target dir> <javac> <app package>
# Needs Debian's aapt (ships /usr/bin/aapt2), android-framework-res and unzip (.ci/run installs them).
set -euo pipefail
T=$1 JAVAC=$2 PKG=$3
FW=/usr/share/android-framework-res/framework-res.apk
mkdir -p "$T/classes" "$T/test-classes/com/android/tools" "$T/res-flat"
rm -rf "$T/r-gen" "$T/aar-x" && mkdir -p "$T/r-gen" "$T/aar-x"

# 1. explode the AARs; classes.jar (+ libs/*.jar) go to target/classes, or target/test-classes for test AARs
R=() PKGS=()
for a in "$T"/aar/*.aar "$T"/aar-test/*.aar; do
  [ -f "$a" ] || continue
  n=$(basename "$a" .aar) x=$T/aar-x/$n dst=$T/classes
  [[ $a == */aar-test/* ]] && dst=$T/test-classes
  unzip -qo "$a" -d "$x"
  for j in "$x"/classes.jar "$x"/libs/*.jar; do [ -f "$j" ] && unzip -qo "$j" -d "$dst"; done
  if [[ $dst == */classes && -d $x/res && -n $(ls -A "$x/res") ]]; then
    [ "$T/res-flat/$n.zip" -nt "$a" ] || aapt2 compile --dir "$x/res" -o "$T/res-flat/$n.zip"
    R+=(-R "$T/res-flat/$n.zip")
    PKGS+=("$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | head -1 | cut -d'"' -f2)")
  fi
done

# 2. the app's res; the first commit's hand R files pin every id (build/stable_ids.py)
python3 build/stable_ids.py src/main/java "$PKG" "$T/stable-ids.txt"
# packages whose R the code imports (besides the app's own)
while read -r p; do PKGS+=("$p"); done < <( (grep -rhoE '^import ([a-z0-9_]+\.)+R;' src/main/java stubs 2>/dev/null \
  | sed -E 's/^import (.*)\.R;/\1/'; find src/main/java -name R.java -printf '%h\n' | sed 's|^src/main/java/||; s|/|.|g'
  grep -rlE '(^|[^.A-Za-z0-9_])R\.(string|styleable|layout|id|drawable|attr|color|dimen|style|anim|array|xml)\.' stubs \
    | xargs -r -n1 dirname | sed 's|^stubs/||; s|/|.|g') \
  | sort -u | grep -vx "$PKG")
rm -f "$T/res-flat/app.zip"
aapt2 compile --dir src/main/res -o "$T/res-flat/app.zip"
ASSETS=(); [ -d src/main/assets ] && ASSETS=(-A src/main/assets)
aapt2 link -o "$T/app.ap_" -I "$FW" --manifest src/main/AndroidManifest.xml --auto-add-overlay \
  "${R[@]}" -R "$T/res-flat/app.zip" --stable-ids "$T/stable-ids.txt" "${ASSETS[@]}" --emit-ids "$T/res-ids.txt" \
  --java "$T/r-gen" --extra-packages "$(IFS=:; echo "${PKGS[*]}" | tr ' ' ':')"
find "$T/r-gen" -name R.java > "$T/r-gen/files.txt"
"$JAVAC" -nowarn -encoding UTF-8 -d "$T/classes" @"$T/r-gen/files.txt"

# 3. Robolectric reads com/android/tools/test_config.properties from the test classpath
cat > "$T/test-classes/com/android/tools/test_config.properties" <<P
android_resource_apk=$T/app.ap_
android_merged_manifest=$PWD/src/main/AndroidManifest.xml
android_merged_assets=$PWD/src/main/assets
android_custom_package=$PKG
P
