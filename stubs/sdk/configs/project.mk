# Stand-in for the embedded-Linux SDK's project rules, included by the Makefile that mkproject.sh
# writes (which sets DEL_BASE_DIR, DEL_PLATFORM, DEL_TFTP_DIR, DEL_NFS_DIR and SUBPRJ_LIST).
# Building a component writes build/<folder>/obj/<component>.bin from the project's configuration
# of it and copies that to its image in images/ (the kernel also writes build/kernel/obj/vmlinux,
# its ELF with debug information, from the SDK's kernel/init/main.c); install copies the images
# into DEL_TFTP_DIR and the root file system into DEL_NFS_DIR, when they are set.
IMAGES := images
WITH_MODULES := $(wildcard build/modules)

.PHONY: build rebuild clean install kernel_modules config xconfig gconfig

build: $(addprefix build_,$(SUBPRJ_LIST)) $(if $(WITH_MODULES),kernel_modules)

rebuild: clean build

clean:
	rm -rf build/*/obj $(IMAGES)/*

install: $(addprefix install_,$(SUBPRJ_LIST))

config xconfig gconfig:
	cp $(wildcard $(DEL_BASE_DIR)/*/configs/*-$(DEL_PLATFORM)) configs/
	@echo "Configurations of $(DEL_PLATFORM) taken again from the SDK"

kernel_modules:
	@mkdir -p build/modules/obj
	echo "modules of the kernel for $(DEL_PLATFORM)" > build/modules/obj/modules.dep
	@echo "Built kernel modules"

# $(call component,NAME,FOLDER,IMAGE,INSTALL[,INSTALL2])
define component
.PHONY: build_$(1) rebuild_$(1) install_$(1)
build_$(1):
	@mkdir -p build/$(2)/obj $(IMAGES)
	{ echo "$(1) of $(notdir $(CURDIR)) for $(DEL_PLATFORM)"; cat configs/*-$(1)-$(DEL_PLATFORM) 2>/dev/null || true; } > build/$(2)/obj/$(1).bin
	cp build/$(2)/obj/$(1).bin $(IMAGES)/$(3)
	@echo "Built $(IMAGES)/$(3)"
rebuild_$(1):
	rm -rf build/$(2)/obj $(IMAGES)/$(3)
	$(MAKE) build_$(1)
install_$(1): build_$(1)
	$(4)
	$(5)
endef

TO_TFTP = $(if $(DEL_TFTP_DIR),mkdir -p $(DEL_TFTP_DIR) && cp $(IMAGES)/$(1) $(DEL_TFTP_DIR)/,@echo "No TFTP folder: $(1) stays in $(IMAGES)")
TO_NFS = $(if $(DEL_NFS_DIR),mkdir -p $(DEL_NFS_DIR) && cp -r build/$(1)/obj/. $(DEL_NFS_DIR)/,@echo "No NFS folder: $(1) stays in build")

$(eval $(call component,kernel,kernel,uImage-$(DEL_PLATFORM),$(call TO_TFTP,uImage-$(DEL_PLATFORM))))
build_kernel: kernel_elf
.PHONY: kernel_elf
kernel_elf:
	@mkdir -p build/kernel/obj
	cd $(DEL_BASE_DIR)/kernel && $(DEL_TOOL_DIR)/arm-linux-gcc -g -O0 -o $(CURDIR)/build/kernel/obj/vmlinux init/main.c
$(eval $(call component,rootfs,rootfs,rootfs-$(DEL_PLATFORM).jffs2,$(call TO_TFTP,rootfs-$(DEL_PLATFORM).jffs2),$(call TO_NFS,rootfs)))
$(eval $(call component,uboot,U-Boot,u-boot-$(DEL_PLATFORM).bin,$(call TO_TFTP,u-boot-$(DEL_PLATFORM).bin)))
$(eval $(call component,apps,apps,apps-$(DEL_PLATFORM).tar,$(call TO_NFS,apps)))
