# Stand-in GDB init file of the JTAG flasher for platform cwme9210js: connects to the J-Link GDB
# server, runs the target until it halts with its RAM ready and loads the flasher image, which
# FlasherUtils copies into the GDB working folder as flasher.bin, at the start of the RAM.
set prompt (gdb) 
set confirm off
set pagination off
target remote localhost:2331
continue
restore flasher.bin binary 0x40000000
