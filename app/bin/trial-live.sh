#!/bin/sh
# Starts TrialLiveWKB from app/bin (the program takes the folder two levels up as its installation root).
# Usage: app/bin/trial-live.sh [language country]   (default: en US); build first with mvn -B verify
cd "$(dirname "$0")" || exit 1
mkdir -p ../../data
exec java $JAVA_OPTS -cp "../../target/classes:$(cat ../../target/classpath.txt)" de.bellerel.triallivewkb.TrialLiveWKB "${1:-en}" "${2:-US}"
