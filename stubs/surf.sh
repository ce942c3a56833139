#!/bin/sh
# Stand-in for the external SURF program: runs standin.SurfProgram (stubs/standin) on the classes
# and classpath that "mvn compile" leaves in target/.
root=$(cd "$(dirname "$(readlink -f "$0")")/.." && pwd)
exec java -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" standin.SurfProgram "$@"
