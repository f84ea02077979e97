#!/usr/bin/env bash
# Unpacks the AARs that Maven copied to target/aar-files, puts their classes on the class path, merges assets and
# compiles src/main/res with the AARs' res into the resource apk that Robolectric reads (Debian's aapt).
set -euo pipefail
root=$1
t=$root/target
for kind in main test; do
	dest=$t/classes
	[ "$kind" = test ] && dest=$t/test-classes
	mkdir -p "$dest" "$t/aar/$kind"
	for aar in "$t/aar-files/$kind"/*.aar; do
		[ -f "$aar" ] || continue
		d=$t/aar/$kind/$(basename "$aar" .aar)
		[ -d "$d" ] || unzip -qqo "$aar" -d "$d"
		for jar in "$d/classes.jar" "$d"/libs/*.jar; do
			[ -f "$jar" ] || continue
			# exit code 11: the jar has no META-INF to leave out
			unzip -qqo "$jar" -d "$dest" -x 'META-INF/*' || [ $? -eq 11 ]
		done
	done
done

res=(-S "$root/src/main/res")
pkgs=()
rm -rf "$t/aapt/assets"
mkdir -p "$t/aapt/assets" "$t/generated-sources/aapt"
for d in "$t"/aar/main/*/; do
	case $(basename "$d") in androidx.*) continue ;; esac
	[ -d "$d/res" ] && res+=(-S "$d/res")
	[ -d "$d/assets" ] && cp -r "$d/assets/." "$t/aapt/assets/"
	p=$(sed -n 's/.*package="\([^"]*\)".*/\1/p' "$d/AndroidManifest.xml" | head -n 1)
	[ -n "$p" ] && pkgs+=("$p")
done
[ -d "$root/src/main/assets" ] && cp -r "$root/src/main/assets/." "$t/aapt/assets/"
extra=$(printf '%s\n' "${pkgs[@]}" | sort -u | grep -v -x -e ai.over.messages -e com.mideno.android.infra -e com.mideno.android.sms | paste -sd: -)

aapt package -f -m --auto-add-overlay -M "$root/src/main/AndroidManifest.xml" \
	-I /usr/share/android-framework-res/framework-res.apk \
	"${res[@]}" -A "$t/aapt/assets" --extra-packages "$extra" \
	-J "$t/generated-sources/aapt" -F "$t/aapt/resources.ap_"

cfg=$t/test-classes/com/android/tools
mkdir -p "$cfg"
cat > "$cfg/test_config.properties" <<CFG
android_merged_manifest=$root/src/main/AndroidManifest.xml
android_resource_apk=$t/aapt/resources.ap_
android_custom_package=ai.over.messages
CFG
