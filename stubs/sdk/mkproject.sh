#!/bin/sh
# Stand-in for the embedded-Linux SDK's project script.
#   mkproject.sh -l
#       prints the platform ids (those with a kernel configuration in kernel/configs) on one line.
#   mkproject.sh [--with-kernel] [--with-modules] [--with-rootfs] [--with-uboot] [--with-apps]
#                --enable-platform=ID [--nfs-dir=DIR] [--tftp-dir=DIR]
#       configures the current folder as a project of this SDK (again, when it is one): the folders
#       build/<component> (kernel, modules, rootfs, U-Boot, apps), configs (the platform's
#       configurations, kept when present) and images, and a Makefile whose header names the SDK,
#       platform, NFS and TFTP folders and components, and which takes its targets from
#       configs/project.mk of the SDK.
# Problems are "[WARNING]: text" and "[ERROR]: text" lines on standard output (colour-marked
# unless ESP_NOCOLOR=1): a folder that does not exist yet, U-Boot on a platform without it (the
# project is made without U-Boot). A bad call is reported on standard error, exit status 1.
SDK=$(cd "$(dirname "$0")" && pwd)

report() { # KIND TEXT
  if [ "$ESP_NOCOLOR" = 1 ]; then echo "[$1]: $2"; else printf '\033[1;31m[%s]:\033[0m %s\n' "$1" "$2"; fi
}

if [ "$1" = -l ]; then
  echo $(ls "$SDK/kernel/configs" | sed -n 's/^config-kernel-//p')
  exit 0
fi

KERNEL= MODULES= ROOTFS= UBOOT= APPS= PLATFORM= NFS= TFTP=
for arg; do
  case $arg in
    --with-kernel) KERNEL=1 ;;
    --with-modules) MODULES=1 ;;
    --with-rootfs) ROOTFS=1 ;;
    --with-uboot) UBOOT=1 ;;
    --with-apps) APPS=1 ;;
    --enable-platform=*) PLATFORM=${arg#*=} ;;
    --nfs-dir=*) NFS=${arg#*=} ;;
    --tftp-dir=*) TFTP=${arg#*=} ;;
    *) echo "mkproject.sh: unknown option $arg" >&2; exit 1 ;;
  esac
done
if [ ! -f "$SDK/kernel/configs/config-kernel-$PLATFORM" ]; then
  echo "mkproject.sh: unknown platform '$PLATFORM' (mkproject.sh -l lists them)" >&2
  exit 1
fi
if [ -n "$UBOOT" ] && [ ! -f "$SDK/bootloader/configs/config-uboot-$PLATFORM" ]; then
  report ERROR "U-Boot is not supported on platform $PLATFORM; the project is made without it"
  UBOOT=
fi
for dir in "$NFS" "$TFTP"; do
  [ -n "$dir" ] && [ ! -d "$dir" ] && report WARNING "folder $dir does not exist yet; make install creates it"
done

mkdir -p build configs images || exit 1
SUBPRJ=
[ -n "$KERNEL" ] && { mkdir -p build/kernel; SUBPRJ="$SUBPRJ kernel"; }
[ -n "$MODULES" ] && mkdir -p build/modules
[ -n "$ROOTFS" ] && { mkdir -p build/rootfs; SUBPRJ="$SUBPRJ rootfs"; }
[ -n "$UBOOT" ] && { mkdir -p build/U-Boot; SUBPRJ="$SUBPRJ uboot"; }
[ -n "$APPS" ] && { mkdir -p build/apps; SUBPRJ="$SUBPRJ apps"; }
for config in "$SDK"/kernel/configs/*-"$PLATFORM" "$SDK"/rootfs/configs/*-"$PLATFORM" "$SDK"/bootloader/configs/*-"$PLATFORM"; do
  [ -f "$config" ] && [ ! -f "configs/${config##*/}" ] && cp "$config" configs/
done

cat > Makefile <<MAKEFILE
######################################
# Project made by mkproject.sh of the SDK for platform $PLATFORM
export DEL_BASE_DIR=$SDK
export DEL_TOOL_DIR=\$(DEL_BASE_DIR)/usr/bin
export DEL_PROJ_DIR:=\$(CURDIR)
export DEL_PLATFORM=$PLATFORM
export DEL_TFTP_DIR=$TFTP
export DEL_NFS_DIR=$NFS
SUBPRJ_LIST=${SUBPRJ# }
######################################

include \$(DEL_BASE_DIR)/configs/project.mk
MAKEFILE
echo "Project configured for platform $PLATFORM:${SUBPRJ:- no components}"
