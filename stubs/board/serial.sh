#!/bin/sh
# Stand-in for the target board's serial console: a pty pair (Debian's socat) whose one end, the
# link PORT, is the host's serial port, and whose other end is the board's shell (shell.sh,
# prompt "/ # ", the target-only commands of bin/ first on its PATH).
#
#   stubs/board/serial.sh PORT
#
# Runs until interrupted; the link goes with it.
set -eu
[ $# -eq 1 ] || { echo "usage: $0 PORT" >&2; exit 2; }
here=$(cd "$(dirname "$0")" && pwd)
export TARGET_BIN="$here/bin"
exec socat "PTY,link=$1,raw,echo=0" "EXEC:$here/shell.sh,pty,stderr,setsid,ctty"
