#!/usr/bin/env bash
# Builds the native stand-ins into <home>/server/lib, under the Windows names the server loads:
# stubs/native/build.sh <home>
set -euo pipefail
here=$(cd "$(dirname "$0")" && pwd)
lib="$1/server/lib"
jdk=${JAVA_HOME:-$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")}
mkdir -p "$lib"
cc="gcc -shared -fPIC -O2 -Wall -I$jdk/include -I$jdk/include/linux"
$cc -o "$lib/serverutils.dll" "$here/serverutils.c"
$cc -o "$lib/audiorecorder.dll" "$here/audiorecorder.c" "$here/wavio.c" -lpthread
$cc -o "$lib/audioserver.dll" "$here/audioserver.c" "$here/wavio.c" -lpthread
