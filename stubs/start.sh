#!/usr/bin/env bash
# Starts the stand-in server on the data folder (default: stubs/data), starts the app under
# Robolectric against it, prints what the main screen shows, and stops the server.
set -euo pipefail
data=$(realpath "${1:-$(dirname "$0")/data}")
cd "$(dirname "$0")/.."
mvn -B -q -Dstyle.color=never test -Dtest=AppRunner -Dsurefire.failIfNoSpecifiedTests=false -Dstub.data="$data" 2>&1 \
  | grep -v -e 'WARN: Android SDK' -e '^Invalid ID'
