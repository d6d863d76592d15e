#!/bin/sh
# Builds the project, then runs the example host on one statement:
#   ./start.sh "name=value;..." "statement"
D=$(cd "$(dirname "$0")" && pwd)
log=$(mvn -q -B -f "$D/pom.xml" compile dependency:build-classpath -Dmdep.outputFile="$D/target/classpath.txt" 2>&1) || { printf '%s\n' "$log"; exit 1; }
exec java -cp "$D/target/classes:$(cat "$D/target/classpath.txt")" PelveDex.ExampleHost "$@"
