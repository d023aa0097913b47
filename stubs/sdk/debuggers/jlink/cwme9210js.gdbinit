# Stand-in GDB init file of platform cwme9210js for the JTAG project launch: connects to the
# J-Link GDB server and runs the target until it halts with its RAM ready.
set prompt (gdb) 
set confirm off
set pagination off
target remote localhost:2331
continue
