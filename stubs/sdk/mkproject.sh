#!/bin/sh
# Stand-in for the embedded-Linux SDK's project creation script. Its presence, with the folders
# apps, bootloader, configs, modules, kernel and rootfs, makes this folder an SDK for
# LxnetesPlugin.isDELDirectory; creating projects is not served yet.
echo "mkproject.sh: project creation is not part of this SDK stand-in yet" >&2
exit 1
