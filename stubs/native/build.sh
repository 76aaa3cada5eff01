#!/usr/bin/env bash
# Builds the stand-ins for the native libraries jd_im_sdk_toolkit (see toolkit.c) and speex
# (see speex.c) into target/native.
set -euo pipefail
cd "$(dirname "$0")/../.."
mkdir -p target/native
jh=$(dirname "$(dirname "$(readlink -f "$(command -v javac)")")")
for pair in jd_im_sdk_toolkit:toolkit.c speex:speex.c; do
  c=stubs/native/${pair#*:}
  [ -f "$c" ] || continue
  gcc -shared -fPIC -O2 -I"$jh/include" -I"$jh/include/linux" -o "target/native/lib${pair%%:*}.so" "$c"
done
