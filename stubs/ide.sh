#!/usr/bin/env bash
# Stand-in IDE host: starts the plug-in in the stand-in IDE on a project folder; the driver then reads
# one command per line from standard input (see README.md).
#   stubs/ide.sh <project-folder> [--state <folder>] [--os mac|linux] [--ideavim]
# State (config, system and home folders) goes to --state, $STANDIN_STATE or <project>/../.standin.
# --os mac (the default when the macOS helper stand-in mac/mism is built) runs the plug-in on its
# macOS path: the host sets os.name "Mac OS X", os.version 14.5 once the JDK's own display and font
# set-up is done. --ideavim loads the IdeaVim stand-in as a second plug-in (IdeaVIM). Extra JVM
# options can be given in $STANDIN_JAVA_OPTS.
set -euo pipefail
root="$(cd "$(dirname "$0")/.." && pwd)"
[ $# -ge 1 ] || { echo "usage: stubs/ide.sh <project-folder> [--state <folder>] [--os mac|linux] [--ideavim]" >&2; exit 2; }
project="$(cd "$1" && pwd)"; shift
state="${STANDIN_STATE:-$(dirname "$project")/.standin}"
os=""
ideavim=false
while [ $# -gt 0 ]; do
  case "$1" in
    --state) state="$2"; shift 2 ;;
    --os) os="$2"; shift 2 ;;
    --ideavim) ideavim=true; shift ;;
    *) echo "unknown option $1" >&2; exit 2 ;;
  esac
done
if [ ! -f "$root/target/classpath.txt" ] || [ ! -d "$root/target/classes/standin" ]; then
  (cd "$root" && mvn -B -ntp -q -o package -DskipTests >&2)
fi
if [ -z "$os" ]; then
  if [ -f "$root/target/classes/mac/mism" ]; then os=mac; else os=linux; fi
fi
mkdir -p "$state/home"
state="$(cd "$state" && pwd)"
opts=(-Dstandin.os="$os" -Dstandin.ideavim="$ideavim" -Duser.home="$state/home" -Dfile.encoding=UTF-8 -Dsun.stdout.encoding=UTF-8)
exec java "${opts[@]}" ${STANDIN_JAVA_OPTS:-} -cp "$root/target/classes:$(cat "$root/target/classpath.txt")" \
  standin.Driver "$project" --state "$state"
