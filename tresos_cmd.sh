#!/bin/bash
# Starts the command-line program on Equinox from the bundles that the build put into target/.
# TRESOS_CMD_BUNDLES: more bundles (jars or folders) to start with it, separated by ':'.
# JAVA_OPTS: more options for java, such as -Dwarning=false.
here=$(cd "$(dirname "$0")" && pwd)
lib=$here/target/bundles
app=lorlara.tresos.application.core.plugin.cmd
bundles=reference:file:$here/target/classes
for jar in "$lib"/*.jar; do
	case $(basename "$jar" .jar) in
		org.eclipse.osgi|org.eclipse.equinox.launcher) continue ;;
		org.apache.felix.scr) jar=$jar@1:start ;;
		org.eclipse.equinox.common) jar=$jar@2:start ;;
		org.eclipse.core.runtime) jar=$jar@start ;;
	esac
	bundles=$bundles,reference:file:$jar
done
IFS=: read -ra extra <<< "$TRESOS_CMD_BUNDLES"
for bundle in "${extra[@]}"; do
	[[ $bundle = /* ]] || bundle=$PWD/$bundle
	bundles=$bundles,reference:file:$bundle
done
# a fresh configuration each run, so that a rebuilt bundle is always seen
config=$(mktemp -d)
java -Dosgi.bundles="$bundles" -Dosgi.framework="file:$lib/org.eclipse.osgi.jar" \
	-Dosgi.configuration.area="$config" -D"lorlara.tresos.application.current=$app" $JAVA_OPTS \
	-jar "$lib/org.eclipse.equinox.launcher.jar" -install "$here/target" -clean -nosplash -application $app "$@"
rc=$?
# exit code 13: the launcher failed and names a log file in the configuration, which stays
[ $rc = 13 ] || rm -rf "$config"
exit $rc
