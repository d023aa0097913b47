#!/bin/sh
# Stand-in for the target board (embedded Linux with BusyBox, telnet, prompt "/ # "): serves this
# machine's shell with BusyBox's telnetd (Debian's busybox-static) on 127.0.0.1 at a free port.
# The shell (shell.sh) has PS1='/ # ' and this folder's bin/ first on its PATH, with the
# target-only commands the code sends: memwatch, update_flash and ps, and a cat that answers the
# board's flash partition table for /proc/mtd. With --login and --password
# each session first asks " login:" and "Password:" (login.sh) and checks them against these two,
# never against the machine's accounts.
#
#   stubs/board/start.sh [--port PORT] [--login USER --password PASSWORD]
#
# Prints "port PORT" once telnetd listens, then runs until it gets TERM, INT or HUP, and then
# stops telnetd with its sessions and removes the target's memory and flash (a temporary folder).
set -eu

here=$(cd "$(dirname "$0")" && pwd)
port= login= password=
while [ $# -gt 0 ]; do
    case $1 in
        --port) port=$2; shift 2 ;;
        --login) login=$2; shift 2 ;;
        --password) password=$2; shift 2 ;;
        *) echo "usage: $0 [--port PORT] [--login USER --password PASSWORD]" >&2; exit 2 ;;
    esac
done

program=$here/shell.sh
[ -n "$login" ] && program=$here/login.sh
TARGET_STATE=$(mktemp -d)
# the flash partition table that bin/cat answers for /proc/mtd
printf '%s\n' 'dev:    size   erasesize  name' 'mtd0: 00040000 00020000 "U-Boot"' \
    'mtd1: 00020000 00020000 "NVRAM"' 'mtd2: 00300000 00020000 "Kernel"' \
    'mtd3: 01000000 00020000 "RootFS"' > "$TARGET_STATE/proc-mtd"
export TARGET_STATE TARGET_BIN="$here/bin" TARGET_LOGIN="$login" TARGET_PASSWORD="$password"

pid=
stop() {
    if [ -n "$pid" ]; then
        # its sessions are hung up with it
        kill "$pid" 2>/dev/null || true
        wait "$pid" 2>/dev/null || true
    fi
    rm -rf "$TARGET_STATE"
}
trap stop EXIT
trap 'exit 0' TERM INT HUP

listening() {
    grep -q "^ *[0-9]*: 0100007F:$(printf %04X "$1") 00000000:0000 0A" /proc/net/tcp
}

# telnetd ends at once when its port is taken: then another free port is tried
for try in 1 2 3 4 5 6 7 8 9 10; do
    p=${port:-$(shuf -i 20000-60999 -n 1)}
    if ! listening "$p"; then
        busybox telnetd -F -b 127.0.0.1 -p "$p" -f /dev/null -l "$program" &
        pid=$!
        i=0
        while [ $i -lt 50 ] && kill -0 "$pid" 2>/dev/null && ! listening "$p"; do
            sleep 0.1; i=$((i + 1))
        done
        if listening "$p"; then
            echo "port $p"
            wait "$pid"
            exit $?
        fi
        kill "$pid" 2>/dev/null || true
        pid=
    fi
    [ -n "$port" ] && break
done
echo "$0: could not start telnetd on 127.0.0.1${port:+:$port}" >&2
exit 1
