#!/usr/bin/env bash
# Build helper, run by exec-maven-plugin in generate-sources (Maven has no Android step).
# 1. unzips the AARs that dependency:copy-dependencies put in target/aar/{all,main} and hard-links
#    their classes into target/classes (main) or target/test-classes (test only);
# 2. relocates the synthetic-views compiler plugin (see Relocate.java);
# 3. runs Debian's aapt: R.java for the app and target/resources.ap_ for Robolectric, plus a
#    small R for each AAR package whose inner classes extend the app's.
set -euo pipefail
cd "$(dirname "$0")/.."
T=target; APP=gdz.domashka.reshebnik
mkdir -p $T/aar/x $T/aar-classes/main $T/aar-classes/test $T/classes $T/test-classes

res=(); pkgs=()
for aar in $T/aar/all/*.aar; do
  name=$(basename "$aar" .aar); x=$T/aar/x/$name
  [ -f "$T/aar/main/$name.aar" ] && scope=main || scope=test
  if [ ! -d "$x" ]; then
    unzip -qo "$aar" -d "$x"
    for j in "$x"/classes.jar "$x"/libs/*.jar; do
      [ -f "$j" ] && unzip -qo "$j" -d $T/aar-classes/$scope -x 'META-INF/MANIFEST.MF'
    done
  fi
  if [ $scope = main ]; then
    [ -d "$x/res" ] && [ -n "$(ls -A "$x/res")" ] && res+=(-S "$x/res")
    p=$(grep -o 'package="[^"]*"' "$x/AndroidManifest.xml" | cut -d'"' -f2)
    [ "$p" != $APP ] && pkgs+=("$p")
  fi
done
cp -alf $T/aar-classes/main/. $T/classes/
cp -alf $T/aar-classes/test/. $T/test-classes/

kae=$T/tools/kotlin-android-extensions.jar
[ -f $kae ] || java -cp "$T/tools/asm.jar:$T/tools/asm-commons.jar" tools/Relocate.java $T/tools/kae-in.jar $kae

# aapt only when a resource, the manifest or an asset changed since the last run
ap=$T/resources.ap_; gen=$T/generated-sources/r
[ -d src/main/assets ] && assets=(-A src/main/assets) || assets=()
if [ -f $ap ] && [ -z "$(find src/main/res src/main/AndroidManifest.xml $T/aar/main "${assets[@]:1}" -newer $ap 2>/dev/null | head -1)" ]; then exit 0; fi
rm -rf $gen; mkdir -p $gen
aapt package -f -m --auto-add-overlay --no-version-vectors -M src/main/AndroidManifest.xml \
  -S src/main/res "${res[@]}" "${assets[@]}" -I /usr/share/android-framework-res/framework-res.apk -J $gen -F $ap
r=$gen/${APP//.//}/R.java
sed -i 's/public static final class/public static class/' $r
inner=$(grep -o 'public static class [a-z_]*' $r | cut -d' ' -f4)
for p in $(printf '%s\n' "${pkgs[@]}" | sort -u); do
  mkdir -p $gen/${p//.//}
  { echo "package $p;"; echo "public final class R {"
    for c in $inner; do echo "  public static class $c extends $APP.R.$c {}"; done; echo "}"; } > $gen/${p//.//}/R.java
done
