package com.pelviza.tests.lxnetes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import com.pelviza.tests.UI;

import java.io.File;
import java.nio.file.Files;
import java.util.Random;

import org.eclipse.core.runtime.IConfigurationElement;
import org.eclipse.core.runtime.Platform;
import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Button;
import org.eclipse.swt.widgets.Label;
import org.eclipse.swt.widgets.Shell;
import org.eclipse.swt.widgets.Table;
import org.eclipse.swt.widgets.TableItem;
import org.eclipse.swt.widgets.Text;
import org.eclipse.ui.IWorkbenchWindowActionDelegate;
import org.eclipse.ui.PlatformUI;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;

/**
 * Update Flash of the target action set on the target stand-in, whose cat answers its partition
 * table for /proc/mtd and whose update_flash writes images into its partition files.
 */
public class UpdateFlashTest {

	private static final String TITLE = "Update Flash"; //$NON-NLS-1$

	private Board board;
	private File image;
	private Shell dialog;

	@Before
	public void openUpdateFlash() throws Exception {
		board = new Board();
		image = File.createTempFile("kernel", ".bin"); //$NON-NLS-1$ //$NON-NLS-2$
		// bigger than partition mtd1 (0x20000 bytes), smaller than mtd2
		byte[] bytes = new byte[200000];
		new Random(7).nextBytes(bytes);
		Files.write(image.toPath(), bytes);

		IConfigurationElement action = null;
		for (IConfigurationElement set : Platform.getExtensionRegistry().getConfigurationElementsFor("org.eclipse.ui.actionSets")) //$NON-NLS-1$
			if (set.getAttribute("id").equals("com.pelviza.lxnetes.targetActionSet")) //$NON-NLS-1$ //$NON-NLS-2$
				for (IConfigurationElement each : set.getChildren("action")) //$NON-NLS-1$
					if (each.getAttribute("id").equals("com.pelviza.lxnetes.ui.actions.UpdateFlashAction")) //$NON-NLS-1$ //$NON-NLS-2$
						action = each;
		final IWorkbenchWindowActionDelegate delegate = (IWorkbenchWindowActionDelegate) action.createExecutableExtension("class"); //$NON-NLS-1$
		UI.run(() -> {
			delegate.init(PlatformUI.getWorkbench().getActiveWorkbenchWindow());
			delegate.run(null);
		});
		dialog = Screens.shell(TITLE, null);
	}

	@After
	public void close() throws Exception {
		if (dialog != null) {
			Screens.pressLater(dialog, "Exit"); //$NON-NLS-1$
			Screens.waitFor(() -> dialog.isDisposed() ? "" : null); //$NON-NLS-1$
		}
		image.delete();
		board.stop();
	}

	private Table partitions() {
		return UI.get(() -> Screens.find(dialog, Table.class, t -> true));
	}

	/** The message of the next dialog titled Update Flash, closed with OK. */
	private String result() throws InterruptedException {
		final Shell shell = Screens.shell(TITLE, dialog);
		String message = UI.get(() -> Screens.find(shell, Label.class, l -> l.getText().length() > 0).getText());
		Screens.pressLater(shell, "OK"); //$NON-NLS-1$
		return message;
	}

	@Test
	public void theChosenImageIsWrittenToItsPartitionWithProgressToTheEnd() throws Exception {
		String rows = UI.get(() -> {
			StringBuilder text = new StringBuilder();
			for (TableItem item : partitions().getItems())
				text.append(item.getText(1)).append(' ').append(item.getText(2)).append(' ').append(item.getText(3)).append(';');
			return text.toString();
		});
		assertEquals("mtd0 \"U-Boot\" 0x40000;mtd1 \"NVRAM\" 0x20000;mtd2 \"Kernel\" 0x300000;mtd3 \"RootFS\" 0x1000000;", rows); //$NON-NLS-1$

		Screens.waitFor(() -> Screens.edit(partitions(), 2, 4, image.getPath()));
		Screens.pressLater(dialog, "Update"); //$NON-NLS-1$
		assertEquals("Update flash complete. No error", result()); //$NON-NLS-1$
		assertEquals("same\n", board.run("cmp -s $TARGET_STATE/mtd2 " + image.getPath() + " && echo same")); //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$ //$NON-NLS-4$
		// the image copied for update_flash is removed from the target afterwards
		assertFalse(new File(board.folder, image.getName()).exists());
	}

	@Test
	public void anErrorLineOfUpdateFlashIsReportedAsTheError() throws Exception {
		// a partition update_flash cannot erase
		board.run("mkdir $TARGET_STATE/mtd2"); //$NON-NLS-1$
		Screens.waitFor(() -> Screens.edit(partitions(), 2, 4, image.getPath()));
		Screens.pressLater(dialog, "Update"); //$NON-NLS-1$
		assertEquals("Erasing Flash failed", result()); //$NON-NLS-1$
	}

	@Test
	public void anImageBiggerThanItsPartitionOrAMarkedPartitionWithoutImageCannotBeUpdated() throws Exception {
		Screens.waitFor(() -> Screens.edit(partitions(), 1, 4, image.getPath()));
		assertEquals("Image file " + image.getName() + " does not fit in partition mtd1 (\"NVRAM\")", message()); //$NON-NLS-1$ //$NON-NLS-2$
		assertFalse(UI.get(() -> Screens.find(dialog, Button.class, b -> b.getText().equals("Update")).isEnabled())); //$NON-NLS-1$
		Screens.waitFor(() -> Screens.edit(partitions(), 1, 4, "")); //$NON-NLS-1$
		assertEquals("Select an image file for partition mtd1 (\"NVRAM\")", message()); //$NON-NLS-1$
	}

	/** The message line of the dialog's title area. */
	private String message() {
		return UI.get(() -> Screens.find(dialog, Text.class, t -> (t.getStyle() & SWT.READ_ONLY) != 0).getText().trim());
	}
}
