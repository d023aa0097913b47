#!/bin/sh
# Stand-in for the target board's shell (BusyBox, prompt "/ # "): this machine's shell, run by
# telnetd (start.sh) for each session, with the target-only commands of bin/ first on its PATH.
PATH=$TARGET_BIN:$PATH
PS1='/ # '
export PATH PS1
cd /
exec sh
