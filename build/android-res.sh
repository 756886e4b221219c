#!/usr/bin/env bash
# Unpacks the project's AAR dependencies and runs Debian's aapt (v1) on the app's + libraries' res/.
# Called by exec-maven-plugin in generate-sources, after maven-dependency-plugin:build-classpath
# wrote the AAR file lists (target/aar-main.txt, target/aar-test.txt).
#
#  - classes.jar (+ libs/*.jar) of every compile/runtime AAR  -> target/classes       (compile classpath)
#  - classes.jar (+ libs/*.jar) of every test-only AAR         -> target/test-classes  (test classpath)
#  - res/ + AndroidManifest.xml of every AAR                   -> target/aar/<groupId>_<file-name>/
#  - R.java for the app package (aapt, all symbols) and for every library package (that library's R.txt symbols,
#    at the app's ids)                                         -> target/generated-sources/r
#  - compiled resources (resources.arsc + binary XML + manifest) -> target/resources.ap_ (for Robolectric)
#  - assets/ of the app and of every AAR                       -> target/merged-assets (-A, so they land in the apk)
#
# Non-AndroidX AARs that still reference the old support library (android.support.*) are first rewritten to
# AndroidX by the Jetifier (build/Jetify.java -> target/jetified/<name>.aar): classes.jar, libs/*.jar, res/ XML and
# AndroidManifest.xml. The jetified AAR is what gets unpacked, patched, passed to aapt and put on the classpath.
set -euo pipefail

APP_DIR=${1:?project basedir}
OUT=${2:?project build directory}
JETIFIER_CP=${3:-}                        # classpath of jetifier-processor + deps (exec-maven-plugin's <classpath/>)
M2_REPO=${4:-$HOME/.m2/repository}        # Maven local repository (to read an AAR's groupId off its path)
FRAMEWORK_RES=${FRAMEWORK_RES:-/usr/share/android-framework-res/framework-res.apk}
AAPT=${AAPT:-aapt}

command -v "$AAPT" >/dev/null || { echo "aapt not found: apt-get install aapt android-framework-res" >&2; exit 1; }
command -v unzip >/dev/null || { echo "unzip not found: apt-get install unzip" >&2; exit 1; }
[ -f "$FRAMEWORK_RES" ] || { echo "$FRAMEWORK_RES missing: apt-get install android-framework-res" >&2; exit 1; }

AAR_DIR=$OUT/aar
JET_DIR=$OUT/jetified
GEN=$OUT/generated-sources/r
ASSETS=$OUT/merged-assets
rm -rf "$AAR_DIR" "$GEN" "$ASSETS"   # $JET_DIR is kept: jetified AARs are reused while up to date
mkdir -p "$AAR_DIR" "$JET_DIR" "$GEN" "$ASSETS" "$OUT/classes" "$OUT/test-classes"
rm -f "$OUT/r-slim-missing.txt"

# groupId of a file in the local repository (<repo>/<g/r/o/u/p>/<artifactId>/<version>/<file>), or "" if unknown
group_of() {
  local rel=${1#"$M2_REPO"/}
  [ -n "$M2_REPO" ] && [ "$rel" != "$1" ] || { echo ""; return; }
  rel=$(dirname "$(dirname "$(dirname "$rel")")")
  echo "${rel//\//.}"
}

# $1 = aar file, $2 = its unpacked dir: does this non-AndroidX library still use android.support.*?
# (AndroidX itself keeps a few android.support names, e.g. android.support.v4.app.INotificationSideChannel.)
needs_jetifier() {
  local aar=$1 d=$2 n j
  case $(group_of "$aar") in androidx.*|com.google.android.material) return 1 ;; esac
  # no grep -q: with pipefail, grep's early exit would SIGPIPE unzip and turn a match into a failure
  n=$( { for j in "$d"/classes.jar "$d"/libs/*.jar; do [ -f "$j" ] && unzip -p "$j" 2>/dev/null; done; true; } \
       | grep -acF 'android/support/' || true)
  [ "${n:-0}" -gt 0 ] && return 0
  grep -rqsF 'android.support.' "$d/res" "$d/AndroidManifest.xml"
}

# $1 = unpacked AAR dir, $2 = classes dest: classes.jar and libs/*.jar -> dest
extract_classes() {
  local d=$1 dest=$2 j
  for j in "$d"/classes.jar "$d"/libs/*.jar; do
    [ -f "$j" ] || continue
    # exit code 11 = "nothing to extract" (e.g. an empty classes.jar)
    unzip -qo "$j" -x 'META-INF/MANIFEST.MF' 'module-info.class' 'META-INF/versions/*' -d "$dest" 2>/dev/null || [ $? -eq 11 ]
  done
}

# $1 = list file (one ':'-separated line, as written by dependency:build-classpath), $2 = classes dest
unpack_list() {
  local list=$1 dest=$2 aar name group d jet
  [ -s "$list" ] || return 0
  while read -r aar; do
    [ -n "$aar" ] || continue
    name=$(basename "$aar" .aar)
    group=$(group_of "$aar")
    # the groupId keeps e.g. androidx.core:core-1.3.0 and material-dialogs:core-x, or two "library" AARs, apart
    d=$AAR_DIR/${group:+${group}_}$name
    mkdir -p "$d"
    unzip -qo "$aar" -d "$d"
    echo "$d" >> "$AAR_DIR/.order"
    if needs_jetifier "$aar" "$d"; then
      jet=$JET_DIR/$(basename "$d").aar
      # reuse target/jetified/<name>.aar from an earlier build if newer than the AAR and than Jetify.java
      [ "$jet" -nt "$aar" ] && [ "$jet" -nt "$APP_DIR/build/Jetify.java" ] || printf '%s\n%s\n' "$aar" "$jet" >> "$JET_DIR/.args"
      printf '%s\t%s\n' "$d" "$dest" >> "$JET_DIR/.todo"   # unpacked again once jetified
    else
      extract_classes "$d" "$dest"
    fi
  done < <(tr ":" "\n" < "$list"; echo)   # echo: the list has no final newline
}
: > "$AAR_DIR/.order"
: > "$JET_DIR/.args"
: > "$JET_DIR/.todo"
unpack_list "$OUT/aar-main.txt" "$OUT/classes"
MAIN_COUNT=$(wc -l < "$AAR_DIR/.order")
unpack_list "$OUT/aar-test.txt" "$OUT/test-classes"

# Jetifier: one JVM for all AARs that need it (Java single-file source mode, no separate compile step)
if [ -s "$JET_DIR/.args" ]; then
  [ -n "$JETIFIER_CP" ] || { echo "AARs need the Jetifier but no jetifier classpath was given (arg 3):" >&2; cat "$JET_DIR/.args" >&2; exit 1; }
  mapfile -t JET_ARGS < "$JET_DIR/.args"
  # the JDK that runs Maven (the pom passes JAVA_HOME=${java.home}); single-file source mode needs Java 11+
  "${JAVA_HOME:+$JAVA_HOME/bin/}java" -cp "$JETIFIER_CP" "$APP_DIR/build/Jetify.java" "${JET_ARGS[@]}"
fi
while IFS=$'\t' read -r d dest; do
  rm -rf "$d"; mkdir -p "$d"
  unzip -qo "$JET_DIR/$(basename "$d").aar" -d "$d"
  extract_classes "$d" "$dest"
done < "$JET_DIR/.todo"

# assets: the app's first, then each library's in overlay order; the first copy of a path wins (cp -n)
[ -d "$APP_DIR/src/main/assets" ] && cp -a "$APP_DIR/src/main/assets/." "$ASSETS/"
while read -r d; do
  [ -d "$d/assets" ] && cp -rn "$d/assets/." "$ASSETS/"
done < <(head -n "$MAIN_COUNT" "$AAR_DIR/.order")

# aapt v1 predates some syntax that aapt2 (which built/consumes these AARs) accepts: rewrite it in the
# unpacked library res (never in the app's own res).
#   <id name="x"/>                     (lifecycle 2.3+, savedstate 1.1+)  -> <item type="id" name="x"/>
#   <attr format="float" name="android:alpha"/> in a styleable (constraintlayout 2.x)
#                                      aapt v1 takes it as a redefinition -> <attr name="android:alpha"/>
#   "@id/x" used before "@+id/x" in the same layout (material 1.4)         -> "@+id/x"
find "$AAR_DIR" -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -E \
  -e 's#<id name="([^"]+)"[[:space:]]*/>#<item type="id" name="\1"/>#g' \
  -e 's#<attr format="[^"]*" name="(android:[^"]+)"#<attr name="\1"#g' \
  -e 's#<attr name="(android:[^"]+)" format="[^"]*"#<attr name="\1"#g'
find "$AAR_DIR" -path '*/res/*' -not -path '*/res/values*' -name '*.xml' -print0 | xargs -0 -r sed -i -e 's#"@id/#"@+id/#g'

# -S order = overlay priority (first wins): app res first, then libraries in Maven's resolution order.
# R classes: aapt writes the app's R.java and R.txt (all symbols, final ids). Every library package gets an R.java
# with only the symbols of its R.txt, at the app's ids, as the Android Gradle plugin does. (aapt --extra-packages
# would write a full copy of the app's R for each package: 36 MB for 22 packages, +5 s of javac.)
RES_ARGS=(-S "$APP_DIR/src/main/res")
PKGS=()              # library packages, in order
declare -A PKG_RTXT  # package -> its libraries' R.txt files (newline-separated; several AARs may share a package)
while read -r d; do
  [ -d "$d/res" ] && RES_ARGS+=(-S "$d/res")
  pkg=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" 2>/dev/null | head -1)
  [ -n "$pkg" ] || continue
  [[ -v PKG_RTXT[$pkg] ]] || PKGS+=("$pkg")
  PKG_RTXT[$pkg]+=$( [ -f "$d/R.txt" ] && echo "$d/R.txt" )$'\n'
done < <(head -n "$MAIN_COUNT" "$AAR_DIR/.order")
# fallback: a library without any R.txt, whose bytecode uses its own R (pkg/R$id, ...), gets a full R from aapt
FULL_R_PKGS=()
for pkg in "${PKGS[@]}"; do
  [ -n "${PKG_RTXT[$pkg]//$'\n'/}" ] && continue
  d=$(grep -lF "package=\"$pkg\"" "$AAR_DIR"/*/AndroidManifest.xml | head -1); d=${d%/AndroidManifest.xml}
  # (no grep -q: with pipefail, grep's early exit would SIGPIPE unzip and fail the test)
  refs=$( { unzip -p "$d/classes.jar" 2>/dev/null || true; } | grep -acF "${pkg//.//}/R\$" || true)
  [ "${refs:-0}" -gt 0 ] && FULL_R_PKGS+=("$pkg")
done
# the app's own second package (libsaf) reads R unqualified: it gets a full R too
FULL_R_PKGS+=(app.elrerex.com.libsaf)
EXTRA=$(IFS=:; echo "${FULL_R_PKGS[*]}")

ASSET_ARGS=()
[ -n "$(ls -A "$ASSETS")" ] && ASSET_ARGS=(-A "$ASSETS")

CMD=("$AAPT" package -f -m --auto-add-overlay --no-version-vectors
  -M "$APP_DIR/src/main/AndroidManifest.xml"
  -I "$FRAMEWORK_RES"
  "${RES_ARGS[@]}" "${ASSET_ARGS[@]}"
  ${EXTRA:+--extra-packages "$EXTRA"}
  -J "$GEN"
  --output-text-symbols "$OUT"
  -F "$OUT/resources.ap_")
printf '%q ' "${CMD[@]}" > "$OUT/aapt-command.txt"; echo >> "$OUT/aapt-command.txt"
"${CMD[@]}" || { echo "aapt failed; command line in $OUT/aapt-command.txt:" >&2; cat "$OUT/aapt-command.txt" >&2; exit 1; }

# $1 = package; stdin = the library's R.txt lines; $OUT/R.txt = the app's. R.txt lines look like
#   int attr colorPrimary 0x7f030085 | int[] styleable ActionBar { 0x7f030031, 0x7f030032 } | int styleable ActionBar_height 1
# The app's R.txt is grouped by type, so one class per run of lines.
write_lib_r() {
  local pkg=$1 out=$GEN/${1//.//}/R.java
  mkdir -p "$(dirname "$out")"
  awk -v pkg="$pkg" -v out="$out" -v missing="$OUT/r-slim-missing.txt" '
    FILENAME == "-" { want[$2 " " $3] = 1; nwant++; next }   # (not FNR == NR: stdin may be empty)
    ($2 " " $3) in want {
      if ($2 != cur) { if (cur != "") print "  }" > out; cur = $2; print "  public static final class " cur " {" > out }
      v = $0; sub(/^[^ ]+ [^ ]+ [^ ]+ /, "", v)
      print "    public static final " $1 " " $3 " = " v ";" > out
      found++
    }
    BEGIN { print "/* Generated by build/android-res.sh from the library R.txt and the app R.txt. */" > out
            print "package " pkg ";\n\npublic final class R {\n  private R() {}" > out }
    END   { if (cur != "") print "  }" > out; print "}" > out
            # symbols a library R.txt lists but the app does not have: for the jetified AARs, resources of the
            # old support library that AndroidX dropped (their bytecode does not use them). Kept for debugging.
            if (found < nwant) printf "%s: %d of %d R.txt symbols not in the app R.txt\n", pkg, nwant - found, nwant >> missing }
  ' - "$OUT/R.txt"
}
for pkg in "${PKGS[@]}"; do
  [ -n "${PKG_RTXT[$pkg]//$'\n'/}" ] || continue
  # sort -u: AARs that share a package, or list a symbol twice
  printf '%s' "${PKG_RTXT[$pkg]}" | while read -r f; do [ -n "$f" ] && cat "$f"; done | awk '{print $1, $2, $3}' | sort -u | write_lib_r "$pkg"
done
