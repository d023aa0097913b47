/*
 * Stand-in for the SDK's kernel source init/main.c: the kernel build (configs/project.mk) makes of
 * it build/kernel/obj/vmlinux in the project, the kernel's ELF with debug information, built with
 * the SDK's toolchain for the target. Served on the target by gdbserver, it is the kernel the
 * kernel debug launch connects to: started, it reaches init at line 650 (where the launch's
 * "Stop on startup at init" stops), then runs until it is ended, as a kernel does.
 */
#include <unistd.h>

static void init(void)
{
#line 650
	while (pause())
		;
}

int main(void)
{
	init();
	return 0;
}
