#!/bin/bash
# Run by exec-maven-plugin in generate-sources (see pom.xml). It
#  1. unpacks the AARs that maven-dependency-plugin copied to target/aar and target/aar-test,
#     and unzips their classes.jar (and libs/*.jar) into target/classes or target/test-classes;
#  2. rewrites copies of every AAR's res/, of src/main/res and of the manifest so that Debian's aapt
#     (v1), linking against the API 29 framework-res.apk, takes what aapt2 and a newer SDK took;
#  3. links them: R.java for the app package and for every library package into
#     target/generated-sources/r, and the resource APK target/app.ap_ that Robolectric loads
#     (src/test/resources/com/android/tools/test_config.properties points at it).
set -euo pipefail
shopt -s nullglob
cd "$(dirname "$0")"
T=target X=target/aapt FW=/usr/share/android-framework-res/framework-res.apk
if ! command -v aapt >/dev/null || [ ! -f $FW ]; then
  echo "aapt.sh: needs Debian's aapt and android-framework-res: apt-get install aapt android-framework-res" >&2
  exit 1
fi
rm -rf $X $T/generated-sources/r
mkdir -p $X/app $T/classes $T/test-classes $T/generated-sources/r

RES=() PKGS=()
unpack() { # $1: an .aar, $2: where its classes go
  local d=$X/$(basename "$1" .aar) j
  unzip -qo "$1" -d "$d"
  for j in "$d"/classes.jar "$d"/libs/*.jar; do [ ! -f "$j" ] || unzip -qo "$j" -d "$2"; done
  if [ -s "$d/R.txt" ]; then PKGS+=("$(grep -o 'package="[^"]*"' "$d/AndroidManifest.xml" | head -1 | cut -d'"' -f2)"); fi
  if [ -d "$d/res" ]; then RES+=(-S "$d/res"); fi
}
for f in $T/aar/*.aar; do unpack "$f" $T/classes; done
for f in $T/aar-test/*.aar; do unpack "$f" $T/test-classes; done
cp -r src/main/res src/main/AndroidManifest.xml $X/app/
# the resources of the library stand-ins in stubs/main (ChatKit's R)
mkdir -p $X/stubs && cp -r stubs/main/res $X/stubs/ && RES+=(-S $X/stubs/res) PKGS+=(com.stfalcon.chatkit)

# What aapt2 / a newer framework take but aapt v1 with the API 29 framework does not:
rm -rf $X/*/res/*-v3[1-9]* $X/*/res/*-v[4-9][0-9]*   # API 31+ resources (dynamic colours, splash screen...)
aapt dump resources $FW | sed -n 's/^ *spec resource 0x0101[0-9a-f]* android:attr\/\([^:]*\):.*/\1/p' > $X/fw-attrs
perl -MFile::Find -e '
  open my $h, "<", shift or die; my %fw = map { chomp; $_ => 1 } <$h>;
  my (@files, %text, %macro, %added);
  find(sub { push @files, $File::Find::name if /\.xml$/ && $File::Find::dir =~ m{/res/} }, @ARGV);
  push @files, "$ARGV[0]/app/AndroidManifest.xml";
  for my $f (@files) { open my $h, "<", $f or die; local $/; $text{$f} = <$h>;
    $macro{$1} = $2 while $text{$f} =~ m{<macro name="([^"]+)">([^<]*)</macro>}g }
  for my $f (@files) {
    local $_ = $text{$f};
    s{[ \t]*<macro name="[^"]+">[^<]*</macro>\n?}{}g;            # <macro>: put its value in its place
    1 while s{\@macro/([\w.]+)}{$macro{$1} // die "$f: no macro $1\n"}e;
    if ($f =~ m{/values[^/]*/[^/]+$}) {
      s{<attr format="[^"]*" name="android:}{<attr name="android:}g;  # else a 2nd definition of android:x
      my $defs = "";                                                   # API 30+ android:x in a styleable:
      s{<attr name="android:(\w+)"\s*/>}{ $fw{$1} ? $& : do {          # an attr android_x of our own keeps
        $defs .= qq{    <attr name="android_$1" format="float|integer|boolean|color|dimension|fraction|reference|string"/>\n}
          unless $added{$1}++;                                         # R.styleable.S_android_x (lStar)
        qq{<attr name="android_$1"/>} } }ge;
      s{</resources>}{$defs</resources>} if $defs;
      s{\s*<item name="android:(\w+)"[^>]*>[^<]*</item>}{ $fw{$1} ? $& : "" }ge;  # API 30+ style items
      s{<id name=}{<item type="id" name=}g;
      s{<dimen name="([^"]+)">([^<]*%)</dimen>}{<item name="$1" type="dimen" format="fraction">$2</item>}g;
    } else {
      s{"\@id/}{"\@+id/}g;                                        # ids defined further down
      s{\s+android:(\w+)="[^"]*"}{ $fw{$1} ? $& : "" }ge;         # API 30+ attributes
    }
    if ($_ ne $text{$f}) { open my $o, ">", $f or die; print $o $_ }
  }' $X/fw-attrs $X

ASSETS=(); if [ -d src/main/assets ]; then ASSETS=(-A src/main/assets); fi
aapt package -f -m --auto-add-overlay -M $X/app/AndroidManifest.xml -S $X/app/res "${RES[@]}" "${ASSETS[@]}" \
  -I $FW --extra-packages "$(printf '%s\n' "${PKGS[@]}" | sort -u | paste -sd:)" \
  -J $T/generated-sources/r -F $T/app.ap_
