#!/usr/bin/env bash
# Unpacks the AARs that maven-dependency-plugin copied to <build>/aar/{main,test}-files into
# <build>/aar/{main,test}/<artifactId>/, then compiles the app's res/ together with the res/ of
# every compile/runtime AAR with Debian's aapt (aapt1):
#  - R.java for the app package and (via --extra-packages) for each library package -> $GEN
#  - a resources apk (resources.arsc + compiled XML + assets) -> $APK, which Robolectric loads.
# SmartRefreshLayout (io.github.scwang90) is compiled against android.support: its classes.jar is
# rewritten to AndroidX by scripts/Jetify.java (ASM, from $TOOLS_CLASSPATH).
# usage: android-resources.sh <project basedir> <build directory>
set -euo pipefail
BASEDIR=$1
BUILD=$2
AAPT=${AAPT:-aapt}
JAVA_BIN=${JAVA_BIN:-$(dirname "$(readlink -f "$(command -v java)")")}
JAR=$JAVA_BIN/jar
FRAMEWORK=${ANDROID_FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AARS=$BUILD/aar/main
GEN=$BUILD/generated-sources/r
APK=$BUILD/app-resources.apk

command -v "$AAPT" >/dev/null || { echo "aapt not found: run scripts/install-apt-deps.sh" >&2; exit 1; }
[ -f "$FRAMEWORK" ] || { echo "$FRAMEWORK not found: run scripts/install-apt-deps.sh" >&2; exit 1; }

# Unpack with the JDK's jar tool (always there with Maven); skip when the aar is older than its folder.
for kind in main test; do
  mkdir -p "$BUILD/aar/$kind"
  for aar in "$BUILD/aar/$kind-files"/*.aar; do
    [ -e "$aar" ] || continue
    out=$BUILD/aar/$kind/$(basename "$aar" .aar)
    if [ ! -d "$out" ] || [ "$aar" -nt "$out" ]; then
      rm -rf "$out"; mkdir -p "$out"
      (cd "$out" && "$JAR" xf "$aar")
      case $(basename "$aar") in
        refresh-*.aar)
          "$JAVA_BIN/java" -cp "$TOOLS_CLASSPATH" "$BASEDIR/scripts/Jetify.java" "$out/classes.jar" "$out/classes-x.jar"
          mv "$out/classes-x.jar" "$out/classes.jar" ;;
      esac
      # Fix-ups for what aapt1 (against the API-29 framework-res.apk) rejects in AAR res/:
      if [ -d "$out/res" ]; then
        #  res/*-v30 and above use framework resources that API 29 lacks (android:lStar,
        #  @android:color/system_*): drop them, the lower-API variants remain
        find "$out/res" -mindepth 1 -maxdepth 1 -type d -regex '.*-v[3-9][0-9]' -exec rm -rf {} +
        #  <id name="x"/>                        -> <item type="id" name="x"/>  ("Found tag id where item is expected")
        #  <attr format="f" name="android:x"/>   -> <attr name="android:x"/>    ("Attribute "android:x" has already been defined")
        #  <attr name="android:lStar"/> (core >= 1.7, styleable ColorStateListItem; "unable to find attribute
        #    android:lStar") -> a local attr android_lStar: same R field name ColorStateListItem_android_lStar
        #  <dimen name="x">30%</dimen>           -> <item format="fraction" type="dimen" ...> ("Fraction types not allowed")
        find "$out/res" -path '*/values*' -name '*.xml' -exec sed -i \
          -e 's#<id name="\([^"]*\)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
          -e 's#<attr format="[^"]*" name="\(android:[^"]*\)"#<attr name="\1"#g' \
          -e 's#<attr name="\(android:[^"]*\)" format="[^"]*"#<attr name="\1"#g' \
          -e 's#<attr name="android:lStar"[[:space:]]*/>#<attr format="float" name="android_lStar"/>#g' \
          -e 's#<dimen name="\([^"]*\)">\([^<]*%\)</dimen>#<item format="fraction" name="\1" type="dimen">\2</item>#g' {} +
        #  attr="@id/x" before the element with android:id="@+id/x" (a forward reference) -> "@+id/x"
        #  ("No resource found that matches the given name"): aapt1 compiles XML files in one pass
        find "$out/res" -name '*.xml' ! -path '*/values*' -exec sed -i -e 's#"@id/#"@+id/#g' {} +
        #  <macro name="m">v</macro> (aapt2 only; "Found tag macro where item is expected"): expand @macro/m
        if grep -rqs '<macro name=' "$out/res"; then
          sedf=$out/macros.sed
          grep -rhs '<macro name="[^"]*">[^<]*</macro>' "$out/res" \
            | sed -e 's#.*<macro name="\([^"]*\)">\([^<]*\)</macro>.*#\1|\2#' -e 's#[&\\]#\\&#g' \
            | awk -F'|' '{ printf "s|@macro/%s\\([^A-Za-z0-9_]\\)|%s\\1|g\n", $1, $2 }' > "$sedf"
          for _ in 1 2 3; do find "$out/res" -name '*.xml' -exec sed -i -f "$sedf" {} +; done
          find "$out/res" -name '*.xml' -exec sed -i -e '/<macro name=.*<\/macro>/d' {} +
        fi
      fi
    fi
  done
done

# The app's res/ comes first: with aapt1 the first -S wins, later ones are overlays under it.
res_args=(-S "$BASEDIR/src/main/res")
pkgs=()
for dir in "$AARS"/*/; do
  dir=${dir%/}
  [ -d "$dir/res" ] && [ -n "$(ls -A "$dir/res")" ] || continue
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$dir/AndroidManifest.xml" | head -n 1)
  [ -n "$pkg" ] || { echo "no package in $dir/AndroidManifest.xml" >&2; exit 1; }
  res_args+=(-S "$dir/res")
  pkgs+=("$pkg")
done
# the app's own code reads R under these packages too (the manifest package is com.qingheapp.live)
pkgs+=(com.evdarex.sliao com.evdarex.datacenter)
extra=$(IFS=:; echo "${pkgs[*]}")

asset_args=()
[ -d "$BASEDIR/src/main/assets" ] && asset_args=(-A "$BASEDIR/src/main/assets")

rm -rf "$GEN" "$APK"
mkdir -p "$GEN"
set -x
"$AAPT" package -f -m \
  --auto-add-overlay \
  --no-version-vectors \
  -M "$BASEDIR/src/main/AndroidManifest.xml" \
  -I "$FRAMEWORK" \
  "${res_args[@]}" \
  "${asset_args[@]}" \
  --extra-packages "$extra" \
  -J "$GEN" \
  -F "$APK"
