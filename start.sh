#!/usr/bin/env bash
# Starts the teaching-site stand-in (stubs/site), then the app under Robolectric pointed at it,
# and prints its first screen (drawn to target/screen.png).
# Usage: bash start.sh [folder whose files go into the app's private folder, e.g. a .prof.txt]
set -euo pipefail
cd "$(dirname "$0")"
log=$(mktemp)
java stubs/site/Site.java 0 > "$log" 2>&1 &
site=$!
trap 'kill $site 2>/dev/null; rm -f "$log"' EXIT
until grep -q "Site on port" "$log"; do
    kill -0 $site 2>/dev/null || { cat "$log"; exit 1; }
    sleep 0.2
done
port=$(sed -n 's/Site on port //p' "$log")
data=""
[ $# -gt 0 ] && data=$(realpath "$1")
mvn -B -q test -Dtest=Start -Dsurefire.failIfNoSpecifiedTests=false \
    -Dsite.host="localhost:$port" -Dstart.data="$data"
