# Unpacks the AARs, compiles the resources with aapt and makes R.java.
set -e
cd target
pkgs=
res=
for aar in aar/*.aar; do
  d=${aar%.aar}
  mkdir -p $d && unzip -qo $aar -d $d
  [ -f $d/classes.jar ] && unzip -qo $d/classes.jar -d classes -x 'META-INF/*'
  [ -d $d/res ] && res="$res -S $d/res"
  [ -s $d/R.txt ] && pkgs="$pkgs:$(sed -n 's/.*package="\([^"]*\)".*/\1/p' $d/AndroidManifest.xml)"
done
mkdir -p generated-sources/r
aapt package -f -m --auto-add-overlay -M ../src/main/AndroidManifest.xml -S ../src/main/res $res \
  -I /usr/share/android-framework-res/framework-res.apk -J generated-sources/r -F resources.ap_ --extra-packages ${pkgs#:}
