#!/usr/bin/env bash
# Builds the stand-in for the native library jd_im_sdk_toolkit (see toolkit.c) into target/native.
set -euo pipefail
cd "$(dirname "$0")/../.."
mkdir -p target/native
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for c in stubs/native/*.c; do
  [ -f "$c" ] || exit 0
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o target/native/libjd_im_sdk_toolkit.so stubs/native/*.c
  break
done
