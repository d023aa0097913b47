/*
 * Stand-in for the target board behind the J-Link probe (startGDB serves it through gdbserver): a
 * process whose RAM is 64 MB mapped at 0x40000000, where the JTAG loader restores images
 * (CFG_LOAD_ADDR of bootloader/U-Boot/include/configs). Once the RAM is there it halts (SIGTRAP)
 * for the debugger; continued, it runs until the server ends (it dies with its parent). It removes
 * its own executable, which startGDB builds into a fresh temporary folder.
 */
#include <libgen.h>
#include <signal.h>
#include <sys/mman.h>
#include <sys/prctl.h>
#include <unistd.h>

#define RAM_BASE ((void *) 0x40000000)
#define RAM_SIZE (64 << 20)

int main(int argc, char **argv)
{
	prctl(PR_SET_PDEATHSIG, SIGKILL);
	unlink(argv[0]);
	rmdir(dirname(argv[0]));
	if (mmap(RAM_BASE, RAM_SIZE, PROT_READ | PROT_WRITE, MAP_PRIVATE | MAP_ANONYMOUS | MAP_FIXED_NOREPLACE, -1, 0) != RAM_BASE)
		return 1;
	raise(SIGTRAP);
	for (;;)
		pause();
}
