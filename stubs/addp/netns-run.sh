#!/usr/bin/env bash
# Stand-in LAN for the ADDP programs: runs a command against the stand-in ADDP device
# (AddpDevice.java beside this file) inside a pair of network namespaces joined by a veth link, so
# that ADDP multicast, which goes out on every non-loopback IPv4 interface, never reaches a real
# network. The device (192.168.234.10/24, its web server on port 80 and telnet on port 23) runs in
# one namespace, the command (192.168.234.1/24) in the other; both namespaces, the link and the
# device are removed afterwards, also on failure or interrupt. Needs root: uses sudo when not root.
#
#   stubs/addp/netns-run.sh [device option ...] -- command [arg ...]
#
# Device options go to AddpDevice.java (--password, --name, --mac, --boot-ms). The exit code is
# the command's. The device's log goes to standard error, each line starting with "[device] ".
set -eu

here=$(cd "$(dirname "$0")" && pwd)
SUDO=
[ "$(id -u)" = 0 ] || SUDO=sudo

devargs=()
while [ $# -gt 0 ] && [ "$1" != "--" ]; do devargs+=("$1"); shift; done
if [ $# -lt 2 ]; then
    echo "usage: $0 [device option ...] -- command [arg ...]" >&2
    exit 2
fi
shift

java=java
[ -n "${JAVA_HOME:-}" ] && java="$JAVA_HOME/bin/java"
java=$(command -v "$java")

C=addp-c-$$
D=addp-d-$$
CLIENT=192.168.234.1
DEVICE=192.168.234.10

cleanup() {
    for ns in "$D" "$C"; do
        pids=$($SUDO ip netns pids "$ns" 2>/dev/null || true)
        [ -z "$pids" ] || $SUDO kill $pids 2>/dev/null || true
    done
    sleep 0.2
    for ns in "$D" "$C"; do
        pids=$($SUDO ip netns pids "$ns" 2>/dev/null || true)
        [ -z "$pids" ] || $SUDO kill -9 $pids 2>/dev/null || true
        $SUDO ip netns del "$ns" 2>/dev/null || true
    done
}
trap cleanup EXIT
trap 'exit 130' INT TERM

$SUDO ip netns add "$C"
$SUDO ip netns add "$D"
# both ends are made inside their namespaces, so no name is taken in the caller's
$SUDO ip link add veth0 netns "$C" type veth peer name veth0 netns "$D"
for ns in "$C" "$D"; do
    $SUDO ip -n "$ns" link set lo up
    $SUDO ip -n "$ns" link set veth0 up
done
$SUDO ip -n "$C" addr add "$CLIENT/24" dev veth0
$SUDO ip -n "$D" addr add "$DEVICE/24" dev veth0
for ns in "$C" "$D"; do
    $SUDO ip -n "$ns" route add 224.0.0.0/4 dev veth0
    # on-link default route: the two still reach each other after the device moves to another subnet
    $SUDO ip -n "$ns" route add default dev veth0
done

$SUDO ip netns exec "$D" "$java" "$here/AddpDevice.java" --dev veth0 --ip "$DEVICE" \
    --mask 255.255.255.0 --gateway "$CLIENT" "${devargs[@]}" 2>&1 | sed -u 's/^/[device] /' >&2 &

# ready when its telnet port answers across the link
for i in $(seq 1 300); do
    if $SUDO ip netns exec "$C" bash -c "exec 3<>/dev/tcp/$DEVICE/23" 2>/dev/null; then break; fi
    if [ "$i" = 300 ] || { [ "$i" -gt 10 ] && [ -z "$($SUDO ip netns pids "$D")" ]; }; then
        echo "the stand-in ADDP device did not start" >&2
        exit 1
    fi
    sleep 0.1
done

# in the background with wait, so that a signal to this script cleans up at once
if [ -n "$SUDO" ]; then
    $SUDO ip netns exec "$C" $SUDO -u "$(id -un)" env "PATH=$PATH" "HOME=$HOME" ${DISPLAY:+"DISPLAY=$DISPLAY"} "$@" <&0 &
else
    ip netns exec "$C" "$@" <&0 &
fi
rc=0
wait $! || rc=$?
exit $rc
