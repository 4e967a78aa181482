# Run by the pom at generate-sources, after the AARs are copied to target/aar: puts each AAR's
# classes in target/classes, and makes R (compiled there too) and target/res.apk with Debian's aapt
# from the library's resources and those of the AARs.
set -e
cd target/aar
S= P=
for a in *.aar; do
  d=${a%.aar}
  mkdir -p $d ../classes
  (cd $d && jar xf ../$a)
  (cd ../classes && jar xf ../aar/$d/classes.jar)
  S="$S -S $d/res"
  P="$P:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
rm -rf ../r && mkdir ../r
aapt package -f -m --auto-add-overlay --non-constant-id -J ../r -M ../../src/main/AndroidManifest.xml \
  -S ../../src/main/res $S -I /usr/share/android-framework-res/framework-res.apk \
  --extra-packages ${P#:} -F ../res.apk
javac -nowarn -d ../classes $(find ../r -name R.java)
