#!/bin/sh
# Stand-in for the target board's login program: asks " login:" and "Password:" the way the
# target's login does and checks the answers against the login and password given to start.sh
# (never the machine's accounts); then runs the target shell (shell.sh), else says
# "Login incorrect" and asks again, three times at most.
for try in 1 2 3; do
    printf '\ntarget login: '
    read -r user || exit 1
    stty -echo
    printf 'Password: '
    read -r password || exit 1
    stty echo
    echo
    if [ "$user" = "$TARGET_LOGIN" ] && [ "$password" = "$TARGET_PASSWORD" ]; then
        exec "$(dirname "$0")/shell.sh"
    fi
    sleep 1
    echo 'Login incorrect'
done
exit 1
